/*
 * Shows a paged news list that asks the News endpoint for 20 items per request, starting with an
 * automatic pull-to-refresh once the view is laid out. refreshData replaces mDatas with the first
 * page and loadMoreData appends the next one; both mutate the list that HotNewsAdapter reads and
 * then notify it. A reply with fewer than 20 items turns load-more off, and a full first page
 * turns it back on. Tapping a row opens NewsDetailActivity with that item's id, and every request
 * is tagged with the activity so onDestroy can cancel them.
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
import net.calvato.htbus.adapter.HotNewsAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.model.HotNewsResponseModel;
import net.calvato.htbus.model.NewsRequestModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class MoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private Gson mGson = new Gson();
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private SwipeRefreshLayout mSrl_more_refresh;
    private ListView mLv_more_content;
    private HotNewsAdapter mAdapter;
    /**
     * The adapter is built on this exact list, so it is changed in place and followed by
     * notifyDataSetChanged; assigning a new list would leave the adapter showing the old one.
     */
    private List<HotNewsResponseModel.BodyBean.HotListBean> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initTitle("新闻");
        // initView must run before initEvent, which configures the views that initView looks up.
        initView();
        initEvent();
    }

    private void initEvent() {
        mSrl_more_refresh.setColorSchemeResources(R.color.colorAccent);
        // The helper wraps the layout and routes both the pull-to-refresh gesture and the
        // load-more trigger to the two listeners below.
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSrl_more_refresh);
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
        mAdapter = new HotNewsAdapter(mDatas, this);
        mLv_more_content.setAdapter(mAdapter);
        mLv_more_content.setOnItemClickListener(this);
        // Posted to the view's queue so the first refresh starts after the layout pass rather than
        // inside onCreate.
        mSrl_more_refresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshHelper.autoRefresh();
            }
        });
    }

    private void loadMoreData() {
        // The page index comes from how many items are already held, at 20 per page: with 40
        // loaded it asks for page 2, and with 0 loaded for page 0. Apart from this index the
        // request matches the one refreshData sends, which always asks for page 0.
        NewsRequestModel requestModel = new NewsRequestModel(new NewsRequestModel.HeaderBean("", ""), new NewsRequestModel.BodyBean(1, mDatas.size() / 20, 20, 0, MyApplication.MERCHANT_ID));
        LogUtil.logInfo("NEWS==request", mGson.toJson(requestModel));
        OkGo.<String>post("https://server.example:8001/Card/News").
                params("data", mGson.toJson(requestModel)).
                tag(this).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", body);
                        HotNewsResponseModel responseModel = mGson.fromJson(body, HotNewsResponseModel.class);
                        if (responseModel != null) {
                            // Only the code 0000 counts as success; any other code shows the
                            // server's description and finishes loading with true, as the error
                            // paths do.
                            if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                                mDatas.addAll(responseModel.getBody().getHotList());
                                mAdapter.notifyDataSetChanged();
                                // A short page means the list is exhausted. If 13 items come back,
                                // loading finishes with false and load-more is disabled until a
                                // refresh with a full page turns it on again.
                                if (responseModel.getBody().getHotList().size() < 20) {//上拉加载结束
                                    mSwipeRefreshHelper.loadMoreComplete(false);
                                    mSwipeRefreshHelper.setLoadMoreEnable(false);
                                } else {
                                    mSwipeRefreshHelper.loadMoreComplete(true);
                                }
                            } else {
                                mSwipeRefreshHelper.loadMoreComplete(true);
                                ToastUtil.showToast(MoreActivity.this, responseModel.getHeader().getDesc());
                            }
                        } else {
                            mSwipeRefreshHelper.loadMoreComplete(true);
                            ToastUtil.showToast(MoreActivity.this, "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        mSwipeRefreshHelper.loadMoreComplete(true);
                        // Requests cancelled by cancelTag in onDestroy also arrive here; the check
                        // keeps them from showing a toast after the screen has closed.
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(MoreActivity.this, "网络异常");
                        }
                    }
                });
    }

    private void refreshData() {
        NewsRequestModel requestModel = new NewsRequestModel(new NewsRequestModel.HeaderBean("", ""), new NewsRequestModel.BodyBean(1, 0, 20, 0, MyApplication.MERCHANT_ID));
        LogUtil.logInfo("NEWS==request", mGson.toJson(requestModel));
        OkGo.<String>post("https://server.example:8001/Card/News").
                params("data", mGson.toJson(requestModel)).
                tag(this).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", body);
                        // The refresh indicator is stopped before parsing, so it ends on every
                        // reply whatever the code.
                        mSwipeRefreshHelper.refreshComplete();
                        HotNewsResponseModel responseModel = mGson.fromJson(body, HotNewsResponseModel.class);
                        if (responseModel != null) {
                            if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                                // Cleared only after a successful reply, so a failed refresh
                                // leaves the old list on screen.
                                mDatas.clear();
                                mDatas.addAll(responseModel.getBody().getHotList());
                                mAdapter.notifyDataSetChanged();
                                // A full page of 20 re-enables load-more, which an earlier short
                                // page may have switched off.
                                if (responseModel.getBody().getHotList().size() < 20) {//上拉加载结束
                                    mSwipeRefreshHelper.setLoadMoreEnable(false);
                                } else {
                                    mSwipeRefreshHelper.setLoadMoreEnable(true);
                                }
                            } else {
                                ToastUtil.showToast(MoreActivity.this, responseModel.getHeader().getDesc());
                            }
                        } else {
                            ToastUtil.showToast(MoreActivity.this, "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        mSwipeRefreshHelper.refreshComplete();
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(MoreActivity.this, "网络异常");
                        }
                    }
                });

    }

    private void initView() {
        mSrl_more_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_more_refresh);
        mLv_more_content = (ListView) findViewById(R.id.lv_more_content);
    }

    /**
     * 初始化界面标题栏
     */
    private void initTitle(String title) {
        ImageView ivBack = (ImageView) findViewById(R.id.iv_back);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvTitle.setText(title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, NewsDetailActivity.class);
        // position indexes mDatas directly, and the id travels under NEWS_ID_NAME, the key
        // NewsDetailActivity reads.
        intent.putExtra("NEWS_ID_NAME", mDatas.get(position).getId());
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every in-flight request tagged with this activity, so no callback touches the
        // views after destruction.
        OkGo.getInstance().cancelTag(this);
    }
}
