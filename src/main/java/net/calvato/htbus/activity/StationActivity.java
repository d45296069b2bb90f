/*
 * Searches bus stations by name within MyApplication.CITY_CODE and lists the matches; tapping a
 * match opens StationDetailActivity with that station. The first search term comes from the
 * stationString intent extra, and the search icon and query text both re-read the name field
 * before calling refreshData again. refreshData starts an asynchronous search, and
 * onBusStationSearched replaces the contents of mDatas, the list the adapter also holds, and then
 * notifies the adapter.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.StationAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.util.ToastUtil;

public class StationActivity extends LoadActivity implements View.OnClickListener, AdapterView.OnItemClickListener, BusStationSearch.OnBusStationSearchListener {
    /**
     * The adapter holds this same list, so it must be changed in place with clear and addAll
     * rather than reassigned, or the adapter would keep showing the old list.
     */
    private List<BusStationItem> mDatas = new ArrayList<>();
    private TextView mTv_station_name;
    private ListView mLv_station_content;
    private String mStationString;
    private StationAdapter mAdapter;
    private ImageView iv_search;
    private ImageView iv_remove;
    private TextView tv_query;

    /**
     * initData must run before initEvent, which copies mStationString into the name field; the
     * final refreshData call searches only if an extra was supplied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station);
        initTitle("站点查询");
        initProgress();
        initData();
        initView();
        initEvent();
        refreshData();
    }

    /**
     * Does nothing for a null or empty name. Only the first page of up to 20 stations is fetched,
     * and nothing requests later pages.
     */
    @Override
    public void refreshData() {
        if (!TextUtils.isEmpty(mStationString)) {
            loadStart();
            BusStationQuery query = new BusStationQuery(mStationString, String.valueOf(MyApplication.CITY_CODE));
            query.setPageSize(20);
            query.setPageNumber(0);
            // A new search object is built for each call, and its result arrives in
            // onBusStationSearched because this activity is set as the listener.
            BusStationSearch busStationSearch = new BusStationSearch(this, query);
            busStationSearch.setOnBusStationSearchListener(this);
            busStationSearch.searchBusStationAsyn();
        }
    }

    private void initEvent() {
        mTv_station_name.setText(mStationString);
        mAdapter = new StationAdapter(mDatas, this);
        mLv_station_content.setAdapter(mAdapter);
        mLv_station_content.setOnItemClickListener(this);
    }

    private void initView() {
        mTv_station_name = (TextView) findViewById(R.id.tv_station_name);
        mLv_station_content = (ListView) findViewById(R.id.lv_station_content);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);
        iv_remove = (ImageView) findViewById(R.id.iv_remove);
        iv_remove.setOnClickListener(this);
        tv_query = (TextView) findViewById(R.id.tv_query);
        tv_query.setOnClickListener(this);
    }

    private void initData() {
        mStationString = getIntent().getStringExtra("stationString");
    }

    /**
     * position indexes mDatas directly, which matches the rows because the adapter reads the same
     * list.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, StationDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("busStationItem", mDatas.get(position));
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * loadComplete runs first so that every outcome ends the loading state. The list is cleared
     * before the result code is checked, so a failed or empty search leaves the list empty and
     * shows a toast instead.
     */
    @Override
    public void onBusStationSearched(BusStationResult result, int rCode) {
        loadComplete();
        mDatas.clear();
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getBusStations().size() > 0) {
                mDatas.addAll(result.getBusStations());
            } else {
                ToastUtil.showToast(this, "无查询结果");
            }
        } else {
            ToastUtil.showToast(this, "查询失败：" + rCode);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                // The name is trimmed before the empty check, so a field holding only spaces is
                // refused with a prompt and no search starts.
                mStationString = mTv_station_name.getText().toString().trim();
                if (TextUtils.isEmpty(mStationString)) {
                    ToastUtil.showToast(this, "请输入站点名称");
                    return;
                }
                refreshData();
                break;
            case R.id.iv_remove:
                // Clearing the field leaves the current results on screen.
                mTv_station_name.setText("");
                break;
            case R.id.tv_query:
                // Same as the search icon: the trimmed field is read and an empty name is refused.
                mStationString = mTv_station_name.getText().toString().trim();
                if (TextUtils.isEmpty(mStationString)) {
                    ToastUtil.showToast(this, "请输入站点名称");
                    return;
                }
                refreshData();
                break;
            default:
                break;
        }
    }
}
