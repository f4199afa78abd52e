/*
 * Sends chat messages through the server's push route and, once the server accepts them, records
 * each as an outgoing local message row and refreshes the conversation's last-message summary.
 * Both send methods build the message and summary rows from the chat partner's details with one
 * shared timestamp, and share the flag that decides between inserting and updating the summary.
 * Order answers are posted separately through one shared handler, and results go to the callBack,
 * callBack2 and callBack3 slots inherited from TXManager.
 */
package com.melsator.txapp.manager.datamanager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.db.DBLastMessage;
import com.melsator.txapp.db.DBMessage;
import com.melsator.txapp.model.c_message;
import com.melsator.txapp.model.c_message_params;
import com.melsator.txapp.model.c_user;
import com.melsator.txapp.model.sc_errorcode;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.model.tb_LastMessage;
import com.melsator.txapp.model.tb_message;
import com.melsator.txapp.utils.fastjson_helper;

import org.apache.http.Header;

public class ChatManager extends TXManager{
	/**
	 * Starts false; once a lookup finds an existing summary row it stays true for the life of this
	 * instance, and both send methods then update without looking again.
	 */
	private boolean m_bInsertLastMessage = false;
	private tb_LastMessage m_tbMessageLast = new tb_LastMessage();

	public void sendMessageChat(final String sendText, String messageChat,
			final c_user userChatWith, final DBMessage dbMessage,
			final DBLastMessage dbLastMessage) {

		String strURL = "push/pushchatmsg.htm";
		RequestParams post_params = new RequestParams();
		// Only messageChat is posted; the text stored locally comes from sendText.
		post_params.add("txmessagechat", messageChat);

		TXAsyncHttpClient.post(strURL, post_params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						// Decoded with the platform default charset.
						String strJSON = new String(response);
						// Taken when the reply arrives and reused for both the message row and the
						// summary row, so their times match.
						long timeSamp = System.currentTimeMillis();
						try {
							sc_errorcode obj = fastjson_helper.deserialize(
									strJSON, sc_errorcode.class);

							// Accepts a success code whether it deserializes as the number 0 or
							// the string "0". A reply without an errorcode throws here, is caught
							// below, and no callback runs.
							if (obj.getErrorcode().equals(0)
									|| obj.getErrorcode().equals("0")) {
								// 记录到数据库

								tb_message tbMessage = new tb_message();
								tbMessage.setUser_id_main(TXApplication.GetApp().GetUser().getId());
								tbMessage.setUser_id_chat(userChatWith.getTx_user_id());
								tbMessage.setMessage(sendText);
								// Type 0 here versus 17 in sendMessageLine; status, read time and
								// direction are the same in both.
								tbMessage.setMessage_type(0);
								tbMessage.setMessage_status(2);
								tbMessage.setMessage_read_time(0L);
								tbMessage.setMessage_direction(1);
								tbMessage.setMessage_time(timeSamp);

								dbMessage.Insert(tbMessage);

								// 记录在最后一条数据库
								tb_LastMessage tbLastMessage = new tb_LastMessage();

								tbLastMessage
										.setUser_id_main(tbMessage.getUser_id_main());
								tbLastMessage
										.setUser_id_chat(tbMessage.getUser_id_chat());
								tbLastMessage.setChat_comment_name(userChatWith.getNick());
								tbLastMessage.setChat_mobile(userChatWith.getMobile());
								tbLastMessage.setChat_head_photo(userChatWith.getHead_photo());
								tbLastMessage.setChat_sex(userChatWith.getSex());
								tbLastMessage.setChat_user_type(userChatWith.getUser_type());
								tbLastMessage.setMessage(sendText);
								tbLastMessage.setMessage_time(timeSamp);
								
					
								// First send: the flag is false, so IsRecordRepeat is asked; no
								// row means Insert, an existing row means UpdateResetNewMessage.
								// Every later send goes straight to UpdateResetNewMessage.
								if (!m_bInsertLastMessage) {
									m_bInsertLastMessage = dbLastMessage
											.IsRecordRepeat(tbLastMessage);
									// 如果不存在此记录
									if (!m_bInsertLastMessage) {
										m_tbMessageLast
												.setMessage_count_new(0);

										dbLastMessage
												.Insert(tbLastMessage);
									} else
										dbLastMessage
												.UpdateResetNewMessage(tbLastMessage);
								} else
									dbLastMessage
											.UpdateResetNewMessage(tbLastMessage);

							} else {
								// On success this method calls no callback; only server errors and
								// network failures are reported.
								callBack.error(obj);
							}
						} catch (Exception ex) {
							// Parse and database errors are printed and swallowed, with no
							// callback.
							ex.printStackTrace();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {

						callBack.failure();
					}
				});
	}

