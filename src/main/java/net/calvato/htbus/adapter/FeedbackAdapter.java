/*
 * Shows up to four picked images for feedback, plus an add tile while fewer than four are picked.
 * Tapping the add tile or an image's remove icon only calls the registered listener. The adapter
 * never changes mDatas itself, so the listener must update the list and refresh the grid.
 */
package net.calvato.htbus.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bilibili.boxing.model.entity.BaseMedia;
import com.bumptech.glide.Glide;

import java.util.List;

import net.calvato.htbus.R;

public class FeedbackAdapter extends BaseAdapter {

    private List<BaseMedia> mDatas;
    private Context mContext;
    private FeedbackListener feedbackListener;

    public FeedbackAdapter(List<BaseMedia> datas, Context context) {
        mDatas = datas;
        mContext = context;
    }

    @Override
    public int getCount() {
        // With n images and n below 4, there are n + 1 cells and the last one is the add tile; at
        // 4 or more, there are exactly 4 cells, all images. For example, 2 images give 3 cells,
        // and 4 images give 4.
        return mDatas.size() < 4 ? mDatas.size() + 1 : 4;
    }

    @Override
    public BaseMedia getItem(int position) {
        // Valid only for positions below mDatas.size(); the add tile has no item behind it.
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_feedback_layout, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_itemfeedback_image);
        ImageView iv_itemfeedback_remove = (ImageView) convertView.findViewById(R.id.iv_itemfeedback_remove);
        ImageView iv_itemfeedback_add = (ImageView) convertView.findViewById(R.id.iv_itemfeedback_add);

        // The add tile sits at position n; when n is 4 or more, positions 0 to 3 are all below n,
        // so no add tile appears.
        if (position == mDatas.size()) {
            image.setVisibility(View.GONE);
            iv_itemfeedback_remove.setVisibility(View.GONE);
            iv_itemfeedback_add.setVisibility(View.VISIBLE);

            // Listeners are set again on every bind, because a recycled view may have held a
            // different cell.
            iv_itemfeedback_add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedbackListener != null) {
                        feedbackListener.onAdd();
                    }
                }
            });

        } else {
            image.setVisibility(View.VISIBLE);
            iv_itemfeedback_remove.setVisibility(View.VISIBLE);
            iv_itemfeedback_add.setVisibility(View.GONE);

            BaseMedia baseMedia = mDatas.get(position);

            // The stored path is loaded as a local file URI, center-cropped, with a square
            // placeholder shown while it loads.
            Glide.with(mContext)
                    .load("file://" + baseMedia.getPath())
                    .placeholder(R.drawable.placeholder_square)
                    .centerCrop()
                    .into(image);

            iv_itemfeedback_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (feedbackListener != null) {
                        // The listener receives the index into mDatas as it was when this cell was
                        // bound.
                        feedbackListener.onRemove(position);
                    }
                }
            });
        }

        return convertView;
    }

    public void setOnFeedbackListener(FeedbackListener feedbackListener) {
        this.feedbackListener = feedbackListener;
    }

    public interface FeedbackListener {
        public void onAdd();

        public void onRemove(int index);
    }
}
