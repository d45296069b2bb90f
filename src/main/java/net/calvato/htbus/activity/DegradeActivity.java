/*
 * Shows the degrade mode screen, opened with a mode in the DEGRADE_NAME extra. Its button checks
 * the login state and the stored balance, then opens DegradeQrcodeActivity with the same mode. The
 * title back icon exits the process at once, and the system back key exits only on a second press
 * within two seconds.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.calvato.htbus.R;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

public class DegradeActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTv_degrade_commit;
    private int mDegradeMode;
    /**
     * Time of the last back press, used for the two-press exit check.
     */
    private long currentTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_degrade);
        initTitle("降级模式");
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        // Mode 0, also used when the extra is absent, makes the commit button do nothing after its
        // checks.
        mDegradeMode = getIntent().getIntExtra("DEGRADE_NAME", 0);
    }

    private void initEvent() {
        mTv_degrade_commit.setOnClickListener(this);
    }

    private void initView() {
        mTv_degrade_commit = (TextView) findViewById(R.id.tv_degrade_commit);
    }

    private void initTitle(String title) {
        ImageView mIv_back = (ImageView) findViewById(R.id.iv_back);
        TextView mTv_title = (TextView) findViewById(R.id.tv_title);
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back icon exits the whole process instead of closing only this activity.
                System.exit(0);
            }
        });
        mTv_title.setText(title);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_degrade_commit:
                if (!isLogin()) {
                    ToastUtil.showToast(this, "未登录");
                    return;
                }
                // The balance is read from local storage and not from the server; below 100 the QR
                // step is refused.
                int mBalance = (int) SPUtil.get(this, "BALANCE_KEY", 0);
                if(mBalance < 100){
                    ToastUtil.showToast(this, "余额过低");
                    return;
                }
                if (mDegradeMode != 0) {
                    Intent mIntent = new Intent(this, DegradeQrcodeActivity.class);
                    mIntent.putExtra("DEGRADE_NAME", mDegradeMode);
                    startActivity(mIntent);
                }
                break;
        }
    }

    private boolean isLogin() {
        // Logged in means a non-empty stored open id; the session value is not checked.
        return !TextUtils.isEmpty((String) SPUtil.get(this, "OPEN_ID_KEY", ""));
    }

    @Override
    public void onBackPressed() {
        // A second press within 2000 ms exits the process. Otherwise the time is recorded and a
        // hint is shown.
        if (System.currentTimeMillis() - currentTime < 2000) {
            System.exit(0);
        } else {
            currentTime = System.currentTimeMillis();
            ToastUtil.showToast(this, "再按一次退出程序");
        }
    }
}
