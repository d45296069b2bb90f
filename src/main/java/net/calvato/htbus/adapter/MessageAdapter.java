/*
 * Shows messages as rows with a title, a notice time and a circle marker whose visibility follows
 * the message status. getView inflates item_message_layout once per new row. It keeps the three
 * child views in a ViewHolder tagged on the row and rebinds them on every call.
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
import net.calvato.htbus.model.MessageInfoModel;

/**
 * 消息Adapter
 *
 */
public class MessageAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<MessageInfoModel>mDatas;
	
	public MessageAdapter(List<MessageInfoModel>datas, Context ctx) {
		this.mDatas = datas;
		this.mContext = ctx;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public MessageInfoModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.item_message_layout, null);
			// The title text view uses the id tv_stationitem, the same id the help and question
			// adapters here use for their main text.
			holder.tv_itemmessage_title = (TextView) convertView.findViewById(R.id.tv_stationitem);
			holder.tv_itemmessage_time = (TextView) convertView.findViewById(R.id.tv_itemmessage_time);
			holder.iv_itemmessage_circle= (ImageView) convertView.findViewById(R.id.iv_itemmessage_circle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfoModel message = getItem(position);
		holder.tv_itemmessage_title.setText(message.getTitle());
		holder.tv_itemmessage_time.setText(message.getNotice_Time());
		// Status 0 shows the circle and status 1 hides it. Rows are reused, so the visibility is
		// set on each bind rather than only when a row is inflated.
		if (message.getStatus()==0){
			holder.iv_itemmessage_circle.setVisibility(View.VISIBLE);
		}else if (message.getStatus()==1){
			holder.iv_itemmessage_circle.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private static class ViewHolder {
		TextView tv_itemmessage_title;
		TextView tv_itemmessage_time;
		ImageView iv_itemmessage_circle;
	}

}
