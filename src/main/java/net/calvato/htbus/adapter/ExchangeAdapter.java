package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusStep;

import java.util.List;

import net.calvato.htbus.R;

/**
 * Summarises each route as its bus line names joined by "-", with duration, transfer count and
 * cost.
 */
public class ExchangeAdapter extends BaseAdapter {

    List<BusPath> mDatas;
    Context mContext;

    public ExchangeAdapter(List<BusPath> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public BusPath getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_exchange, null);
        }

        BusPath busPath = getItem(position);

        TextView tv_itemexchange_index = (TextView) convertView.findViewById(R.id.tv_itemexchange_index);
        TextView tv_itemexchange_name = (TextView) convertView.findViewById(R.id.tv_itemexchange_name);
        TextView tv_itemexchange_info = (TextView) convertView.findViewById(R.id.tv_itemexchange_info);

        tv_itemexchange_index.setText(String.valueOf(position + 1));

        String name = "";
        int exchangeCount = 0;
        for (BusStep busStep : busPath.getSteps()) {
            if (busStep.getBusLine() != null) {
                name += "-" + busStep.getBusLine().getBusLineName();
                exchangeCount++;
            }
        }

        // substring(1) drops the leading "-". A path with no bus steps (a walk alone) leaves the name
        // empty and shows as 步行.
        tv_itemexchange_name.setText(name.length() > 0 ? name.substring(1, name.length()) : "步行");

        String info = "";

        // The duration is in seconds, so 1830 shows as "30分钟".
        info += (int)(busPath.getDuration() / 60) + "分钟,";
        // The number of transfers is one less than the number of bus legs, so three legs show as
        // two transfers; a walk alone shows none.
        info += "换乘" + Math.max(exchangeCount - 1, 0) +"次,";
        info += "约" + busPath.getCost() + "元";

        tv_itemexchange_info.setText(info);

        return convertView;
    }
}