	/**
	 * Same request as sendMessageChat, but the stored message is a fixed caption of type 17
	 * carrying the serialized line parameters, and outcomes go to callBack2.
	 */
	public void sendMessageLine(final String messagechat,
			final c_user userChatWith,
			final c_message_params message_params, final sc_line_info line_info,
			final DBMessage dbMessage, final DBLastMessage dbLastMessage) {

		String strURL = "push/pushchatmsg.htm";
		RequestParams post_params = new RequestParams();
		post_params.add("txmessagechat", messagechat);

		TXAsyncHttpClient.post(strURL, post_params,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] response) {
						String strJSON = new String(response);
						long timeSamp = System.currentTimeMillis();
						try {
							sc_errorcode obj = fastjson_helper.deserialize(
									strJSON, sc_errorcode.class);

							if (obj.getErrorcode().equals(0)
									|| obj.getErrorcode().equals("0")) {

								// 存入数据库
								message_params.setLine(line_info);

								tb_message tbMessage = new tb_message();
								tbMessage.setUser_id_main(TXApplication.GetApp().GetUser().getId());
								tbMessage.setUser_id_chat(userChatWith.getTx_user_id());
								tbMessage.setMessage("这是我的拼车线路，点击可查看");
								tbMessage.setMessage_type(17);
								tbMessage.setMessage_status(2);
								tbMessage.setMessage_read_time(0L);
								tbMessage.setMessage_direction(1);
								tbMessage.setMessage_time(timeSamp);
								// message_params was given line_info just above, so the stored
								// JSON includes the line; the line id is kept separately as
								// message_params_id.
								String message_params_json = fastjson_helper.serialize(message_params);
								tbMessage.setMessage_params(message_params_json);
								tbMessage.setMessage_params_id(line_info.getLine_id());
								dbMessage.Insert(tbMessage);
								
								tb_LastMessage tbLastMessage = new tb_LastMessage();
								tbLastMessage.setUser_id_main(tbMessage.getUser_id_main());
								tbLastMessage.setUser_id_chat(tbMessage.getUser_id_chat());
								tbLastMessage.setChat_comment_name(userChatWith.getNick());
								tbLastMessage.setChat_mobile(userChatWith.getMobile());
								tbLastMessage.setChat_head_photo(userChatWith.getHead_photo());
								tbLastMessage.setChat_sex(userChatWith.getSex());
								tbLastMessage.setChat_user_type(userChatWith.getUser_type());
								tbLastMessage.setMessage("这是我的拼车线路，点击可查看");
								tbLastMessage.setMessage_time(timeSamp);
								
								if (!m_bInsertLastMessage) {
									m_bInsertLastMessage = dbLastMessage
											.IsRecordRepeat(tbLastMessage);
									// 如果不存在此记录
									if (!m_bInsertLastMessage) {
										m_tbMessageLast
												.setMessage_count_new(0);

										dbLastMessage
												.Insert(tbLastMessage);
									} else
										dbLastMessage
												.UpdateResetNewMessage(tbLastMessage);
								} else
									dbLastMessage
											.UpdateResetNewMessage(tbLastMessage);

								// Receives the DBMessage helper passed in, not the new row.
								callBack2.success(dbMessage);
							} else {
								callBack2.error(obj);
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] errorResponse, Throwable e) {

						callBack2.failure();
					}
				});

	}

	/**
	 * @param answer
	 *            YES/NO
	 * @param reason
	 *            如果是取消，原因是什么
	 */
	public void orderRequestAnswer(String answer, String reason,
			c_message chat) {
		// Both branches send the user id, token and the request id taken from the chat message's
		// params id; only the route differs, plus a reason for a refusal.
		final TXApplication app = TXApplication.GetApp();
		RequestParams post_params = new RequestParams();
		post_params.add("userid", app.GetUser().getId());
		post_params.add("token", app.GetUser().getToken());
		post_params.add("request_id", chat.getMessage_params_id());
		String strURL;
		// Only the exact string "NO" refuses; any other value, including "no", is sent as
		// acceptance, and a null answer throws before any request.
		if (answer.equals("NO")) {
			post_params.add("reason", reason);
			strURL = "order/orderrequestanswerno.htm";
			TXAsyncHttpClient.post(strURL, post_params, OnResponseHandlerAnswer);
		} else {
			strURL = "order/orderrequestansweryes.htm";
			TXAsyncHttpClient.post(strURL, post_params, OnResponseHandlerAnswer);
		}

	}

	/**
	 * One handler instance serves every orderRequestAnswer call, so all answers report to
	 * callBack3.
	 */
	AsyncHttpResponseHandler OnResponseHandlerAnswer = new AsyncHttpResponseHandler() {
		public void onSuccess(int statusCode, Header[] headers, byte[] response) {
			String strJSON = new String(response);
			try {
				sc_errorcode bean = fastjson_helper.deserialize(strJSON,
						sc_errorcode.class);
				// Success here means errorcode is null or the text "null", unlike the send
				// methods, which require 0. For example a reply with errorcode "5" goes to error,
				// while a reply without errorcode goes to success.
				if (bean.getErrorcode() == null
						|| bean.getErrorcode().equals("null")) {

					callBack3.success(bean);
				} else {

					callBack3.error(bean);
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		public void onFailure(int statusCode, Header[] headers,
				byte[] errorResponse, Throwable throwable) {

			callBack3.failure();
		}
	};
}
