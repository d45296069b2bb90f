/*
 * Shows one message passed in the intent under MESSAGE_NAME: its title, notice time and HTML
 * content rendered by RichText into a TextView. onCreate sets the layout, header and view fields
 * before reading the extra, so showData has both the views and the model.
 */
package net.calvato.htbus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zzhoujay.richtext.RichText;

import net.calvato.htbus.R;
import net.calvato.htbus.model.MessageInfoModel;

public class MessageDetailActivity extends BaseActivity {
    private MessageInfoModel mMessageInfoModel;
    private TextView mTv_messagedetail_title, mTv_messagedetail_time, mTv_messagedetail_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        initTitle("消息详情");
        initView();
        initData();
        showData();
    }

    private void showData() {
        // Without the extra the model stays null and the views keep their layout text.
        if (null != mMessageInfoModel) {
            mTv_messagedetail_title.setText(mMessageInfoModel.getTitle());
            mTv_messagedetail_time.setText(mMessageInfoModel.getNotice_Time());
            RichText.fromHtml(mMessageInfoModel.getContent()).into(mTv_messagedetail_content);
        }
    }

    private void initData() {
        // The key must match the one MessageActivity puts the message under when starting this
        // screen.
        mMessageInfoModel = (MessageInfoModel) getIntent().getSerializableExtra("MESSAGE_NAME");
    }

    private void initView() {
        mTv_messagedetail_title = (TextView) findViewById(R.id.tv_messagedetail_title);
        mTv_messagedetail_time = (TextView) findViewById(R.id.tv_messagedetail_time);
        mTv_messagedetail_content = (TextView) findViewById(R.id.tv_messagedetail_content);
    }

    private void initTitle(String title) {
        // Same header setup as MessageActivity: the back icon only finishes this screen.
        ImageView mIv_back = (ImageView) findViewById(R.id.iv_back);
        TextView mTv_title = (TextView) findViewById(R.id.tv_title);
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTv_title.setText(title);
    }
}
