/*
 * Shows the stored phone number and real-name status. Both are read again on every resume, so
 * changes made on the phone or real-name screens appear on return. Tapping the phone row opens
 * PhoneActivity with the current number; tapping the status row opens RealNameActivity unless the
 * user is already verified.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.calvato.htbus.R;
import net.calvato.htbus.util.SPUtil;

/**
 * 个人信息界面
 * 显示手机号和实名状态
 */
public class InfoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout mLl_info_phone;
    private TextView mTv_info_phone;
    private LinearLayout mLl_info_realname;
    private TextView mTv_info_realname;
    private String mPhoneString;
    /**
     * Kept by initData so that onClick acts on the same status that is on screen.
     */
    private int mRealName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        initTitle("个人信息");
        initView();
        initEvent();
    }

    /**
     * 回到界面时刷新 手机号可能已修改
     */
    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate, so initView has already found the text views.
        initData();
    }

    /**
     * 初始化数据
     * 实名状态 -1认证失败 0未实名 1已实名
     */
    private void initData() {
        mPhoneString = (String) SPUtil.get(this, "PHONE_KEY", "");
        // Read as an int; the logout paths elsewhere store the integer 0 under this key, which
        // keeps the cast valid.
        mRealName = (int) SPUtil.get(this, "REALNAME_KEY", 0);
        mTv_info_phone.setText(mPhoneString);
        switch (mRealName) {
            case -1:
                mTv_info_realname.setText("实名认证失败");
                break;
            case 1:
                mTv_info_realname.setText("已实名");
                break;
            // The default case covers 0 and any unexpected value; for example, 2 also shows the
            // not-verified text.
            default:
                mTv_info_realname.setText("未实名");
                break;
        }
    }

    private void initView() {
        mLl_info_phone = (LinearLayout) findViewById(R.id.ll_info_phone);
        mTv_info_phone = (TextView) findViewById(R.id.tv_info_phone);
        mLl_info_realname = (LinearLayout) findViewById(R.id.ll_info_realname);
        mTv_info_realname = (TextView) findViewById(R.id.tv_info_realname);
    }

    private void initEvent() {
        mLl_info_phone.setOnClickListener(this);
        mLl_info_realname.setOnClickListener(this);
    }

    private void initTitle(String title) {
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_info_phone:
                Intent phoneIntent = new Intent(this, PhoneActivity.class);
                // The number goes in the "PHONE_NAME" extra and is an empty string when none is
                // stored.
                phoneIntent.putExtra("PHONE_NAME", mPhoneString);
                startActivity(phoneIntent);
                break;
            case R.id.ll_info_realname:
                // 已实名不再认证
                if (mRealName != 1) {
                    startActivity(new Intent(this, RealNameActivity.class));
                }
                break;
        }
    }
}
