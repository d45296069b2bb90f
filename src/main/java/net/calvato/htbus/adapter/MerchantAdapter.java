/*
 * Adapter over the merchants list from a GetMerchantResponseModel body, showing each merchant's
 * getName in an item_merchant row. It keeps the caller's list reference, so changes to that list
 * show after notifyDataSetChanged.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.GetMerchantResponseModel;

/**
 * 首页选择地区对话框：每行一个商户（城市）名
 */
public class MerchantAdapter extends BaseAdapter {
    private Context mContext;
    private List<GetMerchantResponseModel.BodyBean.MerchantsBean> mDatas;

    /**
     * The context comes first here, the reverse of the argument order in the other adapters.
     */
    public MerchantAdapter(Context ctx, List<GetMerchantResponseModel.BodyBean.MerchantsBean> datas) {
        this.mContext = ctx;
        this.mDatas = datas;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public GetMerchantResponseModel.BodyBean.MerchantsBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID equals the position; getItem with that position returns the merchant bean for a
        // tapped row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates item_merchant and stores its holder in the tag; a recycled row only
        // reads the holder back before its text is set.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_merchant, null);
            holder.tv_itemmerchant_name = (TextView) convertView.findViewById(R.id.tv_itemmerchant_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tv_itemmerchant_name.setText(getItem(position).getName());
        return convertView;
    }

    private static class ViewHolder {
        private TextView tv_itemmerchant_name;
    }
}
