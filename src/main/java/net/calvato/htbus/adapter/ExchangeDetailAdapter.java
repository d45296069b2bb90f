/*
 * Lists the steps of one transit route, one row per BusStep. A row can show a walking part and a
 * bus-ride part, and each part is hidden when its step lacks it. A recycled row is reused as it
 * is, and every part is then set again for the new step.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.services.route.BusStep;

import java.util.List;

import net.calvato.htbus.R;

public class ExchangeDetailAdapter extends BaseAdapter {

    List<BusStep> mDatas;
    Context mContext;

    public ExchangeDetailAdapter(List<BusStep> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public BusStep getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Only the inflation is skipped for recycled rows; the views below are looked up again
            // on each call.
            convertView = View.inflate(mContext, R.layout.item_exchangedetail, null);
        }

        BusStep busStep = getItem(position);

        LinearLayout ll_itemexchangedetail_walk = (LinearLayout) convertView.findViewById(R.id.ll_itemexchangedetail_walk);
        TextView tv_itemexchangedetail_walk = (TextView) convertView.findViewById(R.id.tv_itemexchangedetail_walk);
        LinearLayout ll_itemexchangedetail_sit = (LinearLayout) convertView.findViewById(R.id.ll_itemexchangedetail_sit);
        TextView tv_itemexchangedetail_sit = (TextView) convertView.findViewById(R.id.tv_itemexchangedetail_sit);

        // Visibility is set in both branches, so a recycled row that last showed a walk does not
        // keep it for a step without one.
        if (busStep.getWalk() != null) {
            ll_itemexchangedetail_walk.setVisibility(View.VISIBLE);
            // For example, a walk of 300 metres reads 步行300米.
            tv_itemexchangedetail_walk.setText("步行" + busStep.getWalk().getDistance() + "米");
        } else {
            ll_itemexchangedetail_walk.setVisibility(View.GONE);
        }

        // A bus step reads as departure stop, 上车乘坐, line name, 至, then arrival stop, all built
        // from the step's bus line.
        if (busStep.getBusLine() != null) {
            ll_itemexchangedetail_sit.setVisibility(View.VISIBLE);
            String text = busStep.getBusLine().getDepartureBusStation().getBusStationName()
                    + " 上车乘坐 "
                    + busStep.getBusLine().getBusLineName()
                    + " 至 "
                    + busStep.getBusLine().getArrivalBusStation().getBusStationName();
            tv_itemexchangedetail_sit.setText(text);
        } else {
            ll_itemexchangedetail_sit.setVisibility(View.GONE);
        }

        return convertView;
    }
}
