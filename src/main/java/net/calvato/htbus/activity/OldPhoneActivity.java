/*
 * Verifies the user's current phone number with an SMS code before moving on to the new-number
 * screen. onCreate reads the number passed in the "PHONE_NAME" extra and shows it in the phone
 * field. getCode and commit each post a JSON "data" parameter that carries the number stored under
 * "PHONE_KEY", not the text in that field. A successful send starts a 30-second countdown that
 * locks the send button, and a successful verify opens NewPhoneActivity and closes this screen.
 * Every request is tagged with the activity, so onDestroy can cancel it along with the countdown.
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
import net.calvato.htbus.model.VerifyCodeRequestModel;
import net.calvato.htbus.model.VerifyCodeResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 输入原手机号界面
 * 用来进行验证码验证
 */
public class OldPhoneActivity extends LoadActivity implements View.OnClickListener {

    private EditText mEt_oldphone_phone;
    private EditText mEt_oldphone_code;
    private TextView mTv_oldphone_getcode;
    private TextView mTv_oldphone_commit;
    /**
     * Number handed over by PhoneActivity; it only prefills the phone field and is never sent to
     * the server.
     */
    private String mPhoneString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_old_phone);
        initTitle("原手机号");
        initProgress();
        // initData and initView must both run before initEvent, which reads mPhoneString and
        // writes to the views.
        initData();
        initView();
        initEvent();
    }

    @Override
    public void refreshData() {
    }

    /**
     * 初始化数据
     */
    private void initData() {
        mPhoneString = getIntent().getStringExtra("PHONE_NAME");
    }

    /**
     * 初始化事件
     * 将手机号填入
     * 绑定点击事件
     */
    private void initEvent() {
        // A missing or empty extra leaves the field as laid out, instead of writing an empty
        // string or null into it.
        if (!TextUtils.isEmpty(mPhoneString)) {
            mEt_oldphone_phone.setText(mPhoneString);
        }
        mTv_oldphone_getcode.setOnClickListener(this);
        mTv_oldphone_commit.setOnClickListener(this);
    }

    /**
     * 初始化view
     */
    private void initView() {
        mEt_oldphone_phone = (EditText) findViewById(R.id.et_oldphone_phone);
        mEt_oldphone_code = (EditText) findViewById(R.id.et_oldphone_code);
        mTv_oldphone_getcode = (TextView) findViewById(R.id.tv_oldphone_getcode);
        mTv_oldphone_commit = (TextView) findViewById(R.id.tv_oldphone_commit);
    }

    /**
     * 点击事件监听
     * 进行下一步时验证码验证
     * 发送短信验证码
     */
    @Override
    public void onClick(View v) {
        // Taps during a request are dropped: each request path calls loadStart first and calls
        // loadComplete on every outcome of its callback, so the status returns to LOAD_COMPLETE
        // only after a response or an error.
        if (status != LOAD_COMPLETE) {
            return;
        }
        switch (v.getId()) {
            case R.id.tv_oldphone_commit:
                String codeString = mEt_oldphone_code.getText().toString();
                // An empty code never reaches the server; it is rejected here with a toast.
                if (TextUtils.isEmpty(codeString)) {
                    ToastUtil.showToast(this, "验证码不能为空");
                } else {
                    commit(codeString);
                }
                break;
            case R.id.tv_oldphone_getcode:
                getCode();
                break;
        }
    }

    /**
     * 用来验证短信验证码
     * 是否正确
     */
    private void commit(String codeString) {
        loadStart();
        // The header carries two empty strings, and the body pairs the stored phone number with
        // the typed code; if "PHONE_KEY" was never saved, the number sent is the empty default.
        VerifyCodeRequestModel verifyCodeRequestModel = new VerifyCodeRequestModel(new VerifyCodeRequestModel.HeaderBean("", ""), new VerifyCodeRequestModel.BodyBean((String) SPUtil.get(this, "PHONE_KEY", ""), codeString));
        LogUtil.logInfo("VERIFY_CODE==request", mGson.toJson(verifyCodeRequestModel));
        OkGo.post("https://api.bus-service.example:8001/customer/verifycode")
                .params("data", mGson.toJson(verifyCodeRequestModel)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("VERIFY_CODE==onSuccess", s);
                VerifyCodeResponseModel verifyCodeResponseModel = mGson.fromJson(s, VerifyCodeResponseModel.class);
                if (verifyCodeResponseModel != null) {
                    // Only header code "0000" counts as verified; any other code shows the
                    // server's own description and keeps the user on this screen to try again.
                    if (TextUtils.equals(verifyCodeResponseModel.getHeader().getCode(), "0000")) {
                        loadComplete();
                        startActivity(new Intent(OldPhoneActivity.this, NewPhoneActivity.class));
                        // Finishing here means that going back from the new-number screen does not
                        // return to this verification step.
                        finish();
                    } else {
                        ToastUtil.showToast(OldPhoneActivity.this, verifyCodeResponseModel.getHeader().getDesc());
                        loadComplete();
                    }
                } else {
                    ToastUtil.showToast(OldPhoneActivity.this, "服务器繁忙请稍后再试");
                    loadComplete();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("VERIFY_CODE==onError", e.getMessage());
                // Requests cancelled by cancelTag in onDestroy also end up here, and the
                // isCanceled check keeps them from showing a network error toast for a screen that
                // is gone.
                if (!call.isCanceled()) {
                    ToastUtil.showToast(OldPhoneActivity.this, "网络异常");
                }
                loadComplete();
            }
        });
    }

    /**
     * 用来发送短信验证码
     */
    private void getCode() {
        loadStart();
        SendLoginCodeRequestModel sendLoginCodeRequestModel = new SendLoginCodeRequestModel(
                new SendLoginCodeRequestModel.HeaderBean("", ""),
                new SendLoginCodeRequestModel.BodyBean((String) SPUtil.get(this, "PHONE_KEY", ""))
        );
        LogUtil.logInfo("SEND_LOGIN_CODE==request", mGson.toJson(sendLoginCodeRequestModel));
        OkGo.post("https://api.bus-service.example:8001/customer/sendlogincode")
                .params("data", mGson.toJson(sendLoginCodeRequestModel)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("SEND_LOGIN_CODE==onSuccess", s);
                SendLoginCodeResponseModel sendLoginCodeResponseModel = mGson.fromJson(s, SendLoginCodeResponseModel.class);
                if (sendLoginCodeResponseModel != null) {
                    if (TextUtils.equals(sendLoginCodeResponseModel.getHeader().getCode(), "0000")) {
                        ToastUtil.showToast(OldPhoneActivity.this, "已发送");
                        loadComplete();
                        // The countdown starts only after the server confirms the send, so a
                        // failed send leaves the button usable.
                        countDown();
                    } else {
                        ToastUtil.showToast(OldPhoneActivity.this, sendLoginCodeResponseModel.getHeader().getDesc());
                        loadComplete();
                    }
                } else {
                    ToastUtil.showToast(OldPhoneActivity.this, "服务器繁忙请稍后再试");
                    loadComplete();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("SEND_LOGIN_CODE==onError", e.getMessage());
                if (!call.isCanceled()) {
                    ToastUtil.showToast(OldPhoneActivity.this, "网络异常");
                }
                loadComplete();
            }
        });
    }

    /**
     * 获取验证码倒计时
     * 防止重复提交
     */
    private int time = 30;
    /**
     * Kept so that onDestroy can cancel a running countdown; it stays null until the first
     * successful send.
     */
    private CountDownTimer mCountDownTimer;

    /**
     * Disables the send button and counts down on its text. time starts at 30 and onTick
     * decrements it before use, so the first tick shows "(29秒后再试)", the next "(28秒后再试)", and so
     * on. onFinish sets time back to 30 and restores the label and the clickability, so a later
     * send starts the same way.
     */
    private void countDown() {
        mTv_oldphone_getcode.setClickable(false);
        mCountDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTv_oldphone_getcode.setText("(" + (--time) + "秒后再试)");
            }

            @Override
            public void onFinish() {
                time = 30;
                mTv_oldphone_getcode.setText("获取验证码");
                mTv_oldphone_getcode.setClickable(true);
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tag stops pending verify or send calls, so a late response cannot open
        // NewPhoneActivity from a destroyed screen; cancelling the timer stops it from writing to
        // the button afterwards.
        OkGo.getInstance().cancelTag(this);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
