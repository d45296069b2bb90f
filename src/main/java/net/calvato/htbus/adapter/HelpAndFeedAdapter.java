/*
 * Shows question categories from QuestionCategoryResponseModel as a list, one category name per
 * row. The list calls getCount for the row total, then getView for each visible position. getView
 * inflates item_help_and_feed_layout only for new rows and reuses rows through a tagged
 * ViewHolder.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.QuestionCategoryResponseModel;

public class HelpAndFeedAdapter  extends BaseAdapter {
    private Context mContext;
    /**
     * The caller's list is kept by reference, not copied, so later edits to it appear once the
     * list is refreshed.
     */
    private List<QuestionCategoryResponseModel.BodyBean.QuestionListBean> mDatas;

    public HelpAndFeedAdapter(List<QuestionCategoryResponseModel.BodyBean.QuestionListBean> mDatas,Context ctx) {
        this.mDatas=mDatas;
        this.mContext=ctx;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public QuestionCategoryResponseModel.BodyBean.QuestionListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HelpAndFeedAdapter.ViewHolder holder;
        if (convertView == null) {
            holder=new HelpAndFeedAdapter.ViewHolder();
            convertView= View.inflate(mContext, R.layout.item_help_and_feed_layout,null);
            holder.tv_itemmessage_title=convertView.findViewById(R.id.tv_stationitem);
            convertView.setTag(holder);
        }else {
            // A recycled row already carries the holder set when it was inflated, so the text view
            // lookup is not repeated.
            holder=(HelpAndFeedAdapter.ViewHolder) convertView.getTag();
        }
        QuestionCategoryResponseModel.BodyBean.QuestionListBean data=getItem(position);
        holder.tv_itemmessage_title.setText(data.getName());
        return convertView;
    }

    private static class ViewHolder{
        private TextView tv_itemmessage_title;

    }
}
