/*
 * Hosts the app's two main tabs and, at start, asks a remote service whether a newer build exists.
 * onCreate makes the status bar transparent, inflates the layout, reuses or creates the home and
 * my fragments, and adds home only on a first launch; tab changes then show one fragment and hide
 * the other. The update check posts a JSON request: a 0000 reply whose body code is above the
 * installed versionCode opens a dialog that hands the download address to DownloadIntentService,
 * while a 3009 reply or a failed request starts a system status query that can replace this screen
 * with DegradeActivity. Every request is tagged with this activity so onDestroy can cancel the
 * ones still pending.
 */
package net.calvato.htbus.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import net.calvato.htbus.R;
import net.calvato.htbus.fragment.HomeFragment;
import net.calvato.htbus.fragment.MyFragment;
import net.calvato.htbus.model.SystemStatusRequestModel;
import net.calvato.htbus.model.SystemStatusResponseModel;
import net.calvato.htbus.model.UpdateRequestModel;
import net.calvato.htbus.model.UpdateResponseModel;
import net.calvato.htbus.service.DownloadIntentService;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 主页面
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    private FrameLayout mFl_main_content;
    private RadioGroup mRg_main_rg;
    private RadioButton mRb_main_home, mRb_main_my;
    /**
     * Set in initFragment and used by the first transaction in onCreate and by onCheckedChanged,
     * so initFragment must run before either.
     */
    private FragmentManager mFragmentManager;
    /**
     * Holds either the instance the fragment manager restored under the tag home or a new one; the
     * tag used when adding must match the one initFragment looks up.
     */
    private HomeFragment mHomeFragment;
    /**
     * Same rule as the home field but for the tag my; this fragment is only added on the first
     * selection of its tab.
     */
    private MyFragment mMyFragment;
    /**
     * Time in milliseconds of the last back press that did not exit; it starts at 0, so the first
     * press always shows the hint rather than finishing.
     */
    private long currentTime;
    /**
     * Shared by request serialization and response parsing in every callback below.
     */
    private Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //设置状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, clearing the translucent flag and enabling system bar
            // background drawing lets the status bar take a transparent color, while
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content lay out beneath it.
            final Window window = getWindow();
            final int flags = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
            window.clearFlags(flags);
            final int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.getDecorView().setSystemUiVisibility(option);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // On API 19 and 20 only the translucent flag is available; a first child whose height
            // equals the status bar height is removed, and the remaining first child is told not
            // to fit system windows so content can sit under the bar.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            final ViewGroup parent = (ViewGroup) findViewById(android.R.id.content);
            View first = parent.getChildAt(0);
            if (null != first
                    && null != first.getLayoutParams()
                    && first.getLayoutParams().height == getStatusBarHeight()) {
                parent.removeView(first);
            }
            if (null != parent.getChildAt(0)) {
                ViewCompat.setFitsSystemWindows(parent.getChildAt(0), false);
            }
        }
        // The layout has to be set before initView looks up its views, and initView before
        // initEvent registers the radio listener on the group it found.
        setContentView(R.layout.activity_main);
        initView();
        initFragment();
        initEvent();
        // On recreation the fragment manager restores the fragments that were added before, so
        // adding home again would stack a second copy in the container.
        if (savedInstanceState == null) {
            mFragmentManager.beginTransaction().add(R.id.fl_main_content, mHomeFragment, "home").commit();
        }
        // Runs on every creation, including after a configuration change, so the update check
        // repeats each time the activity is rebuilt.
        refreshData();
    }


    /**
     * 获取状态栏高度
     */
    private int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the platform has no such dimen, and the method then returns
        // 0, which the API 19 branch compares against the first child's height.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            result = getResources().getDimensionPixelSize(resId);
        }
        return result;
    }

    /**
     * Only runs the update check.
     */
    private void refreshData() {

        checkUpdate();
    }

    /**
     * 检查升级
     */
    private void checkUpdate() {
        // Both header fields are empty strings and the body carries a fixed name string; the whole
        // object is serialized to JSON and sent as the single form field data.
        UpdateRequestModel updateRequestModel = new UpdateRequestModel(new UpdateRequestModel.HeaderBean("", ""), new UpdateRequestModel.BodyBean("汇通行"));
        LogUtil.logInfo("UPDATE==request", mGson.toJson(updateRequestModel));
        // The tag ties this request to the activity so cancelTag in onDestroy can cancel it.
        OkGo.post("https://update.example:8001/app/update").
                params("data", mGson.toJson(updateRequestModel)).
                tag(this).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("UPDATE==onSuccess", s);
                        // Gson returns null for an empty reply, which falls through to the
                        // busy-server toast below; a reply that is not valid JSON throws from
                        // fromJson instead.
                        final UpdateResponseModel updateResponseModel = mGson.fromJson(s, UpdateResponseModel.class);
                        if (null != updateResponseModel) {
                            if (TextUtils.equals(updateResponseModel.getHeader().getCode(), "0000")) {
                                int updateVersion;
                                try {
                                    // The body code is read as the server's versionCode. Example:
                                    // body code "12" against an installed versionCode of 11 shows
                                    // the dialog, "11" or lower does nothing, and a non-numeric
                                    // code throws NumberFormatException, which the catch only
                                    // prints.
                                    updateVersion = Integer.valueOf(updateResponseModel.getBody().getCode());
                                    if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < updateVersion) {
                                        showDialog(updateResponseModel.getBody());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (TextUtils.equals(updateResponseModel.getHeader().getCode(), "3009")) {//需要降级
                                // Header 3009 starts a second request to the system status
                                // endpoint, tagged with this activity like the first.
                                SystemStatusRequestModel systemStatusRequestModel = new SystemStatusRequestModel(new SystemStatusRequestModel.HeaderBean("", ""));
                                LogUtil.logInfo("SYSTEM_STATUS==request", mGson.toJson(systemStatusRequestModel));
                                OkGo.post("https://203.0.113.10:901/app/systemstatus").
                                        params("data", mGson.toJson(systemStatusRequestModel)).
                                        tag(MainActivity.this).
                                        execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, Response response) {
                                                LogUtil.logInfo("SYSTEM_STATUS==onSuccess", s);
                                                SystemStatusResponseModel systemStatusResponseModel = mGson.fromJson(s, SystemStatusResponseModel.class);
                                                if (null != systemStatusResponseModel) {
                                                    // Within a 0000 status reply the body code picks the
                                                    // action: 01 shows a network error toast, 02 and 03
                                                    // open DegradeActivity with DEGRADE_NAME 2 or 3, and
                                                    // any other code does nothing.
                                                    if (TextUtils.equals(systemStatusResponseModel.getHeader().getCode(), "0000")) {
                                                        if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "01")) {//网络异常
                                                            ToastUtil.showToast(MainActivity.this, "网络异常");
                                                        } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "02")) {
                                                            // Every pending request is cancelled before leaving,
                                                            // and finish removes this screen so back does not
                                                            // return to it.
                                                            OkGo.getInstance().cancelAll();
                                                            Intent intent = new Intent(MainActivity.this, DegradeActivity.class);
                                                            intent.putExtra("DEGRADE_NAME", 2);
                                                            startActivity(intent);
                                                            finish();
                                                        } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "03")) {
                                                            OkGo.getInstance().cancelAll();
                                                            Intent intent = new Intent(MainActivity.this, DegradeActivity.class);
                                                            intent.putExtra("DEGRADE_NAME", 3);
                                                            startActivity(intent);
                                                            finish();
                                                        }
                                                    } else {
                                                        ToastUtil.showToast(MainActivity.this, updateResponseModel.getHeader().getDesc());
                                                    }
                                                } else {
                                                    ToastUtil.showToast(MainActivity.this, updateResponseModel.getHeader().getDesc());
                                                }
                                            }

                                            @Override
                                            public void onError(Call call, Response response, Exception e) {
                                                LogUtil.logInfo("SYSTEM_STATUS==onError", e.getMessage());
                                                // The isCanceled check keeps a cancelled call, such
                                                // as one cancelled by cancelTag in onDestroy, from
                                                // showing a toast.
                                                if (!call.isCanceled()) {
                                                    ToastUtil.showToast(MainActivity.this, updateResponseModel.getHeader().getDesc());
                                                }
                                            }
                                        });
                            } else {
                                // Any other update header code shows the server's desc text as a
                                // toast.
                                ToastUtil.showToast(MainActivity.this, updateResponseModel.getHeader().getDesc());
                            }
                        } else {
                            // A null parse result, such as from an empty reply, ends here with a
                            // fixed busy message.
                            ToastUtil.showToast(MainActivity.this, "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("UPDATE==onError", e.getMessage());
                        if (!call.isCanceled()) {
                            // Any update failure that was not a cancellation falls back to the
                            // same system status query; on this path every failure branch shows a
                            // fixed network error toast.
                            SystemStatusRequestModel systemStatusRequestModel = new SystemStatusRequestModel(new SystemStatusRequestModel.HeaderBean("", ""));
                            LogUtil.logInfo("SYSTEM_STATUS==request", mGson.toJson(systemStatusRequestModel));
                            OkGo.post("https://203.0.113.10:901/app/systemstatus").
                                    params("data", mGson.toJson(systemStatusRequestModel)).
                                    tag(MainActivity.this).
                                    execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(String s, Call call, Response response) {
                                            LogUtil.logInfo("SYSTEM_STATUS==onSuccess", s);
                                            SystemStatusResponseModel systemStatusResponseModel = mGson.fromJson(s, SystemStatusResponseModel.class);
                                            if (null != systemStatusResponseModel) {
                                                // Same body code dispatch as the 3009 path: 01 shows
                                                // a toast, 02 and 03 hand off to DegradeActivity and
                                                // finish, any other code is ignored.
                                                if (TextUtils.equals(systemStatusResponseModel.getHeader().getCode(), "0000")) {
                                                    if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "01")) {//网络异常
                                                        ToastUtil.showToast(MainActivity.this, "网络异常");
                                                    } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "02")) {
                                                        OkGo.getInstance().cancelAll();
                                                        Intent intent = new Intent(MainActivity.this, DegradeActivity.class);
                                                        intent.putExtra("DEGRADE_NAME", 2);
                                                        startActivity(intent);
                                                        finish();
                                                    } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "03")) {
                                                        OkGo.getInstance().cancelAll();
                                                        Intent intent = new Intent(MainActivity.this, DegradeActivity.class);
                                                        intent.putExtra("DEGRADE_NAME", 3);
                                                        startActivity(intent);
                                                        finish();
                                                    }
                                                } else {
                                                    ToastUtil.showToast(MainActivity.this, "网络异常");
                                                }
                                            } else {
                                                ToastUtil.showToast(MainActivity.this, "网络异常");
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            LogUtil.logInfo("SYSTEM_STATUS==onError", e.getMessage());
                                            if (!call.isCanceled()) {
                                                ToastUtil.showToast(MainActivity.this, "网络异常");
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * @param bodyBean 显示更新提示框
     */
    private void showDialog(final UpdateResponseModel.BodyBean bodyBean) {
        // Shows the new version and detail text; only the positive button starts the download, the
        // negative button just dismisses, and setCanceledOnTouchOutside(false) on the shown dialog
        // keeps taps outside it from closing it.
        new AlertDialog.Builder(this).setTitle("版本更新").setMessage("新版本:" + bodyBean.getVersion() + "\n" + bodyBean.getDetail()).setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                downloadAPK(bodyBean);
            }
        }).setNegativeButton("取消", null).show().setCanceledOnTouchOutside(false);
    }

    /**
     * 下载APP；
     *
     * @param bodyBean download:下载地址
     */
    private void downloadAPK(UpdateResponseModel.BodyBean bodyBean) {
        // Only the download address from the update body reaches DownloadIntentService; nothing
        // here tracks progress or the result.
        DownloadIntentService.startActionDownloadFile(this, bodyBean.getDownload());
    }

    private void initEvent() {
        // Both tab buttons report through onCheckedChanged on this activity.
        mRg_main_rg.setOnCheckedChangeListener(this);
    }

    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();
        // a recreated screen keeps the fragments the manager restored
        Fragment home = mFragmentManager.findFragmentByTag("home");
        Fragment my = mFragmentManager.findFragmentByTag("my");
        // Reusing the restored instances keeps the fields pointing at the fragments actually
        // attached, so show and hide act on the visible ones.
        mHomeFragment = home != null ? (HomeFragment) home : new HomeFragment();
        mMyFragment = my != null ? (MyFragment) my : new MyFragment();
    }

    private void initView() {
        mFl_main_content = (FrameLayout) findViewById(R.id.fl_main_content);
        mRg_main_rg = (RadioGroup) findViewById(R.id.rg_main_rg);
        mRb_main_home = (RadioButton) findViewById(R.id.rb_main_home);
        mRb_main_my = (RadioButton) findViewById(R.id.rb_main_my);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Home is always present, added in onCreate or restored, so it is only shown. Example: the
        // first tap on my finds isAdded false, adds it under tag my and hides home; a tap on home
        // shows home and hides my; a second tap on my finds isAdded true and just shows it.
        switch (checkedId) {
            case R.id.rb_main_home:
                mFragmentManager.beginTransaction().show(mHomeFragment).hide(mMyFragment).commit();
                break;
            case R.id.rb_main_my:
                if (mMyFragment.isAdded()) {
                    mFragmentManager.beginTransaction().show(mMyFragment).hide(mHomeFragment).commit();
                } else {
                    mFragmentManager.beginTransaction().add(R.id.fl_main_content, mMyFragment, "my").hide(mHomeFragment).commit();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Example: a press at 10000 ms after one recorded at 9000 ms exits because 1000 < 2000; a
        // press at 12000 ms after 9000 ms gives 3000, so the new time is stored and the hint shows
        // again.
        if ((System.currentTimeMillis() - currentTime) < 2000) {
            finish();
        } else {
            currentTime = System.currentTimeMillis();
            ToastUtil.showToast(this, "再按一次退出程序");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels only the requests tagged with this activity, so their callbacks do not act on a
        // destroyed screen.
        OkGo.getInstance().cancelTag(this);
    }
}
