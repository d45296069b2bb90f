/*
 * Lists the bus lines that serve a station. Each row shows the short line name, its two end
 * stations, a line of first time, last time and basic price, and a collect button. Taps on the
 * button send the row's whole BusLineItem to the StationDetailAdapterDelegate. The adapter looks
 * up its views on every bind.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.calvato.htbus.R;

/**
 * 站点详情Adapter
 *
 */
public class StationDetailAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<BusLineItem> mDatas;
	private StationDetailAdapterDelegate delegate;

	public interface StationDetailAdapterDelegate {
		void onAdd(BusLineItem bean);
	}

	public StationDetailAdapter(List<BusLineItem> datas, Context ctx, StationDetailAdapterDelegate delegate) {
		this.delegate = delegate;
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
			convertView = View.inflate(mContext, R.layout.item_stationdetail, null);
		}
		final BusLineItem data = getItem(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_itemstationdetail_name);
		TextView tv_start = (TextView) convertView.findViewById(R.id.tv_itemstationdetail_start);
		TextView tv_end = (TextView) convertView.findViewById(R.id.tv_itemstationdetail_end);
		// Only the part before the first opening parenthesis is shown, dropping any bracketed text
		// after the line name.
		tv_name.setText(data.getBusLineName().split("\\(")[0]);
		tv_start.setText(data.getOriginatingStation());
		tv_end.setText("-"+data.getTerminalStation());

		//票价
		TextView tv_price=(TextView)convertView.findViewById(R.id.tv_price);
		// A fresh formatter is built for each bind; HHmm gives four digits with no colon, so 6:15
		// shows as 0615.
		SimpleDateFormat timeFormat=new SimpleDateFormat("HHmm");
		String firsttime="";
		Date start_time = data.getFirstBusTime();
		if (data.getFirstBusTime() == null || data.getFirstBusTime().equals("null") || start_time == null) {
			// A missing time shows the blank pattern instead, with first and last time handled
			// separately.
			firsttime = "_ _:_ _";
		} else {
			firsttime=timeFormat.format(start_time);
		}
		String lasttime="";
		Date last_time = data.getLastBusTime();
		if (data.getLastBusTime() == null || data.getLastBusTime().equals("null") || last_time == null) {
			lasttime = "_ _:_ _";
		} else {
			lasttime=timeFormat.format(last_time);
		}
		// For a line running from 6:15 to 22:30, this yields 首0615 末2230 票价: followed by the basic
		// price.
		tv_price.setText("首"+firsttime+" 末"+lasttime+" 票价:"+data.getBasicPrice());


		TextView tv_collect = (TextView)convertView.findViewById(R.id.tv_collect);
		// The listener is replaced on every bind, so it always reports the item at the current
		// position.
		tv_collect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.onAdd(data);
				}
			}
		});
		return convertView;
	}

}
