/*
 * Shows the user's coupon codes as a paged list, loaded 20 at a time from the SelectCouponCodes
 * endpoint. A pull-to-refresh requests page 0 and replaces mDatas, while load-more requests the
 * page that follows the items already held and appends them. Each request carries the open id and
 * session key stored through SPUtil. The header code decides the outcome: "0000" updates the list,
 * "1005" wipes the stored login data and sends the user to LoginActivity, and any other code shows
 * the server's description. Requests are tagged with the fragment and cancelled in onDestroy.
 */
package net.calvato.htbus.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.chanven.lib.cptr.loadmore.OnLoadMoreListener;
import com.chanven.lib.cptr.loadmore.SwipeRefreshHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.adapter.TimeoutTicketAdapter;
import net.calvato.htbus.model.SelectCouponCodesRequestModel;
import net.calvato.htbus.model.SelectCouponCodesResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class TimeoutTicketFragment extends BaseFragment {
	private ListView mLv_timeoutticket_content;
	private SwipeRefreshLayout mSrl_timeoutticket_refresh;
	private TimeoutTicketAdapter mAdapter;
	/**
	 * Shared by refresh and load-more; its size decides which page load-more asks for next.
	 */
	private List<SelectCouponCodesResponseModel.BodyBean.ListBean> mDatas;
	private SelectCouponCodesRequestModel mSelectCouponCodesRequestModel;
	private Gson mGson;
	/**
	 * Reused by both callbacks to hold the last parsed response.
	 */
	private SelectCouponCodesResponseModel mSelectCouponCodesResponseModel;
	private SwipeRefreshHelper mSwipeRefreshHelper;

	/**
	 * The list and Gson are created here, so they exist before any view or callback uses them.
	 */
	public TimeoutTicketFragment() {
		mDatas = new ArrayList<>();
		mGson = new Gson();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_timeout_ticket, container, false);
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initEvent();
	}

	private void initEvent() {
		mSrl_timeoutticket_refresh.setColorSchemeResources(R.color.colorAccent);
		mSwipeRefreshHelper = new SwipeRefreshHelper(mSrl_timeoutticket_refresh);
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
		mAdapter = new TimeoutTicketAdapter(mDatas, getActivity());
		mLv_timeoutticket_content.setAdapter(mAdapter);
		// autoRefresh is posted to the layout's message queue, so it runs after the current view
		// setup has finished.
		mSrl_timeoutticket_refresh.post(new Runnable() {
			@Override
			public void run() {
				mSwipeRefreshHelper.autoRefresh();
			}
		});
	}

	private void loadMoreData() {
		// Page number is mDatas.size() / 20 with 0-based pages, so 40 items held asks for page 2.
		// A short page switches load-more off, so the count stays a multiple of 20 while more can
		// be loaded.
		mSelectCouponCodesRequestModel = new SelectCouponCodesRequestModel(new SelectCouponCodesRequestModel.BodyBean(-1, mDatas.size() / 20, 20),
				new SelectCouponCodesRequestModel.HeaderBean((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""), (String) SPUtil.get(getActivity(), "SESSION_KEY", "")));
		// tag(this) links the request to the cancelTag call in onDestroy.
		OkGo.post("https://api.service.example:8001/Card/SelectCouponCodes")
				.params("data", mGson.toJson(mSelectCouponCodesRequestModel))
				.tag(this)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						LogUtil.logInfo("SELECT_COUPON_CODES==onSuccess", s);
						try {
							// Gson returns null for an empty body, and a syntax error is mapped to
							// null as well, so both reach the generic toast below.
							mSelectCouponCodesResponseModel = mGson.fromJson(s, SelectCouponCodesResponseModel.class);
						} catch (JsonSyntaxException e) {
							mSelectCouponCodesResponseModel = null; // not JSON, such as an error page
						}
						if (null != mSelectCouponCodesResponseModel) {
							if (TextUtils.equals(mSelectCouponCodesResponseModel.getHeader().getCode(),
									"0000")) {
								mDatas.addAll(mSelectCouponCodesResponseModel.getBody().getList());
								mAdapter.notifyDataSetChanged();
								// A page with fewer than 20 items (say 13) is the last one:
								// loading is marked complete with no more data and load-more is
								// disabled. A full page leaves it enabled.
								if (mSelectCouponCodesResponseModel.getBody().getList().size() < 20) {
									mSwipeRefreshHelper.loadMoreComplete(false);
									mSwipeRefreshHelper.setLoadMoreEnable(false);
								} else {
									mSwipeRefreshHelper.loadMoreComplete(true);
								}
							} else if (TextUtils.equals(mSelectCouponCodesResponseModel.getHeader().getCode(),
									"1005")) {
								// Code "1005" resets the stored open id, session key, phone,
								// real-name flag and balance. It then opens LoginActivity and
								// finishes the host activity.
								mSwipeRefreshHelper.loadMoreComplete(true);
								SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
								SPUtil.put(getActivity(), "SESSION_KEY", "");
								SPUtil.put(getActivity(), "PHONE_KEY", "");
								SPUtil.put(getActivity(), "REALNAME_KEY", 0);
								SPUtil.put(getActivity(), "BALANCE_KEY", 0);
								ToastUtil.showToast(getActivity(), mSelectCouponCodesResponseModel.getHeader().getDesc());
								startActivity(new Intent(getActivity(), LoginActivity.class));
								getActivity().finish();
							} else {
								mSwipeRefreshHelper.loadMoreComplete(true);
								ToastUtil.showToast(getActivity(), mSelectCouponCodesResponseModel.getHeader().getDesc());
							}
						} else {
							// Every failure path still calls loadMoreComplete, so the load-more
							// footer never stays in its loading state.
							mSwipeRefreshHelper.loadMoreComplete(true);
							ToastUtil.showToast(getActivity(), "\u670d\u52a1\u5668\u7e41\u5fd9\u8bf7\u7a0d\u540e\u518d\u8bd5");
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						LogUtil.logInfo("SELECT_COUPON_CODES==onError", e.getMessage());
						mSwipeRefreshHelper.loadMoreComplete(true);
						// A call cancelled by onDestroy gets no toast.
						if (!call.isCanceled()) {
							ToastUtil.showToast(getActivity(), "\u7f51\u7edc\u5f02\u5e38");
						}
					}
				});
	}

	/**
	 * Refresh always asks for page 0 and replaces the whole list.
	 */
	private void refreshData() {
		mSelectCouponCodesRequestModel = new SelectCouponCodesRequestModel(new SelectCouponCodesRequestModel.BodyBean(-1, 0, 20),
				new SelectCouponCodesRequestModel.HeaderBean((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""), (String) SPUtil.get(getActivity(), "SESSION_KEY", "")));
		OkGo.post("https://api.service.example:8001/Card/SelectCouponCodes")
				.params("data", mGson.toJson(mSelectCouponCodesRequestModel))
				.tag(this)
				.execute(new StringCallback() {
					@Override
					public void onSuccess(String s, Call call, Response response) {
						LogUtil.logInfo("SELECT_COUPON_CODES==onSuccess", s);
						// refreshComplete runs before parsing, so the spinner stops whatever the
						// outcome.
						mSwipeRefreshHelper.refreshComplete();
						try {
							mSelectCouponCodesResponseModel = mGson.fromJson(s, SelectCouponCodesResponseModel.class);
						} catch (JsonSyntaxException e) {
							mSelectCouponCodesResponseModel = null; // not JSON, such as an error page
						}
						if (null != mSelectCouponCodesResponseModel) {
							if (TextUtils.equals(mSelectCouponCodesResponseModel.getHeader().getCode(),
									"0000")) {
								mDatas.clear();
								mDatas.addAll(mSelectCouponCodesResponseModel.getBody().getList());
								mAdapter.notifyDataSetChanged();
								if (mSelectCouponCodesResponseModel.getBody().getList().size() < 20) {
									// Load-more is set on every successful refresh, so a refresh
									// that returns a full page turns it back on after a short page
									// had turned it off.
									mSwipeRefreshHelper.setLoadMoreEnable(false);
								} else {
									mSwipeRefreshHelper.setLoadMoreEnable(true);
								}
							} else if (TextUtils.equals(mSelectCouponCodesResponseModel.getHeader().getCode(),
									"1005")) {
								// Same logout path as in load-more: stored login data is reset
								// before LoginActivity is opened.
								SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
								SPUtil.put(getActivity(), "SESSION_KEY", "");
								SPUtil.put(getActivity(), "PHONE_KEY", "");
								SPUtil.put(getActivity(), "REALNAME_KEY", 0);
								SPUtil.put(getActivity(), "BALANCE_KEY", 0);
								ToastUtil.showToast(getActivity(), mSelectCouponCodesResponseModel.getHeader().getDesc());
								startActivity(new Intent(getActivity(), LoginActivity.class));
								getActivity().finish();
							} else {
								ToastUtil.showToast(getActivity(), mSelectCouponCodesResponseModel.getHeader().getDesc());
							}
						} else {
							ToastUtil.showToast(getActivity(), "\u670d\u52a1\u5668\u7e41\u5fd9\u8bf7\u7a0d\u540e\u518d\u8bd5");
						}
					}

					@Override
					public void onError(Call call, Response response, Exception e) {
						LogUtil.logInfo("SELECT_COUPON_CODES==onError", e.getMessage());
						// Stops the spinner even when the request failed or was cancelled.
						mSwipeRefreshHelper.refreshComplete();
						if (!call.isCanceled()) {
							ToastUtil.showToast(getActivity(), "\u7f51\u7edc\u5f02\u5e38");
						}
					}
				});
	}

	private void initView(View view) {
		mSrl_timeoutticket_refresh = (SwipeRefreshLayout) view.findViewById(R.id.srl_timeoutticket_refresh);
		mLv_timeoutticket_content = (ListView) view.findViewById(R.id.lv_timeoutticket_content);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every pending request tagged with this fragment; the isCanceled checks keep any
		// resulting error callback silent.
		OkGo.getInstance().cancelTag(this);
	}
}
