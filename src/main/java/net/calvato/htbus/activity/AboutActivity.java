/*
 * Shows a fixed title and the app's version name; the back arrow in the title bar just closes the
 * screen.
 */
package net.calvato.htbus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.calvato.htbus.R;
import net.calvato.htbus.util.DeviceUtils;

/**
 * 关于界面
 * 显示应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

    private TextView mTv_about_version;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initTitle("关于");
        mTv_about_version = (TextView) findViewById(R.id.tv_about_version);
        // The version text is set once here and is not refreshed while the screen stays open.
        mTv_about_version.setText("版本号：" + DeviceUtils.getVersionName(this));
    }

    /**
     * Looks up the shared title-bar views, so it must run after setContentView or findViewById
     * returns null.
     */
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
}
