/*
 * Binds a list of consume records to rows showing the trade amount, a status label and a time.
 * Views are recycled through a ViewHolder stored in each row's tag. The time is reformatted from
 * the server form to a display form.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.SelectConsumeResponseModel;
import net.calvato.htbus.util.MathUtil;

public class BuyOrderAdapter extends BaseAdapter {

    /**
     * This is the list reference passed in, not a copy, so changes the caller makes to it show up
     * here.
     */
    private List<SelectConsumeResponseModel.BodyBean.ConsumeListBean> mDatas;
    private Context mContext;
    /**
     * The server sends a 14-digit run such as year, month, day, hour, minute and second with no
     * separators; mDisplayTimeFormat prints the same moment as "yyyy-MM-dd HH:mm:ss".
     */
    private SimpleDateFormat mServerTimeFormat = new SimpleDateFormat("yyyyMMddHHmmss");
    private SimpleDateFormat mDisplayTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public BuyOrderAdapter(List<SelectConsumeResponseModel.BodyBean.ConsumeListBean> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public SelectConsumeResponseModel.BodyBean.ConsumeListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A fresh row does the findViewById lookups once and keeps them in the tag; a recycled row
        // reads them back from the tag.
        if(convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_buyorder_layout, null);
            viewHolder.item_itembuyorder_amount = (TextView) convertView.findViewById(R.id.item_itembuyorder_amount);
            viewHolder.item_itembuyorder_status = (TextView) convertView.findViewById(R.id.item_itembuyorder_status);
            viewHolder.item_itembuyorder_time = (TextView) convertView.findViewById(R.id.item_itembuyorder_time);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        SelectConsumeResponseModel.BodyBean.ConsumeListBean model = getItem(position);

        // The trade amount goes through MathUtil.fen2yuan before the 元 suffix is added.
        viewHolder.item_itembuyorder_amount.setText("交易金额:" + MathUtil.fen2yuan(model.getTrade_amount()) + "元");

        // The four codes -2 to 1 get labels; any other status takes the default branch and sets no
        // text.
        switch (model.getStatus()) {
            case -2:
                viewHolder.item_itembuyorder_status.setText("交易异常");
                break;
            case -1:
                viewHolder.item_itembuyorder_status.setText("交易失败");
                break;
            case 0:
                viewHolder.item_itembuyorder_status.setText("等待交易");
                break;
            case 1:
                viewHolder.item_itembuyorder_status.setText("交易成功");
                break;
            default:
                break;
        }

        try {
            // SimpleDateFormat.parse throws on a string that does not match the pattern, and on
            // null. The catch handles both and shows 时间格式错误 in the time field instead.
            viewHolder.item_itembuyorder_time.setText(mDisplayTimeFormat.format(mServerTimeFormat.parse(model.getPos_transaction_time())));
        } catch (Exception e) {
            e.printStackTrace();
            viewHolder.item_itembuyorder_time.setText("时间格式错误");
        }

        return convertView;
    }

    /**
     * Holds the three TextViews of one row so recycled rows skip the lookups.
     */
    private static class ViewHolder {
        private TextView item_itembuyorder_amount;
        private TextView item_itembuyorder_status;
        private TextView item_itembuyorder_time;
    }
}
