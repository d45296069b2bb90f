/*
 * Shows a pull-to-refresh list of lost-property entries fetched from the LostProperty endpoint, 20
 * per page, and opens the detail screen for a tapped entry. A swipe calls refreshData, which
 * replaces mDatas; a scroll to the bottom calls loadMoreData, which appends to it. mDatas is the
 * same list the adapter draws from, so each change is followed by notifyDataSetChanged. Every
 * request is tagged with the activity so onDestroy can cancel whatever is still in flight.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.LostAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.model.LostPropertyRequestModel;
import net.calvato.htbus.model.LostPropertyResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class LostActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Backing list shared with LostAdapter and indexed directly by onItemClick, so only mutate it
     * in place; never reassign it.
     */
    private List<LostPropertyResponseModel.BodyBean.PropertyListBean> mDatas = new ArrayList<>();

    private SwipeRefreshLayout mSrl_lost_refresh;
    private ListView mLv_lost_content;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private LostAdapter mAdapter;
    private Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost);
        initTitle("失物招领");
        initView();
        initEvent();
    }

    /**
     * Wires the refresh and load-more callbacks, binds the adapter, then triggers the first load.
     */
    private void initEvent() {
        mSrl_lost_refresh.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSrl_lost_refresh);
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
        mAdapter = new LostAdapter(mDatas, this);
        mLv_lost_content.setAdapter(mAdapter);
        mLv_lost_content.setOnItemClickListener(this);
        // The auto refresh is queued on the layout rather than called here, so it runs after the
        // current setup finishes and the first page is fetched with the refresh spinner showing.
        mSrl_lost_refresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshHelper.autoRefresh();
            }
        });
    }

    /**
     * Requests the next page and appends it to mDatas, using the same parameters as refreshData
     * except the page index.
     */
    private void loadMoreData() {
        // The page index is mDatas.size() / 20 with a page size of 20. For example, 40 loaded
        // items request page 2. This assumes every earlier page was full, which holds because a
        // short page disables load-more.
        LostPropertyRequestModel lostPropertyRequest = new LostPropertyRequestModel(new LostPropertyRequestModel.HeaderBean("", ""), new LostPropertyRequestModel.BodyBean(mDatas.size() / 20, 20, 1, 0, MyApplication.MERCHANT_ID));
        LogUtil.logInfo("LOSTPROPERTY==request", mGson.toJson(lostPropertyRequest));
        OkGo.post("https://cards.example:8001/Card/LostProperty").params("data", mGson.toJson(lostPropertyRequest)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("LOSTPROPERTY==onSuccess", s);
                LostPropertyResponseModel lostPropertyResponse = mGson.fromJson(s, LostPropertyResponseModel.class);
                if (lostPropertyResponse != null) {
                    if (TextUtils.equals(lostPropertyResponse.getHeader().getCode(), "0000")) {
                        mDatas.addAll(lostPropertyResponse.getBody().getPropertyList());
                        mAdapter.notifyDataSetChanged();
                        // A page shorter than 20 is taken as the last one, so load-more is turned
                        // off until the next refresh turns it back on.
                        if (lostPropertyResponse.getBody().getPropertyList().size() < 20) {
                            mSwipeRefreshHelper.loadMoreComplete(false);
                            mSwipeRefreshHelper.setLoadMoreEnable(false);
                        } else {
                            mSwipeRefreshHelper.loadMoreComplete(true);
                        }
                    } else {
                        // Every failure branch still calls loadMoreComplete(true), so the footer
                        // stops loading and a later scroll can retry.
                        mSwipeRefreshHelper.loadMoreComplete(true);
                        ToastUtil.showToast(LostActivity.this, lostPropertyResponse.getHeader().getDesc());
                    }

                } else {
                    mSwipeRefreshHelper.loadMoreComplete(true);
                    ToastUtil.showToast(LostActivity.this, "服务器繁忙请稍后再试");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("LOSTPROPERTY==onError", e.getMessage());
                mSwipeRefreshHelper.loadMoreComplete(true);
                // A call cancelled by onDestroy also lands here; the toast is skipped so a closed
                // screen doesn't report a network error.
                if (!call.isCanceled()) {
                    ToastUtil.showToast(LostActivity.this, "网络异常");
                }
            }
        });
    }

    /**
     * Fetches page 0 and replaces the whole list. It also decides whether load-more is enabled
     * from the size of this first page.
     */
    private void refreshData() {
        LostPropertyRequestModel lostPropertyRequest = new LostPropertyRequestModel(new LostPropertyRequestModel.HeaderBean("", ""), new LostPropertyRequestModel.BodyBean(0, 20, 1, 0, MyApplication.MERCHANT_ID));
        LogUtil.logInfo("LOSTPROPERTY==request", mGson.toJson(lostPropertyRequest));
        OkGo.post("https://cards.example:8001/Card/LostProperty").params("data", mGson.toJson(lostPropertyRequest)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("LOSTPROPERTY==onSuccess", s);
                // The spinner is stopped before the response is parsed, so it stops whatever the
                // outcome below.
                mSwipeRefreshHelper.refreshComplete();
                LostPropertyResponseModel lostPropertyResponse = mGson.fromJson(s, LostPropertyResponseModel.class);
                if (lostPropertyResponse != null) {
                    if (TextUtils.equals(lostPropertyResponse.getHeader().getCode(), "0000")) {
                        // Clearing before adding keeps a refresh from duplicating rows that are
                        // already loaded.
                        mDatas.clear();
                        mDatas.addAll(lostPropertyResponse.getBody().getPropertyList());
                        mAdapter.notifyDataSetChanged();
                        if (lostPropertyResponse.getBody().getPropertyList().size() < 20) {
                            mSwipeRefreshHelper.setLoadMoreEnable(false);
                        } else {
                            // Re-enabling is needed because an earlier short page may have
                            // switched load-more off.
                            mSwipeRefreshHelper.setLoadMoreEnable(true);
                        }
                    } else {
                        ToastUtil.showToast(LostActivity.this, lostPropertyResponse.getHeader().getDesc());
                    }
                } else {
                    ToastUtil.showToast(LostActivity.this, "服务器繁忙请稍后再试");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("LOSTPROPERTY==onError", e.getMessage());
                mSwipeRefreshHelper.refreshComplete();
                if (!call.isCanceled()) {
                    ToastUtil.showToast(LostActivity.this, "网络异常");
                }
            }
        });
    }

    private void initView() {
        mSrl_lost_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_lost_refresh);
        mLv_lost_content = (ListView) findViewById(R.id.lv_lost_content);
    }

    private void initTitle(String titleStr) {
        ImageView backImg = (ImageView) findViewById(R.id.iv_back);
        TextView title = (TextView) findViewById(R.id.tv_title);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.setText(titleStr);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending requests so their callbacks don't touch this activity's views or toasts
        // after it is gone.
        OkGo.getInstance().cancelTag(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent lostDetailIntent = new Intent(this, LostDetailActivity.class);
        // The item id is passed under "LOST_ID_NAME", the key LostDetailActivity reads. position
        // indexes mDatas because the adapter is built on that same list.
        lostDetailIntent.putExtra("LOST_ID_NAME", mDatas.get(position).getId());
        startActivity(lostDetailIntent);
    }
}
