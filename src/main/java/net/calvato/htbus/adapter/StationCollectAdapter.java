/*
 * Lists saved bus routes, each row showing the short line number with its start and end, plus a
 * remove icon. Removal is passed to the StationCollectAdapterDelegate given at construction. The
 * adapter never edits its own list, so the delegate owns removing the entry and refreshing.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.BusLineItemModel;

/**
 * 收藏公交路线
 *
 */
public class StationCollectAdapter extends BaseAdapter {

	private Context mContext;
	private List<BusLineItemModel> mDatas;
	private StationCollectAdapterDelegate delegate;

	public interface StationCollectAdapterDelegate {
		void remove(BusLineItemModel bean);
	}

	public StationCollectAdapter(List<BusLineItemModel> datas, Context ctx,StationCollectAdapterDelegate delegate) {
		this.mDatas = datas;
		this.mContext = ctx;
        this.delegate = delegate;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public BusLineItemModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_bus_rout_layout, null);
		}
		final BusLineItemModel data = getItem(position);
		TextView tv_name = (TextView) convertView.findViewById(R.id.tv_stationitem);
		// Keeps the line number only up to its first opening parenthesis, then joins it, the
		// start, 开往 and the end with spaces.
		tv_name.setText(data.getLineNumber().split("\\(")[0]+" "+data.getStart()+" 开往 "+data.getEnd());
        ImageView iv_remove = (ImageView) convertView.findViewById(R.id.iv_remove);
        // A new listener is set on each bind, so a recycled icon acts on the item it now shows.
        // With a null delegate, clicks do nothing.
        iv_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (delegate != null) {
					delegate.remove(data);
				}
			}
		});
		return convertView;
	}

}
