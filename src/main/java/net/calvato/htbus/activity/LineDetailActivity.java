/*
 * Shows one bus line's name, its first and last bus times and its stations, and can switch to the
 * other direction of the same line. initData takes the BusLineItem passed by LineActivity and
 * queries it again by id. onBusLineSearched picks the matching result, stores it in mBusLineItem
 * and calls refreshData, which redraws the header texts and replaces the station list. Clicking
 * the reverse text searches by the bare line name and swaps mBusLineItem for a result with the
 * same name but a different id. Both paths share mBusLineItem and the mDatas list behind the
 * adapter.
 */
package net.calvato.htbus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.AMapException;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.LineDetailAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.util.ToastUtil;

public class LineDetailActivity extends LoadActivity implements View.OnClickListener, BusLineSearch.OnBusLineSearchListener {
    private TextView mTv_linedetail_name;

    private TextView mTv_linedetail_time;

    private TextView mTv_linedetail_reverse;

    private ListView mLv_linedetail_content;
    /**
     * Used only to print the first and last bus times as hours and minutes, e.g. 06:30.
     */
    private SimpleDateFormat mFormat = new SimpleDateFormat("HH:mm");
    private List<BusStationItem> mDatas = new ArrayList<>();
    private LineDetailAdapter mAdapter;
    private BusLineItem mBusLineItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_line_detail);
        initTitle("线路详情");
        initProgress();
        initData();
        initView();
        initEvent();
    }

    private void initEvent() {
        mTv_linedetail_reverse.setOnClickListener(this);

        mAdapter = new LineDetailAdapter(mDatas, this);
        mLv_linedetail_content.setAdapter(mAdapter);
    }

    private void initData() {
        Bundle bundle = getIntent().getBundleExtra("bundle");
        // Assumes the caller put the item under these two keys; a launch without them fails here.
        mBusLineItem = bundle.getParcelable("busLineItem");

        // The overlay was created by initProgress just before this call, so it can be shown here
        // even though the other views are found later in initView.
        loadStart();

        String busLineId = mBusLineItem.getBusLineId();

        BusLineQuery query = new BusLineQuery(busLineId, BusLineQuery.SearchType.BY_LINE_ID, String.valueOf(MyApplication.CITY_CODE));
        // A query by id needs at most one result, so a single-item page is enough.
        query.setPageSize(1);
        query.setPageNumber(0);//设置查询第几页，第一页从0开始算起

        //创建线路查询对象  query是设置查询的条件
        BusLineSearch search = new BusLineSearch(this, query);
        //设置查询结果监听
        search.setOnBusLineSearchListener(this);
        search.searchBusLineAsyn();
    }

    private void initView() {
        mTv_linedetail_name = (TextView) findViewById(R.id.tv_linedetail_name);
        mTv_linedetail_time = (TextView) findViewById(R.id.tv_linedetail_time);
        mTv_linedetail_reverse = (TextView) findViewById(R.id.tv_linedetail_reverse);
        mLv_linedetail_content = (ListView) findViewById(R.id.lv_linedetail_content);
    }

    /**
     * 换向：按线路名查询，显示同一线路的另一方向
     */
    @Override
    public void onClick(View v) {
        // The text before the first "(" is taken as the line name, e.g. "12路(北站--南站)" gives "12路".
        // With no "(", the whole name is kept.
        final String name = mBusLineItem.getBusLineName().split("\\(")[0];
        loadStart();
        BusLineSearch search = new BusLineSearch(this, new BusLineQuery(name, BusLineQuery.SearchType.BY_LINE_NAME, String.valueOf(MyApplication.CITY_CODE)));
        search.setOnBusLineSearchListener(new BusLineSearch.OnBusLineSearchListener() {
            @Override
            public void onBusLineSearched(BusLineResult result, int errorCode) {
                loadComplete();
                if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
                    ToastUtil.showToast(LineDetailActivity.this, "查询失败：" + errorCode);
                    return;
                }
                for (BusLineItem item : result.getBusLines()) {
                    // A match must share that base name and have a different id from the line now
                    // shown, so the current direction is skipped. The first such item wins.
                    if (TextUtils.equals(item.getBusLineName().split("\\(")[0], name) && !TextUtils.equals(item.getBusLineId(), mBusLineItem.getBusLineId())) {
                        mBusLineItem = item;
                        refreshData();
                        return;
                    }
                }
                // Reached when the search returns no other direction for this line name.
                ToastUtil.showToast(LineDetailActivity.this, "无查询结果");
            }
        });
        search.searchBusLineAsyn();
    }

    @Override
    public void onBusLineSearched(BusLineResult result, int errorCode) {
        // Unlike LineActivity, a failure here hides the overlay and only shows a toast with the
        // error code.
        loadComplete();
        if (errorCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastUtil.showToast(this, "查询失败：" + errorCode);
            return;
        }
        List<BusLineItem> busLines = result.getBusLines();

        BusLineItem targetItem = null;
        for (BusLineItem item : busLines) {
            // Names are compared on the text before the first "路". Because the id must also match,
            // the id is what actually picks the item.
            boolean equalsName = TextUtils.equals(item.getBusLineName().split("路")[0], mBusLineItem.getBusLineName().split("路")[0]);
            boolean equalsId = TextUtils.equals(item.getBusLineId(), mBusLineItem.getBusLineId());
            if (equalsName && equalsId) {
                targetItem = item;
                break;
            }

        }

        if (targetItem != null) {
            mBusLineItem = targetItem;
            refreshData();
        } else {
            ToastUtil.showToast(this, "无查询结果");
        }

    }

    @Override
    public void refreshData() {
        mTv_linedetail_name.setText(mBusLineItem.getBusLineName());
        // Both times must be present for the formatted text; otherwise a dash is shown for each.
        if (mBusLineItem.getFirstBusTime() != null && mBusLineItem.getLastBusTime() != null) {
            mTv_linedetail_time.setText("首班车时间:" + mFormat.format(mBusLineItem.getFirstBusTime()) + " 末班车时间:" + mFormat.format(mBusLineItem.getLastBusTime()));
        } else {
            mTv_linedetail_time.setText("首班车时间:-" + " 末班车时间:-");
        }
        mDatas.clear();
        mDatas.addAll(mBusLineItem.getBusStations());
        mAdapter.notifyDataSetChanged();
        // Scrolls back to the first station so a direction switch doesn't keep the old scroll
        // position.
        mLv_linedetail_content.setSelection(0);
    }
}
