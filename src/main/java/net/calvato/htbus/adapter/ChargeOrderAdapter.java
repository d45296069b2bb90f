/*
 * Binds a list of recharge records to rows showing the recharge amount, a status label and the
 * update time. It follows the same ViewHolder pattern as BuyOrderAdapter, but it maps six status
 * codes and shows the time without reformatting it.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.SelectRechargeResponseModel;
import net.calvato.htbus.util.MathUtil;

public class ChargeOrderAdapter extends BaseAdapter {

    /**
     * This is the list reference passed in, not a copy, so changes the caller makes to it show up
     * here.
     */
    private List<SelectRechargeResponseModel.BodyBean.RechargeListBean> mDatas;
    private Context mContext;

    public ChargeOrderAdapter(List<SelectRechargeResponseModel.BodyBean.RechargeListBean> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public SelectRechargeResponseModel.BodyBean.RechargeListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A new row does its view lookups once and stores them in the tag; a recycled row reads
        // them back from the tag.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_chargeorder_layout, null);
            viewHolder.tv_itemchargeorder_amount = (TextView) convertView.findViewById(R.id.tv_itemchargeorder_amount);
            viewHolder.tv_itemchargeorder_status = (TextView) convertView.findViewById(R.id.tv_itemchargeorder_status);
            viewHolder.tv_itemchargeorder_cancel = (TextView) convertView.findViewById(R.id.tv_itemchargeorder_cancel);
            viewHolder.tv_itemchargeorder_time = (TextView) convertView.findViewById(R.id.tv_itemchargeorder_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SelectRechargeResponseModel.BodyBean.RechargeListBean model = getItem(position);
        // The recharge amount goes through MathUtil.fen2yuan before the 元 suffix is added.
        viewHolder.tv_itemchargeorder_amount.setText("充值金额:" + MathUtil.fen2yuan(model.getRecharge_amount()) + "元");

        // The six codes -3 to 2 each get a label: cancelled order, recharge failed, payment
        // failed, payment cancelled, paid, and recharged. Any other value takes the default branch
        // and sets no text.
        switch (model.getStatus()) {
            case -3:
                viewHolder.tv_itemchargeorder_status.setText("订单取消");
                break;
            case -2:
                viewHolder.tv_itemchargeorder_status.setText("充值失败");
                break;
            case -1:
                viewHolder.tv_itemchargeorder_status.setText("支付失败");
                break;
            case 0:
                viewHolder.tv_itemchargeorder_status.setText("支付取消");
                break;
            case 1:
                viewHolder.tv_itemchargeorder_status.setText("已支付");
                break;
            case 2:
                viewHolder.tv_itemchargeorder_status.setText("充值成功");
                break;
            default:
                break;
        }

        // updated_at is shown exactly as returned by the model, with no parsing, so a malformed
        // value is displayed as it is.
        viewHolder.tv_itemchargeorder_time.setText(model.getUpdated_at());

        return convertView;
    }

    /**
     * Holds one row's TextViews. The cancel view is looked up in getView but never given text
     * there.
     */
    private static class ViewHolder {
        private TextView tv_itemchargeorder_amount;
        private TextView tv_itemchargeorder_status;
        private TextView tv_itemchargeorder_cancel;
        private TextView tv_itemchargeorder_time;
    }
}
