/*
 * Lets a signed-in user ask for a refund of their account balance. On creation it fetches the
 * maximum refundable amount, converts it from cents to yuan and keeps it in mAmount. The click
 * handler checks every action against mAmount: sending a verification code to the stored phone,
 * filling in the full amount, or confirming a refund through a dialog. A confirmed refund calls
 * submit, which converts yuan back to cents before posting. A 30-second countdown blocks repeat
 * code requests, and onDestroy cancels it.
 */
package net.calvato.htbus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import net.calvato.htbus.R;
import net.calvato.htbus.fragment.RefundsDialogFragment;
import net.calvato.htbus.model.QuestionCategoryRequestModel;
import net.calvato.htbus.model.RefundAmountResponseModel;
import net.calvato.htbus.model.RefundOrderRequestModel;
import net.calvato.htbus.model.SendLoginCodeRequestModel;
import net.calvato.htbus.model.SendLoginCodeResponseModel;
import net.calvato.htbus.util.CashierInputFilter;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 用户退款界面
 */
public class RefundsActivity extends LoadActivity implements View.OnClickListener {

    private TextView tv_phone;
    private EditText et_verify_code;
    private TextView tv_send_verify_code;
    private EditText et_refunds_amount;
    private TextView tv_all_amount;
    private TextView tv_refunds_all;
    private TextView tv_confirm;

    /**
     * Installed in initView as the only input filter on the refund amount field.
     */
    CashierInputFilter inputFilter;

    /**
     * newInstance stores the caller's amount under this key in the launch intent.
     */
    public static final String EXTRA_KEY_AMOUNT = "extra_key_amount";
    /**
     * Maximum refundable amount in yuan, as text. It stays null until refreshData succeeds, and
     * becomes "0" when the server rejects the request. Each check in onClick uses
     * TextUtils.isEmpty first, so null or empty counts as no balance before parseDouble runs.
     */
    private String mAmount;
    /**
     * Phone number read from stored preferences, with "" as the default. It is used both as the
     * code recipient and in the refund body.
     */
    private String mPhone;
    /**
     * 启动Activity的入口
     * @param context 上下文环境
     */
    public static void newInstance(Context context, String amount) {
        Intent intent = new Intent(context, RefundsActivity.class);
        intent.putExtra(EXTRA_KEY_AMOUNT, amount);
        context.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent and refreshData, because both write to the view
        // fields it looks up. initProgress runs after setContentView so its overlay is layered
        // above the layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refunds_layout);

        initTitleButton("退款详情");
        initProgress();
        initView();
        initEvent();
        refreshData();
    }

