/*
 * Lists coupon codes page by page from the SelectCouponCodes endpoint, using a SwipeRefreshLayout
 * wrapped in a SwipeRefreshHelper for pull-to-refresh and load-more. After onViewCreated binds the
 * views, initEvent attaches the adapter over mDatas, registers refreshData and loadMoreData as the
 * helper's listeners and triggers a first refresh. Each request sends a first BodyBean value of 2,
 * a zero-based page index, a page size of 20, and the open id and session read through SPUtil. A
 * short page switches load-more off, a 1005 header logs the user out to LoginActivity, and
 * requests tagged with the fragment are cancelled in onDestroy.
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
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.adapter.UsedTicketAdapter;
import net.calvato.htbus.model.SelectCouponCodesRequestModel;
import net.calvato.htbus.model.SelectCouponCodesResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class UsedTicketFragment extends BaseFragment {
    /**
     * Shared by both network methods to build the posted data parameter and to parse each reply.
     */
    private Gson mGson = new Gson();

    //下拉刷新与上拉加载
    private SwipeRefreshLayout mSrl_usedticket_refresh;
    /**
     * Exists only after initEvent runs; every callback finishes a refresh or load through it.
     */
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private ListView mLv_usedticket_content;

    private UsedTicketAdapter mAdapter;
    /**
     * Backing rows for the list: loadMoreData appends to it, refreshData clears it and refills it,
     * and its size sets the next page index.
     */
    private List<SelectCouponCodesResponseModel.BodyBean.ListBean> mDatas = new ArrayList<>();

    //网络请求
    private SelectCouponCodesRequestModel mSelectCouponCodesRequestModel;
    /**
     * Overwritten by each reply before it is read, so it reflects only the latest response.
     */
    private SelectCouponCodesResponseModel mSelectCouponCodesResponseModel;

    /**
     * Kept public and empty because Android recreates fragments through a no-argument constructor.
     */
    public UsedTicketFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false lets the fragment manager attach the inflated view to the container.
        return inflater.inflate(R.layout.fragment_used_ticket, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views must be looked up before initEvent configures them, so this order must not
        // change.
        initView(view);
        initEvent();
    }

    private void initEvent() {
        mSrl_usedticket_refresh.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSrl_usedticket_refresh);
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
        // The adapter receives mDatas before any data arrives; later changes to the list are
        // followed by notifyDataSetChanged.
        mAdapter = new UsedTicketAdapter(mDatas, getActivity());
        mLv_usedticket_content.setAdapter(mAdapter);
        // Posting defers autoRefresh until after onViewCreated has returned, and the refresh
        // listener then calls refreshData for page 0.
        mSrl_usedticket_refresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshHelper.autoRefresh();
            }
        });
    }


    private void loadMoreData() {
        // Integer division of the row count by 20 gives the next zero-based page: with 20 rows
        // loaded it requests page 1, and with 60 it requests page 3.
        mSelectCouponCodesRequestModel = new SelectCouponCodesRequestModel(new SelectCouponCodesRequestModel.BodyBean(2, mDatas.size() / 20, 20), new SelectCouponCodesRequestModel.HeaderBean((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""), (String) SPUtil.get(getActivity(), "SESSION_KEY", "")));

        // Tagging with the fragment lets onDestroy cancel this request through OkGo.
        OkGo.<String>post("https://coupon.example:8001/Card/SelectCouponCodes").tag(this)
                .params("data", mGson.toJson(mSelectCouponCodesRequestModel))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("SELECT_COUPON_CODES==onSuccess", s);
                        // Non-JSON text raises JsonSyntaxException and becomes null here; together
                        // with Gson's null result for an empty body, this leads to the server-busy
                        // toast.
                        try {
                            mSelectCouponCodesResponseModel = mGson.fromJson(s, SelectCouponCodesResponseModel.class);
                        } catch (JsonSyntaxException e) {
                            mSelectCouponCodesResponseModel = null; // not JSON, such as an error page
                        }
                        if (mSelectCouponCodesResponseModel != null) {
                            if (TextUtils.equals(mSelectCouponCodesResponseModel.getHeader().getCode(), "0000")) {
                                mDatas.addAll(mSelectCouponCodesResponseModel.getBody().getList());
                                mAdapter.notifyDataSetChanged();

                                // Fewer than 20 rows means no further page is expected. With 7
                                // rows the helper completes and load-more is disabled, while a
                                // full 20 keeps it available.
                                if (mSelectCouponCodesResponseModel.getBody().getList().size() < 20) {
                                    mSwipeRefreshHelper.loadMoreComplete(false);
                                    mSwipeRefreshHelper.setLoadMoreEnable(false);
                                } else {
                                    mSwipeRefreshHelper.loadMoreComplete(true);
                                }
                            } else if (TextUtils.equals(mSelectCouponCodesResponseModel.getHeader().getCode(), "1005")) {
                                // Loading is marked complete before the login values are reset and
                                // the screen is left.
                                mSwipeRefreshHelper.loadMoreComplete(true);
                                //登录信息失效
                                SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
                                SPUtil.put(getActivity(), "SESSION_KEY", "");
                                SPUtil.put(getActivity(), "PHONE_KEY", "");
                                SPUtil.put(getActivity(), "REALNAME_KEY", 0);
                                SPUtil.put(getActivity(), "BALANCE_KEY", 0);
                                ToastUtil.showToast(getActivity(), mSelectCouponCodesResponseModel.getHeader().getDesc());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                // Finishing the activity after starting LoginActivity keeps the
                                // user from navigating back to this list with cleared credentials.
                                getActivity().finish();
                            } else {
                                // Other header codes keep load-more on and show the
                                // server-supplied desc message.
                                mSwipeRefreshHelper.loadMoreComplete(true);
                                ToastUtil.showToast(getActivity(), mSelectCouponCodesResponseModel.getHeader().getDesc());
                            }
                        } else {
                            mSwipeRefreshHelper.loadMoreComplete(true);
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("SELECT_COUPON_CODES==onError", e.getMessage());
                        mSwipeRefreshHelper.loadMoreComplete(true);
                        // Calls cancelled by cancelTag in onDestroy also reach onError; this check
                        // skips the toast for them.
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(getActivity(), "网络异常");
                        }
                    }
                });
    }

    private void refreshData() {
        // Always page 0 of size 20, so refreshing drops any extra pages loaded before.
        mSelectCouponCodesRequestModel = new SelectCouponCodesRequestModel(new SelectCouponCodesRequestModel.BodyBean(2, 0, 20), new SelectCouponCodesRequestModel.HeaderBean((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""), (String) SPUtil.get(getActivity(), "SESSION_KEY", "")));

        OkGo.<String>post("https://coupon.example:8001/Card/SelectCouponCodes").tag(this)
                .params("data", mGson.toJson(mSelectCouponCodesRequestModel))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("SELECT_COUPON_CODES==onSuccess", s);
                        // Completing the refresh before parsing stops the indicator whatever the
                        // outcome, including null replies and the 1005 path.
                        mSwipeRefreshHelper.refreshComplete();
                        try {
                            mSelectCouponCodesResponseModel = mGson.fromJson(s, SelectCouponCodesResponseModel.class);
                        } catch (JsonSyntaxException e) {
                            mSelectCouponCodesResponseModel = null; // not JSON, such as an error page
                        }
                        if (mSelectCouponCodesResponseModel != null) {
                            if (TextUtils.equals(mSelectCouponCodesResponseModel.getHeader().getCode(), "0000")) {
                                // The list is emptied first, so the new first page replaces the
                                // old rows instead of being added after them.
                                mDatas.clear();
                                mDatas.addAll(mSelectCouponCodesResponseModel.getBody().getList());
                                mAdapter.notifyDataSetChanged();

                                // Load-more is set in both directions here, so a refresh
                                // re-enables it after a previous short page had disabled it.
                                if (mSelectCouponCodesResponseModel.getBody().getList().size() < 20) {
                                    mSwipeRefreshHelper.setLoadMoreEnable(false);
                                } else {
                                    mSwipeRefreshHelper.setLoadMoreEnable(true);
                                }
                            } else if (TextUtils.equals(mSelectCouponCodesResponseModel.getHeader().getCode(), "1005")) {
                                //登录信息失效
                                SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
                                SPUtil.put(getActivity(), "SESSION_KEY", "");
                                SPUtil.put(getActivity(), "PHONE_KEY", "");
                                SPUtil.put(getActivity(), "REALNAME_KEY", 0);
                                SPUtil.put(getActivity(), "BALANCE_KEY", 0);
                                ToastUtil.showToast(getActivity(), mSelectCouponCodesResponseModel.getHeader().getDesc());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                getActivity().finish();
                            } else {
                                ToastUtil.showToast(getActivity(), mSelectCouponCodesResponseModel.getHeader().getDesc());
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("SELECT_COUPON_CODES==onError", e.getMessage());
                        mSwipeRefreshHelper.refreshComplete();
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(getActivity(), "网络异常");
                        }
                    }
                });

    }

    private void initView(View view) {
        mSrl_usedticket_refresh = view.findViewById(R.id.srl_usedticket_refresh);
        mLv_usedticket_content = view.findViewById(R.id.lv_usedticket_content);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Aborts any request still tagged with this fragment, so no callback updates it after
        // destruction; those calls end in onError without a toast.
        OkGo.getInstance().cancelTag(this);
    }
}
