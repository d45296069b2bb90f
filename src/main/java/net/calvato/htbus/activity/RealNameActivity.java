/*
 * Submits a real-name verification. The user enters a name and ID number, and `onClick` checks
 * that neither is empty. `confirm` then posts them with the stored open id and session key. The
 * reply either closes the screen on success, clears stored login data and moves to LoginActivity
 * on code 1005, or shows the server's message. `loadStart` and `loadComplete` set `status`, which
 * `onClick` checks, so taps are ignored while a request is pending.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import net.calvato.htbus.R;
import net.calvato.htbus.model.AuthenticationRequestModel;
import net.calvato.htbus.model.AuthenticationResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class RealNameActivity extends LoadActivity implements View.OnClickListener {

    private EditText mEt_realname_name;
    private EditText mEt_realname_id;
    private TextView mTv_realname_confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_name);
        initTitle("实名认证");
        initProgress();
        initView();
        initEvent();
    }

    private void initEvent() {
        mTv_realname_confirm.setOnClickListener(this);
    }

    private void initView() {
        mEt_realname_name = (EditText) findViewById(R.id.et_realname_name);
        mEt_realname_id = (EditText) findViewById(R.id.et_realname_id);
        mTv_realname_confirm = (TextView) findViewById(R.id.tv_realname_confirm);
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onClick(View v) {
        // `confirm` calls `loadStart`, so any tap during a pending request is dropped until a
        // callback calls `loadComplete`.
        if (status != LOAD_COMPLETE) return;
        switch (v.getId()) {
            case R.id.tv_realname_confirm:
                String name = mEt_realname_name.getText().toString();
                String idCard = mEt_realname_id.getText().toString();

                // The name is checked first, so when both fields are empty only the name message
                // appears.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.showToast(this, "姓名不能为空");
                    return;
                }
                if (TextUtils.isEmpty(idCard)) {
                    ToastUtil.showToast(this, "身份证号不能为空");
                    return;
                }
                confirm(name, idCard);
                break;
        }
    }

    private void confirm(String name, String idCard) {
        loadStart();
        // The open id and session key come from stored preferences, with empty strings if absent.
        // The body carries the two typed fields plus a fixed number.
        AuthenticationRequestModel requestModel = new AuthenticationRequestModel(new AuthenticationRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""), (String) SPUtil.get(this, "SESSION_KEY", "")),
                new AuthenticationRequestModel.BodyBean(name, idCard, 8800001));
        OkGo.post("https://server.example:8001/Card/Authentication").params("data", mGson.toJson(requestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("AUTHENTICATION==onSuccess", s);
                        AuthenticationResponseModel arm = mGson.fromJson(s, AuthenticationResponseModel.class);
                        if (arm != null) {
                            if (TextUtils.equals(arm.getHeader().getCode(), "0000")) {
                                ToastUtil.showToast(RealNameActivity.this, "提交成功");
                                // `loadComplete` runs before `finish` so the load state is reset
                                // even as the screen closes.
                                loadComplete();
                                finish();
                            } else if (TextUtils.equals(arm.getHeader().getCode(), "1005")) {
                                // session expired: clear stored login and go back to login
                                SPUtil.put(RealNameActivity.this, "OPEN_ID_KEY", "");
                                SPUtil.put(RealNameActivity.this, "SESSION_KEY", "");
                                SPUtil.put(RealNameActivity.this, "PHONE_KEY", "");
                                // The realname and balance entries are reset to integer 0, while
                                // the other entries are reset to empty strings.
                                SPUtil.put(RealNameActivity.this, "REALNAME_KEY", 0);
                                SPUtil.put(RealNameActivity.this, "BALANCE_KEY", 0);
                                ToastUtil.showToast(RealNameActivity.this, arm.getHeader().getDesc());
                                loadComplete();
                                // The login screen is started before this one finishes, so the
                                // user lands on login rather than the previous screen.
                                startActivity(new Intent(RealNameActivity.this, LoginActivity.class));
                                finish();
                            } else {
                                ToastUtil.showToast(RealNameActivity.this, arm.getHeader().getDesc());
                                loadComplete();
                            }
                        } else {
                            ToastUtil.showToast(RealNameActivity.this, "服务器繁忙请稍后再试");
                            // Every branch, including network errors, calls `loadComplete`, so the
                            // confirm button works again afterwards.
                            loadComplete();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("AUTHENTICATION==onError", e.getMessage());
                        // Cancelled calls, for example from `onDestroy`, skip the network-error
                        // toast.
                        if (!call.isCanceled())
                            ToastUtil.showToast(RealNameActivity.this, "网络异常");
                        loadComplete();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a pending verification request so its callback does not run against a destroyed
        // activity.
        OkGo.getInstance().cancelTag(this);
    }
}
