/*
 * Suggests bus lines as the user types a line name, and opens either a list of lines or one line's
 * detail. Each non-empty text change that does not end in ")" starts an asynchronous AMap bus-line
 * search by name in MyApplication.CITY_CODE. onBusLineSearched replaces mDatas with the result and
 * shows it in a dropdown PopupWindow anchored under the input. Picking a row passes that
 * BusLineItem to LineDetailActivity, while the commit button passes the raw typed text to
 * LineActivity.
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

import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.busline.BusLineQuery;
import com.amap.api.services.busline.BusLineResult;
import com.amap.api.services.busline.BusLineSearch;
import com.amap.api.services.core.AMapException;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.activity.LineActivity;
import net.calvato.htbus.activity.LineDetailActivity;
import net.calvato.htbus.adapter.LineNameAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.util.ToastUtil;

/**
 * 线路查询
 */
public class LineFragment extends BaseFragment implements View.OnClickListener,
        TextWatcher, BusLineSearch.OnBusLineSearchListener, AdapterView.OnItemClickListener {
    private EditText mEt_line_linename;
    private TextView mTv_line_commit;

    /**
     * Holds the latest search result. The adapter is built over it and onItemClick indexes into it
     * by row position, so it must stay in step with what the list shows.
     */
    private List<BusLineItem> mDatas = new ArrayList<>();

    private ListView mListView;
    private LineNameAdapter mAdapter;
    private PopupWindow mPopupWindow;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_line, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initView must fill the view fields before initEvent attaches listeners and builds the
        // popup around them.
        initView(view);
        initEvent();
    }

    private void initEvent() {
        mTv_line_commit.setOnClickListener(this);

        mListView = new ListView(getActivity());
        //背景颜色
        mListView.setBackgroundColor(getActivity().getResources().getColor(R.color.gray_light));

        // The last argument makes the popup non-focusable, so the EditText keeps focus and the
        // keyboard while suggestions are shown.
        mPopupWindow = new PopupWindow(mListView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
        // A background drawable together with outside-touchable lets a tap outside the popup
        // dismiss it.
        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        mAdapter = new LineNameAdapter(mDatas, getActivity());
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
        mEt_line_linename.addTextChangedListener(this);
    }

    private void initView(View view) {
        mEt_line_linename = (EditText) view.findViewById(R.id.et_line_linename);
        mTv_line_commit = (TextView) view.findViewById(R.id.tv_line_commit);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_line_commit:
                String lineName = mEt_line_linename.getText().toString();
                // Empty input is ignored. Any other text, untrimmed, goes to LineActivity under
                // the "lineString" extra.
                if (TextUtils.isEmpty(lineName)) return;
                Intent intent = new Intent(getActivity(), LineActivity.class);
                intent.putExtra("lineString", lineName);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (TextUtils.isEmpty(s)) {
            mPopupWindow.dismiss();
        } else {
            // Input ending in ")" closes the dropdown without a query, so such text never triggers
            // a search.
            if (s.toString().endsWith(")")) {
                mPopupWindow.dismiss();
            } else {
                // Only the first page of up to 20 matching lines is requested. A new search object
                // is made per keystroke, so several may be in flight, and the last one to answer
                // is what the list shows.
                BusLineQuery query = new BusLineQuery(s.toString(), BusLineQuery.SearchType.BY_LINE_NAME, String.valueOf(MyApplication.CITY_CODE));
                query.setPageSize(20);
                query.setPageNumber(0);
                BusLineSearch busLineSearch = new BusLineSearch(getActivity(), query);
                busLineSearch.setOnBusLineSearchListener(this);
                busLineSearch.searchBusLineAsyn();
            }
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void onBusLineSearched(BusLineResult busLineResult, int rCode) {
        // On a non-success code the toast shows the raw code, and the previous list and popup stay
        // as they were.
        if (rCode != AMapException.CODE_AMAP_SUCCESS) {
            ToastUtil.showToast(getActivity(), "查询失败：" + rCode);
            return;
        }
        // Clearing first means the list holds only this result. The adapter is notified after the
        // swap so its rows match mDatas.
        mDatas.clear();
        mDatas.addAll(busLineResult.getBusLines());
        mAdapter.notifyDataSetChanged();
        // An empty result closes the dropdown rather than showing an empty list. Otherwise the
        // list scrolls back to its top row and opens under the input.
        if (mDatas.size() == 0) {
            mPopupWindow.dismiss();
        } else {
            mListView.setSelection(0);
            mPopupWindow.showAsDropDown(mEt_line_linename);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPopupWindow.dismiss();
        Intent intent = new Intent(getActivity(), LineDetailActivity.class);
        Bundle bundle = new Bundle();
        // The item travels as a Parcelable inside a nested Bundle, so the detail screen must read
        // the "bundle" extra and then its "busLineItem" key.
        bundle.putParcelable("busLineItem", mDatas.get(position));
        intent.putExtra("bundle", bundle);
        startActivity(intent);
    }
}
