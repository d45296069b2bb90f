/*
 * Binds a list of coupon entries to rows of item_unuseticket_layout for a ListView. getView
 * inflates a row only when no recycled view is offered, keeps its three TextViews in a ViewHolder
 * stored as the view's tag, and then fills them from the entry at the given position: a title
 * built from origin_amount and amount, the expire time, and the amount on its own.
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

public class UnuseTicketAdapter extends BaseAdapter {


    private Context mContext;
    /**
     * The list is kept as passed in, not copied, so the caller can change it and then call
     * notifyDataSetChanged. It must not be null, because getCount reads its size.
     */
    private List<SelectCouponCodesResponseModel.BodyBean.ListBean> mDatas;

    public UnuseTicketAdapter(List<SelectCouponCodesResponseModel.BodyBean.ListBean> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public net.calvato.htbus.model.SelectCouponCodesResponseModel.BodyBean.ListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the row id, so ids stay stable only while the list order does
        // not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_unuseticket_layout, null);
            holder.tv_itemunuseticket_name = (TextView) convertView.findViewById(R.id.tv_itemunuseticket_name);
            holder.tv_itemunuseticket_expiretime = (TextView) convertView.findViewById(R.id.tv_itemunuseticket_expiretime);
            holder.tv_itemunuseticket_amount = (TextView) convertView.findViewById(R.id.tv_itemunuseticket_amount);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the ViewHolder set as its tag when it was created, so
            // the findViewById lookups are not repeated.
            holder = (ViewHolder) convertView.getTag();
        }

        SelectCouponCodesResponseModel.BodyBean.ListBean item = getItem(position);
        // Both amounts pass through MathUtil.fen2yuan before they are joined into the title text.
        holder.tv_itemunuseticket_name.setText("满" + MathUtil.fen2yuan(item.getOrigin_amount()) + "元减" + MathUtil.fen2yuan(item.getAmount()) + "元券");
        holder.tv_itemunuseticket_expiretime.setText("有效期:" + item.getExpire_time());
        holder.tv_itemunuseticket_amount.setText(MathUtil.fen2yuan(item.getAmount()));
        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_itemunuseticket_name;
        private TextView tv_itemunuseticket_expiretime;
        private TextView tv_itemunuseticket_amount;
    }
}
