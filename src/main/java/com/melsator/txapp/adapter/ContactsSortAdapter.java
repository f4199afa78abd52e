/*
 * Binds a sorted list of contacts to rows inflated from contacts_sort_item. It holds the found
 * views in a ViewHolder tag so that recycled rows skip the lookups. getSectionForPosition reads a
 * row's letter and getPositionForSection finds the first row with a letter. getView compares the
 * two to decide whether a row shows a letter title, and an index bar can use getPositionForSection
 * to jump to a letter.
 */
package com.melsator.txapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;
import com.melsator.txapp.model.c_contacts_sort;

import java.util.List;

/**
 * Contact rows of a list sorted by sort letter. The first row of each letter carries the letter
 * as a group title. The given list is kept, not copied, so removals from it show after
 * notifyDataSetChanged.
 */
public class ContactsSortAdapter extends BaseAdapter {

	private Context m_context;
	private List<c_contacts_sort> m_list;
	private ImageLoader m_imageLoader;

	public ContactsSortAdapter(Context context, List<c_contacts_sort> list) {
		m_context = context;
		m_list = list;
		m_imageLoader = ImageLoader.getInstance();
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
		return position;
	}

	/**
	 * Position of the first contact whose sort letter is the given one, or -1 if there is none.
	 */
	public int getPositionForSection(char section) {
		// A linear scan from the top, so the first match is the start of the letter's group. The
		// argument is upper-cased, so 'b' finds rows under 'B'.
		for (int i = 0; i < m_list.size(); i++) {
			if (getSectionForPosition(i) == Character.toUpperCase(section)) {
				return i;
			}
		}
		// Returns -1 when no contact has the letter, for example a letter of an index bar with no
		// entries.
		return -1;
	}

	private char getSectionForPosition(int position) {
		String letters = m_list.get(position).getSortLetters();
		return letters == null || letters.length() == 0 ? '#' : Character.toUpperCase(letters.charAt(0));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder v;
		if (convertView == null) {
			convertView = LayoutInflater.from(m_context).inflate(R.layout.contacts_sort_item, parent, false);
			v = new ViewHolder();
			v.tvCatalog = (TextView) convertView.findViewById(R.id.tv_catalog);
			v.tvName = (TextView) convertView.findViewById(R.id.tv_contact_name);
			v.tvType = (TextView) convertView.findViewById(R.id.tv_contact_type);
			v.tvMobile = (TextView) convertView.findViewById(R.id.tv_contact_mobile);
			v.img = (ImageView) convertView.findViewById(R.id.img_head);
			convertView.setTag(v);
		} else {
			v = (ViewHolder) convertView.getTag();
		}
		c_contacts_sort model = m_list.get(position);

		// Only the first row of a letter shows the letter title.
		if (position == getPositionForSection(getSectionForPosition(position))) {
			v.tvCatalog.setVisibility(View.VISIBLE);
			v.tvCatalog.setText(String.valueOf(getSectionForPosition(position)));
		} else {
			v.tvCatalog.setVisibility(View.GONE);
		}

		v.tvName.setText(model.getName());
		// user_type 1 and 2 get their own labels; any other value gives an empty label.
		String strUserType = "";
		if (model.getUser_type() == 1) strUserType = "车主";
		if (model.getUser_type() == 2) strUserType = "乘客";
		v.tvType.setText(strUserType);
		v.tvMobile.setText(model.getMobile());

		// The head_photo value is put into a fixed photo path, and the image loader fetches it
		// into the row's ImageView with the app's display options.
		String strUrl = String.format("http://carpool.example/upload/images/headphoto/%s", model.getHead_photo());
		m_imageLoader.displayImage(strUrl, v.img, TXApplication.getImageOptions());
		return convertView;
	}

	static final class ViewHolder {
		TextView tvCatalog;
		TextView tvName;
		TextView tvType;
		TextView tvMobile;
		ImageView img;
	}
}
