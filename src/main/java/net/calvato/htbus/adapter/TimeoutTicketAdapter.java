/*
 * Shows coupon tickets with a spend-and-discount name, an expiry line and the discount amount,
 * using data from SelectCouponCodesResponseModel. getView inflates item_timeoutticket_layout for
 * new rows and keeps its three text views in a ViewHolder attached as the tag. It refills them on
 * each call from the item at the position.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.SelectCouponCodesResponseModel;
import net.calvato.htbus.util.MathUtil;

/**
 * 车票Adapter
 *
 */
public class TimeoutTicketAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<SelectCouponCodesResponseModel.BodyBean.ListBean> mDatas;
	
	public TimeoutTicketAdapter(List<SelectCouponCodesResponseModel.BodyBean.ListBean> datas, Context ctx) {
		this.mDatas = datas;
		this.mContext = ctx;
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	@Override
	public SelectCouponCodesResponseModel.BodyBean.ListBean getItem(int position) {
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
			convertView = View.inflate(mContext, R.layout.item_timeoutticket_layout, null);
			holder.tv_itemtimeoutticket_name = (TextView) convertView.findViewById(R.id.tv_itemtimeoutticket_name);
			holder.tv_itemtimeoutticket_expiretime = (TextView) convertView.findViewById(R.id.tv_itemtimeoutticket_expiretime);
			holder.tv_itemtimeoutticket_amount = (TextView) convertView.findViewById(R.id.tv_itemtimeoutticket_amount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SelectCouponCodesResponseModel.BodyBean.ListBean data = getItem(position);
		// The name puts the origin amount in the first slot and the amount in the second, each run
		// through MathUtil.fen2yuan.
		holder.tv_itemtimeoutticket_name.setText("满"+ MathUtil.fen2yuan(data.getOrigin_amount())+"元减"+MathUtil.fen2yuan(data.getAmount())+"元券");
		// The expire time is placed after the 有效期: prefix exactly as received, with no date
		// parsing.
		holder.tv_itemtimeoutticket_expiretime.setText("有效期:"+data.getExpire_time());
		// This field shows the same converted amount that appears in the name's second slot.
		holder.tv_itemtimeoutticket_amount.setText(MathUtil.fen2yuan(data.getAmount()));
		return convertView;
	}
	
	private static class ViewHolder {
		private TextView tv_itemtimeoutticket_name;
		private TextView tv_itemtimeoutticket_expiretime;
		private TextView tv_itemtimeoutticket_amount;
	}

}
