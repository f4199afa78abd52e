/*
 * Feeds a chat ListView from a list of c_message objects, choosing a row layout from each
 * message's type and direction and filling it from the message's params. getView first inflates a
 * layout and binds the time and text. A second switch on the type then fills route titles, prices,
 * pay details or line rows through the private On* helpers. Line and request rows store their list
 * position as a tag on ll_line, and the click listeners read that tag to find the message and open
 * an order, request or line screen with a TXSerialParams extra. The list is shared with the
 * caller, and removeHeadMsg, upDateMsg and setMessageList change it and then refresh the view.
 */
package com.melsator.txapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.activity.ChatActivity;
import com.melsator.txapp.activity.LineDetailActivity;
import com.melsator.txapp.activity.OrderRequestAskActivity;
import com.melsator.txapp.activity.OrderRequestReaderActivity;
import com.melsator.txapp.activity.myLineDetailActivity;
import com.melsator.txapp.model.TXSerialParams;
import com.melsator.txapp.model.c_message;
import com.melsator.txapp.model.c_order;
import com.melsator.txapp.model.c_order_request;
import com.melsator.txapp.model.c_order_request_lines;
import com.melsator.txapp.model.c_pay_info;
import com.melsator.txapp.model.sc_line_info;
import com.melsator.txapp.utils.TimeUtil;
import com.melsator.txapp.utils.fastjson_helper;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MessageChatAdapter extends BaseAdapter {

    /**
     * Matches bracketed runs of non-whitespace; the lazy group stops at the first closing bracket,
     * so "[a][b]" gives two separate matches.
     */
    public static final Pattern EMOTION_URL = Pattern.compile("\\[(\\S+?)\\]");

    private LayoutInflater mInflater;
    private Context m_context;
    /**
     * Kept so the listeners can read m_userChatWith and call startActivityForResult on the chat
     * screen.
     */
    private ChatActivity m_activity;
    /**
     * The list passed in is held by reference, so adds and removals here are seen by the caller
     * and the reverse.
     */
    private List<c_message> m_list;

    public MessageChatAdapter(ChatActivity activity, Context context, List<c_message> list) {
        m_context = context;
        m_activity = activity;
        m_list = list;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Removes exactly 10 messages from the head, and only when more than 20 are held: 25 messages
     * become 15, while 20 stay untouched.
     */
    public void removeHeadMsg() {
        if (m_list.size() - 10 > 10) {
            // drop the first 10 messages; each removal shifts the list down
            for (int i = 0; i < 10; i++) {
                m_list.remove(0);
            }
            // The refresh re-runs getView, so the position tags on rows again match the shifted
            // indices.
            notifyDataSetChanged();
        }
    }

    /**
     * Swaps the backing list reference rather than copying entries, so later edits to the passed
     * list show up here.
     */
    public void setMessageList(List<c_message> list) {
        m_list = list;
        notifyDataSetChanged();
    }

    /**
     * Appends at the end, so the new message becomes the last row, and refreshes at once.
     */
    public void upDateMsg(c_message msg) {
        m_list.add(msg);
        notifyDataSetChanged();
    }

    /**
     * Caches the views of one row; only the fields that belong to the inflated layout are set, and
     * the rest stay null.
     */
    static class ViewHolder {
        TextView tv_time;
        TextView tv_msg;
        TextView tv_start_title;
        TextView tv_end_title;
        TextView tv_price;

        TextView tv_text;
        TextView tv_amount;
        TextView tv_comment;

        LinearLayout ll_line;
        TextView tv_row1;
        TextView tv_row2;
        TextView tv_row3;
    }

    @Override
    public int getCount() {
        return m_list.size();
    }

    @Override
    public Object getItem(int position) {
        return m_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so they shift whenever removeHeadMsg drops messages from the
        // head.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        c_message item = (c_message) m_list.get(position);
        ViewHolder holder = null;
        // A new row is built when there is no view to reuse or when the lookup of the
        // position-keyed tag on it gives null; otherwise the holder is read from that keyed tag.
        if (convertView == null || convertView.getTag(2130837809 + position) == null) {
            holder = new ViewHolder();
            // By layout: type 0 is a text bubble, 17 a shared line, 41 and 48 pay notices on the
            // right and left, and every other type, 33 to 40 included, uses the centred line
            // layout.
            switch (item.getMessage_type()) {
                case 0: {
                    // Direction 0 inflates the left-hand bubble and 1 the right-hand one.
                    switch (item.getMessage_direction()) {
                        case 0: {
                            convertView = mInflater.inflate(R.layout.chat_item_left, null);
                        }
                        break;
                        case 1: {
                            convertView = mInflater.inflate(R.layout.chat_item_right, null);
                        }
                        break;
                        default:
                            break;
                    }
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_message);
                    holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
                    holder.tv_time.setVisibility(View.VISIBLE);
                    // The text goes through convertNormalStringToSpannableString so face codes
                    // show as images; the SPANNABLE buffer type keeps those spans.
                    holder.tv_msg.setText(convertNormalStringToSpannableString(item.getMessage_text()), TextView.BufferType.SPANNABLE);
                }
                break;
                case 17: {
                    switch (item.getMessage_direction()) {
                        case 0: {
                            convertView = mInflater.inflate(R.layout.chat_item_line_left, null);
                        }
                        break;
                        case 1: {
                            convertView = mInflater.inflate(R.layout.chat_item_line_right, null);
                        }
                        break;
                        default:
                            break;
                    }
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tv_row1 = (TextView) convertView.findViewById(R.id.tv_row1);
                    holder.tv_row2 = (TextView) convertView.findViewById(R.id.tv_row2);
                    holder.tv_row3 = (TextView) convertView.findViewById(R.id.tv_row3);
                    holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
                    holder.tv_time.setVisibility(View.VISIBLE);

                    holder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
                    // The position tag lets OnLLLineClickToDetail find this message again when the
                    // row is tapped.
                    holder.ll_line.setTag(position);
                    holder.ll_line.setOnClickListener(OnLLLineClickToDetail);
                }
                break;
                case 41: {
                    convertView = mInflater.inflate(R.layout.chat_item_pay_right, null);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
                    holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
                    holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                    holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
                    holder.tv_time.setVisibility(View.VISIBLE);
                }
                break;
                case 48: {
                    convertView = mInflater.inflate(R.layout.chat_item_pay_left, null);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
                    holder.tv_amount = (TextView) convertView.findViewById(R.id.tv_amount);
                    holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                    holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
                    holder.tv_time.setVisibility(View.VISIBLE);
                }
                break;
                default: {
                    convertView = mInflater.inflate(R.layout.chat_item_center_line, null);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                    holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_message);
                    holder.tv_start_title = (TextView) convertView.findViewById(R.id.tv_start_title);
                    holder.tv_end_title = (TextView) convertView.findViewById(R.id.tv_end_title);
                    holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
                    holder.ll_line = (LinearLayout) convertView.findViewById(R.id.ll_line);
                    holder.ll_line.setTag(position);
                    // OnLLLineClick is the default tap action for centred rows; type 33 replaces
                    // it with OnAskClick in the second switch.
                    holder.ll_line.setOnClickListener(OnLLLineClick);
                    holder.tv_time.setText(TimeUtil.getChatTime(item.getMessage_time()));
                    holder.tv_time.setVisibility(View.VISIBLE);
                    holder.tv_msg.setText(convertNormalStringToSpannableString(item.getMessage_text()), TextView.BufferType.SPANNABLE);
                }
                break;
            }
            // The one-argument setTag stores the offset position as the view's plain tag.
            convertView.setTag(2130837809 + position);
        } else {
            holder = (ViewHolder) convertView.getTag(2130837809 + position);
        }
        // Fills type-specific content into the holder fields found above; type 0 needs nothing
        // more, and types 33 to 40 use the centred layout's title and price views.
        switch (item.getMessage_type()) {
            case 17: {
                OnMessageLine(holder, item);
            }
            break;
            case 33: {
                OnSystemAskMessage(holder, item, "request", position);
                // Replaces the listener set while building the row, so tapping an ask message
                // opens the ask screen instead of the reader.
                holder.ll_line.setOnClickListener(OnAskClick);
            }
            break;
            case 34: {
                OnSystemMessageNoLink(holder, item, "request");
            }
            break;
            case 36: {
                OnSystemMessageNoLink(holder, item, "request");
            }
            break;
            case 38: {
                // Type 38 shows the answering line's titles, while 34 and 36 show the requesting
                // line's.
                OnSystemMessageNoLink(holder, item, "answer");
            }
            break;
            case 39: {
                OnSystemOKMessage(holder, item, "request");
            }
            break;
            case 40: {
                OnSystemOKMessage(holder, item, "request");
            }
            break;
            case 41: {
                OnSystemMessagePay(holder, item, "");
            }
            break;
            case 48: {
                OnSystemMessagePay(holder, item, "");
            }
            break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Opens the ask screen for a result with request code 2, which returns to m_activity; the
     * message params go as JSON in "params" and the row index as a string in "paramsposition".
     */
    View.OnClickListener OnAskClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Reads back the position stored on ll_line in getView.
            int index = (int) v.getTag();

            c_message chat = (c_message) m_list.get(index);
            try {
                Intent target = new Intent(m_context, OrderRequestAskActivity.class);
                TXSerialParams p = new TXSerialParams();
                TXSerialParams paramsposition = new TXSerialParams();
                p.setTarget_from("ChatActivity.OnLLLineClick");
                String lineString = fastjson_helper.serialize(chat.getMessage_params());
                p.setAttach(lineString);
                // title_a labels the current user's side and title_b carries the chat partner's
                // nickname.
                p.setTitle_a("我");
                p.setTitle_b(m_activity.m_userChatWith.getNick());
                paramsposition.setAttach("" + index);
                target.putExtra("paramsposition", paramsposition);
                target.putExtra("params", p);
                m_activity.startActivityForResult(target, 2);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the request reader without waiting for a result, passing the message direction (0 or
     * 1) as the command along with the params as JSON.
     */
    View.OnClickListener OnLLLineClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            c_message chat = (c_message) m_list.get(index);
            try {
                Intent target = new Intent(m_context, OrderRequestReaderActivity.class);
                TXSerialParams p = new TXSerialParams();
                String line = fastjson_helper.serialize(chat.getMessage_params());
                p.setCommand(chat.getMessage_direction());
                p.setAttach(line);
                p.setTitle_a("我");
                p.setTitle_b(m_activity.m_userChatWith.getNick());
                target.putExtra("params", p);
                m_context.startActivity(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Opens the details of a shared line: the owner's own detail screen when the line's user id
     * equals the logged-in user's id, and the general screen otherwise.
     */
    View.OnClickListener OnLLLineClickToDetail = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int index = (int) view.getTag();
            c_message chat = (c_message) m_list.get(index);
            // This placeholder is replaced by the message's line before it is used.
            sc_line_info l = new sc_line_info();
            try {
                l = chat.getMessage_params().getLine();
                Intent target = null;
                if (l.getLine_user_id().equals(TXApplication.GetApp().GetUser().getId()))
                    target = new Intent(m_context, myLineDetailActivity.class);
                else
                    target = new Intent(m_context, LineDetailActivity.class);
                TXSerialParams p = new TXSerialParams();
                p.setTarget_from("no");
                p.setTarget_to("LineDetailActivity");
                // Only the line id and the line type are passed to the detail screen.
                p.setTarget_line_id(l.getLine_id());
                p.setTarget_line_type(l.getLine_type());
                target.putExtra("params", p);
                m_context.startActivity(target);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Turns face codes into inline images. Each match of at most 7 characters, brackets included,
     * that is a key of the app's face map gets an ImageSpan of the mapped drawable resource.
     * Example: "[ok]" spans 0 to 4, and 4 < 8, so if the map holds "[ok]" the bitmap covers those
     * four characters. A code of 8 or more characters stays as text.
     */
    private CharSequence convertNormalStringToSpannableString(String message) {
        String hackTxt;
        // When the whole message starts with "[" and ends with "]", a space is added, so the text
        // does not end exactly where a span ends.
        if (message.startsWith("[") && message.endsWith("]")) {
            hackTxt = message + " ";
        } else {
            hackTxt = message;
        }
        SpannableString value = SpannableString.valueOf(hackTxt);

        Matcher localMatcher = EMOTION_URL.matcher(value);
        while (localMatcher.find()) {
            String str2 = localMatcher.group(0);
            int k = localMatcher.start();
            int m = localMatcher.end();
            // end minus start counts the brackets too, so tokens of up to 7 characters qualify.
            if (m - k < 8) {
                if (TXApplication.GetApp().GetFaceMap().containsKey(str2)) {
                    int face = (Integer) TXApplication.GetApp().GetFaceMap().get(str2);
                    Bitmap bitmap = BitmapFactory.decodeResource(m_context.getResources(), face);
                    // If the resource does not decode to a bitmap, the token stays as plain text.
                    if (bitmap != null) {
                        ImageSpan localImageSpan = new ImageSpan(m_context, bitmap, ImageSpan.ALIGN_BASELINE);
                        value.setSpan(localImageSpan, k, m, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        }
        return value;
    }

    /**
     * Fills a type 33 row. The titles come from the request line when the current user owns it and
     * from the answer line otherwise, and the price comes from the request. A null request or
     * request_lines leaves the layout's own text.
     */
    private void OnSystemAskMessage(ViewHolder holder, c_message item, String showLine, int index) {
        c_order_request obj = new c_order_request();
        c_order_request_lines r_lines_obj = new c_order_request_lines();
        try {
            obj = item.getMessage_params().getRequest();
            if (obj == null) return;
            r_lines_obj = item.getMessage_params().getRequest_lines();
            if (r_lines_obj == null) return;
            sc_line_info request_line = r_lines_obj.getLine_request();
            sc_line_info answer_line = r_lines_obj.getLine_answer();

            if (TXApplication.GetApp().GetUser().getId().equals(request_line.getLine_user_id())) {
                holder.tv_start_title.setText(request_line.getLine_start_title());
                holder.tv_end_title.setText(request_line.getLine_end_title());
            } else {
                holder.tv_start_title.setText(answer_line.getLine_start_title());
                holder.tv_end_title.setText(answer_line.getLine_end_title());
            }
            // %d needs an integral price; if formatting throws, the catch leaves the label as the
            // layout defines it.
            String sum_price = String.format("分摊%d元油费", obj.getPrice());
            holder.tv_price.setText(sum_price);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like OnSystemAskMessage, except that showLine picks the line instead of the current
     * user: "request" shows the requesting line, and any other value the answering line.
     */
    private void OnSystemMessageNoLink(ViewHolder holder, c_message item, String showLine) {
        c_order_request obj = new c_order_request();
        try {
            obj = item.getMessage_params().getRequest();
            if (obj == null) return;
            c_order_request_lines r_lines_obj = item.getMessage_params().getRequest_lines();
            if (r_lines_obj == null) return;
            sc_line_info request_line = r_lines_obj.getLine_request();
            sc_line_info answer_line = r_lines_obj.getLine_answer();
            if (showLine.equals("request")) {
                holder.tv_start_title.setText(request_line.getLine_start_title());
                holder.tv_end_title.setText(request_line.getLine_end_title());
            } else {
                holder.tv_start_title.setText(answer_line.getLine_start_title());
                holder.tv_end_title.setText(answer_line.getLine_end_title());
            }
            String sum_price = String.format("分摊%d元油费", obj.getPrice());
            holder.tv_price.setText(sum_price);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills types 39 and 40 from the confirmed order. The price comes from the order, and the
     * titles follow the same owner rule as OnSystemAskMessage.
     */
    private void OnSystemOKMessage(ViewHolder holder, c_message item, String showLine) {
        try {
            c_order o = item.getMessage_params().getOrder();
            c_order_request_lines r_lines_obj = item.getMessage_params().getRequest_lines();
            sc_line_info answer_line = r_lines_obj.getLine_answer();
            sc_line_info request_line = r_lines_obj.getLine_request();
            // If any of the four pieces is missing, the row keeps the layout's text.
            if (o == null || r_lines_obj == null || answer_line == null || request_line == null)
                return;
            if (TXApplication.GetApp().GetUser().getId().equals(request_line.getLine_user_id())) {
                holder.tv_start_title.setText(request_line.getLine_start_title());
                holder.tv_end_title.setText(request_line.getLine_end_title());
            } else {
                holder.tv_start_title.setText(answer_line.getLine_start_title());
                holder.tv_end_title.setText(answer_line.getLine_end_title());
            }
            String sum_price = String.format("分摊%d元油费", o.getPrice());
            holder.tv_price.setText(sum_price);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the pay layouts of types 41 and 48 from the pay info: the text, the amount with the
     * "元" suffix, and the comment.
     */
    private void OnSystemMessagePay(ViewHolder holder, c_message item, String showLine) {
        c_pay_info obj = new c_pay_info();
        try {
            obj = item.getMessage_params().getPay();
            if (obj == null) return;
            holder.tv_text.setText(obj.getText());
            holder.tv_amount.setText(obj.getAmount() + "元");
            holder.tv_comment.setText(obj.getComment());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the three rows of a type 17 line message: the start title, the end title, then the
     * message's own text.
     */
    private void OnMessageLine(ViewHolder holder, c_message item) {
        sc_line_info obj = new sc_line_info();
        try {
            obj = item.getMessage_params().getLine();
            if (obj == null) return;
            holder.tv_row1.setText(obj.getLine_start_title());
            holder.tv_row2.setText(obj.getLine_end_title());
            holder.tv_row3.setText(item.getMessage_text());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
