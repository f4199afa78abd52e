/*
 * Supplies a grid with one cell per TXDeposit and reuses inflated cells through a ViewHolder kept
 * in each cell's tag. setSeclection only stores the index, so the highlight moves when cells are
 * next bound.
 */
package com.melsator.txapp.txadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melsator.txapp.R;
import com.melsator.txapp.txstructs.TXDeposit;

import java.util.List;

/**
 * The deposit amounts of DepositActivity's grid: each cell shows one amount in yuan, and the
 * cell set by setSeclection is shown selected.
 */
public class DepositAdapter extends BaseAdapter {
	static final class ViewHolder {
		TextView tv_text;
	}

	private Context m_context;
	private List<TXDeposit> m_list = null;
	/**
	 * -1 matches no position, so no cell is selected until setSeclection is called.
	 */
	private int m_selection = -1;

	public DepositAdapter(Context context, List<TXDeposit> list) {
		m_context = context;
		m_list = list;
	}

	public void setSeclection(int position) {
		m_selection = position;
	}

	public int getCount() {
		return m_list.size();
	}

	public Object getItem(int position) {
		return m_list.get(position);
	}

	public long getItemId(int position) {
		// The list index doubles as the id, so an id stays tied to its deposit only while the list
		// order is unchanged.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// A recycled cell already carries its holder in its tag, so inflation and findViewById run
		// once per cell rather than on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(m_context).inflate(R.layout.tx_griditem_deposit, null);
			holder.tv_text = (TextView)convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.tv_text.setText(m_list.get(position).getText() + "元");
		// Set on every bind, because a recycled cell may still be marked selected from the
		// position it showed before.
		holder.tv_text.setSelected(position == m_selection);
		return convertView;
	}
}
