/*
 * Finds bus transfer plans between two station names passed in the intent. refreshData clears both
 * coordinates and searches the start name. onBusStationSearched uses whether mStartPoint is null
 * to tell which search answered: first it stores the start point and searches the end name, then
 * it stores the end point and calls searchRoute. onBusRouteSearched fills the plan list. Picking a
 * plan copies its steps into the detail list and swaps the two lists, and Back swaps them back
 * before it leaves.
 */
package net.calvato.htbus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.ExchangeAdapter;
import net.calvato.htbus.adapter.ExchangeDetailAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.util.ToastUtil;

/**
 * 换乘查询界面
 * 先按站名查出起点和终点的坐标 再查公交换乘方案
 * 点击方案显示换乘详情 返回键回到方案列表
 */
public class ExchangeActivity extends LoadActivity implements AdapterView.OnItemClickListener, BusStationSearch.OnBusStationSearchListener, RouteSearch.OnRouteSearchListener {
    private String mStartName;
    private String mEndName;
    /**
     * mStartPoint being null means the start search has not answered yet; onBusStationSearched
     * relies on this to route each result.
     */
    private LatLonPoint mStartPoint;
    private LatLonPoint mEndPoint;
    private TextView mTv_exchange_start;
    private TextView mTv_exchange_end;
    private ListView mLv_exchange_content;
    private ListView mLv_exchange_detail;
    /**
     * The list objects handed to the adapters in initEvent are only cleared and refilled, never
     * replaced, and notifyDataSetChanged is called after each change.
     */
    private List<BusPath> mDatas = new ArrayList<>();
    private List<BusStep> mDetailDatas = new ArrayList<>();
    private ExchangeAdapter mAdapter;
    private ExchangeDetailAdapter mDetailAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        initTitle("换乘查询");
        initProgress();
        // initData must precede initEvent, which puts the names into the text views; refreshData
        // comes last because it needs the names, the adapters and the progress view.
        initData();
        initView();
        initEvent();
        refreshData();
    }

    private void initData() {
        mStartName = getIntent().getStringExtra("startName");
        mEndName = getIntent().getStringExtra("endName");
    }

    private void initView() {
        mTv_exchange_start = (TextView) findViewById(R.id.tv_exchange_start);
        mTv_exchange_end = (TextView) findViewById(R.id.tv_exchange_end);
        mLv_exchange_content = (ListView) findViewById(R.id.lv_exchange_content);
        mLv_exchange_detail = (ListView) findViewById(R.id.lv_exchange_detail);
    }

    private void initEvent() {
        mTv_exchange_start.setText(mStartName);
        mTv_exchange_end.setText(mEndName);
        mAdapter = new ExchangeAdapter(mDatas, this);
        mLv_exchange_content.setAdapter(mAdapter);
        mLv_exchange_content.setOnItemClickListener(this);
        mDetailAdapter = new ExchangeDetailAdapter(mDetailDatas, this);
        mLv_exchange_detail.setAdapter(mDetailAdapter);
    }

    /**
     * 查询起点站坐标 结果回来后再查终点站
     */
    @Override
    public void refreshData() {
        loadStart();
        // Clearing both points makes the next station result count as the start station.
        mStartPoint = null;
        mEndPoint = null;
        searchStation(mStartName);
    }

    private void searchStation(String name) {
        BusStationQuery query = new BusStationQuery(name, String.valueOf(MyApplication.CITY_CODE));
        // Only the first page, at most 20 stations, is fetched, so findPoint looks for an exact
        // name only among these.
        query.setPageSize(20);
        query.setPageNumber(0);
        BusStationSearch search = new BusStationSearch(this, query);
        search.setOnBusStationSearchListener(this);
        search.searchBusStationAsyn();
    }

    /**
     * 站名完全相同的站点优先 否则取第一个
     */
    private LatLonPoint findPoint(List<BusStationItem> stations, String name) {
        // Example: for the name "A", results ["A East", "A"] give the second item's point, and ["A
        // East", "A West"] fall back to "A East". The caller has already rejected an empty list,
        // so get(0) is reached only with at least one item.
        for (BusStationItem item : stations) {
            if (TextUtils.equals(item.getBusStationName(), name)) {
                return item.getLatLonPoint();
            }
        }
        return stations.get(0).getLatLonPoint();
    }

    @Override
    public void onBusStationSearched(BusStationResult result, int rCode) {
        // Chosen before mStartPoint changes, so it names the station this result belongs to, both
        // for the message and for matching.
        String name = mStartPoint == null ? mStartName : mEndName;
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            loadError();
            ToastUtil.showToast(this, "查询失败：" + rCode);
            return;
        }
        if (result == null || result.getBusStations().size() == 0) {
            // No matching station counts as a finished load, not an error; the chain stops, so
            // neither the end search nor the route search runs.
            loadComplete();
            ToastUtil.showToast(this, "未找到站点：" + name);
            return;
        }
        if (mStartPoint == null) {
            mStartPoint = findPoint(result.getBusStations(), name);
            // The end search starts only after the start point is set, so two station searches are
            // never in flight together and the null check stays sound.
            searchStation(mEndName);
        } else {
            mEndPoint = findPoint(result.getBusStations(), name);
            searchRoute();
        }
    }

    /**
     * 查询公交换乘方案
     */
    private void searchRoute() {
        RouteSearch routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint, mEndPoint);
        RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, RouteSearch.BusDefault, String.valueOf(MyApplication.CITY_CODE), 0);
        routeSearch.calculateBusRouteAsyn(query);
    }

    @Override
    public void onBusRouteSearched(BusRouteResult result, int errorCode) {
        // The old plans are cleared on every outcome, so a failed or empty search leaves an empty
        // list rather than the previous results.
        loadComplete();
        mDatas.clear();
        if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getPaths() != null && result.getPaths().size() > 0) {
                mDatas.addAll(result.getPaths());
            } else {
                ToastUtil.showToast(this, "无换乘方案");
            }
        } else {
            ToastUtil.showToast(this, "查询失败：" + errorCode);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only bus routes are requested; the interface also requires these callbacks, which are left
     * empty.
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int errorCode) {
    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
    }

    @Override
    public void onRideRouteSearched(RideRouteResult result, int errorCode) {
    }

    /**
     * 显示所选方案的换乘详情
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mDetailDatas.clear();
        // The tapped position is used directly as an index into mDatas.
        mDetailDatas.addAll(mDatas.get(position).getSteps());
        mDetailAdapter.notifyDataSetChanged();
        mLv_exchange_content.setVisibility(View.GONE);
        mLv_exchange_detail.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the detail list; it leaves the screen only when the plan list is
        // showing.
        if (mLv_exchange_detail.getVisibility() == View.VISIBLE) {
            mLv_exchange_detail.setVisibility(View.GONE);
            mLv_exchange_content.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
