/*
 * Adapter over a list of AMap bus lines, one row per line, showing the full getBusLineName. It
 * keeps the caller's list reference, so refilling that list and calling notifyDataSetChanged
 * updates the rows.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;

import java.util.List;

import net.calvato.htbus.R;

/**
 * 输入线路名时弹出的联想列表，显示完整线路名（含方向）
 */
public class LineNameAdapter extends BaseAdapter {
    private Context mContext;
    private List<BusLineItem> mDatas;

    public LineNameAdapter(List<BusLineItem> datas, Context ctx) {
        this.mDatas = datas;
        this.mContext = ctx;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public BusLineItem getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the ID, so IDs follow the row order and are not stable when the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a row with no recycled view inflates item_line_name; a recycled row gets its holder
        // back from the tag, which avoids another findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_line_name, null);
            holder.tv_itemlinename_name = (TextView) convertView.findViewById(R.id.tv_itemlinename_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_itemlinename_name.setText(getItem(position).getBusLineName());
        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_itemlinename_name;
    }
}
