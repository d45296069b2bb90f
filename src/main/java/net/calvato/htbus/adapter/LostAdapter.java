/*
 * Lists lost-property entries, each row showing a title and its creation time as returned by
 * LostPropertyResponseModel. getView inflates item_lost_layout only when the list offers no
 * recycled row. It keeps both text views in a ViewHolder set as the row tag and fills them from
 * the entry at the position.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.LostPropertyResponseModel;

public class LostAdapter  extends BaseAdapter {
    private Context mContext;
    /**
     * Kept by reference, and the adapter never changes it, so the caller adds or removes entries
     * and then refreshes the list.
     */
    private List<LostPropertyResponseModel.BodyBean.PropertyListBean> mDatas;
    public LostAdapter(List<LostPropertyResponseModel.BodyBean.PropertyListBean> mDatas, Context ctx) {
        this.mDatas=mDatas;
        this.mContext=ctx;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public LostPropertyResponseModel.BodyBean.PropertyListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id names a slot rather than a particular entry.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final LostAdapter.ViewHolder holder;
        if (convertView == null) {
            holder=new LostAdapter.ViewHolder();
            convertView= View.inflate(mContext,R.layout.item_lost_layout,null);
            holder.tv_itemlost_title=convertView.findViewById(R.id.tv_itemlost_title);
            holder.tv_itemlost_time=convertView.findViewById(R.id.tv_itemlost_time);
            convertView.setTag(holder);
        }else {
            holder=(LostAdapter.ViewHolder) convertView.getTag();
        }
        LostPropertyResponseModel.BodyBean.PropertyListBean data=getItem(position);
        holder.tv_itemlost_title.setText(data.getTitle());
        holder.tv_itemlost_time.setText(data.getCreated_at());
        return convertView;
    }
    private static class ViewHolder{
        private TextView tv_itemlost_title;
        private TextView tv_itemlost_time;
    }
}
