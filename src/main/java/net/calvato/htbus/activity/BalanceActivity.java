/*
 * Shows the account balance and opens the top-up and refund screens. Each time the screen resumes,
 * it first shows the locally stored balance. It then asks the server for the current amount,
 * stores it and shows it again, so the cached figure stays on screen until the reply arrives. A
 * reply with code 1005 clears the stored login data and balance and sends the user to login. The
 * refund screen gets the yuan string last shown, kept in mBalance.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import net.calvato.htbus.R;
import net.calvato.htbus.model.GetCustomerInfoRequestModel;
import net.calvato.htbus.model.GetCustomerInfoResponseModel;
import net.calvato.htbus.util.MathUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 余额界面
 * 充值 退款
 */
public class BalanceActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTv_balance_balance;
    private TextView mTv_balance_charge;
    private TextView mTv_balance_refunds;
    /**
     * Balance already converted to yuan for display. It is set by initData and handed to the
     * refund screen, so it holds whatever figure was last shown, cached or fresh.
     */
    private String mBalance;
    private Gson mGson = new Gson();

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
        // Showing the cached value first gives an immediate figure; refreshBalance shows it again
        // when the network reply lands, which also covers returning from top-up or refund.
        initData();
        refreshBalance();
    }

    /**
     * 向后台查询余额 保存后显示
     */
    private void refreshBalance() {
        // The header carries the stored open id and session, read with empty-string defaults when
        // nothing is stored.
        GetCustomerInfoRequestModel requestModel = new GetCustomerInfoRequestModel(
                new GetCustomerInfoRequestModel.HeaderBean(
                        (String) SPUtil.get(this, "OPEN_ID_KEY", ""),
                        (String) SPUtil.get(this, "SESSION_KEY", "")
                )
        );
        OkGo.post("https://service.example:8001/Customer/GetCustomerInfo")
                .params("data", mGson.toJson(requestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        GetCustomerInfoResponseModel model = mGson.fromJson(s, GetCustomerInfoResponseModel.class);
                        // Gson yields null for an empty reply; such a reply is ignored and the
                        // cached balance stays on screen.
                        if (model == null) {
                            return;
                        }
                        // Code 0000: the amount is parsed as an integer in fen and stored under
                        // BALANCE_KEY, then initData reads it back, so the screen always shows the
                        // stored value. Codes other than 0000 and 1005 are ignored with no
                        // message.
                        if (TextUtils.equals("0000", model.getHeader().getCode())) {
                            SPUtil.put(BalanceActivity.this, "BALANCE_KEY", Integer.valueOf(model.getBody().getAmount()));
                            initData();
                        } else if (TextUtils.equals("1005", model.getHeader().getCode())) {
                            // 请重新登录
                            SPUtil.put(BalanceActivity.this, "OPEN_ID_KEY", "");
                            SPUtil.put(BalanceActivity.this, "SESSION_KEY", "");
                            SPUtil.put(BalanceActivity.this, "PHONE_KEY", "");
                            // REALNAME_KEY and BALANCE_KEY are reset with the integer 0, not a
                            // string, matching the int reads in initData and InfoActivity.
                            SPUtil.put(BalanceActivity.this, "REALNAME_KEY", 0);
                            SPUtil.put(BalanceActivity.this, "BALANCE_KEY", 0);
                            ToastUtil.showToast(BalanceActivity.this, model.getHeader().getDesc());
                            // Login opens and this screen finishes, so Back does not return to a
                            // balance for a session that was cleared.
                            startActivity(new Intent(BalanceActivity.this, LoginActivity.class));
                            finish();
                        }
                    }
                });
    }

    /**
     * 余额以分保存 显示为元
     */
    private void initData() {
        // Reads the stored fen integer (default 0 when nothing is stored), turns it into a string
        // and converts it with MathUtil.fen2yuan before adding the unit.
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
                // Passes mBalance, the figure last shown, rather than fetching a fresh one.
                RefundsActivity.newInstance(this, mBalance);
                break;
        }
    }
}
