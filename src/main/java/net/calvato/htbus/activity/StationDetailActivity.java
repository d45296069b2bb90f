/*
 * Lists the bus lines serving one station, received as a parcel inside the intent's bundle extra.
 * Tapping a row searches that line by its id, one result on page zero, and opens
 * LineDetailActivity with the first result. The adapter can call onAdd to save a line to a
 * favourites list cached in ACache. Row taps are ignored while a search is loading, through the
 * inherited status check.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.core.AMapException;

import java.util.ArrayList;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.StationDetailAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.model.BusLineItemModel;
import net.calvato.htbus.util.ACache;
import net.calvato.htbus.util.ToastUtil;

public class StationDetailActivity extends LoadActivity implements AdapterView.OnItemClickListener, BusLineSearch.OnBusLineSearchListener, StationDetailAdapter.StationDetailAdapterDelegate {
    private TextView mTv_stationdetail_name;
    private ListView mLv_stationdetail_content;
    private BusStationItem mBusStationItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_detail);
        initTitle("站点详情");
        initProgress();
        initData();
        initView();
        initEvent();
    }

    @Override
    public void refreshData() {
    }

    private void initEvent() {
        // The adapter is given the station's own line list, so a row position here and in
        // onItemClick points to the same line.
        mTv_stationdetail_name.setText(mBusStationItem.getBusStationName() + " 站点车次");
        StationDetailAdapter adapter = new StationDetailAdapter(mBusStationItem.getBusLineItems(), this, this);
        mLv_stationdetail_content.setAdapter(adapter);
        mLv_stationdetail_content.setOnItemClickListener(this);
    }

    private void initView() {
        mTv_stationdetail_name = (TextView) findViewById(R.id.tv_stationdetail_name);
        mLv_stationdetail_content = (ListView) findViewById(R.id.lv_stationdetail_content);
    }

    /**
     * The caller must put the station under busStationItem inside a bundle extra named bundle, as
     * StationActivity.onItemClick does.
     */
    private void initData() {
        mBusStationItem = getIntent().getBundleExtra("bundle").getParcelable("busStationItem");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Blocks a second search until the callback of the first one runs loadComplete.
        if (status != LOAD_COMPLETE) {
            return;
        }
        loadStart();
        String line = mBusStationItem.getBusLineItems().get(position).getBusLineId();
        BusLineQuery query = new BusLineQuery(line, BusLineQuery.SearchType.BY_LINE_ID, String.valueOf(MyApplication.CITY_CODE));
        // The search is by line id, and only the first result is used, so the page size is limited
        // to one.
        query.setPageSize(1);
        query.setPageNumber(0);
        BusLineSearch lineSearch = new BusLineSearch(this, query);
        lineSearch.setOnBusLineSearchListener(this);
        lineSearch.searchBusLineAsyn();
    }

    @Override
    public void onBusLineSearched(BusLineResult busLineResult, int rCode) {
        loadComplete();
        // loadComplete runs before the checks so that failed and empty searches also end the
        // loading state.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastUtil.showToast(this, "查询失败：" + rCode);
            return;
        }
        if (busLineResult.getBusLines().size() == 0) {
            ToastUtil.showToast(this, "无查询结果");
            return;
        }
        Intent intent = new Intent(this, LineDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("busLineItem", busLineResult.getBusLines().get(0));
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }

    /**
     * Reads the cached list, appends the line unless contains reports an equal BusLineItemModel,
     * and writes the whole list back; with nothing cached, a new list holding only this line is
     * created. The success toast appears even when the line was already in the list.
     */
    @Override
    public void onAdd(BusLineItem busLineItem) {
        ArrayList<BusLineItemModel> list_collect_station_line;
        ACache cache = ACache.get(this);
        list_collect_station_line = (ArrayList<BusLineItemModel>) cache.getAsObject("CACHE_KEY_COLLECT_STATION_LINE_2");
        BusLineItemModel busLineItemModel = new BusLineItemModel(busLineItem.getBusLineId(), busLineItem.getBusLineName(), busLineItem.getOriginatingStation(), busLineItem.getTerminalStation());
        if (list_collect_station_line != null) {
            if (!list_collect_station_line.contains(busLineItemModel)) {
                list_collect_station_line.add(busLineItemModel);
            }
        } else {
            list_collect_station_line = new ArrayList<>();
            list_collect_station_line.add(busLineItemModel);
        }
        cache.put("CACHE_KEY_COLLECT_STATION_LINE_2", list_collect_station_line);
        ToastUtil.showToast(this, "添加收藏成功");
    }
}
