/*
 * Lists bus lines from the AMap search library, one row per BusLineItem. Each row shows the short
 * line name, the start and end stations, and the first and last bus times. getView looks up all
 * four text views on every bind, whether the row was just inflated or recycled.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;

import java.text.SimpleDateFormat;
import java.util.List;

import net.calvato.htbus.R;

public class LineAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<BusLineItem> mDatas;

	/**
	 * One formatter is shared by all rows and gives hours and minutes, so a first bus at 6:05
	 * shows as 06:05.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");
	
	public LineAdapter(List<BusLineItem> datas, Context ctx) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_line, null);
		}
		BusLineItem data = getItem(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_itemline_name);
		TextView tv_start = (TextView) convertView.findViewById(R.id.tv_itemline_start);
		TextView tv_end = (TextView) convertView.findViewById(R.id.tv_itemline_end);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_itemline_time);
		// Keeps only the text before the first opening parenthesis, so a name like 1路(A--B) shows
		// as 1路. A name with no parenthesis is shown whole.
		tv_name.setText(data.getBusLineName().split("\\(")[0]);
		tv_start.setText("始 " + data.getOriginatingStation());
		tv_end.setText("终 " + data.getTerminalStation());
		// Both times must be present; if either is null, the row shows dashes for both.
		if (data.getFirstBusTime()!=null && data.getLastBusTime()!=null) {
			tv_time.setText("早:" + mFormat.format(data.getFirstBusTime()) + " 末:" + mFormat.format(data.getLastBusTime()));
		} else {
			tv_time.setText("早:- 末:-");
		}
		
		return convertView;
	}

}
