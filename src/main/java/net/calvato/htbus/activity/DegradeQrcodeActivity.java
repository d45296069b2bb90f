/*
 * Shows a payment QR code in a window that blocks screenshots and runs at full brightness.
 * refreshData posts the stored open id and session to the QR code endpoint. On code 0000 it stores
 * the returned balance and draws the code text as a bitmap on a background thread. Code 1005
 * clears the login data and goes to login, and code 2002 goes to real-name verification. Any other
 * code, or a reply that does not parse, shows a message and marks the load as failed. Requests are
 * tagged with this activity, and onDestroy cancels them by that tag.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import net.calvato.htbus.R;
import net.calvato.htbus.model.GetCustomerQrcodeRequestModel;
import net.calvato.htbus.model.GetCustomerQrcodeResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.QrcodeUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 降级模式付款码界面
 * 禁止截屏 亮度调到最大
 * 只显示付款码 不轮询付款订单
 */
public class DegradeQrcodeActivity extends LoadActivity implements View.OnClickListener {
    private ImageView mIv_degradeqrcode_image;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        //设置亮度最大
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // 1.0f is the top of the 0..1 screenBrightness range and overrides the system brightness
        // only for this window.
        lp.screenBrightness = 1.0f;
        window.setAttributes(lp);
        setContentView(R.layout.activity_degrade_qrcode);
        initTitle("付款码");
        initProgress();
        mIv_degradeqrcode_image = (ImageView) findViewById(R.id.iv_degradeqrcode_image);
        mIv_degradeqrcode_image.setOnClickListener(this);
        refreshData();
    }

    /**
     * 根据字符串生成二维码bitmap
     */
    private void showImage(final String text) {
        // QR encoding runs off the main thread; only setImageBitmap is posted back with
        // runOnUiThread, because views may only be touched on the UI thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Bitmap bitmap = QrcodeUtil.text2bitmap(text, DegradeQrcodeActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIv_degradeqrcode_image.setImageBitmap(bitmap);
                    }
                });
            }
        }.start();
    }

    /**
     * 点击二维码刷新
     */
    @Override
    public void onClick(View v) {
        // Taps count only when status equals LOAD_COMPLETE, so a tap during a request does not
        // start a second one.
        if (status != LOAD_COMPLETE) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_degradeqrcode_image:
                refreshData();
                break;
        }
    }

    /**
     * 获取付款码数据
     */
    @Override
    public void refreshData() {
        loadStart();
        // The header takes the stored open id and session, with empty-string defaults; the body is
        // built from a fixed number passed through String.valueOf.
        GetCustomerQrcodeRequestModel getCustomerQrcodeRequestModel = new GetCustomerQrcodeRequestModel(new GetCustomerQrcodeRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""), (String) SPUtil.get(this, "SESSION_KEY", "")), new GetCustomerQrcodeRequestModel.BodyBean(String.valueOf(8800001)));
        LogUtil.logInfo("GET_CUSTOMER_QRCODE==request", mGson.toJson(getCustomerQrcodeRequestModel));
        OkGo.post("https://api.bus-service.example:8001/payment/getcustomerqrcode")
                .params("data", mGson.toJson(getCustomerQrcodeRequestModel)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("GET_CUSTOMER_QRCODE==onSuccess", s);
                GetCustomerQrcodeResponseModel getCustomerQrcodeResponseModel = mGson.fromJson(s, GetCustomerQrcodeResponseModel.class);
                if (getCustomerQrcodeResponseModel != null) {
                    if (TextUtils.equals(getCustomerQrcodeResponseModel.getHeader().getCode(), "0000")) {
                        loadComplete();
                        // The amount is parsed as an integer and stored under BALANCE_KEY, the
                        // same fen value that BalanceActivity reads and shows.
                        SPUtil.put(DegradeQrcodeActivity.this, "BALANCE_KEY", Integer.valueOf(getCustomerQrcodeResponseModel.getBody().getAmount()));
                        showImage(getCustomerQrcodeResponseModel.getBody().getQr_code_txt());
                    } else if (TextUtils.equals(getCustomerQrcodeResponseModel.getHeader().getCode(), "1005")) {
                        SPUtil.put(DegradeQrcodeActivity.this, "OPEN_ID_KEY", "");
                        SPUtil.put(DegradeQrcodeActivity.this, "SESSION_KEY", "");
                        SPUtil.put(DegradeQrcodeActivity.this, "PHONE_KEY", "");
                        SPUtil.put(DegradeQrcodeActivity.this, "REALNAME_KEY", 0);
                        SPUtil.put(DegradeQrcodeActivity.this, "BALANCE_KEY", 0);
                        ToastUtil.showToast(DegradeQrcodeActivity.this, getCustomerQrcodeResponseModel.getHeader().getDesc());
                        loadComplete();
                        startActivity(new Intent(DegradeQrcodeActivity.this, LoginActivity.class));
                        finish();
                    } else if (TextUtils.equals(getCustomerQrcodeResponseModel.getHeader().getCode(), "2002")) {
                        // 未实名 降级界面没有拦截
                        ToastUtil.showToast(DegradeQrcodeActivity.this, getCustomerQrcodeResponseModel.getHeader().getDesc());
                        loadComplete();
                        // Both the login case and the real-name case open the next screen and
                        // finish this one, so Back does not return to a QR screen that could not
                        // load.
                        startActivity(new Intent(DegradeQrcodeActivity.this, RealNameActivity.class));
                        finish();
                    } else {
                        // 余额不足(2001)已由降级界面拦截
                        ToastUtil.showToast(DegradeQrcodeActivity.this, getCustomerQrcodeResponseModel.getHeader().getDesc());
                        loadError();
                    }
                } else {
                    ToastUtil.showToast(DegradeQrcodeActivity.this, "服务器繁忙请稍后再试");
                    loadError();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("GET_CUSTOMER_QRCODE==onError", e.getMessage());
                // When the call was cancelled, for example by cancelTag in onDestroy, no toast is
                // shown; loadError runs either way.
                if (!call.isCanceled()) {
                    ToastUtil.showToast(DegradeQrcodeActivity.this, "网络异常");
                }
                loadError();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        OkGo.getInstance().cancelTag(this);
    }
}
