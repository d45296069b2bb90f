/*
 * Searches bus lines by a name passed in the launching Intent and lists them, and tapping one
 * opens the detail screen. onCreate builds the views and adapter, then refreshData starts an
 * asynchronous AMap bus-line query. onBusLineSearched later fills the shared mDatas list that
 * backs the adapter. LoadActivity's progress overlay is shown while the query runs and switched to
 * its error state on failure, where its retry text calls refreshData again.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.LineAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.util.ToastUtil;

public class LineActivity extends LoadActivity implements AdapterView.OnItemClickListener, BusLineSearch.OnBusLineSearchListener {
    private String mLineString;
    private List<BusLineItem> mDatas = new ArrayList<>();
    private ListView mLv_line_content;
    private LineAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line);
        initTitle("线路查询");
        initProgress();
        // initView must run before initEvent, because initEvent attaches the adapter to the list
        // view that initView finds. refreshData comes last so results land in an adapter that is
        // already bound.
        initData();
        initView();
        initEvent();
        refreshData();
    }

    private void initData() {
        mLineString = getIntent().getStringExtra("lineString");
    }

    private void initEvent() {
        mAdapter = new LineAdapter(mDatas, this);
        mLv_line_content.setAdapter(mAdapter);
        mLv_line_content.setOnItemClickListener(this);
    }

    private void initView() {
        mLv_line_content = (ListView) findViewById(R.id.lv_line_content);
    }

    @Override
    public void refreshData() {
        // With no line name, nothing is queried and the list stays empty.
        if (!TextUtils.isEmpty(mLineString)) {
            loadStart();
            BusLineQuery query = new BusLineQuery(mLineString, BusLineQuery.SearchType.BY_LINE_NAME, String.valueOf(MyApplication.CITY_CODE));
            //设置分页功能 pageSize  每页的数据条数
            query.setPageSize(20);
            query.setPageNumber(0);//设置查询第几页，第一页从0开始算起

            //创建线路查询对象  query是设置查询的条件
            BusLineSearch search = new BusLineSearch(this, query);
            //设置查询结果监听
            search.setOnBusLineSearchListener(this);
            search.searchBusLineAsyn();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, LineDetailActivity.class);
        Bundle bundle = new Bundle();
        // position indexes mDatas directly, since the adapter is built over the same list.
        BusLineItem busLineItem = mDatas.get(position);
        bundle.putParcelable("busLineItem", busLineItem);
        // The item is wrapped in a Bundle under the key "bundle", which is the shape
        // LineDetailActivity.initData reads back.
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    @Override
    public void onBusLineSearched(BusLineResult result, int errorCode) {
        if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
            loadError();
            ToastUtil.showToast(this, "查询失败：" + errorCode);
            return;
        }
        loadComplete();
        //返回的线路结果
        mDatas.clear();
        mDatas.addAll(result.getBusLines());
        mAdapter.notifyDataSetChanged();
        if (mDatas.size() == 0) {
            ToastUtil.showToast(this, "无搜索结果");
        }
    }
}
