/*
 * Lists the stored open id's messages from the local LitePal database in pages of 20, with
 * pull-to-refresh and load-more driven by SwipeRefreshHelper. initEvent wires both listeners,
 * attaches the adapter over the shared mDatas list and posts an automatic refresh once the layout
 * is ready. Tapping an item opens MessageDetailActivity with that message and, for a message in
 * status 0, saves status 1.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.chanven.lib.cptr.PtrUIHandlerHook;
import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.MessageAdapter;
import net.calvato.htbus.model.MessageInfoModel;
import net.calvato.htbus.util.SPUtil;

import org.litepal.crud.DataSupport;

public class MessageActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private SwipeRefreshLayout mSrl_message_refresh;
    private ListView mLv_message_content;
    /**
     * Backing list shared with the adapter; its size is the offset for the next page, so it must
     * only grow through loadMoreData or be reset by refreshData.
     */
    private List<MessageInfoModel> mDatas = new ArrayList<>();
    private MessageAdapter mAdapter;
    private SwipeRefreshHelper mSwipeRefreshHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initTitle("消息");
        initView();
        initEvent();
    }

    private void initEvent() {
        mSrl_message_refresh.setColorSchemeResources(R.color.colorAccent);
        mSwipeRefreshHelper = new SwipeRefreshHelper(mSrl_message_refresh);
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
        mAdapter = new MessageAdapter(mDatas, this);
        mLv_message_content.setAdapter(mAdapter);
        mLv_message_content.setOnItemClickListener(this);
        //进行下拉刷新
        mSrl_message_refresh.post(new PtrUIHandlerHook() {
            @Override
            public void run() {
                mSwipeRefreshHelper.autoRefresh();
            }
        });
    }

    private void loadMoreData() {
        // Selects rows for the stored open id with status below 2, newest Ordinal_id first,
        // skipping those already shown. Example: with 40 rows loaded the query uses offset 40 and
        // limit 20.
        List<MessageInfoModel> messageInfoModelList = DataSupport.where("openid = ? and status < ?", (String) SPUtil.get(this, "OPEN_ID_KEY", ""), "2").order("Ordinal_id desc").offset(mDatas.size()).limit(20).find(MessageInfoModel.class);
        mDatas.addAll(messageInfoModelList);
        mAdapter.notifyDataSetChanged();
        // A page shorter than 20 means the end was reached, so load more is closed and disabled; a
        // full page leaves it on, and when the last page is exactly full one more load returns
        // nothing and disables it.
        if (messageInfoModelList.size() < 20) {
            mSwipeRefreshHelper.loadMoreComplete(false);
            mSwipeRefreshHelper.setLoadMoreEnable(false);
        } else {
            mSwipeRefreshHelper.loadMoreComplete(true);
        }
    }

    private void refreshData() {
        // Always starts again at offset 0 and replaces the whole list, which resets paging for
        // later loadMoreData calls.
        List<MessageInfoModel> messageInfoModelList = DataSupport.where("openid = ? and status < ?", (String) SPUtil.get(this, "OPEN_ID_KEY", ""), "2").order("Ordinal_id desc").offset(0).limit(20).find(MessageInfoModel.class);
        mSwipeRefreshHelper.refreshComplete();
        mDatas.clear();
        mDatas.addAll(messageInfoModelList);
        mAdapter.notifyDataSetChanged();
        // Load more is enabled only when a full page of 20 came back.
        if (messageInfoModelList.size() < 20) {
            mSwipeRefreshHelper.setLoadMoreEnable(false);
        } else {
            mSwipeRefreshHelper.setLoadMoreEnable(true);
        }
    }

    private void initView() {
        mSrl_message_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_message_refresh);
        mLv_message_content = (ListView) findViewById(R.id.lv_message_content);
    }

    private void initTitle(String title) {
        ImageView mIv_back = (ImageView) findViewById(R.id.iv_back);
        TextView mTv_title = (TextView) findViewById(R.id.tv_title);
        mIv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mTv_title.setText(title);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        MessageInfoModel messageInfoModel = mDatas.get(position);
        Intent intent = new Intent(this, MessageDetailActivity.class);
        intent.putExtra("MESSAGE_NAME", messageInfoModel);
        startActivity(intent);
        // Only status 0 changes to 1 and is saved; the adapter refresh lets the row show the new
        // status.
        if (messageInfoModel.getStatus() == 0) {
            messageInfoModel.setStatus(1);
            messageInfoModel.save();
            mAdapter.notifyDataSetChanged();
        }
    }
}
