/*
 * Displays the stored account balance and offers a button that opens ChargeActivity. The balance
 * is read from preferences in fen and shown in yuan through MathUtil.fen2yuan. Pressing the button
 * closes this screen after starting the charge screen.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.calvato.htbus.R;
import net.calvato.htbus.util.MathUtil;
import net.calvato.htbus.util.SPUtil;

public class LowBalanceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTv_lowbalance_balance;
    private TextView mTv_lowbalance_commit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_low_balance);
        initTitle("付款码");
        initView();
        initEvent();
        initData();
    }

    private void initData() {
        // The value is stored under "BALANCE_KEY" as an int amount in fen. It defaults to 0 when
        // nothing has been saved, so the label then shows fen2yuan of "0".
        int balanceFen = (int)SPUtil.get(this, "BALANCE_KEY", 0);
        // fen2yuan takes a string, so the int is converted before formatting.
        String balance = String.valueOf(balanceFen);
        mTv_lowbalance_balance.setText("账户余额:" + MathUtil.fen2yuan(balance) + "元");
    }

    private void initEvent() {
        mTv_lowbalance_commit.setOnClickListener(this);
    }

    private void initView() {
        mTv_lowbalance_balance = (TextView) findViewById(R.id.tv_lowbalance_balance);
        mTv_lowbalance_commit = (TextView) findViewById(R.id.tv_lowbalance_commit);
    }

    private void initTitle(String titleStr) {
        ImageView backImg = (ImageView) findViewById(R.id.iv_back);
        TextView title = (TextView) findViewById(R.id.tv_title);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(titleStr);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The activity is its own click listener, so each clickable view needs its own case
            // here; only the commit button is handled.
            case R.id.tv_lowbalance_commit:
                Intent chargeIntent = new Intent(LowBalanceActivity.this, ChargeActivity.class);
                startActivity(chargeIntent);
                // Finishing after starting ChargeActivity removes this screen from the back stack,
                // so pressing back from the charge screen skips it.
                finish();
                break;
        }
    }
}
