/*
 * Lets a signed-in user switch the account's phone number: they enter a new number, request a
 * verification code, then submit the number and the code. onClick checks the inputs and dispatches
 * to getCode or commit, and each of these brackets its request with loadStart and loadComplete. A
 * sent code starts a 30-second countdown that blocks the get-code button, and a successful change
 * stores the returned mobile and closes the screen. A 1005 reply clears the stored session and
 * sends the user to LoginActivity.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import net.calvato.htbus.R;
import net.calvato.htbus.model.CustomerChangeMobileRequestModel;
import net.calvato.htbus.model.CustomerChangeMobileResponseModel;
import net.calvato.htbus.model.SendLoginCodeRequestModel;
import net.calvato.htbus.model.SendLoginCodeResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class NewPhoneActivity extends LoadActivity implements View.OnClickListener {
    private EditText mEt_newphone_phone;
    private EditText mEt_newphone_code;
    private TextView mTv_newphone_getcode;
    private TextView mTv_newphone_commit;
    /**
     * Seconds left on the countdown label. It is decremented each tick and reset to 30 in
     * onFinish, so the next countdown starts from the top.
     */
    private int time = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_phone);
        initTitle("新手机号");
        initProgress();
        initView();
        initEvent();

    }

    private void initEvent() {
        mTv_newphone_commit.setOnClickListener(this);
        mTv_newphone_getcode.setOnClickListener(this);
    }

    /**
     * Required override; nothing is fetched when this screen opens, so it does nothing.
     */
    @Override
    public void refreshData() {

    }

    private void initView() {
        mEt_newphone_phone = (EditText) findViewById(R.id.et_newphone_phone);
        mEt_newphone_code = (EditText) findViewById(R.id.et_newphone_code);
        mTv_newphone_getcode = (TextView) findViewById(R.id.tv_newphone_getcode);
        mTv_newphone_commit = (TextView) findViewById(R.id.tv_newphone_commit);
    }

    @Override
    public void onClick(View view) {
        // Ignores taps unless status equals LOAD_COMPLETE, so a tap during a pending request does
        // nothing; each callback below ends in loadComplete.
        if (status != LOAD_COMPLETE) {
            return;
        }
        // Both fields are read for either button, but the get-code path checks only the phone.
        String phone = mEt_newphone_phone.getText().toString();
        String code = mEt_newphone_code.getText().toString();
        switch (view.getId()) {
            case R.id.tv_newphone_commit:
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(this, "手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(this, "验证码不能为空");
                    return;
                }
                commit(phone, code);
                break;
            case R.id.tv_newphone_getcode:
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(this, "手机号不能为空");
                    return;
                }
                getCode(phone);
                break;
        }
    }

    private void commit(String phone, String code) {
        loadStart();
        // The header carries the open id and session read from SPUtil, falling back to empty
        // strings when none are stored; the phone and code are sent as entered.
        CustomerChangeMobileRequestModel requestModel = new CustomerChangeMobileRequestModel(new CustomerChangeMobileRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""),
                (String) SPUtil.get(this, "SESSION_KEY", "")), new CustomerChangeMobileRequestModel.BodyBean(phone, code, String.valueOf(8800001)));
        // Only the phone is logged, not the full request with its session values.
        LogUtil.logInfo("CUSTOMER_CHANGE_MOBILE==request", phone);
        OkGo.<String>post("https://server.example:8001/customer/customerchangemobile").
                params("data", mGson.toJson(requestModel)).
                tag(this).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtil.logInfo("CUSTOMER_CHANGE_MOBILE==onSuccess", body);
                        CustomerChangeMobileResponseModel responseModel = mGson.fromJson(body, CustomerChangeMobileResponseModel.class);
                        if (responseModel != null) {
                            if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                                // Stores the mobile the server returns rather than the typed text.
                                SPUtil.put(NewPhoneActivity.this, "PHONE_KEY", responseModel.getBody().getMobile());
                                ToastUtil.showToast(NewPhoneActivity.this, "更改成功");
                                loadComplete();
                                finish();
                            } else if (TextUtils.equals(responseModel.getHeader().getCode(), "1005")) {
                                SPUtil.put(NewPhoneActivity.this, "OPEN_ID_KEY", "");
                                SPUtil.put(NewPhoneActivity.this, "SESSION_KEY", "");
                                SPUtil.put(NewPhoneActivity.this, "PHONE_KEY", "");
                                SPUtil.put(NewPhoneActivity.this, "REALNAME_KEY", 0);
                                SPUtil.put(NewPhoneActivity.this, "BALANCE_KEY", 0);
                                ToastUtil.showToast(NewPhoneActivity.this, responseModel.getHeader().getDesc());
                                loadComplete();
                                startActivity(new Intent(NewPhoneActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                ToastUtil.showToast(NewPhoneActivity.this, responseModel.getHeader().getDesc());
                                loadComplete();
                            }
                        } else {
                            ToastUtil.showToast(NewPhoneActivity.this, "服务器繁忙请稍后再试");
                            loadComplete();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("CUSTOMER_CHANGE_MOBILE==onError", e.getMessage());
                        // Calls cancelled in onDestroy skip the toast, but loadComplete still
                        // runs.
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(NewPhoneActivity.this, "网络异常");
                        }
                        loadComplete();
                    }
                });
    }

    private void getCode(String phone) {
        loadStart();
        // Unlike commit, the header is empty and the body carries only the phone.
        SendLoginCodeRequestModel requestModel = new SendLoginCodeRequestModel(new SendLoginCodeRequestModel.HeaderBean("", ""), new SendLoginCodeRequestModel.BodyBean(phone));
        LogUtil.logInfo("SEND_LOGIN_CODE==request", mGson.toJson(requestModel));
        OkGo.<String>post("https://server.example:8001/customer/sendlogincode").
                params("data", mGson.toJson(requestModel)).
                tag(this).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtil.logInfo("SEND_LOGIN_CODE==onSuccess", body);
                        SendLoginCodeResponseModel responseModel = mGson.fromJson(body, SendLoginCodeResponseModel.class);
                        if (responseModel != null) {
                            if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                                ToastUtil.showToast(NewPhoneActivity.this, "已发送");
                                loadComplete();
                                // The countdown starts only after the server confirms the send, so
                                // a failed send leaves the button usable.
                                countDown();
                            } else {
                                ToastUtil.showToast(NewPhoneActivity.this, responseModel.getHeader().getDesc());
                                loadComplete();
                            }
                        } else {
                            ToastUtil.showToast(NewPhoneActivity.this, "服务器繁忙请稍后再试");
                            loadComplete();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("SEND_LOGIN_CODE==onError", e.getMessage());
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(NewPhoneActivity.this, "网络异常");
                        }
                        loadComplete();
                    }
                });
    }

    /**
     * 验证码倒计时
     */
    private CountDownTimer mCountDownTimer;

    private void countDown() {
        // The button stays unclickable until onFinish; separately, the status guard in onClick
        // blocks it while a request is pending.
        mTv_newphone_getcode.setClickable(false);
        // Runs for 30 seconds with one-second ticks.
        mCountDownTimer = new CountDownTimer(30000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // The decrement comes before the read, so the first label shows 29 when time
                // starts at 30.
                mTv_newphone_getcode.setText("(" + (--time) + "秒后再试)");
            }

            @Override
            public void onFinish() {
                time = 30;
                mTv_newphone_getcode.setText("获取验证码");
                mTv_newphone_getcode.setClickable(true);
            }
        };
        mCountDownTimer.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
        // mCountDownTimer is null if no code was ever sent; cancelling keeps onTick and onFinish
        // from touching the label after destruction.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
