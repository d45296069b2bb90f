/*
 * Lists help questions under one parent category, with pull-to-refresh and paging of 20 items per
 * request. `newInstance` passes a title and parent id. `initView` reads them and adds a header row
 * showing the title. `initEvent` wires the refresh helper and adapter, then starts the first
 * refresh. `refreshData` replaces `mDatas` with page 0, `loadMoreData` appends the next page, and
 * the adapter reads `mDatas` directly. Tapping a row opens QuestionDetailActivity for that
 * question.
 */
package net.calvato.htbus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import net.calvato.htbus.adapter.QuestionListAdapter;
import net.calvato.htbus.model.QuestionListRequestModel;
import net.calvato.htbus.model.QuestionListResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class QuestionListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private SwipeRefreshLayout mSrl_more_refresh;
    private ListView mLv_more_content;
    private SwipeRefreshHelper mSwipeRefreshHelper;
    /**
     * Serializes the request models and parses the responses for both list calls.
     */
    private Gson mGson = new Gson();
    /**
     * Backing list shared with `mAdapter`. Refresh replaces its contents and load-more appends to
     * it. Its size also decides which page load-more asks for next.
     */
    private List<QuestionListResponseModel.BodyBean.QuestionListBean> mDatas = new ArrayList<>();
    private QuestionListAdapter mAdapter;
    private View mLv_headerView;
    private String question_title;
    public static final String EXTRA_KEY_QUESTION_TITLE = "extra_key_question_title";
    public static final String EXTRA_KEY_QUESTION_ID = "extra_key_question_id";
    /**
     * Sent as the parent id on every list request. It defaults to 1 when the intent lacks the
     * extra.
     */
    private int parent_id;

    /**
     * Starts this screen with the header title and the parent id that every list request uses.
     */
    public static void newInstance(Context from, @NonNull String title, int id) {
        Intent intent = new Intent(from, QuestionListActivity.class);
        intent.putExtra(EXTRA_KEY_QUESTION_TITLE, title);
        intent.putExtra(EXTRA_KEY_QUESTION_ID, id);
        from.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        initTitle(getString(R.string.question_list_activity_title_hint));
        // `initView` must run first: `initEvent` uses the views it finds, and `parent_id` must be
        // set before the first request.
        initView();
        initEvent();
    }

    private void initEvent() {
        mSrl_more_refresh.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSrl_more_refresh);
        // Load-more stays off until a refresh returns a full page of 20.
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
        mAdapter = new QuestionListAdapter(mDatas, this);
        mLv_more_content.setAdapter(mAdapter);
        mLv_more_content.setOnItemClickListener(this);
        // Posting to the view's queue runs the first refresh after `onCreate` finishes rather than
        // during setup.
        mSrl_more_refresh.post(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshHelper.autoRefresh();
            }
        });

    }

    private void loadMoreData() {
        QuestionListRequestModel requestModel = new QuestionListRequestModel(
                new QuestionListRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""), (String) SPUtil.get(this, "SESSION_KEY", "")),
                new QuestionListRequestModel.BodyBean(parent_id, mDatas.size() / 20, 20));
        OkGo.post("https://server.example:8001/Customer/GetQuestionList").params("data", mGson.toJson(requestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", s);
                        QuestionListResponseModel qlrm = mGson.fromJson(s, QuestionListResponseModel.class);
                        if (qlrm != null) {
                            if (TextUtils.equals(qlrm.getHeader().getCode(), "0000")) {
                                mDatas.addAll(qlrm.getBody().getQuestion_list());
                                mAdapter.notifyDataSetChanged();
                                // A page under 20 is the last one. Load-more completes with false
                                // and is switched off, so no further page is requested.
                                if (qlrm.getBody().getQuestion_list().size() < 20) {
                                    mSwipeRefreshHelper.loadMoreComplete(false);
                                    mSwipeRefreshHelper.setLoadMoreEnable(false);
                                } else {
                                    mSwipeRefreshHelper.loadMoreComplete(true);
                                }
                            } else {
                                // On a failed or unparsable reply, the load-more state completes
                                // while staying enabled, so the user can try again. Nothing is
                                // appended.
                                mSwipeRefreshHelper.loadMoreComplete(true);
                                ToastUtil.showToast(QuestionListActivity.this, qlrm.getHeader().getDesc());
                            }
                        } else {
                            mSwipeRefreshHelper.loadMoreComplete(true);
                            ToastUtil.showToast(QuestionListActivity.this, "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        mSwipeRefreshHelper.loadMoreComplete(true);
                        if (!call.isCanceled())
                            ToastUtil.showToast(QuestionListActivity.this, "网络异常");
                    }
                });
    }

    private void refreshData() {
        QuestionListRequestModel requestModel = new QuestionListRequestModel(
                new QuestionListRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""), (String) SPUtil.get(this, "SESSION_KEY", "")),
                new QuestionListRequestModel.BodyBean(parent_id, 0, 20));
        OkGo.post("https://server.example:8001/Customer/GetQuestionList").params("data", mGson.toJson(requestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", s);
                        // Called before parsing, so the refresh spinner stops whatever the reply
                        // turns out to be.
                        mSwipeRefreshHelper.refreshComplete();
                        QuestionListResponseModel qlrm = mGson.fromJson(s, QuestionListResponseModel.class);
                        if (qlrm != null) {
                            if (TextUtils.equals(qlrm.getHeader().getCode(), "0000")) {
                                // Clearing before adding makes a refresh replace the list. On
                                // failure, the old items stay as they were.
                                mDatas.clear();
                                mDatas.addAll(qlrm.getBody().getQuestion_list());
                                mAdapter.notifyDataSetChanged();
                                // Load-more is switched by the first page's size: 20 items turn it
                                // on, and 7 items turn it off.
                                if (qlrm.getBody().getQuestion_list().size() < 20) {
                                    mSwipeRefreshHelper.setLoadMoreEnable(false);
                                } else {
                                    mSwipeRefreshHelper.setLoadMoreEnable(true);
                                }
                            } else {
                                ToastUtil.showToast(QuestionListActivity.this, qlrm.getHeader().getDesc());
                            }
                        } else {
                            ToastUtil.showToast(QuestionListActivity.this, "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        mSwipeRefreshHelper.refreshComplete();
                        if (!call.isCanceled())
                            ToastUtil.showToast(QuestionListActivity.this, "网络异常");
                    }
                });
    }

    private void initView() {
        Intent intent = getIntent();
        question_title = intent.getStringExtra(EXTRA_KEY_QUESTION_TITLE);
        parent_id = intent.getIntExtra(EXTRA_KEY_QUESTION_ID, 1);

        mSrl_more_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_more_refresh);
        mLv_more_content = (ListView) findViewById(R.id.lv_more_content);
        // The header is added here, before `initEvent` calls `setAdapter`. Older platform versions
        // reject headers added after the adapter is set.
        mLv_headerView = View.inflate(this, R.layout.header_question_list_layout, null);
        TextView mTv_question_title = (TextView) mLv_headerView.findViewById(R.id.tv_question_title);
        mTv_question_title.setText(question_title);
        mLv_more_content.addHeaderView(mLv_headerView);
    }

    /**
     * Uses this layout's own back button, which closes the screen, and its own title view.
     */
    private void initTitle(String title) {
        ImageView mIv_back = (ImageView) findViewById(R.id.iv_back);
        TextView mTv_title = (TextView) findViewById(R.id.tv_title);

        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTv_title.setText(title);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position 0 is the list header
        int index = position - 1;
        // A header tap gives index -1, and positions past the data give an index at or beyond the
        // size. Both are ignored.
        if (index < 0 || index >= mDatas.size()) return;
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        // The extra keys "id" and "Question" are the ones QuestionDetailActivity reads in
        // `initData`.
        intent.putExtra("id", mDatas.get(index).getId());
        intent.putExtra("Question", mDatas.get(index).getQuestion());
        startActivity(intent);
    }
}
