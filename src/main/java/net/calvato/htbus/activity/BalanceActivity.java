package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.calvato.htbus.R;
import net.calvato.htbus.util.MathUtil;
import net.calvato.htbus.util.SPUtil;

/**
 * 余额界面
 * 充值 退款
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTv_balance_balance;
    private TextView mTv_balance_charge;
    private TextView mTv_balance_refunds;
    private String mBalance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance);
        initTitle("余额");
        initView();
        initEvent();
    }

    /**
     * 充值退款后回来刷新余额
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    /**
     * 余额以分保存 显示为元
     */
    private void initData() {
        mBalance = MathUtil.fen2yuan(String.valueOf(SPUtil.get(this, "BALANCE_KEY", 0)));
        mTv_balance_balance.setText(mBalance + "元");
    }

    private void initView() {
        mTv_balance_balance = (TextView) findViewById(R.id.tv_balance_balance);
        mTv_balance_charge = (TextView) findViewById(R.id.tv_balance_charge);
        mTv_balance_refunds = (TextView) findViewById(R.id.tv_balance_refunds);
    }

    private void initEvent() {
        mTv_balance_charge.setOnClickListener(this);
        mTv_balance_refunds.setOnClickListener(this);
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
            case R.id.tv_balance_charge:
                startActivity(new Intent(this, ChargeActivity.class));
                break;
            case R.id.tv_balance_refunds:
                RefundsActivity.newInstance(this, mBalance);
                break;
        }
    }
}
