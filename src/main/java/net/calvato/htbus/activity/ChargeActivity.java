/*
 * Runs the account recharge screen. The user picks an amount and a payment method from two grids,
 * and may pick a coupon from a bottom dialog filled by a server query. Then a recharge request is
 * posted and the server's order data is handed to the Alipay or WeChat SDK. Payment outcomes come
 * back through three routes: the Alipay result on a worker thread, a local broadcast for WeChat,
 * and onActivityResult for the UnionPay control. The fields amount, type and ticketNumber are
 * shared by all these paths. Every failed or cancelled outcome clears the chosen coupon before the
 * user tries again.
 */
package net.calvato.htbus.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.ChargeAmountAdapter;
import net.calvato.htbus.adapter.ChargeTypeAdapter;
import net.calvato.htbus.adapter.MyticketAdapter;
import net.calvato.htbus.alipay.PayResult;
import net.calvato.htbus.model.AccountRechargeRequestModel;
import net.calvato.htbus.model.AlipayAccountRechargeResponseModel;
import net.calvato.htbus.model.SelectCouponCodeRequestModel;
import net.calvato.htbus.model.SelectCouponCodeResponseModel;
import net.calvato.htbus.model.UnionpayAccountRechargeResponseModel;
import net.calvato.htbus.model.WXPayAccountRechargeResponseModel;
import net.calvato.htbus.model.WXPayResultModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.MathUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;
import net.calvato.htbus.widget.BottomDialog;

import okhttp3.Call;
import okhttp3.Response;

