/*
 * Shows the user's consume records in a pull-to-refresh ListView, fetched from the SelectConsume
 * endpoint in pages of 20 rows. After the view is created, initEvent wires SwipeRefreshHelper so
 * that pulling down calls refreshData and scrolling to the end calls loadMoreData, then starts a
 * first refresh automatically. Both loaders send the stored OPEN_ID_KEY and SESSION_KEY with a
 * page number and size, as JSON in the "data" parameter, and both fill the shared mDatas list that
 * BuyOrderAdapter displays. Response code "1005" clears the stored login values and hands over to
 * LoginActivity. Every request is tagged with this fragment, so onDestroy can cancel those still
 * running.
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
import net.calvato.htbus.adapter.BuyOrderAdapter;
import net.calvato.htbus.model.SelectConsumeRequestModel;
import net.calvato.htbus.model.SelectConsumeResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 购买订单的Fragment页面
 */
public class BuyOrderFragment extends BaseFragment {
    private SwipeRefreshLayout mSrl_buyorder_refresh;
    private ListView mLv_buyorder_content;
    private Gson mGson = new Gson();
    /**
     * This one list is owned by the fragment and passed to the adapter by reference. refreshData
     * replaces its contents and loadMoreData appends to it, and each then calls
     * notifyDataSetChanged.
     */
    private List<SelectConsumeResponseModel.BodyBean.ConsumeListBean> mDatas = new ArrayList<>();
    private BuyOrderAdapter mAdapter;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    /**
     * Both loaders share these request and response models and overwrite them on every call, so
     * they reflect only the most recent request.
     */
    private SelectConsumeRequestModel mSelectConsumeRequestModel;
    private SelectConsumeResponseModel mSelectConsumeResponseModel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_buy_order, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //初始化View
        initView(view);
        //初始化事件
        initEvent();
    }

    /**
     * This must run after initView, because it uses the SwipeRefreshLayout and ListView found
     * there.
     */
    private void initEvent() {
        //设置SwipeRefreshLayout的动画
        mSrl_buyorder_refresh.setColorSchemeResources(R.color.colorAccent);
        //初始化SwipeRefreshHelper
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSrl_buyorder_refresh);
        mSwipeRefreshHelper.setOnSwipeRefreshListener(new SwipeRefreshHelper.OnSwipeRefreshListener() {
            @Override
            public void onfresh() {
                //下拉刷新的回调
                refreshData();
            }
        });
        mSwipeRefreshHelper.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                //上拉加载的回调
                loadMoreData();
            }
        });
        //初始化适配器
        mAdapter = new BuyOrderAdapter(mDatas, getActivity());
        //设置适配器
        mLv_buyorder_content.setAdapter(mAdapter);
        //开启自动刷新
        mSrl_buyorder_refresh.post(new Runnable() {
            @Override
            public void run() {
                // The refresh is queued with post, so it starts after the current setup on the UI
                // thread has finished, with the listeners and adapter already in place.
                mSwipeRefreshHelper.autoRefresh();
            }
        });
    }

    /**
     * 加载更多数据
     */
    private void loadMoreData() {
        //构建SelectConsumeRequestModel
        mSelectConsumeRequestModel = new SelectConsumeRequestModel(
                new SelectConsumeRequestModel.HeaderBean((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""), (String) SPUtil.get(getActivity(), "SESSION_KEY", "")),
                new SelectConsumeRequestModel.BodyBean(mDatas.size()/20,20));
        //发送请求
        OkGo.post("https://api.busapp.example:8001/Card/SelectConsume")
                .params("data", mGson.toJson(mSelectConsumeRequestModel))
                .tag(this).execute(new StringCallback() {
            // The request above asked for page mDatas.size()/20, with 20 rows per page. With 40
            // rows shown it asks for page 2, the third block, so appending keeps pages in order as
            // long as every earlier page came back full.
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("SELECT_CONSUME==onSuccess", s);
                mSelectConsumeResponseModel = mGson.fromJson(s, SelectConsumeResponseModel.class);
                if (mSelectConsumeResponseModel != null) {
                    // Only "0000" counts as success, and the body is read only in this branch.
                    if (TextUtils.equals(mSelectConsumeResponseModel.getHeader().getCode(), "0000")) {
                        //请求成功
                        mDatas.addAll(mSelectConsumeResponseModel.getBody().getConsumeList());
                        mAdapter.notifyDataSetChanged();
                        // A page of fewer than 20 rows means the end has been reached. The footer
                        // closes reporting no more data, and load-more stays off until a full
                        // refresh page turns it back on.
                        if (mSelectConsumeResponseModel.getBody().getConsumeList().size() < 20) {
                            //可用当前数据已完毕
                            mSwipeRefreshHelper.loadMoreComplete(false);
                            mSwipeRefreshHelper.setLoadMoreEnable(false);
                        } else {
                            //还有更多数据可加载
                            mSwipeRefreshHelper.loadMoreComplete(true);
                        }
                    } else if (TextUtils.equals(mSelectConsumeResponseModel.getHeader().getCode(), "1005")) {
                        //验证过期
                        mSwipeRefreshHelper.loadMoreComplete(true);
                        // Clearing the stored ids means later requests go out with empty
                        // credentials, and the login screen replaces the host activity.
                        SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
                        SPUtil.put(getActivity(), "SESSION_KEY", "");
                        SPUtil.put(getActivity(), "PHONE_KEY", "");
                        SPUtil.put(getActivity(), "REALNAME_KEY", 0);
                        SPUtil.put(getActivity(), "BALANCE_KEY", 0);
                        ToastUtil.showToast(getActivity(), mSelectConsumeResponseModel.getHeader().getDesc());
                        //启动登陆的Activity
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        //销毁当前Activity
                        getActivity().finish();
                    } else {
                        //请求出错
                        mSwipeRefreshHelper.loadMoreComplete(true);
                        ToastUtil.showToast(getActivity(), mSelectConsumeResponseModel.getHeader().getDesc());
                    }
                } else {
                    //服务器繁忙
                    mSwipeRefreshHelper.loadMoreComplete(true);
                    ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("SELECT_CONSUME==onError", e.getMessage());
                // Failures still report loadMoreComplete(true), so the user can scroll down again
                // to retry the same page.
                mSwipeRefreshHelper.loadMoreComplete(true);
                // Calls cancelled by onDestroy also arrive here. This check stops them from
                // showing a network toast after the page is gone.
                if (!call.isCanceled()) {
                    ToastUtil.showToast(getActivity(), "网络异常");
                }
            }
        });
    }

    /**
     * 下拉刷新的方法
     */
    private void refreshData() {
        //构建SelectConsumeRequestModel
        mSelectConsumeRequestModel = new SelectConsumeRequestModel(
                new SelectConsumeRequestModel.HeaderBean((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""), (String) SPUtil.get(getActivity(), "SESSION_KEY", "")),
                new SelectConsumeRequestModel.BodyBean(0, 20));
        //发送请求
        OkGo.post("https://api.busapp.example:8001/Card/SelectConsume")
                .params("data", mGson.toJson(mSelectConsumeRequestModel))
                .tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("SELECT_CONSUME==onSuccess", s);
                // The spinner is stopped before parsing, so it ends for every response, whatever
                // its code.
                mSwipeRefreshHelper.refreshComplete();
                mSelectConsumeResponseModel = mGson.fromJson(s, SelectConsumeResponseModel.class);
                if (mSelectConsumeResponseModel != null) {
                    if (TextUtils.equals(mSelectConsumeResponseModel.getHeader().getCode(), "0000")) {
                        //请求成功
                        mDatas.clear();
                        // The list was just cleared, so after a refresh it holds only page 0.
                        mDatas.addAll(mSelectConsumeResponseModel.getBody().getConsumeList());
                        mAdapter.notifyDataSetChanged();
                        // The load-more switch is reset from the size of this first page every
                        // time: 20 rows turn it on and fewer turn it off. A refresh therefore
                        // re-enables paging that an earlier short page had stopped.
                        if (mSelectConsumeResponseModel.getBody().getConsumeList().size() < 20) {
                            //设置下一页没有数据可以加载了
                            mSwipeRefreshHelper.setLoadMoreEnable(false);
                        } else {
                            mSwipeRefreshHelper.setLoadMoreEnable(true);
                        }
                    } else if (TextUtils.equals(mSelectConsumeResponseModel.getHeader().getCode(), "1005")) {
                        //验证过期
                        SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
                        // These are the same logout steps as in loadMoreData, without
                        // loadMoreComplete, because no footer is loading here.
                        SPUtil.put(getActivity(), "SESSION_KEY", "");
                        SPUtil.put(getActivity(), "PHONE_KEY", "");
                        SPUtil.put(getActivity(), "REALNAME_KEY", 0);
                        SPUtil.put(getActivity(), "BALANCE_KEY", 0);
                        ToastUtil.showToast(getActivity(), mSelectConsumeResponseModel.getHeader().getDesc());
                        //启动登陆的Activity
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                        //销毁当前Activity
                        getActivity().finish();
                    } else {
                        //请求出错
                        ToastUtil.showToast(getActivity(), mSelectConsumeResponseModel.getHeader().getDesc());
                    }
                } else {
                    //服务器繁忙
                    ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("SELECT_CONSUME==onError", e.getMessage());
                // Errors also stop the refresh spinner. A call cancelled from onDestroy shows no
                // toast.
                mSwipeRefreshHelper.refreshComplete();
                if (!call.isCanceled()) {
                    ToastUtil.showToast(getActivity(), "网络异常");
                }
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView(View view) {
        // Both views must exist in fragment_buy_order, because initEvent uses them without
        // checking for null.
        mSrl_buyorder_refresh = ((SwipeRefreshLayout) view.findViewById(R.id.srl_buyorder_refresh));
        mLv_buyorder_content = ((ListView) view.findViewById(R.id.lv_buyorder_content));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every OkGo request tagged with this fragment; both loaders set that tag with
        // tag(this).
        OkGo.getInstance().cancelTag(this);
    }
}
