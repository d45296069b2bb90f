/*
 * Settings screen that sends taps on its text rows to the user agreement, an update check,
 * feedback or login, a logout confirmation and a share panel. Every tap is ignored unless the
 * inherited load status is LOAD_COMPLETE. The update check posts a JSON request and compares the
 * server's body code with the installed versionCode, offering a download dialog when the server's
 * value is higher. A 3009 header code, or an update request that failed without being cancelled,
 * leads to a second system-status query that may close this screen and open DegradeActivity. Login
 * state is the OPEN_ID_KEY preference, which logout blanks and onResume reads to show or hide the
 * logout row; requests are tagged with this activity so onDestroy can cancel them.
 */
package net.calvato.htbus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import net.calvato.htbus.R;
import net.calvato.htbus.model.SystemStatusRequestModel;
import net.calvato.htbus.model.SystemStatusResponseModel;
import net.calvato.htbus.model.UpdateRequestModel;
import net.calvato.htbus.model.UpdateResponseModel;
import net.calvato.htbus.service.DownloadIntentService;
import net.calvato.htbus.util.DeviceUtils;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Uses the status field, the LOAD_COMPLETE constant, mGson, initTitle and initProgress from
 * LoadActivity; this screen loads no list data of its own.
 */
public class SettingActivity extends LoadActivity implements View.OnClickListener {
    private TextView mTv_setting_agreement;
    private TextView mTv_setting_update;
    private TextView mTv_setting_feedback;
    private TextView mTv_setting_logout;
    /**
     * Passed to every share panel opened from the share row; only a finished share and an error
     * are reported, as long toasts, with the error toast appending the throwable's message, while
     * start and cancel stay silent.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onResult(SHARE_MEDIA media) {
            Toast.makeText(SettingActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA media, Throwable throwable) {
            Toast.makeText(SettingActivity.this, "分享失败" + throwable.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onStart(SHARE_MEDIA media) {

        }

        @Override
        public void onCancel(SHARE_MEDIA media) {

        }
    };
    private TextView tv_setting_share;
    /**
     * Shows the installed version name, set once in initView; this row gets no click listener, so
     * tapping it does nothing.
     */
    private TextView tv_setting_version;

    /**
     * initView must run before initEvent, because initEvent attaches listeners to the fields that
     * initView fills; swapping them would call setOnClickListener on null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initTitle("设置");
        initProgress();
        initView();
        initEvent();
    }

    /**
     * Left empty because nothing on this screen is loaded through the inherited refresh hook.
     */
    @Override
    public void refreshData() {

    }

    private void initEvent() {
        mTv_setting_agreement.setOnClickListener(this);
        mTv_setting_update.setOnClickListener(this);
        mTv_setting_feedback.setOnClickListener(this);
        mTv_setting_logout.setOnClickListener(this);
        tv_setting_share.setOnClickListener(this);
    }

    private void initView() {
        mTv_setting_agreement = (TextView) findViewById(R.id.tv_setting_agreement);
        mTv_setting_update = (TextView) findViewById(R.id.tv_setting_update);
        mTv_setting_logout = (TextView) findViewById(R.id.tv_setting_logout);
        mTv_setting_feedback = (TextView) findViewById(R.id.tv_setting_feedback);
        tv_setting_share = (TextView) findViewById(R.id.tv_setting_share);
        tv_setting_version = (TextView) findViewById(R.id.tv_setting_version);
        tv_setting_version.setText("当前版本 " + DeviceUtils.getVersionName(this));
    }

