/*
 * Shows the user's phone number, passed in the "PHONE_NAME" extra, and offers a button to change
 * it. The change button forwards the same number under the same extra key to OldPhoneActivity and
 * closes this screen, so the verification flow carries on from there.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.calvato.htbus.R;

/**
 * 修改手机号界面
 */
public class PhoneActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTv_phone_phone;
    private TextView mTv_phone_change;
    private String mPhoneString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        initTitle("手机号");
        initData();
        initView();
        // initEvent fills views and attaches listeners, so it must follow initData and initView.
        initEvent();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mPhoneString = getIntent().getStringExtra("PHONE_NAME");
    }

    /**
     * 初始化事件
     * 将手机号填好
     * 绑定事件监听
     */
    private void initEvent() {
        // An absent or empty extra leaves the text view unchanged.
        if (!TextUtils.isEmpty(mPhoneString)) {
            mTv_phone_phone.setText(mPhoneString);
        }
        mTv_phone_change.setOnClickListener(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        mTv_phone_phone = (TextView) findViewById(R.id.tv_phone_phone);
        mTv_phone_change = (TextView) findViewById(R.id.tv_phone_change);
    }

    /**
     * 初始化标题
     */
    private void initTitle(String title) {
        ImageView backView = (ImageView) this.findViewById(R.id.iv_back);
        TextView titleView = (TextView) this.findViewById(R.id.tv_title);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(title);
    }

    /**
     * 监听点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone_change:
                Intent oldPhoneIntent = new Intent(this, OldPhoneActivity.class);
                oldPhoneIntent.putExtra("PHONE_NAME", mPhoneString);
                startActivity(oldPhoneIntent);
                // Finishing here means that going back from the verification screen does not
                // return to this one.
                finish();
                break;
        }
    }
}
