/*
 * Searches bus stations by name as the user types. Each text change starts an asynchronous AMap
 * bus-station query for the app's city code. The results replace mDatas and appear in a dropdown
 * popup under the text field, and picking one copies its name into the field. The commit button
 * hands the current text to StationActivity. initView must run before initEvent, because initEvent
 * registers listeners on the views that initView looks up.
 */
package net.calvato.htbus.fragment;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.services.busline.BusStationItem;
import com.amap.api.services.busline.BusStationQuery;
import com.amap.api.services.busline.BusStationResult;
import com.amap.api.services.busline.BusStationSearch;
import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.activity.StationActivity;
import net.calvato.htbus.adapter.StationNameAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.util.ToastUtil;

public class StationFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, TextWatcher, BusStationSearch.OnBusStationSearchListener {
	private TextView mTv_station_commit;
	private EditText mEt_station_stationname;
	/**
	 * Mutated in place by clear and addAll in the search callback, followed by
	 * notifyDataSetChanged, so the adapter built from this list shows each new result.
	 */
	private List<BusStationItem> mDatas = new ArrayList<>();
	private PopupWindow mPopupWindow;
	private StationNameAdapter mAdapter;
	private ListView mListView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_station, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);//初始化布局
		initEvent();//初始化点击事件
	}

	private void initEvent() {
		mTv_station_commit.setOnClickListener(this);//查询公交站点按钮
		mListView = new ListView(getActivity());
		mListView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_light));
		// The popup is created non-focusable so the EditText keeps focus and the user can go on
		// typing while suggestions are shown.
		mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());//包裹在内容外部不可穿透点击
		// Together with the background drawable set just above, this lets a touch outside the
		// popup dismiss it.
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		mAdapter = new StationNameAdapter(mDatas, getActivity());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mEt_station_stationname.addTextChangedListener(this);//站点变化
	}

	/**
	 * 初始化布局
	 */
	private void initView(View view) {
		mEt_station_stationname = (EditText) view.findViewById(R.id.et_station_stationname);
		mTv_station_commit = (TextView) view.findViewById(R.id.tv_station_commit);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_station_commit:
				String station = mEt_station_stationname.getText().toString();
				// An empty field opens nothing.
				if (TextUtils.isEmpty(station)) {
					return;
				}
				Intent intent = new Intent(getActivity(), StationActivity.class);
				// StationActivity receives the raw text under the "stationString" extra.
				intent.putExtra("stationString", station);
				startActivity(intent);
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		mPopupWindow.dismiss();
		// setText fires onTextChanged again. A name ending in ")" just keeps the popup closed,
		// while any other name starts a new search that can reopen the popup.
		mEt_station_stationname.setText(mDatas.get(position).getBusStationName());
		// Moves the cursor to the end of the inserted name.
		mEt_station_stationname.setSelection(mEt_station_stationname.getText().length());
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
	}

	@Override
	public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
		// Clearing the field hides the suggestions without querying.
		if (TextUtils.isEmpty(charSequence)) {
			mPopupWindow.dismiss();
		} else {
			// Text ending in ")" is treated as a finished entry: the popup is hidden and no query
			// is sent.
			if (charSequence.toString().endsWith(")")) {
				mPopupWindow.dismiss();
				return;
			}
			// Only the first page of 20 matches is requested. Earlier searches are not cancelled,
			// so whichever response arrives last fills the list.
			BusStationQuery busStationQuery = new BusStationQuery(charSequence.toString(), String.valueOf(MyApplication.CITY_CODE));
			busStationQuery.setPageSize(20);
			busStationQuery.setPageNumber(0);
			BusStationSearch busStationSearch = new BusStationSearch(getActivity(), busStationQuery);
			busStationSearch.setOnBusStationSearchListener(this);
			busStationSearch.searchBusStationAsyn();

			// 异步查询公交站名
		}
	}

	@Override
	public void afterTextChanged(Editable editable) {
	}

	@Override
	public void onBusStationSearched(BusStationResult busStationResult, int rCode) {
		// On a non-success code the old suggestions stay in the list and a toast shows the numeric
		// code.
		if (rCode != AMapException.CODE_AMAP_SUCCESS) {
			ToastUtil.showToast(getActivity(), "查询失败：" + rCode);
			return;
		}
		mDatas.clear();
		mDatas.addAll(busStationResult.getBusStations());
		mAdapter.notifyDataSetChanged();
		// An empty result hides the popup. Otherwise the list scrolls back to its first row and
		// the popup is anchored below the text field.
		if (mDatas.size() == 0) {
			mPopupWindow.dismiss();
		} else {
			mListView.setSelection(0);
			mPopupWindow.showAsDropDown(mEt_station_stationname);
		}
	}
}
