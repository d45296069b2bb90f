/*
 * Shows a pull-to-refresh list of question categories fetched in pages of 20, with a fixed footer
 * offering contact and feedback entries. refreshData requests page 0 and replaces the list, while
 * loadMoreData asks for the page after the items already held and appends. Both enable further
 * loading only while the last page came back full. Both share mDatas with the adapter and post the
 * same JSON "data" field built from the stored open id and session. The first refresh starts
 * automatically once the layout is posted. Tapping a category opens QuestionListActivity with its
 * name and id, and the feedback footer entry requires a stored open id.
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
import net.calvato.htbus.adapter.HelpAndFeedAdapter;
import net.calvato.htbus.model.QuestionCategoryRequestModel;
import net.calvato.htbus.model.QuestionCategoryResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class HelpAndFeedActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private SwipeRefreshLayout mSrl_more_refresh;
    private ListView mLv_more_content;
    private View mFooterView;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    private HelpAndFeedAdapter mAdapter;
    private Gson mGson = new Gson();
    /**
     * Held items, in server order; the adapter reads from this list, and list positions map
     * straight onto it because no header view is added.
     */
    private List<QuestionCategoryResponseModel.BodyBean.QuestionListBean> mDatas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initTitle("帮助与反馈");
        initView();
        initEvent();
    }

    private void initEvent() {
        mSrl_more_refresh.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSrl_more_refresh);
        // Load-more starts off and is switched on only by a refresh that returns a full page of
        // 20.
        mSwipeRefreshHelper.setLoadMoreEnable(false);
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
        mAdapter = new HelpAndFeedAdapter(mDatas, this);
        mLv_more_content.setAdapter(mAdapter);
        mLv_more_content.setOnItemClickListener(this);
        // Posting defers autoRefresh until the view's message queue runs, after the layout has
        // been attached, and that triggers onfresh and so refreshData.
        mSrl_more_refresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshHelper.autoRefresh();
            }
        });
    }

    private void loadMoreData() {
        QuestionCategoryRequestModel model = new QuestionCategoryRequestModel(
                new QuestionCategoryRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""),
                        (String) SPUtil.get(this, "SESSION_KEY", "")),
                new QuestionCategoryRequestModel.BodyBean(mDatas.size() / 20, 20)
        );
        LogUtil.logInfo("NEWS==URL", "https://bus-api.example:8001/Customer/GetQuestionClassify");
        OkGo.post("https://bus-api.example:8001/Customer/GetQuestionClassify").params("data", mGson.toJson(model)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("NEWS==onSuccess", s);
                QuestionCategoryResponseModel responseModel = mGson.fromJson(s, QuestionCategoryResponseModel.class);
                if (responseModel != null) {
                    if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                        mDatas.addAll(responseModel.getBody().getQuestion_list());
                        mAdapter.notifyDataSetChanged();
                        // A page with fewer than 20 rows is taken as the last one. The footer
                        // loader then finishes with no more to load and load-more is switched off.
                        // A full page keeps it on.
                        if (responseModel.getBody().getQuestion_list().size() < 20) {
                            mSwipeRefreshHelper.loadMoreComplete(false);
                            mSwipeRefreshHelper.setLoadMoreEnable(false);
                        } else {
                            mSwipeRefreshHelper.loadMoreComplete(true);
                        }
                    } else {
                        // On a server error code, a null parse result or a network error,
                        // loadMoreComplete(true) leaves load-more available, so the same page can
                        // be requested again.
                        mSwipeRefreshHelper.loadMoreComplete(true);
                        ToastUtil.showToast(HelpAndFeedActivity.this, responseModel.getHeader().getDesc());
                    }

                } else {
                    mSwipeRefreshHelper.loadMoreComplete(true);
                    ToastUtil.showToast(HelpAndFeedActivity.this, "服务器繁忙请稍后再试");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("NEWS==onError", e.getMessage());
                mSwipeRefreshHelper.loadMoreComplete(true);
                // A cancelled call gives no toast.
                if (!call.isCanceled()) {
                    ToastUtil.showToast(HelpAndFeedActivity.this, "网络异常");
                }
            }
        });
    }

    private void refreshData() {
        QuestionCategoryRequestModel model = new QuestionCategoryRequestModel(
                new QuestionCategoryRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""),
                        (String) SPUtil.get(this, "SESSION_KEY", "")),
                new QuestionCategoryRequestModel.BodyBean(0, 20)
        );
        OkGo.post("https://bus-api.example:8001/Customer/GetQuestionClassify").params("data", mGson.toJson(model)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("NEWS==onSuccess", s);
                // The spinner is stopped before parsing, so it ends on every success path,
                // including a null parse result and a server error code.
                mSwipeRefreshHelper.refreshComplete();
                QuestionCategoryResponseModel responseModel = mGson.fromJson(s, QuestionCategoryResponseModel.class);
                if (responseModel != null) {
                    if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                        // The list is cleared only after a "0000" reply, so a failed refresh keeps
                        // the rows already shown.
                        mDatas.clear();
                        mDatas.addAll(responseModel.getBody().getQuestion_list());
                        mAdapter.notifyDataSetChanged();
                        // Same full-page rule as load-more; for example, 20 rows turn load-more on
                        // and 7 rows leave it off.
                        if (responseModel.getBody().getQuestion_list().size() < 20) {
                            mSwipeRefreshHelper.setLoadMoreEnable(false);
                        } else {
                            mSwipeRefreshHelper.setLoadMoreEnable(true);
                        }
                    } else {
                        ToastUtil.showToast(HelpAndFeedActivity.this, responseModel.getHeader().getDesc());
                    }

                } else {
                    ToastUtil.showToast(HelpAndFeedActivity.this, "服务器繁忙请稍后再试");
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("NEWS==onError", e.getMessage());
                mSwipeRefreshHelper.refreshComplete();
                if (!call.isCanceled()) {
                    ToastUtil.showToast(HelpAndFeedActivity.this, "网络异常");
                }
            }
        });
    }

    private void initView() {
        mSrl_more_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_more_refresh);
        mLv_more_content = (ListView) findViewById(R.id.lv_more_content);
        // Inflated without a parent; it is attached below as a list footer, and its two rows get
        // their own click listeners.
        mFooterView = View.inflate(this, R.layout.footer_help_and_feed_layout, null);
        View contactView = mFooterView.findViewById(R.id.rl_help_contact_customer),
                feedView = mFooterView.findViewById(R.id.rl_help_feed);
        contactView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The contact row only shows a toast.
                ToastUtil.showToast(HelpAndFeedActivity.this, "联系客服");
            }
        });
        feedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The feedback screen needs the stored open id for its request header, so a user
                // without one is sent to LoginActivity instead.
                if (isLogin()) {
                    startActivity(new Intent(HelpAndFeedActivity.this, FeedbackActivity.class));
                } else {
                    startActivity(new Intent(HelpAndFeedActivity.this, LoginActivity.class));
                }
            }
        });
        // Passing false for selectable keeps footer taps out of onItemClick, whose position would
        // otherwise fall past the end of mDatas.
        mLv_more_content.addFooterView(mFooterView, null, false);
    }

    private boolean isLogin() {
        // A missing key falls back to "", so both an absent and an empty open id count as logged
        // out.
        return !TextUtils.isEmpty((String) SPUtil.get(this, "OPEN_ID_KEY", ""));
    }

    /**
     * Wires the back arrow to finish() and sets the header text from the layout's shared title
     * views.
     */
    private void initTitle(String title) {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText(title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes mDatas directly, which holds only because the list has no header
        // view and the footer is not selectable.
        QuestionListActivity.newInstance(this,mDatas.get(position).getName(),mDatas.get(position).getId());
    }
}
