/*
 * Draws the stations of one bus line in order, giving the first and last rows their own marker
 * icon and colours. Each bind looks up the marker image and the name text again. It then sets the
 * icon, background and text colour, so a recycled row never keeps the style of the position it
 * showed before.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;

import java.util.List;

import net.calvato.htbus.R;

/**
 * 线路详情Adapter
 *
 */
public class LineDetailAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<BusStationItem> mDatas;
	
	public LineDetailAdapter(List<BusStationItem> datas, Context ctx) {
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
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_linedetail, null);
		}
		BusStationItem data = getItem(position);
		ImageView iv_point = (ImageView) convertView.findViewById(R.id.iv_itemlinedetail_point);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_itemlinedetail_name);

		tv_name.setText(data.getBusStationName());
		// The first branch wins when the list holds a single station. Position 0 then also equals
		// size minus 1, so that lone row is styled as the start.
		if (position == 0) {
			iv_point.setImageResource(R.drawable.point_bus_blue);
			tv_name.setBackgroundResource(R.color.busblue_light);
			tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
		} 
		else if (position == mDatas.size() - 1) {
			iv_point.setImageResource(R.drawable.point_bus_red);
			tv_name.setBackgroundResource(R.color.red);
			tv_name.setTextColor(mContext.getResources().getColor(R.color.white));
		}  else {
			iv_point.setImageResource(R.drawable.point_bus_white);
			tv_name.setBackgroundResource(R.color.busgray);
			tv_name.setTextColor(mContext.getResources().getColor(R.color.black));
		}
		
		return convertView;
	}

}
