/*
 * Grid adapter for one page of the face panel; FacePageAdeapter holds the pages. The constructor
 * copies the face map's values into a list, and getFaceIndex turns a cell into an index of that
 * list. getItem, isEnabled and getView all go through getFaceIndex, so the delete key and the
 * empty cells are treated alike everywhere.
 */
package com.melsator.txapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melsator.txapp.R;
import com.melsator.txapp.TXApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the face panel. Positions 0 to NUM-1 show the faces page*NUM to page*NUM+NUM-1 of
 * TXApplication's face map, in the map's order; position NUM is the delete key. Cells past the
 * last face stay empty and cannot be clicked.
 */
public class FaceAdapter extends BaseAdapter {

    private Context m_context;
    private List<Integer> m_lsFaces;
    private int m_page;

    public FaceAdapter(Context context, int page) {
        m_context = context;
        m_page = page;
        // Each page's adapter takes its own copy, so the pages line up only while the map keeps
        // the same iteration order.
        m_lsFaces = new ArrayList<Integer>(TXApplication.GetApp().GetFaceMap().values());
    }

    /**
     * Index of the face at this position in the whole face map, or -1 for the delete key and the
     * empty cells.
     */
    private int getFaceIndex(int position) {
        // Were NUM 20 and the map 45 long, page 2 maps positions 0 to 4 to indices 40 to 44 and
        // positions 5 to 19 to -1, and position 20 is the delete key.
        int index = m_page * TXApplication.NUM + position;
        if (position >= TXApplication.NUM || index >= m_lsFaces.size()) {
            return -1;
        }
        return index;
    }

    @Override
    public int getCount() {
        return TXApplication.NUM + 1;
    }

    @Override
    public Object getItem(int position) {
        int index = getFaceIndex(position);
        return index < 0 ? null : m_lsFaces.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes the grid ask isEnabled for each cell.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return position == TXApplication.NUM || getFaceIndex(position) >= 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView iv;
        if (convertView == null) {
            convertView = LayoutInflater.from(m_context).inflate(R.layout.face_grid_item, parent, false);
        }
        iv = (ImageView) convertView.findViewById(R.id.face_iv);
        int index = getFaceIndex(position);
        if (position == TXApplication.NUM) {
            iv.setImageResource(android.R.drawable.ic_input_delete);
        } else if (index >= 0) {
            iv.setImageResource(m_lsFaces.get(index));
        } else {
            // Clears a recycled cell so that it does not keep an earlier face.
            iv.setImageDrawable(null);
        }
        return convertView;
    }
}
