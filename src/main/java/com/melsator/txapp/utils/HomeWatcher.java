/*
 * Wraps a BroadcastReceiver for ACTION_CLOSE_SYSTEM_DIALOGS: startWatch registers it on the given
 * context, stopWatch unregisters it, and m_watching makes repeated calls of either do nothing.
 * Each broadcast's "reason" extra is matched to one of the listener's two callbacks, and other
 * reasons are ignored. startWatch and stopWatch must be paired on the same instance, since only
 * this instance's receiver gets registered.
 */
package com.melsator.txapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Reports presses of the Home key (and long presses, which open the recent apps) while watching.
 * The system tells of both through ACTION_CLOSE_SYSTEM_DIALOGS with a "reason" extra.
 */
public class HomeWatcher {

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

	private Context m_context;
	private IntentFilter m_filter;
	private OnHomePressedListener m_listener;
	private InnerReceiver m_receiver;
	/**
	 * Guards registering and unregistering: a second startWatch would otherwise register the
	 * receiver twice, and unregisterReceiver throws IllegalArgumentException for a receiver that
	 * is not registered.
	 */
	private boolean m_watching = false;

	public HomeWatcher(Context context)
	{
		m_context = context;
		m_filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		m_receiver = new InnerReceiver();
	}

	/**
	 * A null listener stops the reports; the receiver stays registered until stopWatch.
	 */
	public void setOnHomePressedListener(OnHomePressedListener listener)
	{
		m_listener = listener;
	}

	public void startWatch()
	{
		if (!m_watching) {
			m_context.registerReceiver(m_receiver, m_filter);
			m_watching = true;
		}
	}

	public void stopWatch()
	{
		if (m_watching) {
			m_context.unregisterReceiver(m_receiver);
			m_watching = false;
		}
	}

	/**
	 * An inner, non-static class, so it reads the watcher's m_listener at the moment each
	 * broadcast arrives.
	 */
	class InnerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Because the listener is read at delivery time, setting it after startWatch still
			// takes effect.
			if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction()) || m_listener == null) {
				return;
			}
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
			if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
				m_listener.onHomePressed();
			} else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
				m_listener.onHomeLongPressed();
			}
		}
	}
}
