/*
 * Adapter over AMap bus stations. Each row shows the station name and the short names of the lines
 * that pass through it, rebuilt on every getView call. It keeps the caller's list reference rather
 * than copying it.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusStationItem;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.calvato.htbus.R;

/**
 * 站点查询结果：站名和经过该站的线路
 */
public class StationAdapter extends BaseAdapter {
    private Context mContext;
    private List<BusStationItem> mDatas;

    public StationAdapter(List<BusStationItem> datas, Context ctx) {
        this.mDatas = datas;
        this.mContext = ctx;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public BusStationItem getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder keeps both TextViews, so recycled rows skip the two findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_station, null);
            holder.tv_itemstation_name = (TextView) convertView.findViewById(R.id.tv_itemstation_name);
            holder.tv_itemstation_lines = (TextView) convertView.findViewById(R.id.tv_itemstation_lines);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BusStationItem data = getItem(position);
        holder.tv_itemstation_name.setText(data.getBusStationName());
        // 线路名只取"("前的部分，例如 "1路(A--B)" 显示为 "1路"；两个方向同名只显示一次，用空格隔开
        Set<String> names = new LinkedHashSet<>();
        for (BusLineItem line : data.getBusLineItems()) {
            // split takes a regex, so the parenthesis is escaped; a name with no "(" is kept
            // whole.
            names.add(line.getBusLineName().split("\\(")[0]);
        }
        // A station with no line items gives an empty set, and join returns an empty string.
        holder.tv_itemstation_lines.setText(TextUtils.join(" ", names));
        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_itemstation_name;
        private TextView tv_itemstation_lines;
    }
}