public class ChargeActivity extends LoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private int APPAYREQUESTCODE = 1001;

    /**
     * Selected amount as reported by the amount grid; -1 means nothing has been chosen yet. It is
     * multiplied by 100 wherever it is sent to the server or set against a coupon amount.
     */
    private int amount = -1;
    /**
     * Selected payment method tag; -1 means none. charge() acts only on 0 (Alipay path) and 1
     * (WeChat path), and getType maps the tag to the value the server receives.
     */
    private int type = -1;
    /**
     * Code of the chosen coupon, or empty for none. It is sent unchanged in the recharge body, so
     * it must be cleared whenever the coupon no longer applies.
     */
    private String ticketNumber = "";
    /**
     * Backing list shared with MyticketAdapter; it is cleared and refilled in place so the adapter
     * keeps the same list reference.
     */
    private List<SelectCouponCodeResponseModel.BodyBean.ListBean> mDatas = new ArrayList<>();
    private EditText charge_amount_et;
    private GridView mGv_charge_amount;
    private GridView mGv_charge_type;
    private TextView mTv_charge_myticket;
    private LinearLayout mLl_charge_ticket;
    private TextView mTv_charge_ticketamount;
    private TextView mTv_charge_resultamount;
    private TextView mTv_charge_charge;
    private ListView mLv_myticket_list;
    private TextView mTv_myticket_cancelticket;
    private FrameLayout mMyticket_layout;
    private BottomDialog mBottomDialog;
    private MyticketAdapter mAdapter;
    private IWXAPI wxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge);
        initTitle("充值");
        initProgress();
        // initView must run before initEvent, because initEvent attaches adapters and listeners to
        // the views found here.
        initView();
        initEvent();
    }

    private void initEvent() {
        ChargeAmountAdapter amountAdapter = new ChargeAmountAdapter(this);
        // Changing the amount drops any chosen coupon and hides its summary row, since the shown
        // payable sum was worked out from the previous amount.
        amountAdapter.setOnAmountCheckListener(new ChargeAmountAdapter.AmountCheckListener() {
            @Override
            public void check(int tag) {
                amount = tag;
                ticketNumber = "";//重置优惠券
                // The adapter keeps its own copy of the selected coupon code, so both copies are
                // reset together here and in every other reset below.
                mAdapter.ticketNumber = "";
                mLl_charge_ticket.setVisibility(View.GONE);
            }
        });
        mGv_charge_amount.setAdapter(amountAdapter);

        ChargeTypeAdapter typeAdapter = new ChargeTypeAdapter(this);
        typeAdapter.setOnTypeCheckListener(new ChargeTypeAdapter.TypeCheckListener() {
            @Override
            public void check(int tag) {
                type = tag;
            }
        });
        mGv_charge_type.setAdapter(typeAdapter);
        mTv_charge_myticket.setOnClickListener(this);
        mTv_charge_charge.setOnClickListener(this);
        // mAdapter is created here, after the amount listener above that refers to it; that
        // listener runs only on a later user tap, by which time mAdapter is set.
        mAdapter = new MyticketAdapter(mDatas, this);
        mLv_myticket_list.setAdapter(mAdapter);
        mBottomDialog = new BottomDialog(this);
        // The inflated coupon layout is never attached to the activity's own layout; it is shown
        // only as the content of this bottom dialog.
        mBottomDialog.addContentView(mMyticket_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTv_myticket_cancelticket.setOnClickListener(this);
        mLv_myticket_list.setOnItemClickListener(this);

        wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxapi.registerApp("YOUR_WX_APP_ID");

        // Receives WeChat payment results on the action below. Success closes the screen, while
        // failure and cancel clear the coupon so the next attempt starts without one.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra defaults to -2 and so is treated like a cancel; values other
                // than 0, -1 and -2 are ignored.
                int result = intent.getIntExtra("result", -2);
                switch (result) {
                    case 0:
                        ToastUtil.showToast(ChargeActivity.this, "支付成功");
                        finish();
                        break;
                    case -1:
                        ticketNumber = "";//重置优惠券
                        mAdapter.ticketNumber = "";
                        mLl_charge_ticket.setVisibility(View.GONE);
                        ToastUtil.showToast(ChargeActivity.this, "支付失败");
                        break;
                    case -2:
                        ticketNumber = "";//重置优惠券
                        mAdapter.ticketNumber = "";
                        mLl_charge_ticket.setVisibility(View.GONE);
                        ToastUtil.showToast(ChargeActivity.this, "支付取消");
                        break;
                }
            }
        }, new IntentFilter("net.calvato.htbus.wxresult"));
    }

    private void initView() {
        mGv_charge_amount = (GridView) findViewById(R.id.gv_charge_amount);
        mGv_charge_type = (GridView) findViewById(R.id.gv_charge_type);
        mTv_charge_myticket = (TextView) findViewById(R.id.tv_charge_myticket);
        mLl_charge_ticket = (LinearLayout) findViewById(R.id.ll_charge_ticket);
        mTv_charge_ticketamount = (TextView) findViewById(R.id.tv_charge_ticketamount);
        mTv_charge_resultamount = (TextView) findViewById(R.id.tv_charge_resultamount);
        mTv_charge_charge = (TextView) findViewById(R.id.tv_charge_charge);
        // Inflated without a parent so it can be handed to mBottomDialog in initEvent.
        mMyticket_layout = (FrameLayout) View.inflate(this, R.layout.myticket_layout, null);
        mLv_myticket_list = (ListView) mMyticket_layout.findViewById(R.id.lv_myticket_list);
        mTv_myticket_cancelticket = (TextView) mMyticket_layout.findViewById(R.id.tv_myticket_cancelticket);
        charge_amount_et = (EditText) findViewById(R.id.charge_amount_et);
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored unless status is LOAD_COMPLETE. Each request below calls loadStart
        // before sending and loadComplete in every callback branch, so a second tap cannot start a
        // duplicate request.
        if (status != LOAD_COMPLETE) return;
        switch (v.getId()) {
            case R.id.tv_charge_myticket://我的优惠券
                loadStart();
                // Coupons are queried for amount * 100; with amount 20 the body carries 2000. The
                // session values come from SPUtil with empty defaults.
                SelectCouponCodeRequestModel mSelectCouponCodeRequestModel = new SelectCouponCodeRequestModel(
                        new SelectCouponCodeRequestModel.HeaderBean(
                                (String) SPUtil.get(this, "OPEN_ID_KEY", ""),
                                (String) SPUtil.get(this, "SESSION_KEY", "")
                        ),
                        new SelectCouponCodeRequestModel.BodyBean(amount * 100)
                );
                LogUtil.logInfo("SELECT_COUPONCODE==request", mGson.toJson(mSelectCouponCodeRequestModel));
                OkGo.post("https://pay.example:8001/Card/SelectCouponCode")
                        .params("data", mGson.toJson(mSelectCouponCodeRequestModel))
                        .tag(this)
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String s, Call call, Response response) {
                                LogUtil.logInfo("SELECT_COUPONCODE==onSuccess", s);
                                // Gson returns null for an empty body, which falls to the generic
                                // busy message below.
                                SelectCouponCodeResponseModel mSelectCouponCodeResponseModel = mGson.fromJson(s, SelectCouponCodeResponseModel.class);
                                if (mSelectCouponCodeResponseModel != null) {
                                    if (TextUtils.equals(mSelectCouponCodeResponseModel.getHeader().getCode(), "0000")) {
                                        // Clearing before adding keeps only the latest query's
                                        // coupons in the list.
                                        mDatas.clear();
                                        mDatas.addAll(mSelectCouponCodeResponseModel.getBody().getList());
                                        mAdapter.notifyDataSetChanged();
                                        loadComplete();
                                        // The dialog is shown only after the list and adapter hold
                                        // the new data.
                                        mBottomDialog.show();
                                    } else if (TextUtils.equals(mSelectCouponCodeResponseModel.getHeader().getCode(), "1005")) {

                                        //清空信息
                                        SPUtil.put(ChargeActivity.this, "OPEN_ID_KEY", "");
                                        SPUtil.put(ChargeActivity.this, "SESSION_KEY", "");
                                        SPUtil.put(ChargeActivity.this, "PHONE_KEY", "");
                                        // For code 1005 the stored session, phone, real-name flag
                                        // and balance are all reset before LoginActivity opens and
                                        // this screen finishes.
                                        SPUtil.put(ChargeActivity.this, "REALNAME_KEY", 0);
                                        SPUtil.put(ChargeActivity.this, "BALANCE_KEY", 0);
                                        ToastUtil.showToast(ChargeActivity.this, mSelectCouponCodeResponseModel.getHeader().getDesc());
                                        loadComplete();
                                        startActivity(new Intent(ChargeActivity.this, LoginActivity.class));
                                        finish();
                                    } else {
                                        ToastUtil.showToast(ChargeActivity.this, mSelectCouponCodeResponseModel.getHeader().getDesc());
                                        loadComplete();
                                    }
                                } else {
                                    ToastUtil.showToast(ChargeActivity.this, "服务器繁忙请稍后再试");
                                    loadComplete();
                                }
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                LogUtil.logInfo("SELECT_COUPONCODE==onError", e.getMessage());
                                // onDestroy cancels this request by tag; a cancelled call skips
                                // the toast but still ends the loading state.
                                if (!call.isCanceled()) {
                                    ToastUtil.showToast(ChargeActivity.this, "网络异常");
                                }
                                loadComplete();
                            }
                        });
                break;
            case R.id.tv_charge_charge://充值
                // Both selections must be made before charge() runs, because it reads type and
                // amount directly.
                if (amount == -1) {
                    ToastUtil.showToast(this, "请选择充值金额");
                    return;
                }
                if (type == -1) {
                    ToastUtil.showToast(this, "请选择充值方式");
                    return;
                }
                charge();
                break;
            case R.id.tv_myticket_cancelticket:
                ticketNumber = "";
                mAdapter.ticketNumber = "";
                mLl_charge_ticket.setVisibility(View.GONE);
                mBottomDialog.dismiss();
                break;
        }
    }

    private void charge() {
        // Alipay path. Its request body differs from the WeChat path only in getType(type); the
        // two also differ in how the response is parsed.
        if (type == 0) {
            loadStart();
            AccountRechargeRequestModel mAccountRechargeRequestModel = new AccountRechargeRequestModel(
                    new AccountRechargeRequestModel.HeaderBean(
                            (String) SPUtil.get(this, "OPEN_ID_KEY", ""),
                            (String) SPUtil.get(this, "SESSION_KEY", "")
                    ),
                    new AccountRechargeRequestModel.BodyBean(
                            8800001,
                            getType(type),
                            amount * 100,
                            ticketNumber
                    )
            );
            LogUtil.logInfo("ACCOUNT_RECHARGE==request", mGson.toJson(mAccountRechargeRequestModel));
            OkGo.post("https://pay.example:8001/Payment/AccountRecharge")
                    .params("data", mGson.toJson(mAccountRechargeRequestModel))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtil.logInfo("ACCOUNT_RECHARGE==onSuccess", s);
                            // The response is parsed as the Alipay model, whose body result is a
                            // plain order string.
                            AlipayAccountRechargeResponseModel mAccountRechargeResponseModel = mGson.fromJson(s, AlipayAccountRechargeResponseModel.class);
                            if (mAccountRechargeResponseModel != null) {
                                if (TextUtils.equals(mAccountRechargeResponseModel.getHeader().getCode(), "0000")) {
                                    loadComplete();
                                    // The loading state ends before the SDK takes over, so the
                                    // screen accepts clicks again while payment runs.
                                    alipay(mAccountRechargeResponseModel.getBody().getResult());
                                } else if (TextUtils.equals(mAccountRechargeResponseModel.getHeader().getCode(), "1005")) {

                                    //清空信息
                                    SPUtil.put(ChargeActivity.this, "OPEN_ID_KEY", "");
                                    SPUtil.put(ChargeActivity.this, "SESSION_KEY", "");
                                    SPUtil.put(ChargeActivity.this, "PHONE_KEY", "");
                                    SPUtil.put(ChargeActivity.this, "REALNAME_KEY", 0);
                                    SPUtil.put(ChargeActivity.this, "BALANCE_KEY", 0);
                                    ToastUtil.showToast(ChargeActivity.this, mAccountRechargeResponseModel.getHeader().getDesc());
                                    loadComplete();
                                    startActivity(new Intent(ChargeActivity.this, LoginActivity.class));
                                    finish();
                                } else if (TextUtils.equals(mAccountRechargeResponseModel.getHeader().getCode(), "2002")) {
                                    //未实名
                                    ToastUtil.showToast(ChargeActivity.this, mAccountRechargeResponseModel.getHeader().getDesc());
                                    loadComplete();
                                    // Code 2002 sends the user to RealNameActivity and closes this
                                    // screen instead of paying.
                                    startActivity(new Intent(ChargeActivity.this, RealNameActivity.class));
                                    finish();
                                } else {
                                    ToastUtil.showToast(ChargeActivity.this, mAccountRechargeResponseModel.getHeader().getDesc());
                                    loadComplete();
                                }
                            } else {
                                ToastUtil.showToast(ChargeActivity.this, "服务器繁忙请稍后再试");
                                loadComplete();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            LogUtil.logInfo("ACCOUNT_RECHARGE==onError", e.getMessage());
                            if (!call.isCanceled()) {
                                ToastUtil.showToast(ChargeActivity.this, "网络异常");
                            }
                            loadComplete();
                        }
                    });
        } else if (type == 1) {
            // WeChat path: the same request with getType(1), which gives 3.
            loadStart();
            AccountRechargeRequestModel mAccountRechargeRequestModel = new AccountRechargeRequestModel(
                    new AccountRechargeRequestModel.HeaderBean(
                            (String) SPUtil.get(this, "OPEN_ID_KEY", ""),
                            (String) SPUtil.get(this, "SESSION_KEY", "")
                    ),
                    new AccountRechargeRequestModel.BodyBean(
                            8800001,
                            getType(type),
                            amount * 100,
                            ticketNumber
                    )
            );
            LogUtil.logInfo("ACCOUNT_RECHARGE==request", mGson.toJson(mAccountRechargeRequestModel));
            OkGo.post("https://pay.example:8001/Payment/AccountRecharge")
                    .params("data", mGson.toJson(mAccountRechargeRequestModel))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtil.logInfo("ACCOUNT_RECHARGE==onSuccess", s);
                            WXPayAccountRechargeResponseModel mAccountRechargeResponseModel = mGson.fromJson(s, WXPayAccountRechargeResponseModel.class);
                            if (mAccountRechargeResponseModel != null) {
                                if (TextUtils.equals(mAccountRechargeResponseModel.getHeader().getCode(), "0000")) {
                                    loadComplete();
                                    // On this path the body result is itself a JSON string, so it
                                    // is parsed a second time into the fields PayReq needs.
                                    WXPayResultModel mWXPayResultModel = mGson.fromJson(mAccountRechargeResponseModel.getBody().getResult(), WXPayResultModel.class);
                                    wxpay(mWXPayResultModel);
                                } else if (TextUtils.equals(mAccountRechargeResponseModel.getHeader().getCode(), "1005")) {

                                    //清空信息
                                    SPUtil.put(ChargeActivity.this, "OPEN_ID_KEY", "");
                                    SPUtil.put(ChargeActivity.this, "SESSION_KEY", "");
                                    SPUtil.put(ChargeActivity.this, "PHONE_KEY", "");
                                    SPUtil.put(ChargeActivity.this, "REALNAME_KEY", 0);
                                    SPUtil.put(ChargeActivity.this, "BALANCE_KEY", 0);
                                    ToastUtil.showToast(ChargeActivity.this, mAccountRechargeResponseModel.getHeader().getDesc());
                                    loadComplete();
                                    startActivity(new Intent(ChargeActivity.this, LoginActivity.class));
                                    finish();
                                } else if (TextUtils.equals(mAccountRechargeResponseModel.getHeader().getCode(), "2002")) {
                                    //未实名
                                    ToastUtil.showToast(ChargeActivity.this, mAccountRechargeResponseModel.getHeader().getDesc());
                                    loadComplete();
                                    startActivity(new Intent(ChargeActivity.this, RealNameActivity.class));
                                    finish();
                                } else {
                                    ToastUtil.showToast(ChargeActivity.this, mAccountRechargeResponseModel.getHeader().getDesc());
                                    loadComplete();
                                }
                            } else {
                                ToastUtil.showToast(ChargeActivity.this, "服务器繁忙请稍后再试");
                                loadComplete();
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            LogUtil.logInfo("ACCOUNT_RECHARGE==onError", e.getMessage());
                            if (!call.isCanceled()) {
                                ToastUtil.showToast(ChargeActivity.this, "网络异常");
                            }
                            loadComplete();
                        }
                    });
        }
    }

    private void unionpay(UnionpayAccountRechargeResponseModel.BodyBean bodyBean) {
        String mTn = bodyBean.getTn();
        String mMode = bodyBean.getMode();
        UPPayAssistEx.startPay(this, null, null, mTn, mMode);
    }

    private void wxpay(WXPayResultModel mWXPayResultModel) {
        // Copies the server-signed fields one to one into the SDK request; the field packageValue
        // is filled from getPackageX.
        PayReq request = new PayReq();
        request.appId = mWXPayResultModel.getAppid();
        request.partnerId = mWXPayResultModel.getPartnerid();
        request.prepayId = mWXPayResultModel.getPrepayid();
        request.packageValue = mWXPayResultModel.getPackageX();
        request.nonceStr = mWXPayResultModel.getNoncestr();
        request.timeStamp = mWXPayResultModel.getTimestamp();
        request.sign = mWXPayResultModel.getSign();
        // sendReq only hands the request to WeChat. The outcome is not returned here but is
        // handled by the receiver registered in initEvent.
        wxapi.sendReq(request);
    }

    private void alipay(final String orderInfo) {
        // payV2 waits until the payment ends, so it runs on a new thread rather than the main
        // thread.
        new Thread() {
            @Override
            public void run() {
                super.run();
                PayTask alipay = new PayTask(ChargeActivity.this);
                final Map<String, String> resultMap = alipay.payV2(orderInfo, true);
                // The result is handled on the UI thread, because it updates views, shows toasts
                // and may call finish().
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PayResult mPayResult = new PayResult(resultMap);
                        String resultStatus = mPayResult.getResultStatus();
                        // 判断resultStatus 为9000则代表支付成功
                        if (TextUtils.equals(resultStatus, "9000")) {
                            ToastUtil.showToast(ChargeActivity.this, "支付成功");
                            finish();
                        } else {
                            // Every status other than 9000 clears the coupon; only the message
                            // differs, with 6001 shown as a cancel and anything else as a failure.
                            if (TextUtils.equals(resultStatus, "6001")) {
                                ticketNumber = "";//重置优惠券
                                mAdapter.ticketNumber = "";
                                mLl_charge_ticket.setVisibility(View.GONE);
                                ToastUtil.showToast(ChargeActivity.this, "支付取消");
                            } else {
                                ticketNumber = "";//重置优惠券
                                mAdapter.ticketNumber = "";
                                mLl_charge_ticket.setVisibility(View.GONE);
                                ToastUtil.showToast(ChargeActivity.this, "支付失败");
                            }
                        }
                    }
                });
            }
        }.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理银联手机支付控件返回的支付结果
        if (data == null) {
            return;
        }
        // The UnionPay result arrives in the pay_result extra. It is compared ignoring case, and
        // values other than SUCCESS, FAIL and CANCEL change nothing.
        String payResult = data.getExtras().getString("pay_result");
        if(payResult == null){
            return;
        }
        if (payResult.equalsIgnoreCase("SUCCESS")) {
            ToastUtil.showToast(this, "支付成功");
            finish();
        } else if (payResult.equalsIgnoreCase("FAIL")) {
            ticketNumber = "";//重置优惠券
            mAdapter.ticketNumber = "";
            mLl_charge_ticket.setVisibility(View.GONE);
            ToastUtil.showToast(this, "支付失败");
        } else if (payResult.equalsIgnoreCase("CANCEL")) {
            ticketNumber = "";//重置优惠券
            mAdapter.ticketNumber = "";
            mLl_charge_ticket.setVisibility(View.GONE);
            ToastUtil.showToast(this, "支付取消");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mDatas directly, because the list view's adapter is built over the same
        // list.
        SelectCouponCodeResponseModel.BodyBean.ListBean listBean = mDatas.get(position);
        ticketNumber = listBean.getCode_number();//选择优惠券
        mAdapter.ticketNumber = listBean.getCode_number();
        mTv_charge_ticketamount.setText("抵扣:" + MathUtil.fen2yuan(listBean.getAmount()) + "元");
        // The payable sum is amount * 100 minus the coupon amount, then converted by
        // MathUtil.fen2yuan. With amount 50 and a coupon of "500": 5000 - 500 = 4500 is passed in.
        mTv_charge_resultamount.setText("实付:" + MathUtil.fen2yuan(String.valueOf(amount * 100 - Integer.valueOf(listBean.getAmount()))) + "元");
        mLl_charge_ticket.setVisibility(View.VISIBLE);
        mBottomDialog.dismiss();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every OkGo request tagged with this activity, so no callback acts on a destroyed
        // screen.
        OkGo.getInstance().cancelTag(this);
    }

    private int getType(int type) {
        // Maps the method tag to the server's value: 0 gives 1 and 1 gives 3. Any other tag keeps
        // the default of 1.
        int mType = 1;
        switch (type) {
            case 0:
                mType = 1;
                break;
            case 1:
                mType = 3;
                break;
        }
        return mType;
    }
}
