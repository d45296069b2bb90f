/*
 * Shows a paged list of the signed-in user's recharge records, with pull-to-refresh and load-more
 * on the list. onViewCreated finds the views and then posts an automatic refresh. refreshData asks
 * for page 0 and replaces mDatas, while loadMoreData asks for the page after the rows already held
 * and appends to it. Both send the open id and session values read from SPUtil and parse the reply
 * into the shared response field. Both apply the body only for header code "0000", and on code
 * "1005" they wipe the stored user values and switch to LoginActivity. Requests are tagged with
 * the fragment so onDestroy can cancel them.
 */
package net.calvato.htbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.adapter.ChargeOrderAdapter;
import net.calvato.htbus.model.SelectRechargeRequestModel;
import net.calvato.htbus.model.SelectRechargeResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class ChargeOrderFragment extends BaseFragment {

    private Gson mGson = new Gson();
    private SwipeRefreshLayout mSrl_chargeorder_refresh;
    private ListView mLv_chargeorder_content;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    /**
     * Rebuilt by every refresh or load-more call and shared by both, so it only reflects the most
     * recent request that was built.
     */
    private SelectRechargeRequestModel mSelectRechargeRequestModel;
    /**
     * Assigned in each success callback and read right after in that same callback, so it holds
     * whichever reply was parsed last.
     */
    private SelectRechargeResponseModel mSelectRechargeResponseModel;
    /**
     * Backing list of mAdapter, which is built on this same list, so every change must be followed
     * by notifyDataSetChanged. Its size also sets the page index that loadMoreData requests.
     */
    private List<SelectRechargeResponseModel.BodyBean.RechargeListBean> mDatas = new ArrayList<>();
    private ChargeOrderAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_charge_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    /**
     * Must run after initView because it uses both views found there. It wires the refresh and
     * load-more callbacks before the first refresh can fire.
     */
    private void initEvent() {
        mSrl_chargeorder_refresh.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSrl_chargeorder_refresh);
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                refreshData();
            }
        });
        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                loadMoreData();
            }
        });
        mAdapter = new ChargeOrderAdapter(mDatas, getActivity());
        mLv_chargeorder_content.setAdapter(mAdapter);
        // Posted to the layout's queue so autoRefresh runs after the view is attached, not inside
        // onViewCreated. It triggers the same onfresh path as a user pull, which calls
        // refreshData.
        mSrl_chargeorder_refresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshHelper.autoRefresh();
            }
        });
    }

    /**
     * Builds a request for the page after the rows already shown and appends the reply's rows. It
     * ends the load-more footer in every branch so it does not stay spinning.
     */
    private void loadMoreData() {

        // The page index is the row count divided by 20 using integer division. After a refresh of
        // 20 rows and one load of 20 more, mDatas holds 40 and this asks for page 2 with size 20.
        // A short page turns load-more off, so a count that is not a multiple of 20 only appears
        // at the end of the list.
        mSelectRechargeRequestModel = new SelectRechargeRequestModel(new SelectRechargeRequestModel.HeaderBean(
                (String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""),
                (String) SPUtil.get(getActivity(), "SESSION_KEY", "")
        ),
                new SelectRechargeRequestModel.BodyBean(mDatas.size() / 20, 20)
        );

        // Logs only the paging body, a separate object with the same values, so the header with
        // the stored open id and session is not written to the log.
        LogUtil.logInfo("SELECT_RECHARGE==request", mGson.toJson(new SelectRechargeRequestModel.BodyBean(mDatas.size() / 20, 20)));

        OkGo.post("https://pay-server.example:8001/Card/SelectRecharge")
                .params("data", mGson.toJson(mSelectRechargeRequestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("SELECT_RECHARGE==onSuccess", s);
                        mSelectRechargeResponseModel = mGson.fromJson(s, SelectRechargeResponseModel.class);
                        // Gson returns null for an empty reply body, and that case falls into the
                        // busy-server toast below.
                        if (mSelectRechargeResponseModel != null) {
                            if (TextUtils.equals(mSelectRechargeResponseModel.getHeader().getCode(), "0000")) {
                                // Appends rather than replaces, so the rows from earlier pages
                                // stay in place above the new ones.
                                mDatas.addAll(mSelectRechargeResponseModel.getBody().getRechargeList());
                                mAdapter.notifyDataSetChanged();
                                // Fewer than 20 rows means no further page. For example, 7 rows
                                // end loading with false and disable load-more until refreshData
                                // sees a full page again.
                                if (mSelectRechargeResponseModel.getBody().getRechargeList().size() < 20) {
                                    mSwipeRefreshHelper.loadMoreComplete(false);
                                    mSwipeRefreshHelper.setLoadMoreEnable(false);
                                } else {
                                    mSwipeRefreshHelper.loadMoreComplete(true);
                                }
                            } else if (TextUtils.equals(mSelectRechargeResponseModel.getHeader().getCode(), "1005")) {
                                // Load-more is ended before the five stored user values are wiped.
                                // Two of those values are reset to 0 rather than to an empty
                                // string. The user is then sent to LoginActivity and the host
                                // activity is finished.
                                mSwipeRefreshHelper.loadMoreComplete(true);
                                SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
                                SPUtil.put(getActivity(), "SESSION_KEY", "");
                                SPUtil.put(getActivity(), "PHONE_KEY", "");
                                SPUtil.put(getActivity(), "REALNAME_KEY", 0);
                                SPUtil.put(getActivity(), "BALANCE_KEY", 0);
                                ToastUtil.showToast(getActivity(), mSelectRechargeResponseModel.getHeader().getDesc());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            } else {
                                // For any other header code the footer is ended with true, so
                                // load-more stays enabled and the user can try again.
                                mSwipeRefreshHelper.loadMoreComplete(true);
                                ToastUtil.showToast(getActivity(), mSelectRechargeResponseModel.getHeader().getDesc());
                            }
                        } else {
                            mSwipeRefreshHelper.loadMoreComplete(true);
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("SELECT_RECHARGE==onError", e.getMessage());
                        mSwipeRefreshHelper.loadMoreComplete(true);
                        // When the call was canceled, as cancelTag in onDestroy does, only the
                        // footer is reset and no network-error toast appears.
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(getActivity(), "网络异常");
                        }
                    }
                });
    }

    /**
     * Requests page 0 and replaces the whole list. It also decides whether load-more is allowed,
     * based on whether the first page came back full.
     */
    private void refreshData() {

        mSelectRechargeRequestModel = new SelectRechargeRequestModel(new SelectRechargeRequestModel.HeaderBean(
                (String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""),
                (String) SPUtil.get(getActivity(), "SESSION_KEY", "")
        ),
                new SelectRechargeRequestModel.BodyBean(0, 20)
        );

        LogUtil.logInfo("SELECT_RECHARGE==request", mGson.toJson(new SelectRechargeRequestModel.BodyBean(0, 20)));

        OkGo.post("https://pay-server.example:8001/Card/SelectRecharge")
                .params("data", mGson.toJson(mSelectRechargeRequestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("SELECT_RECHARGE==onSuccess", s);
                        // The spinner is stopped before the reply is parsed, so it ends whatever
                        // code or body comes back.
                        mSwipeRefreshHelper.refreshComplete();
                        mSelectRechargeResponseModel = mGson.fromJson(s, SelectRechargeResponseModel.class);
                        if (mSelectRechargeResponseModel != null) {
                            if (TextUtils.equals(mSelectRechargeResponseModel.getHeader().getCode(), "0000")) {
                                // Clearing before adding makes a refresh discard any pages
                                // appended by earlier load-more calls.
                                mDatas.clear();
                                mDatas.addAll(mSelectRechargeResponseModel.getBody().getRechargeList());
                                mAdapter.notifyDataSetChanged();
                                // This is the only place that turns load-more back on after
                                // loadMoreData disabled it on a short page.
                                if (mSelectRechargeResponseModel.getBody().getRechargeList().size() < 20) {
                                    mSwipeRefreshHelper.setLoadMoreEnable(false);
                                } else {
                                    mSwipeRefreshHelper.setLoadMoreEnable(true);
                                }
                            } else if (TextUtils.equals(mSelectRechargeResponseModel.getHeader().getCode(), "1005")) {
                                SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
                                SPUtil.put(getActivity(), "SESSION_KEY", "");
                                SPUtil.put(getActivity(), "PHONE_KEY", "");
                                SPUtil.put(getActivity(), "REALNAME_KEY", 0);
                                SPUtil.put(getActivity(), "BALANCE_KEY", 0);
                                ToastUtil.showToast(getActivity(), mSelectRechargeResponseModel.getHeader().getDesc());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            } else {
                                ToastUtil.showToast(getActivity(), mSelectRechargeResponseModel.getHeader().getDesc());
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("SELECT_RECHARGE==onError", e.getMessage());
                        mSwipeRefreshHelper.refreshComplete();
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(getActivity(), "网络异常");
                        }
                    }
                });
    }

    private void initView(View view) {
        mSrl_chargeorder_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_chargeorder_refresh);
        mLv_chargeorder_content = (ListView) view.findViewById(R.id.lv_chargeorder_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request still tagged with this fragment, so no callback later touches a
        // destroyed fragment's views or activity.
        OkGo.getInstance().cancelTag(this);
    }
}
