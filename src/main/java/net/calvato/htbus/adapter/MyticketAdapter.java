/*
 * Lists coupon codes that can be picked, each row showing a spend-and-discount label and a check
 * mark. The public ticketNumber field holds the code number of the chosen coupon. getView compares
 * each row's code number with it and shows the checked or unchecked image. Changing the choice
 * therefore takes a new ticketNumber followed by a list refresh.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.SelectCouponCodeResponseModel;
import net.calvato.htbus.util.MathUtil;

public class MyticketAdapter extends BaseAdapter {
    private Context mContext;
    private List<SelectCouponCodeResponseModel.BodyBean.ListBean> mDatas;
    /**
     * Read only inside getView, so assigning it alone does not redraw rows already on screen.
     */
    public String ticketNumber="";
    public MyticketAdapter(List<SelectCouponCodeResponseModel.BodyBean.ListBean> mDatas, Context ctx) {
        this.mDatas=mDatas;
        this.mContext=ctx;

    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public SelectCouponCodeResponseModel.BodyBean.ListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MyticketAdapter.ViewHolder holder;
        if (convertView == null) {
            holder=new MyticketAdapter.ViewHolder();
            convertView= View.inflate(mContext,R.layout.item_myticket_layout,null);
            holder.tv_itemmyticket_name=convertView.findViewById(R.id.tv_itemmyticket_name);
            holder.iv_itemmyticket_check=convertView.findViewById(R.id.iv_itemmyticket_check);
            convertView.setTag(holder);
        }else {
            holder=(MyticketAdapter.ViewHolder) convertView.getTag();
        }
        SelectCouponCodeResponseModel.BodyBean.ListBean data=getItem(position);
        // Both amounts pass through MathUtil.fen2yuan before being placed in the 满…元减…元券 text. The
        // origin amount fills the first slot and the amount fills the second.
        holder.tv_itemmyticket_name.setText("满"+MathUtil.fen2yuan(data.getOrigin_amount())+"元减"+MathUtil.fen2yuan(data.getAmount())+"元券");
        // TextUtils.equals treats two nulls as equal, so a null code number matches a null
        // ticketNumber.
        if (TextUtils.equals(ticketNumber,data.getCode_number())){
            holder.iv_itemmyticket_check.setImageResource(R.mipmap.checked);
        }else {
            holder.iv_itemmyticket_check.setImageResource(R.mipmap.uncheck);
        }
        return convertView;
    }
    private static class ViewHolder{
        TextView tv_itemmyticket_name;
        ImageView iv_itemmyticket_check;
    }
}
