/*
 * Binds hot-news entries to list rows that show a picture, title, subtitle and creation time.
 * getView inflates item_hotnews_layout only when no recycled row is offered. It keeps the four
 * child views in a ViewHolder stored as the row tag, then fills them from the entry at that
 * position.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.HotNewsResponseModel;

public class HotNewsAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Held by reference without copying; getCount and getItem read straight from it.
     */
    private List<HotNewsResponseModel.BodyBean.HotListBean> mDatas;
    public HotNewsAdapter(List<HotNewsResponseModel.BodyBean.HotListBean> mDatas, Context ctx) {
        this.mDatas=mDatas;
        this.mContext=ctx;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public HotNewsResponseModel.BodyBean.HotListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder=new ViewHolder();
            convertView= View.inflate(mContext,R.layout.item_hotnews_layout,null);
            holder.iv_itemhotnews_picture=convertView.findViewById(R.id.iv_itemhotnews_picture);
            holder.tv_itemhotnews_title=convertView.findViewById(R.id.tv_itemhotnews_title);
            holder.tv_itemhotnews_subtitle=convertView.findViewById(R.id.tv_itemhotnews_subtitle);
            holder.tv_itemhotnews_time=convertView.findViewById(R.id.tv_itemhotnews_time);
            convertView.setTag(holder);
        }else {
            // A reused row brings back the holder made when it was inflated, so none of the four
            // findViewById lookups run again.
            holder=(HotNewsAdapter.ViewHolder) convertView.getTag();
        }
        HotNewsResponseModel.BodyBean.HotListBean data=getItem(position);
        // Glide loads the picture asynchronously and shows placeholder_square until it arrives.
        // Loading into a reused image view replaces the request that view held for its earlier
        // entry.
        Glide.with(mContext).load(data.getPicturet()).placeholder(R.drawable.placeholder_square).into(holder.iv_itemhotnews_picture);
        holder.tv_itemhotnews_title.setText(data.getTitle());
        holder.tv_itemhotnews_subtitle.setText(data.getSub_title());
        holder.tv_itemhotnews_time.setText(data.getCreated_at());
        return convertView;
    }
    private static class ViewHolder{
        private ImageView iv_itemhotnews_picture;
        private TextView tv_itemhotnews_title;
        private TextView tv_itemhotnews_subtitle;
        private TextView tv_itemhotnews_time;
    }
}