    @Override
    public void initProgress() {
        // Fills the progress fields inherited from LoadActivity with a full-screen overlay. Its
        // retry text simply runs refreshData again.
        mFl_progress_container = (FrameLayout) View.inflate(this, R.layout.progress_layout, null);
        mLl_progress_loading = (LinearLayout) mFl_progress_container.findViewById(R.id.ll_progress_loading);
        mLl_progress_loaderror = (LinearLayout) mFl_progress_container.findViewById(R.id.ll_progress_loaderror);
        mTv_progress_refresh = (TextView) mFl_progress_container.findViewById(R.id.tv_progress_refresh);
        mTv_progress_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshData();
            }
        });
        this.addContentView(mFl_progress_container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }
    /**
     * 重载方法，获取最大可退款金额
     */
    @Override
    public void refreshData() {
        // The request header carries the stored open id and session key, each defaulting to ""
        // when absent.
        QuestionCategoryRequestModel requestModel = new QuestionCategoryRequestModel(
                new QuestionCategoryRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""), (String) SPUtil.get(this, "SESSION_KEY", "")
                ));
        LogUtil.logInfo("NEWS==request", mGson.toJson(requestModel));
        OkGo.post("https://api.example:8001/Customer/RefundAmount")
                .params("data", mGson.toJson(requestModel))
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("NEWS==onSuccess", s);
                // The overlay is dismissed before the body is parsed, so it closes whether or not
                // the response is usable.
                loadComplete();

                RefundAmountResponseModel model = mGson.fromJson(s, RefundAmountResponseModel.class);
                if (model != null) {
                    if (TextUtils.equals(model.getHeader().getCode(), "0000")) {
                        mAmount = model.getBody().getAmount();
                        // The server amount is in cents. For example, "1250" becomes 12.5 and
                        // mAmount "12.5". A whole value such as "1200" becomes "12.0", because a
                        // double is concatenated.
                        double amount = Double.parseDouble(mAmount) / 100;
                        mAmount= amount +"";
                        tv_all_amount.setText("当前最大退款金额为" +mAmount+"元,");

                    } else {
                        // Setting "0" makes every onClick check report that there is no balance to
                        // refund.
                        mAmount= "0";
                        ToastUtil.showToast(RefundsActivity.this, model.getHeader().getDesc());
                    }
                } else {
                    ToastUtil.showToast(RefundsActivity.this, "服务器繁忙请稍后再试");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("NEWS==onError", e.getMessage());
                // The error state is shown even for a canceled call; only the network toast is
                // skipped in that case.
                loadError();
                if (call.isCanceled()) {
                    return;
                }
                ToastUtil.showToast(RefundsActivity.this, "网络异常");
            }
        });
    }
    private void initTitleButton(String title) {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_title.setText(title);

    }
    private void initEvent() {
        mPhone = (String) SPUtil.get(this, "PHONE_KEY", "");
        tv_phone.setText(mPhone);
        // Placeholder of 0 yuan until refreshData replaces it with the real maximum.
        tv_all_amount.setText("当前最大退款金额为" +0+"元,");
    }

    /**
     * Every view gets this activity as its click listener, but onClick reacts only to the
     * send-code, refund-all and confirm ids.
     */
    private void initView() {
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_phone.setOnClickListener(this);
        et_verify_code = (EditText) findViewById(R.id.et_verify_code);
        et_verify_code.setOnClickListener(this);
        tv_send_verify_code = (TextView) findViewById(R.id.tv_send_verify_code);
        tv_send_verify_code.setOnClickListener(this);
        et_refunds_amount = (EditText) findViewById(R.id.et_refunds_amount);
        et_refunds_amount.setOnClickListener(this);
        tv_all_amount = (TextView) findViewById(R.id.tv_all_amount);
        tv_all_amount.setOnClickListener(this);
        tv_refunds_all = (TextView) findViewById(R.id.tv_refunds_all);
        tv_refunds_all.setOnClickListener(this);
        tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        tv_confirm.setOnClickListener(this);
        inputFilter = new CashierInputFilter();
        et_refunds_amount.setFilters(new InputFilter[]{inputFilter});
    }

    @Override
    public void onClick(View view) {
        double amount=0;
        switch (view.getId()) {
            case R.id.tv_send_verify_code:
                // A code is requested only when a positive maximum is known, so a user with no
                // balance never triggers an SMS.
                if (TextUtils.isEmpty(mAmount)||Double.parseDouble(mAmount)<=0) {
                    Toast.makeText(this, "您的账户余额不足，不能进行退款操作！", Toast.LENGTH_SHORT).show();
                }
                else {
                    getCode(mPhone);
                }
                break;

            case R.id.tv_refunds_all:
                if (TextUtils.isEmpty(mAmount)||Double.parseDouble(mAmount)<=0) {
                    Toast.makeText(this, "您的账户余额不足，不能进行退款操作！", Toast.LENGTH_SHORT).show();
                }
                else {
                    // Copies the maximum into the amount field. For example, mAmount "12.5" is
                    // written as "12.5".
                    et_refunds_amount.setText(""+Double.parseDouble(mAmount));
                }
                break;
            case R.id.tv_confirm:
                // The checks run in order: code present, amount present, positive maximum, input
                // not above the maximum. Each failure shows a toast and returns before the dialog.
                if (TextUtils.isEmpty(et_verify_code.getText().toString().trim())) {
                    ToastUtil.showToast(this, "验证码不能为空");
                    return;
                }
                String money= et_refunds_amount.getText().toString().trim();
                if (TextUtils.isEmpty(money)){
                    ToastUtil.showToast(this, "金额不能为空");
                    return;
                }
                if (TextUtils.isEmpty(mAmount)||Double.parseDouble(mAmount)<=0){
                    ToastUtil.showToast(this, "最大可退金额为0元");
                    return;
                }
                amount =Double.parseDouble(mAmount) ;
                double input=Double.parseDouble(money);
                // With a maximum of 12.5, an input of 12.6 is rejected and 12.5 is accepted, since
                // only a strictly greater value fails.
                if (input>amount){
                    ToastUtil.showToast(this, "输入金额超过最大可退金额");
                    return;
                }
                // The refund is submitted only when the dialog reports true. A cancel leaves the
                // form as it is.
                RefundsDialogFragment.newInstance("确定要申请退款吗？", "取消", "确定", new RefundsDialogFragment.ConfirmListener() {
                    @Override
                    public void onConfirm(boolean isRefunds) {
                        if (isRefunds) {
                            submit();
                        }
                    }
                }).show(getSupportFragmentManager(), "refunds");
                break;
            default:
                break;
        }
    }
    /**
     * Seconds shown on the send-code label during the countdown. Each tick lowers it by one, and
     * onFinish restores 30 for the next run.
     */
    private int time=30;
    /**
     * 发送验证码
     */
    private void getCode(String mobileNo) {
        // Every branch of both callbacks calls loadComplete, so the loading state always ends.
        loadStart();
        // The header is sent with empty credentials, and only the phone number goes in the body.
        SendLoginCodeRequestModel requestModel = new SendLoginCodeRequestModel(
                new SendLoginCodeRequestModel.HeaderBean("", ""),
                new SendLoginCodeRequestModel.BodyBean(mobileNo));
        LogUtil.logInfo("SEND_LOGIN_CODE==request",mGson.toJson(requestModel));
        OkGo.post("https://api.example:8001/customer/sendlogincode")
                .params("data", mGson.toJson(requestModel))
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                LogUtil.logInfo("SEND_LOGIN_CODE==onSuccess", data);
                SendLoginCodeResponseModel responseModel = mGson.fromJson(data, SendLoginCodeResponseModel.class);
                if (responseModel != null) {
                    if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                        ToastUtil.showToast(RefundsActivity.this, "已发送");
                        loadComplete();
                        // The countdown starts only after the server confirms the code was sent,
                        // so a failed send leaves the button usable.
                        countDown();
                    } else {
                        ToastUtil.showToast(RefundsActivity.this, responseModel.getHeader().getDesc());
                        loadComplete();
                    }
                } else {
                    ToastUtil.showToast(RefundsActivity.this, "服务器繁忙请稍后再试");
                    loadComplete();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("SEND_LOGIN_CODE==onError", e.getMessage());
                if (!call.isCanceled()) {
                    ToastUtil.showToast(RefundsActivity.this, "网络异常");
                }
                loadComplete();
            }
        });
    }

    private CountDownTimer mCountDownTimer;

    /*
    倒计时函数
     */
    private void countDown() {
        // Disabling clicks stops overlapping timers and duplicate sends; onFinish turns them back
        // on.
        tv_send_verify_code.setClickable(false);
        // Runs 30 seconds with a tick every second, updating the label each tick.
        mCountDownTimer = new CountDownTimer(30 * 1000, 1000) {
            @Override
            public void onTick(long l) {
                time--;
                String str = "("+time+"秒后再试)";
                tv_send_verify_code.setText(str);
            }

            @Override
            public void onFinish() {
                time=30;
                tv_send_verify_code.setText("获取");
                tv_send_verify_code.setClickable(true);
            }
        }.start();
    }

    /*
    提交订单函数
     */
    private void submit(){
        // Reads the field again at confirm time and does nothing when it is empty.
        String amount =et_refunds_amount.getText().toString();
        if (amount==null||"".equals(amount))
        {
            return;
        }
        // 元转换为分
        amount ="" + (int) Math.round(Double.parseDouble(amount)*100);
        loadStart();
        RefundOrderRequestModel requestModel = new RefundOrderRequestModel(
                new RefundOrderRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""), (String) SPUtil.get(this, "SESSION_KEY", "")
                ),
                new RefundOrderRequestModel.BodyBean(mPhone,et_verify_code.getText().toString(),amount));
        LogUtil.logInfo("SEND_LOGIN_CODE==request",mGson.toJson(requestModel));
        OkGo.post("https://api.example:8001/Customer/RefundOrder")
                .params("data", mGson.toJson(requestModel))
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String data, Call call, Response response) {
                LogUtil.logInfo("SEND_LOGIN_CODE==onSuccess", data);
                // The reply is parsed with the send-code response type, and only its header code
                // and description are read.
                SendLoginCodeResponseModel responseModel = mGson.fromJson(data, SendLoginCodeResponseModel.class);
                if (responseModel != null) {
                    if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                        ToastUtil.showToast(RefundsActivity.this, "操作成功");
                        loadComplete();
                        // A successful refund closes the screen.
                        finish();
                    } else {
                        ToastUtil.showToast(RefundsActivity.this, responseModel.getHeader().getDesc());
                        loadComplete();
                    }
                } else {
                    ToastUtil.showToast(RefundsActivity.this, "服务器繁忙请稍后再试");
                    loadComplete();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("SEND_LOGIN_CODE==onError", e.getMessage());
                if (!call.isCanceled()) {
                    ToastUtil.showToast(RefundsActivity.this, "网络异常");
                }
                loadComplete();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops its callbacks from writing to the label after the activity is
        // gone.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }
}
