/*
 * Lets the user type a start and an end bus station name, suggests matches from an AMap
 * bus-station search in a drop-down under each field, and opens ExchangeActivity with the two
 * names. Both fields follow the same path. A text change that is not caused by a pick and does not
 * end in ")" starts an asynchronous search for the typed text in MyApplication.CITY_CODE. The
 * callback refills that field's list and shows or hides its popup. Tapping a suggestion writes its
 * name into the field while mPicking is set, so the watcher does not search again. The popups are
 * built in initEvent and dismissed in onDestroyView.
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
import net.calvato.htbus.activity.ExchangeActivity;
import net.calvato.htbus.adapter.StationNameAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.util.ToastUtil;

public class ExchangeFragment extends BaseFragment implements View.OnClickListener {

    private EditText mEt_exchange_startname;
    private EditText mEt_exchange_endname;
    private TextView mTv_exchange_commit;
    private PopupWindow mStartPopupWindow;
    private PopupWindow mEndPopupWindow;
    /**
     * Suggestion rows for the start field. The start adapter is built on this list, and it is
     * cleared and refilled on each accepted search result.
     */
    private List<BusStationItem> mStartDatas = new ArrayList<>();
    /**
     * Suggestion rows for the end field, handled like the start list but filled only by end-field
     * searches.
     */
    private List<BusStationItem> mEndDatas = new ArrayList<>();
    private ListView mStartListView;
    private ListView mEndListView;
    private StationNameAdapter mStartAdapter;
    private StationNameAdapter mEndAdapter;
    private boolean mPicking;// 选中下拉项填入站名时不再查询

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_exchange, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
    }

    /**
     * Closes both drop-downs so neither stays on screen after the view is gone. It relies on
     * initEvent having created them in onViewCreated.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mStartPopupWindow.dismiss();
        mEndPopupWindow.dismiss();
    }

    private void initEvent() {

        mTv_exchange_commit.setOnClickListener(this);

        // The popup is built with focusable false, so keyboard focus stays in the EditText and the
        // user can keep typing while suggestions show.
        mStartListView = new ListView(getActivity());
        mStartListView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_light));
        mStartPopupWindow = new PopupWindow(mStartListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set together with outside touch, so a tap outside the list
        // closes the popup.
        mStartPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mStartPopupWindow.setOutsideTouchable(true);
        // Lets the popup sit beside the soft keyboard, with the window resizing for the keyboard
        // instead of being covered.
        mStartPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mStartPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mStartAdapter = new StationNameAdapter(mStartDatas, getActivity());
        mStartListView.setAdapter(mStartAdapter);
        mStartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mStartPopupWindow.dismiss();
                // The flag is raised only around setText, because the TextWatcher runs
                // synchronously inside that call. It is lowered right after, so later typing
                // searches as usual.
                mPicking = true;
                mEt_exchange_startname.setText(mStartDatas.get(position).getBusStationName());
                mPicking = false;
                // Moves the cursor to the end of the inserted name so further typing appends to
                // it.
                mEt_exchange_startname.setSelection(mEt_exchange_startname.getText().length());
            }
        });
        mEt_exchange_startname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field only hides the popup and starts no search, so the old
                // suggestion rows stay in the list until the next result replaces them.
                if (TextUtils.isEmpty(s)) {
                    mStartPopupWindow.dismiss();
                } else {
                    // Text ending in ")" is treated like a picked name, so the popup closes and no
                    // query is sent.
                    if (s.toString().endsWith(")") || mPicking) {
                        mStartPopupWindow.dismiss();
                    } else {
                        // The typed text is captured so the callback can drop stale replies. For
                        // example, if the user types "A" and then "AB", both searches run, and a
                        // late reply for "A" no longer matches the field and is ignored.
                        final String text = s.toString();
                        // Each keystroke builds a new query for the full text. Only page 0 with 20
                        // rows is requested, so at most the first 20 matches are offered.
                        BusStationQuery query = new BusStationQuery(s.toString(), String.valueOf(MyApplication.CITY_CODE));
                        query.setPageSize(20);// 设置每页返回多少条数据
                        query.setPageNumber(0);// 设置查询页码
                        BusStationSearch search = new BusStationSearch(getActivity(), query);
                        search.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {
                            @Override
                            public void onBusStationSearched(BusStationResult busStationResult, int rCode) {
                                if (getView() == null || !TextUtils.equals(text, mEt_exchange_startname.getText().toString())) {
                                    return;// 界面已销毁或输入已改 结果作废
                                }
                                // On a failed search the result code is shown, and the earlier
                                // list and popup state are kept.
                                if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                                    ToastUtil.showToast(getActivity(), "查询失败：" + rCode);
                                    return;
                                }
                                mStartDatas.clear();
                                mStartDatas.addAll(busStationResult.getBusStations());
                                mStartAdapter.notifyDataSetChanged();
                                // An empty result hides the popup instead of showing an empty
                                // list.
                                if (mStartDatas.size() == 0) {
                                    mStartPopupWindow.dismiss();
                                } else {
                                    // Scrolls the reused ListView back to the first row so a new
                                    // result set does not open part-way down.
                                    mStartListView.setSelection(0);
                                    mStartPopupWindow.showAsDropDown(mEt_exchange_startname);
                                }
                            }
                        });
                        search.searchBusStationAsyn();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // The end field repeats the start field's setup with its own popup, list and adapter. It
        // shares the single mPicking flag, which works because a pick sets and clears it within
        // one call.
        mEndListView = new ListView(getActivity());
        mEndListView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_light));
        mEndPopupWindow = new PopupWindow(mEndListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        mEndPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mEndPopupWindow.setOutsideTouchable(true);
        mEndPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mEndPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mEndAdapter = new StationNameAdapter(mEndDatas, getActivity());
        mEndListView.setAdapter(mEndAdapter);
        mEndListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mEndPopupWindow.dismiss();
                mPicking = true;
                mEt_exchange_endname.setText(mEndDatas.get(position).getBusStationName());
                mPicking = false;
                mEt_exchange_endname.setSelection(mEt_exchange_endname.getText().length());
            }
        });
        mEt_exchange_endname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (TextUtils.isEmpty(s)) {
                    mEndPopupWindow.dismiss();
                } else {
                    if (s.toString().endsWith(")") || mPicking) {
                        mEndPopupWindow.dismiss();
                    } else {
                        final String text = s.toString();
                        BusStationQuery query = new BusStationQuery(s.toString(), String.valueOf(MyApplication.CITY_CODE));
                        query.setPageSize(20);// 设置每页返回多少条数据
                        query.setPageNumber(0);// 设置查询页码
                        BusStationSearch search = new BusStationSearch(getActivity(), query);
                        search.setOnBusStationSearchListener(new BusStationSearch.OnBusStationSearchListener() {
                            @Override
                            public void onBusStationSearched(BusStationResult busStationResult, int rCode) {
                                // The reply is checked against the end field's current text, not
                                // the start field's, so a start-field edit never discards an
                                // end-field result.
                                if (getView() == null || !TextUtils.equals(text, mEt_exchange_endname.getText().toString())) {
                                    return;// 界面已销毁或输入已改 结果作废
                                }
                                if (rCode != AMapException.CODE_AMAP_SUCCESS) {
                                    ToastUtil.showToast(getActivity(), "查询失败：" + rCode);
                                    return;
                                }
                                mEndDatas.clear();
                                mEndDatas.addAll(busStationResult.getBusStations());
                                mEndAdapter.notifyDataSetChanged();
                                if (mEndDatas.size() == 0) {
                                    mEndPopupWindow.dismiss();
                                } else {
                                    mEndListView.setSelection(0);
                                    mEndPopupWindow.showAsDropDown(mEt_exchange_endname);
                                }
                            }
                        });
                        search.searchBusStationAsyn();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    /**
     * Must run before initEvent, which attaches listeners to all three views found here.
     */
    private void initView(View view) {
        mEt_exchange_startname = (EditText) view.findViewById(R.id.et_exchange_startname);
        mEt_exchange_endname = (EditText) view.findViewById(R.id.et_exchange_endname);
        mTv_exchange_commit = (TextView) view.findViewById(R.id.tv_exchange_commit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_exchange_commit:
                String startName = mEt_exchange_startname.getText().toString();
                String endName = mEt_exchange_endname.getText().toString();
                // If either name is empty the click is ignored without a message.
                if (TextUtils.isEmpty(startName) || TextUtils.isEmpty(endName)) {
                    return;
                }
                // The comparison is exact, so "A" and "A " count as different and pass through.
                if (TextUtils.equals(startName, endName)) {
                    ToastUtil.showToast(getActivity(), "起点与终点不能相同");
                    return;
                }
                // Passes the typed text as entered, whether or not it came from a suggestion,
                // under the keys "startName" and "endName".
                Intent intent = new Intent(getActivity(), ExchangeActivity.class);
                intent.putExtra("startName", startName);
                intent.putExtra("endName", endName);
                startActivity(intent);
                break;
        }
    }
}
