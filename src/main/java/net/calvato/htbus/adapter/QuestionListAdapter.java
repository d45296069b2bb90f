/*
 * Lists the questions of QuestionListResponseModel, one line of question text per row. It reuses
 * the item_help_and_feed_layout row and its tv_stationitem text view. That view is cached in a
 * ViewHolder kept as the row tag, so a recycled row skips the lookup.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.model.QuestionListResponseModel;

public class QuestionListAdapter  extends BaseAdapter {
    private Context mContext;
    /**
     * Held as given; getCount reads its size directly, so it must not be null when the list first
     * asks for rows.
     */
    private List<QuestionListResponseModel.BodyBean.QuestionListBean> mDatas;

    public QuestionListAdapter(List<QuestionListResponseModel.BodyBean.QuestionListBean> mDatas, Context ctx) {
        this.mDatas=mDatas;
        this.mContext=ctx;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public QuestionListResponseModel.BodyBean.QuestionListBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final QuestionListAdapter.ViewHolder holder;
        if (convertView == null) {
            holder=new QuestionListAdapter.ViewHolder();
            convertView= View.inflate(mContext, R.layout.item_help_and_feed_layout,null);
            holder.tv_itemmessage_title=convertView.findViewById(R.id.tv_stationitem);
            convertView.setTag(holder);
        }else {
            holder=(QuestionListAdapter.ViewHolder) convertView.getTag();
        }
        QuestionListResponseModel.BodyBean.QuestionListBean data=getItem(position);
        // Shows the question field, where the help category adapter on the same layout shows the
        // name field.
        holder.tv_itemmessage_title.setText(data.getQuestion());
        return convertView;
    }

    private static class ViewHolder{
        private TextView tv_itemmessage_title;

    }
}