    /**
     * Passes every activity result on to the share library, which the flow started from the share
     * row relies on to deliver its callbacks to shareListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View view) {
        // Taps are dropped while the inherited status is anything other than LOAD_COMPLETE; none
        // of the actions below change that status themselves.
        if (status != LOAD_COMPLETE) return;
        switch (view.getId()) {
            case R.id.tv_setting_agreement:
                startActivity(new Intent(this, UserAgreementActivity.class));
                break;
            case R.id.tv_setting_update:
                checkUpdate();
                break;
            case R.id.tv_setting_feedback:
                // Feedback needs a logged-in user; with no stored open id the login screen opens
                // instead, and onResume re-checks the login state when the user comes back.
                if (isLogin()) {
                    startActivity(new Intent(this, FeedbackActivity.class));
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.tv_setting_logout:
                // Logout asks for confirmation first; the cancel button has no listener, so it
                // only dismisses the dialog and leaves the preferences unchanged.
                new AlertDialog.Builder(this)
                        .setTitle("确认")
                        .setMessage("确定退出登录?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The three string keys are blanked and the two numeric keys are
                                // set to 0; blanking OPEN_ID_KEY is what makes isLogin return
                                // false afterwards, on this screen and on any other that reads the
                                // same key.
                                SPUtil.put(SettingActivity.this, "OPEN_ID_KEY", "");
                                SPUtil.put(SettingActivity.this, "SESSION_KEY", "");
                                SPUtil.put(SettingActivity.this, "PHONE_KEY", "");
                                SPUtil.put(SettingActivity.this, "REALNAME_KEY", 0);
                                SPUtil.put(SettingActivity.this, "BALANCE_KEY", 0);
                                ToastUtil.showToast(SettingActivity.this, "退出成功");
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
                break;
            case R.id.tv_setting_share:
                // The shared item is a web link with a title, a multi-line description and the
                // square logo as its thumbnail; the panel offers only the four platforms listed in
                // setDisplayList.
                UMWeb web = new UMWeb("http://android.myapp.com/myapp/detail.htm?apkName=net.calvato.htbus&ADTAG=mobile");
                web.setTitle("汇通行");
                web.setDescription("扫码公交，随兴出行。 \n" +
                        "智慧出行，给你不一样的体验。 \n" +
                        "乘公交，就是快，只要手机点开APP，扫二维码轻松乘坐公交。解决乘公交时没有零钱而烦恼；解决公交卡容易丢失的烦恼。");
                web.setThumb(new UMImage(this, R.mipmap.logo_square_red));
                new ShareAction(this).withText("汇通行")
                        .withMedia(web)
                        .withFollow("汇通行")
                        .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                        .setCallback(shareListener)
                        .open();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the app name with an empty header as a form field named data, then branches on the
     * response: header 0000 compares versions, 3009 queries system status, any other code shows
     * the server's desc, and a null parse shows a server-busy message. Only a transport error on a
     * request that was not cancelled also falls through to the system-status query.
     */
    private void checkUpdate() {
        final UpdateRequestModel updateRequestModel = new UpdateRequestModel(new UpdateRequestModel.HeaderBean("", ""), new UpdateRequestModel.BodyBean("汇通行"));
        LogUtil.logInfo("UPDATE==request", mGson.toJson(updateRequestModel));
        // Tagged with this activity so that cancelTag(this) in onDestroy stops the request if the
        // screen closes before the reply arrives.
        OkGo.post("https://update.example:8001/app/update")
                .tag(this)
                .params("data", mGson.toJson(updateRequestModel))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("UPDATE==onSuccess", s);
                        // Gson returns null for an empty response body; that case is handled by
                        // the final else branch of this method.
                        final UpdateResponseModel updateResponseModel = mGson.fromJson(s, UpdateResponseModel.class);
                        if (updateResponseModel != null) {
                            if (TextUtils.equals(updateResponseModel.getHeader().getCode(), "0000")) {
                                try {
                                    // The body code carries the server's version code as text. For
                                    // example, installed 12 with body code "13" opens the dialog,
                                    // while "12" or lower does nothing. A non-numeric code throws
                                    // NumberFormatException, which is caught here and only
                                    // printed, so the user sees nothing.
                                    if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < Integer.valueOf(updateResponseModel.getBody().getCode())) {
                                        showDialog(updateResponseModel.getBody());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (TextUtils.equals(updateResponseModel.getHeader().getCode(), "3009")) {
                                // 查询系统状态，决定是否进入降级页面
                                SystemStatusRequestModel systemStatusRequestModel = new SystemStatusRequestModel(new SystemStatusRequestModel.HeaderBean("", ""));
                                LogUtil.logInfo("SYSTEM_STATUS==request", mGson.toJson(systemStatusRequestModel));
                                // Also tagged with this activity, so cancelTag in onDestroy stops
                                // this second request as well as the first.
                                OkGo.post("https://203.0.113.10:901/app/systemstatus")
                                        .tag(SettingActivity.this)
                                        .params("data", mGson.toJson(systemStatusRequestModel))
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, Response response) {
                                                LogUtil.logInfo("SYSTEM_STATUS==onSuccess", s);
                                                SystemStatusResponseModel systemStatusResponseModel = mGson.fromJson(s, SystemStatusResponseModel.class);
                                                if (systemStatusResponseModel != null) {
                                                    if (TextUtils.equals(systemStatusResponseModel.getHeader().getCode(), "0000")) {
                                                        // Body code 01 only shows a network-error toast.
                                                        // Codes 02 and 03 cancel pending requests, open
                                                        // DegradeActivity with DEGRADE_NAME set to 2 or 3,
                                                        // and close this screen. Any other body code does
                                                        // nothing.
                                                        if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "01")) {
                                                            ToastUtil.showToast(SettingActivity.this, "网络异常");
                                                        } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "02")) {
                                                            // cancelAll stops every pending request in the OkGo
                                                            // client, not only those tagged with this activity,
                                                            // before the screen is left.
                                                            OkGo.getInstance().cancelAll();
                                                            Intent intent = new Intent(SettingActivity.this, DegradeActivity.class);
                                                            intent.putExtra("DEGRADE_NAME", 2);
                                                            startActivity(intent);
                                                            finish();
                                                        } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "03")) {
                                                            OkGo.getInstance().cancelAll();
                                                            Intent intent = new Intent(SettingActivity.this, DegradeActivity.class);
                                                            intent.putExtra("DEGRADE_NAME", 3);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    } else {
                                                        // A failed status reply here shows the desc from the
                                                        // earlier update response, which the callback can
                                                        // read because it is held in a final local.
                                                        ToastUtil.showToast(SettingActivity.this, updateResponseModel.getHeader().getDesc());
                                                    }
                                                } else {
                                                    ToastUtil.showToast(SettingActivity.this, updateResponseModel.getHeader().getDesc());
                                                }
                                            }

                                            @Override
                                            public void onError(Call call, Response response, Exception e) {
                                                LogUtil.logInfo("SYSTEM_STATUS==onError", e.getMessage());
                                                // A cancelled call, such as one stopped by cancelTag
                                                // in onDestroy, is only logged and shows no toast.
                                                if (!call.isCanceled()) {
                                                    ToastUtil.showToast(SettingActivity.this, updateResponseModel.getHeader().getDesc());
                                                }
                                            }
                                        });
                            } else {
                                // Any header code other than 0000 and 3009 shows the server's desc
                                // text as it is.
                                ToastUtil.showToast(SettingActivity.this, updateResponseModel.getHeader().getDesc());
                            }
                        } else {
                            // Reached when the update reply parsed to null.
                            ToastUtil.showToast(SettingActivity.this, "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("UPDATE==onError", e.getMessage());
                        // Only an error from a request that was not cancelled triggers the status
                        // query; a cancelled one is just logged.
                        if (!call.isCanceled()) {
                            SystemStatusRequestModel systemStatusRequestModel = new SystemStatusRequestModel(new SystemStatusRequestModel.HeaderBean("", ""));
                            LogUtil.logInfo("SYSTEM_STATUS==request", mGson.toJson(systemStatusRequestModel));
                            OkGo.post("https://203.0.113.10:901/app/systemstatus")
                                    .tag(SettingActivity.this)
                                    .params("data", mGson.toJson(systemStatusRequestModel))
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(String s, Call call, Response response) {
                                            LogUtil.logInfo("SYSTEM_STATUS==onSuccess", s);
                                            SystemStatusResponseModel systemStatusResponseModel = mGson.fromJson(s, SystemStatusResponseModel.class);
                                            if (systemStatusResponseModel != null) {
                                                // The 02 and 03 handling is the same as in the 3009
                                                // branch, but there is no update response here, so
                                                // every failure path in this query shows the generic
                                                // network-error toast instead.
                                                if (TextUtils.equals(systemStatusResponseModel.getHeader().getCode(), "0000")) {
                                                    if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "01")) {
                                                        ToastUtil.showToast(SettingActivity.this, "网络异常");
                                                    } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "02")) {
                                                        OkGo.getInstance().cancelAll();
                                                        Intent intent = new Intent(SettingActivity.this, DegradeActivity.class);
                                                        intent.putExtra("DEGRADE_NAME", 2);
                                                        startActivity(intent);
                                                        finish();
                                                    } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "03")) {
                                                        OkGo.getInstance().cancelAll();
                                                        Intent intent = new Intent(SettingActivity.this, DegradeActivity.class);
                                                        intent.putExtra("DEGRADE_NAME", 3);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                } else {
                                                    ToastUtil.showToast(SettingActivity.this, "网络异常");
                                                }
                                            } else {
                                                ToastUtil.showToast(SettingActivity.this, "网络异常");
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            LogUtil.logInfo("SYSTEM_STATUS==onError", e.getMessage());
                                            // As above, a cancelled status call shows no toast.
                                            if (!call.isCanceled()) ToastUtil.showToast(SettingActivity.this, "网络异常");
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Shows the new version name and its detail text. Touching outside does not dismiss the
     * dialog, so the user must press one of its buttons. Confirming passes the body to
     * downloadAPK, and cancel has no listener.
     */
    private void showDialog(final UpdateResponseModel.BodyBean body) {
        new AlertDialog.Builder(this)
                .setTitle("版本更新")
                .setMessage("新版本:" + body.getVersion() + "\n" + body.getDetail())
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        downloadAPK(body);
                    }
                })
                .setNegativeButton("取消", null)
                .show().setCanceledOnTouchOutside(false);
    }

    /**
     * Hands only the body's download value to DownloadIntentService's start helper; nothing on
     * this screen tracks the download's progress or result.
     */
    private void downloadAPK(UpdateResponseModel.BodyBean body) {
        DownloadIntentService.startActionDownloadFile(this, body.getDownload());
    }

    /**
     * Logged in means a non-empty OPEN_ID_KEY string, read with an empty default; the blank value
     * that logout writes therefore counts as logged out.
     */
    private boolean isLogin() {
        String openId = (String) SPUtil.get(this, "OPEN_ID_KEY", "");
        if (!TextUtils.isEmpty(openId)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancels only requests tagged with this activity, meaning the update and status queries;
     * their onError handlers check isCanceled and so show no toast.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }

    /**
     * Checked on every resume rather than once in onCreate, so returning from LoginActivity shows
     * the logout row without recreating the screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isLogin()) {
            mTv_setting_logout.setVisibility(View.VISIBLE);
        } else {
            mTv_setting_logout.setVisibility(View.GONE);
        }
    }
}
