/*
 * Shows the payment QR code and waits for it to be used. On creation the window is marked secure
 * and set to full brightness, then refreshData asks the server for a code. On success it caches
 * and shows the balance, records the code's tag in mCheckTag, starts polling that tag's order and
 * renders the code text into a bitmap off the main thread. Polling repeats until the order is
 * reported done, the activity finishes, or a newer code replaces the tag. Other server codes send
 * the user to the login, real-name or low-balance screens.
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
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.Timer;

import net.calvato.htbus.R;
import net.calvato.htbus.model.CheckCustomerOrderRequestModel;
import net.calvato.htbus.model.CheckCustomerOrderResponseModel;
import net.calvato.htbus.model.GetCustomerQrcodeRequestModel;
import net.calvato.htbus.model.GetCustomerQrcodeResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.MathUtil;
import net.calvato.htbus.util.QrcodeUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 付款码界面
 * 禁止截屏 亮度调到最大
 * 显示付款码后轮询检查付款订单
 */
public class QrcodeActivity extends LoadActivity implements View.OnClickListener {
    private ImageView mIv_qrcode_image;
    private TextView mTv_qrcode_balance;
    private TextView mTv_qrcode_charge;
    private static final int SCHEDULE_DELAY = 1200;
    private Timer timer;
    /** The tag of the code shown: only its order is checked. */
    private String mCheckTag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //禁止截屏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        //设置亮度最大
        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A brightness of 1.0f is the top of the 0 to 1 range and applies only to this window,
        // leaving the system setting as it is.
        lp.screenBrightness = 1.0f;
        window.setAttributes(lp);
        setContentView(R.layout.activity_qrcode);
        initTitle("付款码");
        initProgress();
        initView();
        initEvent();
        // refreshData runs last because its callback writes to the views that initView looks up.
        refreshData();
    }

    /**
     * 初始化事件
     * 绑定点击事件
     */
    private void initEvent() {
        mIv_qrcode_image.setOnClickListener(this);
        mTv_qrcode_charge.setOnClickListener(this);
    }

    /**
     * 设置图片
     * 根据字符串生成二维码bitmap
     */
    private void showImage(final String text) {
        // Encoding the bitmap runs on a new thread, and only setImageBitmap is posted back,
        // because views may be changed only on the main thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                final Bitmap bitmap = QrcodeUtil.text2bitmap(text, QrcodeActivity.this);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIv_qrcode_image.setImageBitmap(bitmap);
                    }
                });
            }
        }.start();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mIv_qrcode_image = (ImageView) findViewById(R.id.iv_qrcode_image);
        mTv_qrcode_balance = (TextView) findViewById(R.id.tv_qrcode_balance);
        mTv_qrcode_charge = (TextView) findViewById(R.id.tv_qrcode_charge);
    }

    /**
     * 设置点击事件监听
     * 点击刷新
     * 点击充值
     */
    @Override
    public void onClick(View v) {
        // Taps count only when the status is LOAD_COMPLETE; tapping the image fetches a brand new
        // code with a new tag rather than redrawing the current one.
        if (status != LOAD_COMPLETE) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_qrcode_image:
                refreshData();
                break;
            case R.id.tv_qrcode_charge:
                startActivity(new Intent(QrcodeActivity.this, ChargeActivity.class));
                // Leaving for the top-up screen finishes this one, so polling for the current tag
                // ends at its next isFinishing check.
                finish();
                break;
        }
    }

    /**
     * 刷新数据
     * 获取付款码数据
     */
    @Override
    public void refreshData() {
        loadStart();
        // The header carries the values stored under "OPEN_ID_KEY" and "SESSION_KEY", which the
        // "1005" branch below clears.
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
                        // The balance is cached under "BALANCE_KEY" and shown through
                        // MathUtil.fen2yuan with a "元" suffix.
                        SPUtil.put(QrcodeActivity.this, "BALANCE_KEY", Integer.valueOf(getCustomerQrcodeResponseModel.getBody().getAmount()));
                        mTv_qrcode_balance.setText("当前账户余额:" + MathUtil.fen2yuan(getCustomerQrcodeResponseModel.getBody().getAmount()) + "元");
                        final String tag = getCustomerQrcodeResponseModel.getBody().getTag();
                        // mCheckTag must be set before scheduleCheck, because scheduleCheck
                        // returns at once when its tag differs from mCheckTag; the same assignment
                        // makes any loop still polling an earlier tag stop at its next turn.
                        mCheckTag = tag;
                        scheduleCheck(tag);
                        showImage(getCustomerQrcodeResponseModel.getBody().getQr_code_txt());
                    } else if (TextUtils.equals(getCustomerQrcodeResponseModel.getHeader().getCode(), "1005")) {
                        // Clears every stored session value, including the real-name flag and the
                        // cached balance, before sending the user to log in, so later screens do
                        // not reuse the old session.
                        SPUtil.put(QrcodeActivity.this, "OPEN_ID_KEY", "");
                        SPUtil.put(QrcodeActivity.this, "SESSION_KEY", "");
                        SPUtil.put(QrcodeActivity.this, "PHONE_KEY", "");
                        SPUtil.put(QrcodeActivity.this, "REALNAME_KEY", 0);
                        SPUtil.put(QrcodeActivity.this, "BALANCE_KEY", 0);
                        ToastUtil.showToast(QrcodeActivity.this, getCustomerQrcodeResponseModel.getHeader().getDesc());
                        loadComplete();
                        startActivity(new Intent(QrcodeActivity.this, LoginActivity.class));
                        finish();
                    } else if (TextUtils.equals(getCustomerQrcodeResponseModel.getHeader().getCode(), "2002")) {
                        ToastUtil.showToast(QrcodeActivity.this, getCustomerQrcodeResponseModel.getHeader().getDesc());
                        loadComplete();
                        startActivity(new Intent(QrcodeActivity.this, RealNameActivity.class));
                        finish();
                    } else if (TextUtils.equals(getCustomerQrcodeResponseModel.getHeader().getCode(), "2001")) {
                        ToastUtil.showToast(QrcodeActivity.this, getCustomerQrcodeResponseModel.getHeader().getDesc());
                        // The balance that comes with this code is still cached before the user
                        // leaves for the low-balance screen.
                        SPUtil.put(QrcodeActivity.this, "BALANCE_KEY", Integer.valueOf(getCustomerQrcodeResponseModel.getBody().getAmount()));
                        loadComplete();
                        startActivity(new Intent(QrcodeActivity.this, LowBalanceActivity.class));
                        finish();
                    } else if (TextUtils.equals(getCustomerQrcodeResponseModel.getHeader().getCode(), "3009")) {
                        ToastUtil.showToast(QrcodeActivity.this, getCustomerQrcodeResponseModel.getHeader().getDesc());
                        // Unlike the redirect branches, "3009", any other code and an empty
                        // response stay on this screen in the error state and start no poll.
                        loadError();
                    } else {
                        ToastUtil.showToast(QrcodeActivity.this, getCustomerQrcodeResponseModel.getHeader().getDesc());
                        loadError();
                    }
                } else {
                    ToastUtil.showToast(QrcodeActivity.this, "服务器繁忙请稍后再试");
                    loadError();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("GET_CUSTOMER_QRCODE==onError", e.getMessage());
                if (!call.isCanceled()) {
                    ToastUtil.showToast(QrcodeActivity.this, "网络异常");
                }
                loadError();
            }
        });
    }

    /**
     * 轮询检查付款订单 未完成时2秒后再查（换了新码后旧码不再查）
     *
     * @param tag 获取付款码时返回的tag
     */
    private void scheduleCheck(final String tag) {
        // The guard ends a loop in two cases: the activity is finishing, or a newer code has
        // changed mCheckTag. Example: while tag A is polling, the user taps the code and the reply
        // sets mCheckTag to B; A's next call returns here, while B's loop carries on.
        if (isFinishing() || !TextUtils.equals(tag, mCheckTag)) {
            return;
        }
        // Each poll sends the tag in the body and reads the session values from storage again.
        CheckCustomerOrderRequestModel checkCustomerOrderRequestModel = new CheckCustomerOrderRequestModel(new CheckCustomerOrderRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""), (String) SPUtil.get(this, "SESSION_KEY", "")), new CheckCustomerOrderRequestModel.BodyBean(tag));
        LogUtil.logInfo("GET_CUSTOMER_QRCODE==request", mGson.toJson(checkCustomerOrderRequestModel));
        OkGo.post("https://api.bus-service.example:8001/payment/checkconsumeorder")
                .params("data", mGson.toJson(checkCustomerOrderRequestModel)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("GET_CUSTOMER_QRCODE==onSuccess", s);
                CheckCustomerOrderResponseModel checkCustomerOrderResponseModel = mGson.fromJson(s, CheckCustomerOrderResponseModel.class);
                if (checkCustomerOrderResponseModel != null) {
                    // "0000" means the order for this code is reported; its amount and order
                    // number and the adv_id, pic_url and link_url fields go to
                    // QrcodeResultActivity, and this screen closes, which ends polling.
                    if (TextUtils.equals(checkCustomerOrderResponseModel.getHeader().getCode(), "0000")) {
                        Intent intent = new Intent(QrcodeActivity.this, QrcodeResultActivity.class);
                        intent.putExtra("orderAmount", checkCustomerOrderResponseModel.getBody().getAmount());
                        intent.putExtra("orderNumber", checkCustomerOrderResponseModel.getBody().getOrder_number());
                        intent.putExtra("adv_id", checkCustomerOrderResponseModel.getBody().getAdv_id());
                        intent.putExtra("pic_url", checkCustomerOrderResponseModel.getBody().getPic_url());
                        intent.putExtra("link_url", checkCustomerOrderResponseModel.getBody().getLink_url());
                        startActivity(intent);
                        finish();
                    } else {
                        // Any other code waits two seconds on a new thread, keeping the main
                        // thread free, then returns to the main thread so that scheduleCheck runs
                        // its guard and touches views there.
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    Thread.sleep(2000);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        scheduleCheck(tag);
                                    }
                                });

                            }
                        }.start();
                    }
                } else {
                    // An empty response shows a toast and the error state and does not reschedule,
                    // so polling for this tag stops here.
                    ToastUtil.showToast(QrcodeActivity.this, "服务器繁忙请稍后再试");
                    loadError();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("GET_CUSTOMER_QRCODE==onError", e.getMessage());
                if (!call.isCanceled()) {
                    ToastUtil.showToast(QrcodeActivity.this, "网络异常");
                }
                // A failed poll retries at once, without the two-second wait; calls cancelled in
                // onDestroy also pass through here, and the isFinishing guard ends the loop once
                // the activity has been finished.
                scheduleCheck(tag);
                loadError();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the tag covers both the code request and any poll in flight; a poll thread
        // that is still sleeping is not interrupted and relies on the guard in scheduleCheck.
        OkGo.getInstance().cancelTag(this);
    }


}
