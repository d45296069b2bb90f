/*
 * Shows the signed-in user's profile page and routes its menu rows to other screens. Login state
 * is read through SPUtil: a non-empty OPEN_ID_KEY counts as signed in, and most rows send a
 * signed-out user to LoginActivity instead. refreshData runs on every onResume and whenever the
 * fragment is shown again. Signed out, it fills placeholders. Signed in, it posts a customer-info
 * request whose header code decides between filling the views and cache, clearing the stored
 * credentials, or asking the system-status service, which may replace the host activity with
 * DegradeActivity. Each request is tagged with this fragment so onDestroy can cancel those still
 * pending.
 */
package net.calvato.htbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.StringSignature;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import net.calvato.htbus.R;
import net.calvato.htbus.activity.AboutActivity;
import net.calvato.htbus.activity.BalanceActivity;
import net.calvato.htbus.activity.DegradeActivity;
import net.calvato.htbus.activity.HelpAndFeedActivity;
import net.calvato.htbus.activity.InfoActivity;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.activity.MessageActivity;
import net.calvato.htbus.activity.OrderActivity;
import net.calvato.htbus.activity.SettingActivity;
import net.calvato.htbus.activity.TicketActivity;
import net.calvato.htbus.model.GetCustomerInfoRequestModel;
import net.calvato.htbus.model.GetCustomerInfoResponseModel;
import net.calvato.htbus.model.SystemStatusRequestModel;
import net.calvato.htbus.model.SystemStatusResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.MathUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class MyFragment extends BaseFragment implements View.OnClickListener {
    private ImageView mIv_my_avatar;
    private TextView mTv_my_realname;
    private TextView mTv_my_phone;
    private TextView mTv_my_balance;
    private TextView mTv_my_ticket;
    private LinearLayout mLl_my_balance;
    private LinearLayout mLl_my_ticket;
    private LinearLayout mLl_my_order;
    private LinearLayout mLl_my_about;
    private LinearLayout mLl_my_setting;
    private LinearLayout ll_my_news;
    private LinearLayout ll_my_help;

    /**
     * One Gson instance serializes every request body and parses every response, including those
     * in the nested callbacks.
     */
    private Gson mGson = new Gson();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must fill the view fields before initEvent attaches listeners to them.
        initView(view);
        initEvent();
    }

    private void initEvent() {
        // The avatar and the name text both act as the entry to the profile. The phone, balance
        // and ticket text views get no listener of their own; only their enclosing rows do, where
        // present.
        mIv_my_avatar.setOnClickListener(this);
        mLl_my_balance.setOnClickListener(this);
        mLl_my_ticket.setOnClickListener(this);
        mLl_my_order.setOnClickListener(this);
        mLl_my_about.setOnClickListener(this);
        mLl_my_setting.setOnClickListener(this);
        mTv_my_realname.setOnClickListener(this);

        ll_my_news.setOnClickListener(this);
        ll_my_help.setOnClickListener(this);
    }

    private void initView(View view) {
        mIv_my_avatar = (ImageView) view.findViewById(R.id.iv_my_avatar);
        mTv_my_realname = (TextView) view.findViewById(R.id.tv_my_realname);
        mTv_my_phone = (TextView) view.findViewById(R.id.tv_my_phone);
        mTv_my_balance = (TextView) view.findViewById(R.id.tv_my_balance);
        mTv_my_ticket = (TextView) view.findViewById(R.id.tv_my_ticket);
        mLl_my_balance = (LinearLayout) view.findViewById(R.id.ll_my_balance);
        mLl_my_ticket = (LinearLayout) view.findViewById(R.id.ll_my_ticket);
        mLl_my_order = (LinearLayout) view.findViewById(R.id.ll_my_order);
        mLl_my_about = (LinearLayout) view.findViewById(R.id.ll_my_about);
        mLl_my_setting = (LinearLayout) view.findViewById(R.id.ll_my_setting);

        ll_my_news = (LinearLayout) view.findViewById(R.id.ll_my_news);
        ll_my_help = (LinearLayout) view.findViewById(R.id.ll_my_help);
    }

    @Override
    public void onClick(View v) {
        // The avatar, name, balance, ticket, order and message rows are gated on isLogin and fall
        // back to LoginActivity. About, settings and help open whether or not the user is signed
        // in. A tap only opens another activity; this page is refreshed by onResume when the user
        // comes back.
        switch (v.getId()) {
            case R.id.iv_my_avatar:
                // 头像
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), InfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.tv_my_realname:
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), InfoActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.ll_my_balance:
                // 余额
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), BalanceActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_my_ticket:
                // 电子票
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), TicketActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_my_order:
                // 我的订单
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), OrderActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.ll_my_about:
                // 关于
                startActivity(new Intent(getActivity(), AboutActivity.class));
                break;
            case R.id.ll_my_setting:
                // 设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;

            case R.id.ll_my_news:
                // 消息
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;

            case R.id.ll_my_help:
                // 帮助
                startActivity(new Intent(getActivity(), HelpAndFeedActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Signed out, the views are reset to placeholders at once and no request is sent, so values
     * from an earlier session are cleared. Signed in, the current text stays until the response
     * arrives and overwrites it.
     */
    private void refreshData() {
        if (!isLogin()) {
            mIv_my_avatar.setImageResource(R.mipmap.avatar);
            mTv_my_realname.setText("注册/登录");
            mTv_my_phone.setText("-");
            mTv_my_balance.setText("-");
            mTv_my_ticket.setText("-");
        } else {
            // The header carries the stored open id and session. A missing value reads as the
            // empty-string default.
            GetCustomerInfoRequestModel getCustomerInfoRequestModel = new GetCustomerInfoRequestModel(
                    new GetCustomerInfoRequestModel.HeaderBean(
                            (String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""),
                            (String) SPUtil.get(getActivity(), "SESSION_KEY", "")
                    )
            );
            // The JSON is sent as the single form parameter "data". Here this still refers to the
            // fragment, so the tag matches the one onDestroy cancels.
            OkGo.post("https://service.example:8001/Customer/GetCustomerInfo")
                    .params("data", mGson.toJson(getCustomerInfoRequestModel))
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            LogUtil.logInfo("GET_CUSTOMER_INFO==onSuccess", s);
                            // This is declared final so the nested system-status callbacks can
                            // read its header description for their toasts. A null parse result,
                            // such as from an empty body, leads to the busy toast at the end.
                            final GetCustomerInfoResponseModel getCustomerInfoResponseModel = mGson.fromJson(s, GetCustomerInfoResponseModel.class);
                            if (getCustomerInfoResponseModel != null) {
                                // Header code "0000" is the only branch that fills the page. It
                                // also caches the certification state under REALNAME_KEY and the
                                // amount, as an Integer, under BALANCE_KEY.
                                if (TextUtils.equals("0000", getCustomerInfoResponseModel.getHeader().getCode())) {
                                    SPUtil.put(getActivity(), "REALNAME_KEY", getCustomerInfoResponseModel.getBody().getCertification());
                                    SPUtil.put(getActivity(), "BALANCE_KEY", Integer.valueOf(getCustomerInfoResponseModel.getBody().getAmount()));
                                    // 实名
                                    switch (getCustomerInfoResponseModel.getBody().getCertification()) {
                                        // Only -1, 0 and 1 set a label. Any other value leaves the
                                        // name text as it was, which may still be an earlier
                                        // refresh's label.
                                        case -1:
                                            // 认证失败
                                            mTv_my_realname.setText("实名认证失败");
                                            break;
                                        case 0:
                                            // 未实名
                                            mTv_my_realname.setText("未实名");
                                            break;
                                        case 1:
                                            // 已实名
                                            mTv_my_realname.setText("已实名");
                                            break;
                                        default:
                                            break;
                                    }
                                    // 手机号
                                    mTv_my_phone.setText(getCustomerInfoResponseModel.getBody().getMobile());
                                    // 余额
                                    mTv_my_balance.setText(MathUtil.fen2yuan(getCustomerInfoResponseModel.getBody().getAmount()) + "元");
                                    // The amount is formatted by MathUtil.fen2yuan and given the 元
                                    // suffix, while the ticket count is shown as the plain number.
                                    mTv_my_ticket.setText(String.valueOf(getCustomerInfoResponseModel.getBody().getNumber()));
                                    // 头像
                                    if (!TextUtils.isEmpty(getCustomerInfoResponseModel.getBody().getPhoto())) {
                                        // A signature built from the current time gives each load
                                        // a new cache key, so Glide fetches the photo again on
                                        // every refresh instead of reusing a cached copy. An empty
                                        // photo falls back to the bundled avatar.
                                        Glide.with(getActivity())
                                                .load(getCustomerInfoResponseModel.getBody().getPhoto())
                                                .signature(new StringSignature("" + System.currentTimeMillis()))
                                                .dontAnimate()
                                                .into(mIv_my_avatar);
                                    } else {
                                        mIv_my_avatar.setImageResource(R.mipmap.avatar);
                                    }
                                } else if (TextUtils.equals("1005", getCustomerInfoResponseModel.getHeader().getCode())) {
                                    // 请重新登录
                                    SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
                                    // Once the open id and session are emptied and the cached
                                    // phone, certification and balance are reset, isLogin returns
                                    // false. The refresh after returning then shows placeholders
                                    // unless the user signs in again.
                                    SPUtil.put(getActivity(), "SESSION_KEY", "");
                                    SPUtil.put(getActivity(), "PHONE_KEY", "");
                                    SPUtil.put(getActivity(), "REALNAME_KEY", 0);
                                    SPUtil.put(getActivity(), "BALANCE_KEY", 0);
                                    // The server's description is shown before the login screen
                                    // opens on top of this page.
                                    ToastUtil.showToast(getActivity(), getCustomerInfoResponseModel.getHeader().getDesc());
                                    startActivity(new Intent(getActivity(), LoginActivity.class));
                                } else if (TextUtils.equals("3009", getCustomerInfoResponseModel.getHeader().getCode())) {
                                    // 跳转到降级界面
                                    SystemStatusRequestModel systemStatusRequestModel = new SystemStatusRequestModel(
                                            new SystemStatusRequestModel.HeaderBean(
                                                    "",
                                                    ""
                                            )
                                    );
                                    // Header code "3009" leads here. A system-status request with
                                    // an empty open id and session is sent, and its body code
                                    // decides what happens next.
                                    LogUtil.logInfo("SYSTEM_STATUS==request", mGson.toJson(systemStatusRequestModel));
                                    OkGo.post("https://203.0.113.10:901/app/systemstatus")
                                            .params("data", mGson.toJson(systemStatusRequestModel))
                                            .tag(MyFragment.this)
                                            .execute(new StringCallback() {
                                                @Override
                                                public void onSuccess(String s, Call call, Response response) {
                                                    LogUtil.logInfo("SYSTEM_STATUS==onSuccess", s);
                                                    SystemStatusResponseModel systemStatusResponseModel = mGson.fromJson(s, SystemStatusResponseModel.class);
                                                    if (systemStatusResponseModel != null) {
                                                        if (TextUtils.equals("0000", systemStatusResponseModel.getHeader().getCode())) {
                                                            // Body code "01" only shows a toast. "02" and "03"
                                                            // both leave for DegradeActivity, passing 2 or 3 as
                                                            // DEGRADE_NAME. Any other body code does nothing.
                                                            if (TextUtils.equals("01", systemStatusResponseModel.getBody().getCode())) {
                                                                ToastUtil.showToast(getActivity(), "网络异常");
                                                            } else if (TextUtils.equals("02", systemStatusResponseModel.getBody().getCode())) {
                                                                // Cancels every pending OkGo request, not only those
                                                                // tagged with this fragment, before the host
                                                                // activity is finished. In this file such cancelled
                                                                // calls land in onError, where the isCanceled check
                                                                // skips the toast.
                                                                OkGo.getInstance().cancelAll();
                                                                Intent intent = new Intent(getActivity(), DegradeActivity.class);
                                                                intent.putExtra("DEGRADE_NAME", 2);
                                                                startActivity(intent);
                                                                // Finishing the host removes it from the back stack,
                                                                // so leaving the degrade screen does not return to
                                                                // this page.
                                                                getActivity().finish();
                                                            } else if (TextUtils.equals("03", systemStatusResponseModel.getBody().getCode())) {
                                                                OkGo.getInstance().cancelAll();
                                                                Intent intent = new Intent(getActivity(), DegradeActivity.class);
                                                                intent.putExtra("DEGRADE_NAME", 3);
                                                                startActivity(intent);
                                                                getActivity().finish();
                                                            }
                                                        } else {
                                                            // When the status reply has a non-"0000" header or
                                                            // does not parse, the toast reuses the description
                                                            // from the earlier customer-info response, not text
                                                            // from the status reply.
                                                            ToastUtil.showToast(getActivity(), getCustomerInfoResponseModel.getHeader().getDesc());
                                                        }
                                                    } else {
                                                        ToastUtil.showToast(getActivity(), getCustomerInfoResponseModel.getHeader().getDesc());
                                                    }
                                                }

                                                @Override
                                                public void onError(Call call, Response response, Exception e) {
                                                    LogUtil.logInfo("SYSTEM_STATUS==onError", e.getMessage());
                                                    // Calls cancelled by onDestroy or cancelAll end
                                                    // silently.
                                                    if (!call.isCanceled()) {
                                                        ToastUtil.showToast(getActivity(), getCustomerInfoResponseModel.getHeader().getDesc());
                                                    }
                                                }
                                            });
                                } else {
                                    // Any other header code just shows the server's description.
                                    ToastUtil.showToast(getActivity(), getCustomerInfoResponseModel.getHeader().getDesc());
                                }
                            } else {
                                ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                            }
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            LogUtil.logInfo("GET_CUSTOMER_INFO==onError", e.getMessage());
                            // A failed customer-info call that was not cancelled triggers the same
                            // system-status check as code "3009".
                            if (!call.isCanceled()) {
                                // 跳转到降级界面
                                SystemStatusRequestModel systemStatusRequestModel = new SystemStatusRequestModel(
                                        new SystemStatusRequestModel.HeaderBean(
                                                "",
                                                ""
                                        )
                                );
                                // There is no customer-info response to quote on this path, so
                                // every failure toast in this chain shows the fixed 网络异常 text.
                                LogUtil.logInfo("SYSTEM_STATUS==request", mGson.toJson(systemStatusRequestModel));
                                OkGo.post("https://203.0.113.10:901/app/systemstatus")
                                        .params("data", mGson.toJson(systemStatusRequestModel))
                                        .tag(MyFragment.this)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, Response response) {
                                                LogUtil.logInfo("SYSTEM_STATUS==onSuccess", s);
                                                SystemStatusResponseModel systemStatusResponseModel = mGson.fromJson(s, SystemStatusResponseModel.class);
                                                if (systemStatusResponseModel != null) {
                                                    if (TextUtils.equals("0000", systemStatusResponseModel.getHeader().getCode())) {
                                                        if (TextUtils.equals("01", systemStatusResponseModel.getBody().getCode())) {
                                                            ToastUtil.showToast(getActivity(), "网络异常");
                                                        } else if (TextUtils.equals("02", systemStatusResponseModel.getBody().getCode())) {
                                                            // This is the same as the "3009" path: cancel all
                                                            // requests, open DegradeActivity with 2 or 3, and
                                                            // finish the host.
                                                            OkGo.getInstance().cancelAll();
                                                            Intent intent = new Intent(getActivity(), DegradeActivity.class);
                                                            intent.putExtra("DEGRADE_NAME", 2);
                                                            startActivity(intent);
                                                            getActivity().finish();
                                                        } else if (TextUtils.equals("03", systemStatusResponseModel.getBody().getCode())) {
                                                            OkGo.getInstance().cancelAll();
                                                            Intent intent = new Intent(getActivity(), DegradeActivity.class);
                                                            intent.putExtra("DEGRADE_NAME", 3);
                                                            startActivity(intent);
                                                            getActivity().finish();
                                                        }
                                                    } else {
                                                        ToastUtil.showToast(getActivity(), "网络异常");
                                                    }
                                                } else {
                                                    ToastUtil.showToast(getActivity(), "网络异常");
                                                }
                                            }

                                            @Override
                                            public void onError(Call call, Response response, Exception e) {
                                                LogUtil.logInfo("SYSTEM_STATUS==onError", e.getMessage());
                                                if (!call.isCanceled()) {
                                                    ToastUtil.showToast(getActivity(), "网络异常");
                                                }
                                            }
                                        });
                            }
                        }
                    });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing on each resume picks up changes made on the screens this page opens, such as
        // signing in, or being signed out by the "1005" branch.
        refreshData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Switching fragments with show and hide does not call onResume, so becoming visible again
        // triggers its own refresh. Hiding does nothing.
        if (!hidden) {
            refreshData();
        }
    }

    private boolean isLogin() {
        // Only the open id is checked. A stored session is not required for the page to count as
        // signed in.
        return !TextUtils.isEmpty((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment, including the nested status checks, so
        // no late response updates its views.
        OkGo.getInstance().cancelTag(MyFragment.this);
    }
}
