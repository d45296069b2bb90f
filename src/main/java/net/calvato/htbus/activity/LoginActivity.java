/*
 * Signs a user in with a phone number and a one-time code. onClick ignores input while status is
 * not LOAD_COMPLETE and checks the fields before calling getCode or login. Both post a
 * Gson-encoded model as the "data" parameter with OkGo, tagged with this activity so onDestroy can
 * cancel them, and each callback branch calls loadComplete so the screen accepts clicks again. A
 * successful code send starts a 30 second countdown that blocks the get-code button. A successful
 * login stores the returned ids, session, phone and account values in preferences and then
 * finishes the activity.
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
import net.calvato.htbus.model.SendLoginCodeRequestModel;
import net.calvato.htbus.model.SendLoginCodeResponseModel;
import net.calvato.htbus.model.VerifyLoginCodeRequestModel;
import net.calvato.htbus.model.VerifyLoginCodeResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends LoadActivity implements View.OnClickListener {
    private EditText mEt_login_phone;
    private EditText mEt_login_code;
    private TextView mTv_login_getcode;
    private TextView mTv_login_login;
    private TextView mTv_login_agreement;
    /**
     * Seconds left, shown on the get-code button; onTick lowers it and onFinish resets it to 30.
     */
    private int time = 30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initTitle("手机验证");
        initProgress();
        initView();
        initEvent();
    }

    private void initEvent() {
        mTv_login_getcode.setOnClickListener(this);
        mTv_login_login.setOnClickListener(this);
        mTv_login_agreement.setOnClickListener(this);
    }

    private void initView() {
        mEt_login_phone = (EditText) findViewById(R.id.et_login_phone);
        mEt_login_code = (EditText) findViewById(R.id.et_login_code);
        mTv_login_getcode = (TextView) findViewById(R.id.tv_login_getcode);
        mTv_login_login = (TextView) findViewById(R.id.tv_login_login);
        mTv_login_agreement = (TextView) findViewById(R.id.tv_login_agreement);
    }

    /**
     * The login screen has nothing to reload, so the overlay's retry does nothing.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void onClick(View v) {
        // Blocks a second request while one is pending, since loadStart sets status to LOAD_START
        // until a callback calls loadComplete.
        if (status != LOAD_COMPLETE) {
            return;
        }
        String phone = mEt_login_phone.getText().toString();
        String code = mEt_login_code.getText().toString();
        switch (v.getId()) {
            case R.id.tv_login_getcode:
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(this, "手机号不能为空");
                    return;
                }
                getCode(phone);
                break;
            case R.id.tv_login_login:
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast(this, "手机号不能为空");
                    return;
                }
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast(this, "验证码不能为空");
                    return;
                }
                login(phone, code);
                break;
            case R.id.tv_login_agreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
        }
    }

    /**
     * Kept so onDestroy can cancel a running countdown.
     */
    private CountDownTimer mCountDownTimer;

    private void countDown() {
        // Disabling clicks stops another code request until onFinish restores them.
        mTv_login_getcode.setClickable(false);
        // Ticks about once a second for 30 seconds. With time at 30, the first tick shows 29 and
        // the display counts down from there.
        mCountDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The pre-decrement makes each tick show the seconds left after the one that just
                // passed.
                mTv_login_getcode.setText("(" + (--time) + "秒后再试)");
            }

            @Override
            public void onFinish() {
                time = 30;
                mTv_login_getcode.setText("获取验证码");
                mTv_login_getcode.setClickable(true);
            }
        };
        mCountDownTimer.start();
    }

    private void login(final String phone, String code) {
        loadStart();
        // The header gets two empty strings, and the body gets the phone, the code and a fixed
        // number turned into text.
        VerifyLoginCodeRequestModel model = new VerifyLoginCodeRequestModel(new VerifyLoginCodeRequestModel.HeaderBean("", ""), new VerifyLoginCodeRequestModel.BodyBean(phone, code, String.valueOf(8800001)));
        OkGo.post("https://bus-api.example:8001/customer/verifylogincode")
                .params("data", mGson.toJson(model))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        // 响应中含会话凭证，不记录内容
                        LogUtil.logInfo("VERIFY_LOGIN_CODE==onSuccess", "response received");
                        // Gson returns null for an empty body, which falls into the busy-server
                        // branch below.
                        VerifyLoginCodeResponseModel verifyLoginCodeResponseModel = mGson.fromJson(s, VerifyLoginCodeResponseModel.class);
                        if (verifyLoginCodeResponseModel != null) {
                            // Only a header code of "0000" counts as success; any other code shows
                            // the server's description text.
                            if (TextUtils.equals(verifyLoginCodeResponseModel.getHeader().getCode(), "0000")) {
                                // These preference keys are written only on success, so a failed
                                // login leaves earlier values in place.
                                SPUtil.put(LoginActivity.this, "OPEN_ID_KEY", verifyLoginCodeResponseModel.getBody().getOpen_id());
                                SPUtil.put(LoginActivity.this, "SESSION_KEY", verifyLoginCodeResponseModel.getBody().getSession());
                                SPUtil.put(LoginActivity.this, "PHONE_KEY", phone);
                                // Certification and amount are stored as Integer values rather
                                // than text.
                                SPUtil.put(LoginActivity.this, "REALNAME_KEY", Integer.valueOf(verifyLoginCodeResponseModel.getBody().getCertification()));
                                SPUtil.put(LoginActivity.this, "BALANCE_KEY", Integer.valueOf(verifyLoginCodeResponseModel.getBody().getAmount()));

                                ToastUtil.showToast(LoginActivity.this, "登录成功");
                                loadComplete();
                                // Finishing returns to the screen that opened the login.
                                finish();
                            } else {
                                ToastUtil.showToast(LoginActivity.this, verifyLoginCodeResponseModel.getHeader().getDesc());
                                loadComplete();
                            }
                        } else {
                            ToastUtil.showToast(LoginActivity.this, "服务器繁忙请稍后再试");
                            loadComplete();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("VERIFY_LOGIN_CODE==onError", e.getMessage());
                        // A call canceled by cancelTag in onDestroy also reaches onError; the
                        // toast is skipped then, so a closing screen shows no network error.
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(LoginActivity.this, "网络异常");
                        }
                        loadComplete();
                    }
                });
    }

    private void getCode(String phone) {
        loadStart();
        SendLoginCodeRequestModel model = new SendLoginCodeRequestModel(new SendLoginCodeRequestModel.HeaderBean("", ""), new SendLoginCodeRequestModel.BodyBean(phone));
        LogUtil.logInfo("SEND_LOGIN_CODE==request", mGson.toJson(model));
        OkGo.post("https://bus-api.example:8001/customer/sendlogincode")
                .params("data", mGson.toJson(model))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("SEND_LOGIN_CODE==onSuccess", s);
                        SendLoginCodeResponseModel sendLoginCodeResponseModel = mGson.fromJson(s, SendLoginCodeResponseModel.class);
                        if (sendLoginCodeResponseModel != null) {
                            if (TextUtils.equals(sendLoginCodeResponseModel.getHeader().getCode(), "0000")) {
                                ToastUtil.showToast(LoginActivity.this, "已发送");
                                loadComplete();
                                // The countdown starts only after the server accepts the send, so
                                // a failed send leaves the button usable.
                                countDown();
                            } else {
                                ToastUtil.showToast(LoginActivity.this, sendLoginCodeResponseModel.getHeader().getDesc());
                                loadComplete();
                            }
                        } else {
                            ToastUtil.showToast(LoginActivity.this, "服务器繁忙请稍后再试");
                            loadComplete();
                        }

                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("SEND_LOGIN_CODE==onError", e.getMessage());
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(LoginActivity.this, "网络异常");
                        }
                        loadComplete();
                    }
                });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any request still tagged with this activity; its onError then sees a canceled
        // call.
        OkGo.getInstance().cancelTag(this);
        // The timer exists only after a successful code send, hence the null check.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
