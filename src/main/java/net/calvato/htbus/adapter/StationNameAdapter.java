/*
 * Feeds a list of AMap bus stations to an AdapterView, one row per station that shows only the
 * station's name. A row is inflated only when there is none to recycle. A ViewHolder kept in the
 * row's tag holds the TextView, so later binds of a recycled row skip findViewById.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;

import java.util.List;

import net.calvato.htbus.R;

/**
 * 输入站名时弹出的联想列表，每行一个站名
 */
public class StationNameAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * The list is kept by reference. If the caller changes it, the adapter shows the change only
     * after notifyDataSetChanged.
     */
    private List<BusStationItem> mDatas;

    public StationNameAdapter(List<BusStationItem> datas, Context ctx) {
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
        // The position is also the id, so an id follows the row slot and not the station once the
        // list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its holder is
        // stored in the tag. Any other convertView came from this branch, so its tag is sure to
        // hold a ViewHolder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_station_name, null);
            holder.tv_itemstationname_name = (TextView) convertView.findViewById(R.id.tv_itemstationname_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // This runs for both new and recycled rows, so a reused row never keeps the previous
        // station's name.
        holder.tv_itemstationname_name.setText(getItem(position).getBusStationName());
        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_itemstationname_name;
    }
}
