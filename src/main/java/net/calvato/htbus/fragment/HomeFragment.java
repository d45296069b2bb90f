/*
 * Drives a home screen that settles on a current merchant region, loads three image banners and a
 * hot-news list for that region, shows an unread-message dot for a logged-in user, and sends tile
 * taps to other screens or web pages. When the view is created it binds the views, restores a
 * saved region (fetching news at once if there is one), builds the region picker and requests the
 * merchant list. A successful merchant load starts a one-shot location fix, and the fix either
 * matches a merchant by city name, falls back to a saved region, or opens the picker. Whichever
 * path picks a region writes MyApplication.MERCHANT_ID, CITY_CODE and CITY_NAME before calling
 * getNews, which reads MERCHANT_ID for all four news requests; the web tiles also embed it. Login
 * is judged by a non-empty stored open id, and message sync runs on resume, on becoming visible
 * and on pull-to-refresh.
 */
package net.calvato.htbus.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.calvato.htbus.R;
import net.calvato.htbus.activity.BusActivity;
import net.calvato.htbus.activity.ChargeActivity;
import net.calvato.htbus.activity.DegradeActivity;
import net.calvato.htbus.activity.Html5Activity;
import net.calvato.htbus.activity.HtmlActivity;
import net.calvato.htbus.activity.LoginActivity;
import net.calvato.htbus.activity.MessageActivity;
import net.calvato.htbus.activity.MoreActivity;
import net.calvato.htbus.activity.NewsDetailActivity;
import net.calvato.htbus.activity.QrcodeActivity;
import net.calvato.htbus.activity.TicketActivity;
import net.calvato.htbus.adapter.HotNewsAdapter;
import net.calvato.htbus.adapter.MerchantAdapter;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.model.GetMerchantRequestModel;
import net.calvato.htbus.model.GetMerchantResponseModel;
import net.calvato.htbus.model.GetNoticeMessageRequestModel;
import net.calvato.htbus.model.GetNoticeMessageResponseModel;
import net.calvato.htbus.model.HotNewsResponseModel;
import net.calvato.htbus.model.LocationModel;
import net.calvato.htbus.model.MainNewsResponseModel;
import net.calvato.htbus.model.MessageInfoModel;
import net.calvato.htbus.model.NewsRequestModel;
import net.calvato.htbus.model.SystemStatusRequestModel;
import net.calvato.htbus.model.SystemStatusResponseModel;
import net.calvato.htbus.util.LocationUtil;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;
import net.calvato.htbus.widget.MyListView;
import net.calvato.htbus.widget.VpSwipeRefreshLayout;

import okhttp3.Call;
import okhttp3.Response;

import org.litepal.crud.DataSupport;

/**
 * The fragment is its own listener for tile clicks, hot-news row clicks, pull-to-refresh and
 * location results, so each callback below dispatches on its source instead of using separate
 * listener objects.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, AMapLocationListener {

    /**
     * Category value sent as the first NewsRequestModel body field for the small ad banner;
     * getNews sends 0 for the main banner, 1 for hot news, this value for the ad banner and
     * mall_type for the mall banner.
     */
    private static final int ad_type = 3;
    /**
     * Category value sent as the first body field of the mall-banner request in getNews.
     */
    private static final int mall_type = 4;

    private LinearLayout mLl_home_location;
    private VpSwipeRefreshLayout mSrl_home_refresh;
    private TextView mTv_home_location;
    private LinearLayout mLl_home_search;
    private Banner mBn_home_banner;
    private ImageView mIv_home_message;
    private ImageView mIv_home_circle;
    private LinearLayout mLl_home_card;
    private LinearLayout mLl_home_daichang;
    private LinearLayout mLl_home_bus;
    private LinearLayout mLl_home_charge;
    private MyListView mLv_home_hotnews;
    private HotNewsAdapter mHotNewsAdapter;
    private AlertDialog mAlertDialog;
    /**
     * One Gson instance serializes every request model into the "data" form field and parses every
     * response string back into its model.
     */
    private Gson mGson = new Gson();
    /**
     * Backing list shared by reference with mHotNewsAdapter; it is cleared and refilled in place
     * so the adapter sees new rows after notifyDataSetChanged, and onItemClick indexes it by row
     * position.
     */
    private List<HotNewsResponseModel.BodyBean.HotListBean> hotDatas = new ArrayList<>();
    private MerchantAdapter mMerchantAdapter;
    /**
     * Region choices shown in the picker dialog and matched against the located city; shared with
     * mMerchantAdapter, and filled only with merchants whose gaode city code is non-empty.
     */
    private List<GetMerchantResponseModel.BodyBean.MerchantsBean> merchants = new ArrayList<>();
    /**
     * Last main-banner response whose list was non-empty; the main banner's click handler reads
     * news ids from it by position.
     */
    private MainNewsResponseModel mMainNewsResponseModel;
    /**
     * Becomes true once a merchant list has loaded; until then a tap on the location area retries
     * getMerchant instead of opening an empty picker.
     */
    private boolean merchantOk = false;
    /**
     * Holds the last successful ad-banner response; mMallNewsResponseModel holds the mall-banner
     * response in the same way.
     */
    private MainNewsResponseModel mAdNewsResponseModel;
    private LinearLayout mLl_home_baoxian;
    private AMapLocationClient mLocationClient;
    /**
     * Region restored from local storage when the view is created; when it is non-null,
     * onLocationChanged leaves the region alone.
     */
    private LocationModel locModel;
    private Banner mBn_home_banner_ad;
    private Banner mBn_home_banner_mall;
    private MainNewsResponseModel mMallNewsResponseModel;
    private LinearLayout mLl_home_more;
    private LinearLayout mll_home_book;
    private LinearLayout mll_home_credit;
    private LinearLayout mll_home_mall;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: initView must fill the view fields before anything touches them,
        // initLocation must create mLocationClient before getMerchant's success callback starts
        // it, and initDialog must create mMerchantAdapter before that callback notifies it.
        super.onViewCreated(view, savedInstanceState);
        initView(view);
        initEvent();
        initLocation();
        initDialog();
        getMerchant();
    }

    private void initDialog() {
        // The picker list is built in code; its rows come from merchants through mMerchantAdapter,
        // which is attached below.
        ListView listView = new ListView(getActivity());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a row makes that merchant current. Its id and gaode city code are parsed
                // with Integer.valueOf, so both must be numeric strings or the tap throws
                // NumberFormatException.
                MyApplication.MERCHANT_ID = Integer.valueOf(merchants.get(position).getMerchant_id());
                MyApplication.CITY_CODE = Integer.valueOf(merchants.get(position).getGaode_citycode());
                MyApplication.CITY_NAME = merchants.get(position).getName();
                // Only a choice made here is persisted; initLocation and onLocationChanged read it
                // back later, while a city matched from a location fix is not saved.
                LocationUtil.saveLocation(Integer.valueOf(merchants.get(position).getMerchant_id()), Integer.valueOf(merchants.get(position).getGaode_citycode()), merchants.get(position).getName());
                // The header label follows the global city name so it always shows the region that
                // getNews will use.
                mTv_home_location.setText(MyApplication.CITY_NAME);
                mAlertDialog.dismiss();
                // Reloads all three banners and the hot-news list for the newly chosen merchant.
                getNews();
            }
        });
        // The adapter is given the merchants list itself, so getMerchant only has to refill that
        // list and notify.
        mMerchantAdapter = new MerchantAdapter(getContext(), merchants);
        listView.setAdapter(mMerchantAdapter);
        // The dialog is built once and reused; onClick and onLocationChanged show it, and a row
        // tap dismisses it.
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("选择地区")
                .setView(listView)
                .create();
    }

    private void initLocation() {
        // Restores the region saved by an earlier picker choice; when present the screen shows
        // that city and fetches news straight away, without waiting for the merchant list or a
        // location fix.
        locModel = LocationUtil.getLocalLocation();
        if (locModel != null) {
            MyApplication.MERCHANT_ID = locModel.getMerchant_id();
            MyApplication.CITY_CODE = locModel.getGaode_citycode();
            MyApplication.CITY_NAME = locModel.getName();
            mTv_home_location.setText(MyApplication.CITY_NAME);
            getNews();
        }

        // Built on the application context; the client is released in onDestroy.
        mLocationClient = new AMapLocationClient(getActivity().getApplicationContext());
        mLocationClient.setLocationListener(this);
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // A single fix is requested, and startLocation is called only after a merchant list loads,
        // so onLocationChanged always has merchants to match the city against.
        mLocationOption.setOnceLocation(true);
        mLocationClient.setLocationOption(mLocationOption);
    }

    /**
     * Loads the merchant list for the picker. On header code "0000" it keeps only merchants with a
     * gaode city code, refreshes the picker, sets merchantOk and starts location. Any other code
     * shows the header's desc, a null parse shows a busy message, and a network error shows a
     * toast unless the call was cancelled.
     */
    private void getMerchant() {
        // The request header carries no open id or session, so the list loads whether or not
        // anyone is logged in.
        GetMerchantRequestModel getMerchantRequestModel = new GetMerchantRequestModel(new GetMerchantRequestModel.HeaderBean("", ""));
        LogUtil.logInfo("GETMERCHANT==request", mGson.toJson(getMerchantRequestModel));
        OkGo.post("https://api.buscard.example:8001/app/getmerchant")
                .params("data", mGson.toJson(getMerchantRequestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("GETMERCHANT==onSuccess", s);
                        GetMerchantResponseModel getMerchantResponseModel = mGson.fromJson(s, GetMerchantResponseModel.class);
                        if (getMerchantResponseModel != null) {
                            if (TextUtils.equals(getMerchantResponseModel.getHeader().getCode(), "0000")) {
                                merchantOk = true;
                                // Cleared before refilling so a retried load from onClick does not
                                // duplicate entries.
                                merchants.clear();
                                List<GetMerchantResponseModel.BodyBean.MerchantsBean> merchantsBeanList = getMerchantResponseModel.getBody().getMerchants();
                                for (GetMerchantResponseModel.BodyBean.MerchantsBean merchantsBean : merchantsBeanList) {
                                    // Example: of three merchants where one has an empty
                                    // gaode_citycode, two enter merchants and the picker shows two
                                    // rows; Integer.valueOf on an empty code would throw when the
                                    // region is later applied.
                                    if (!TextUtils.isEmpty(merchantsBean.getGaode_citycode())) {
                                        merchants.add(merchantsBean);
                                    }
                                }
                                // Tells the picker's adapter that the shared list changed, so an
                                // open or later-shown dialog lists the new rows.
                                mMerchantAdapter.notifyDataSetChanged();
                                // Each successful load starts a fix, so a retry through onClick
                                // triggers another location callback.
                                mLocationClient.startLocation();
                            } else {
                                ToastUtil.showToast(getActivity(), getMerchantResponseModel.getHeader().getDesc());
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("GETMERCHANT==onError", e.getMessage());
                        // A call cancelled through onDestroy's cancelTag stays silent; only real
                        // failures show the toast.
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(getActivity(), "网络异常");
                        }
                    }
                });
    }

    /**
     * Pull-to-refresh path: it always reloads news, and for a logged-in user it also redraws the
     * dot from the local table and syncs new messages; logged out, the dot is hidden.
     */
    private void refreshData() {
        getNews();
        if (isLogin()) {
            checkUnread();
            getMessage();
        } else {
            // With no open id there is no local message owner to count, so the dot is simply
            // hidden.
            mIv_home_circle.setVisibility(View.GONE);
        }
    }

    /**
     * Fires four independent POSTs to the same news endpoint for MERCHANT_ID, differing only in
     * the first body field: 0 for the main banner, ad_type for the ad banner, mall_type for the
     * mall banner and 1 for hot news. Responses can arrive in any order, and each one updates only
     * its own view.
     */
    private void getNews() {
        //获取滚动栏新闻
        NewsRequestModel newsRequestModel = new NewsRequestModel(new NewsRequestModel.HeaderBean("", ""), new NewsRequestModel.BodyBean(0, 0, 3, 0, MyApplication.MERCHANT_ID));
        LogUtil.logInfo("NEWS==request", mGson.toJson(newsRequestModel));
        // Any one of the four callbacks, success or failure, stops the refresh spinner, so it
        // disappears as soon as the first response returns rather than after all four.
        OkGo.post("https://api.buscard.example:8001/Card/News")
                .params("data", mGson.toJson(newsRequestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", s);
                        MainNewsResponseModel mainNewsResponseModel = mGson.fromJson(s, MainNewsResponseModel.class);
                        if (mainNewsResponseModel != null) {
                            if (TextUtils.equals(mainNewsResponseModel.getHeader().getCode(), "0000")) {
                                // An empty main list leaves the banner and mMainNewsResponseModel
                                // as they were, so the previous images and their click targets
                                // stay in place.
                                if (mainNewsResponseModel.getBody().getMainList().size() > 0) {
                                    // Stored before the images are built so banner positions map
                                    // onto this same list: image i comes from
                                    // getMainList().get(i), which the click handler reads back.
                                    mMainNewsResponseModel = mainNewsResponseModel;
                                    List<String> images = new ArrayList<String>();
                                    List<MainNewsResponseModel.BodyBean.MainListBean> mainListBean = mMainNewsResponseModel.getBody().getMainList();
                                    for (MainNewsResponseModel.BodyBean.MainListBean bean : mainListBean) {
                                        images.add(bean.getPicturet());
                                    }
                                    mBn_home_banner.update(images);
                                }
                                // The spinner is cleared whether or not the list had entries.
                                mSrl_home_refresh.setRefreshing(false);
                            } else {
                                ToastUtil.showToast(getActivity(), mainNewsResponseModel.getHeader().getDesc());
                                mSrl_home_refresh.setRefreshing(false);
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                            mSrl_home_refresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        // Cancelled calls skip the toast but still clear the spinner.
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(getActivity(), "网络异常");
                        }
                        mSrl_home_refresh.setRefreshing(false);
                    }
                });

        //获取广告轮播
        NewsRequestModel adNewsRequest = new NewsRequestModel(new NewsRequestModel.HeaderBean("", ""), new NewsRequestModel.BodyBean(ad_type, 0, 3, 0, MyApplication.MERCHANT_ID));
        LogUtil.logInfo("NEWS==request", mGson.toJson(adNewsRequest));
        OkGo.post("https://api.buscard.example:8001/Card/News")
                .params("data", mGson.toJson(adNewsRequest))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", s);
                        MainNewsResponseModel adNewsResponseModel = mGson.fromJson(s, MainNewsResponseModel.class);
                        if (adNewsResponseModel != null) {
                            if (TextUtils.equals(adNewsResponseModel.getHeader().getCode(), "0000")) {
                                // Unlike the main banner, the ad response is stored even when its
                                // list is empty; the banner itself is updated only when there are
                                // images.
                                mAdNewsResponseModel = adNewsResponseModel;
                                List<String> images = new ArrayList<String>();
                                List<MainNewsResponseModel.BodyBean.MainListBean> mainListBean = mAdNewsResponseModel.getBody().getMainList();
                                for (MainNewsResponseModel.BodyBean.MainListBean bean : mainListBean) {
                                    images.add(bean.getPicturet());
                                }
                                // An empty list would leave the banner with nothing to show, so
                                // the old images are kept instead.
                                if (images.size() > 0) {
                                    mBn_home_banner_ad.update(images);
                                }
                                mSrl_home_refresh.setRefreshing(false);
                            } else {
                                ToastUtil.showToast(getActivity(), adNewsResponseModel.getHeader().getDesc());
                                mSrl_home_refresh.setRefreshing(false);
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                            mSrl_home_refresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(getActivity(), "网络异常");
                        }
                        mSrl_home_refresh.setRefreshing(false);
                    }
                });

        //获取商城轮播
        NewsRequestModel mallNewsRequest = new NewsRequestModel(new NewsRequestModel.HeaderBean("", ""), new NewsRequestModel.BodyBean(mall_type, 0, 3, 0, MyApplication.MERCHANT_ID));
        // Mall banner request, handled the same way as the ad banner but feeding
        // mBn_home_banner_mall and mMallNewsResponseModel.
        LogUtil.logInfo("NEWS==request", mGson.toJson(mallNewsRequest));
        OkGo.post("https://api.buscard.example:8001/Card/News")
                .params("data", mGson.toJson(mallNewsRequest))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", s);
                        MainNewsResponseModel mallNewsResponseModel = mGson.fromJson(s, MainNewsResponseModel.class);
                        if (mallNewsResponseModel != null) {
                            if (TextUtils.equals(mallNewsResponseModel.getHeader().getCode(), "0000")) {
                                // Stored even when the list is empty, as with the ad banner; the
                                // mall banner's click handler does not read it.
                                mMallNewsResponseModel = mallNewsResponseModel;
                                List<String> images = new ArrayList<String>();
                                List<MainNewsResponseModel.BodyBean.MainListBean> mainListBean = mMallNewsResponseModel.getBody().getMainList();
                                for (MainNewsResponseModel.BodyBean.MainListBean bean : mainListBean) {
                                    images.add(bean.getPicturet());
                                }
                                if (images.size() > 0) {
                                    mBn_home_banner_mall.update(images);
                                }
                                mSrl_home_refresh.setRefreshing(false);
                            } else {
                                ToastUtil.showToast(getActivity(), mallNewsResponseModel.getHeader().getDesc());
                                mSrl_home_refresh.setRefreshing(false);
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                            mSrl_home_refresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(getActivity(), "网络异常");
                        }
                        mSrl_home_refresh.setRefreshing(false);
                    }
                });

        //获取热门新闻
        NewsRequestModel hotNewsRequest = new NewsRequestModel(new NewsRequestModel.HeaderBean("", ""), new NewsRequestModel.BodyBean(1, 0, 3, 0, MyApplication.MERCHANT_ID));
        // Hot-news request; its response is parsed into HotNewsResponseModel rather than the
        // banner model.
        LogUtil.logInfo("NEWS==request", mGson.toJson(hotNewsRequest));
        OkGo.post("https://api.buscard.example:8001/Card/News")
                .params("data", mGson.toJson(hotNewsRequest))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", s);
                        HotNewsResponseModel hotNewsResponseModel = mGson.fromJson(s, HotNewsResponseModel.class);
                        if (hotNewsResponseModel != null) {
                            if (TextUtils.equals(hotNewsResponseModel.getHeader().getCode(), "0000")) {
                                // Replaced in place rather than reassigned because mHotNewsAdapter
                                // holds this exact list object.
                                hotDatas.clear();
                                hotDatas.addAll(hotNewsResponseModel.getBody().getHotList());
                                mHotNewsAdapter.notifyDataSetChanged();
                                mSrl_home_refresh.setRefreshing(false);
                            } else {
                                ToastUtil.showToast(getActivity(), hotNewsResponseModel.getHeader().getDesc());
                                mSrl_home_refresh.setRefreshing(false);
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                            mSrl_home_refresh.setRefreshing(false);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(getActivity(), "网络异常");
                        }
                        mSrl_home_refresh.setRefreshing(false);
                    }
                });
    }

    /**
     * Incremental message sync for the logged-in open id. It finds the highest local Ordinal_id
     * for that open id, sends it as last_id, stores each returned message as unread and redraws
     * the dot. Example: local rows 10 and 12 give last_id 12; if two messages come back, two rows
     * with status 0 are saved and the dot shows.
     */
    private void getMessage() {
        // Sorting by Ordinal_id descending and taking the first row yields the largest id; the
        // result is null when this user has no stored messages.
        MessageInfoModel messageInfo = DataSupport.where("openid = ?", (String) SPUtil.get(getActivity(), "OPEN_ID_KEY", "")).order("Ordinal_id desc").findFirst(MessageInfoModel.class);
        // Zero stands for no stored messages and is sent as-is on a first sync.
        int last_id = 0;
        if (messageInfo == null) {
            last_id = 0;
        } else {
            last_id = messageInfo.getOrdinal_id();
        }
        // Unlike the other requests here, this one carries the stored open id and session in its
        // header.
        GetNoticeMessageRequestModel getNoticeMessageRequestModel = new GetNoticeMessageRequestModel(new GetNoticeMessageRequestModel.HeaderBean((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""), (String) SPUtil.get(getActivity(), "SESSION_KEY", "")), new GetNoticeMessageRequestModel.BodyBean(last_id));
        // the request header carries the session, so only the last id is logged
        LogUtil.logInfo("GET_NOTICE_MESSAGE==request", String.valueOf(last_id));
        OkGo.post("https://api.buscard.example:8001/Card/GetNoticeMessage")
                .params("data", mGson.toJson(getNoticeMessageRequestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("GET_NOTICE_MESSAGE==onSuccess", s);
                        GetNoticeMessageResponseModel getNoticeMessageResponseModel = mGson.fromJson(s, GetNoticeMessageResponseModel.class);
                        if (getNoticeMessageResponseModel != null) {
                            if (TextUtils.equals(getNoticeMessageResponseModel.getHeader().getCode(), "0000")) {
                                // Rows are saved before checkUnread runs so the new messages count
                                // toward the dot.
                                updateMessageDb(getNoticeMessageResponseModel.getBody());
                                checkUnread();
                            } else if (TextUtils.equals(getNoticeMessageResponseModel.getHeader().getCode(), "1005")) {
                                // Header code "1005" clears the stored login fields; with an empty
                                // open id isLogin turns false everywhere, and then the login
                                // screen is opened.
                                SPUtil.put(getActivity(), "OPEN_ID_KEY", "");
                                SPUtil.put(getActivity(), "SESSION_KEY", "");
                                SPUtil.put(getActivity(), "PHONE_KEY", "");
                                SPUtil.put(getActivity(), "REALNAME_KEY", 0);
                                SPUtil.put(getActivity(), "BALANCE_KEY", 0);
                                ToastUtil.showToast(getActivity(), getNoticeMessageResponseModel.getHeader().getDesc());
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            } else if (TextUtils.equals(getNoticeMessageResponseModel.getHeader().getCode(), "3009")) {
                                // Header code "3009" triggers a status query against a separate
                                // host. Body code "01" shows a toast, "02" or "03" cancels every
                                // OkGo request and replaces the activity with DegradeActivity
                                // carrying 2 or 3 in DEGRADE_NAME, and any other body code does
                                // nothing.
                                SystemStatusRequestModel requestModel = new SystemStatusRequestModel(new SystemStatusRequestModel.HeaderBean("", ""));
                                LogUtil.logInfo("SYSTEM_STATUS==request", mGson.toJson(requestModel));
                                // Tagged with the outer fragment, so onDestroy's cancelTag also
                                // stops this nested call.
                                OkGo.post("https://203.0.113.10:901/app/systemstatus")
                                        .params("data", mGson.toJson(requestModel))
                                        .tag(HomeFragment.this)
                                        .execute(new StringCallback() {
                                            @Override
                                            public void onSuccess(String s, Call call, Response response) {
                                                LogUtil.logInfo("SYSTEM_STATUS==onSuccess", s);
                                                SystemStatusResponseModel systemStatusResponseModel = mGson.fromJson(s, SystemStatusResponseModel.class);
                                                if (systemStatusResponseModel != null) {
                                                    if (TextUtils.equals(systemStatusResponseModel.getHeader().getCode(), "0000")) {
                                                        if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "01")) {
                                                            ToastUtil.showToast(getActivity(), "网络异常");
                                                        } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "02")) {
                                                            // cancelAll stops every pending OkGo request, not
                                                            // only this fragment's, before the activity is left.
                                                            OkGo.getInstance().cancelAll();
                                                            Intent intent = new Intent(getActivity(), DegradeActivity.class);
                                                            intent.putExtra("DEGRADE_NAME", 2);
                                                            startActivity(intent);
                                                            // Finishing the host activity takes it off the back
                                                            // stack, so Back does not return to this screen.
                                                            getActivity().finish();
                                                        } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "03")) {
                                                            OkGo.getInstance().cancelAll();
                                                            Intent intent = new Intent(getActivity(), DegradeActivity.class);
                                                            intent.putExtra("DEGRADE_NAME", 3);
                                                            startActivity(intent);
                                                            getActivity().finish();
                                                        }
                                                    } else {
                                                        // A failed or unparsable status reply shows the desc
                                                        // of the outer notice-message response, which is
                                                        // still in scope in this nested callback.
                                                        ToastUtil.showToast(getActivity(), getNoticeMessageResponseModel.getHeader().getDesc());
                                                    }
                                                } else {
                                                    ToastUtil.showToast(getActivity(), getNoticeMessageResponseModel.getHeader().getDesc());
                                                }
                                            }

                                            @Override
                                            public void onError(Call call, Response response, Exception e) {
                                                LogUtil.logInfo("SYSTEM_STATUS==onError", e.getMessage());
                                                if (!call.isCanceled()) {
                                                    ToastUtil.showToast(getActivity(), getNoticeMessageResponseModel.getHeader().getDesc());
                                                }
                                            }
                                        });
                            } else {
                                ToastUtil.showToast(getActivity(), getNoticeMessageResponseModel.getHeader().getDesc());
                            }
                        } else {
                            ToastUtil.showToast(getActivity(), "服务器繁忙请稍后再试");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("GET_NOTICE_MESSAGE==onError", e.getMessage());
                        // A transport failure that was not a cancellation also consults the status
                        // endpoint, with the same "01", "02" and "03" handling as the "3009"
                        // branch.
                        if (!call.isCanceled()) {
                            SystemStatusRequestModel requestModel = new SystemStatusRequestModel(new SystemStatusRequestModel.HeaderBean("", ""));
                            LogUtil.logInfo("SYSTEM_STATUS==request", mGson.toJson(requestModel));
                            OkGo.post("https://203.0.113.10:901/app/systemstatus")
                                    .params("data", mGson.toJson(requestModel))
                                    .tag(HomeFragment.this)
                                    .execute(new StringCallback() {
                                        @Override
                                        public void onSuccess(String s, Call call, Response response) {
                                            LogUtil.logInfo("SYSTEM_STATUS==onSuccess", s);
                                            SystemStatusResponseModel systemStatusResponseModel = mGson.fromJson(s, SystemStatusResponseModel.class);
                                            if (systemStatusResponseModel != null) {
                                                if (TextUtils.equals(systemStatusResponseModel.getHeader().getCode(), "0000")) {
                                                    if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "01")) {
                                                        ToastUtil.showToast(getActivity(), "网络异常");
                                                    } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "02")) {
                                                        OkGo.getInstance().cancelAll();
                                                        Intent intent = new Intent(getActivity(), DegradeActivity.class);
                                                        intent.putExtra("DEGRADE_NAME", 2);
                                                        startActivity(intent);
                                                        getActivity().finish();
                                                    } else if (TextUtils.equals(systemStatusResponseModel.getBody().getCode(), "03")) {
                                                        OkGo.getInstance().cancelAll();
                                                        Intent intent = new Intent(getActivity(), DegradeActivity.class);
                                                        intent.putExtra("DEGRADE_NAME", 3);
                                                        startActivity(intent);
                                                        getActivity().finish();
                                                    }
                                                } else {
                                                    // In this branch every unsuccessful status reply
                                                    // shows the generic network toast rather than a
                                                    // server desc.
                                                    ToastUtil.showToast(getActivity(), "网络异常");
                                                }
                                            } else {
                                                ToastUtil.showToast(getActivity(), "网络异常");
                                            }
                                        }

                                        @Override
                                        public void onError(Call call, Response response, Exception e) {
                                            LogUtil.logInfo("SYSTEM_STATUS==onError", e.getMessage());
                                            if (!call.isCanceled()) {
                                                ToastUtil.showToast(getActivity(), "网络异常");
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * Drives the red dot only from the local table: rows for the current open id with status "0"
     * count as unread. It makes no network call, so it can run before getMessage and show the dot
     * at once.
     */
    private void checkUnread() {
        // Status is matched as the string "0", the same value updateMessageDb saves as an int.
        List<MessageInfoModel> unreadMessages = DataSupport.where("openid = ? and status = ?", (String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""), "0").find(MessageInfoModel.class);
        if (unreadMessages.size() > 0) {
            mIv_home_circle.setVisibility(View.VISIBLE);
        } else {
            mIv_home_circle.setVisibility(View.GONE);
        }
    }

    /**
     * Inserts one row per returned message, tagged with the current open id and status 0 so
     * checkUnread counts it; an empty list saves nothing.
     */
    private void updateMessageDb(List<GetNoticeMessageResponseModel.BodyBean> body) {
        for (GetNoticeMessageResponseModel.BodyBean bean : body) {
            MessageInfoModel model = new MessageInfoModel();
            model.setOrdinal_id(bean.getOrdinal_id());
            model.setTitle(bean.getTitle());
            model.setContent(bean.getContent());
            model.setNotice_Time(bean.getNotice_Time());
            model.setOpenid((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""));
            model.setStatus(0);
            // save persists the row through LitePal into the table that getMessage and checkUnread
            // query.
            model.save();
        }
    }

    /**
     * Runs on every return to the screen, including the first display: the dot is drawn from local
     * data first, and then getMessage syncs and redraws it.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isLogin()) {
            checkUnread();
            getMessage();
        } else {
            mIv_home_circle.setVisibility(View.GONE);
        }
    }

    /**
     * Covers the fragment being shown again through a hide/show transaction, which does not call
     * onResume; only the change to visible triggers the sync.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (isLogin()) {
                checkUnread();
                getMessage();
            } else {
                mIv_home_circle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Wires listeners and adapters and prepares the three banners; it must run after initView
     * because it dereferences every view field.
     */
    private void initEvent() {
        mSrl_home_refresh.setColorSchemeResources(R.color.colorAccent);
        mSrl_home_refresh.setOnRefreshListener(this);
        mLl_home_location.setOnClickListener(this);
        mLl_home_card.setOnClickListener(this);
        mIv_home_message.setOnClickListener(this);
        mLl_home_daichang.setOnClickListener(this);
        mLl_home_bus.setOnClickListener(this);
        mLl_home_charge.setOnClickListener(this);
        mll_home_book.setOnClickListener(this);
        mll_home_credit.setOnClickListener(this);
        mll_home_mall.setOnClickListener(this);
        mLl_home_baoxian.setOnClickListener(this);
        mLl_home_search.setOnClickListener(this);
        mLl_home_more.setOnClickListener(this);

        // The adapter is given hotDatas itself, the same list that the hot-news callback refills.
        mHotNewsAdapter = new HotNewsAdapter(hotDatas, getActivity());
        mLv_home_hotnews.setAdapter(mHotNewsAdapter);
        mLv_home_hotnews.setOnItemClickListener(this);
        mLv_home_hotnews.setFocusable(false);

        // All three banners start from this one empty list and later receive their own image lists
        // through update in getNews.
        ArrayList<String> images = new ArrayList<String>();
        mBn_home_banner.setImages(images)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        // Paths are the picture strings gathered in getNews; the square
                        // placeholder shows until Glide finishes loading.
                        Glide.with(getActivity()).load(((String) path)).placeholder(R.drawable.placeholder_square).into(imageView);
                    }
                });
        mBn_home_banner.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
                // The position indexes the stored main response's list, which is the order the
                // banner images were built in; the id is passed to NewsDetailActivity as
                // NEWS_ID_NAME.
                intent.putExtra("NEWS_ID_NAME", mMainNewsResponseModel.getBody().getMainList().get(position).getId());
                startActivity(intent);
            }
        });

        mBn_home_banner_ad.setImages(images)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        Glide.with(getActivity()).load(((String) path)).placeholder(R.drawable.placeholder_square).into(imageView);
                    }
                });
        // Ad banner images are display-only; a tap does nothing.
        mBn_home_banner_ad.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
            }
        });

        mBn_home_banner_mall.setImages(images)
                .setImageLoader(new ImageLoader() {
                    @Override
                    public void displayImage(Context context, Object path, ImageView imageView) {
                        Glide.with(getActivity()).load(((String) path)).placeholder(R.drawable.placeholder_square).into(imageView);
                    }
                });
        mBn_home_banner_mall.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                // Same behaviour as the mall tile in onClick: a logged-in user gets the mall web
                // page, anyone else the login screen.
                if (isLogin()) {
                    MobclickAgent.onEvent(getActivity(), "shangcheng");
                    // The data query carries a JSON header with the stored open id and session and
                    // a body with the current MERCHANT_ID, built by string concatenation.
                    Html5Activity.newInstance(getActivity(), "https://api.buscard.example:8001/Product/GetEMall?data=" + "{\"header\":{\"openid\":\"" + SPUtil.get(getContext(), "OPEN_ID_KEY", "") + "\",\"session\":\"" + SPUtil.get(getContext(), "SESSION_KEY", "") + "\"},\"body\":{\"merchant_id\":\"" + MyApplication.MERCHANT_ID + "\"}}", "可充商城");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            }
        });

        // start renders each banner with its current image list, which is empty at first; images
        // appear once getNews calls update.
        mBn_home_banner.start();
        mBn_home_banner_ad.start();
        mBn_home_banner_mall.start();
    }

    /**
     * Binds every view field; the ad banner uses the small-banner id and the mall banner the
     * big-banner id.
     */
    private void initView(View view) {
        mSrl_home_refresh = (VpSwipeRefreshLayout) view.findViewById(R.id.srl_home_refresh);
        mLl_home_location = (LinearLayout) view.findViewById(R.id.ll_home_location);
        mTv_home_location = (TextView) view.findViewById(R.id.tv_home_location);
        mLl_home_search = (LinearLayout) view.findViewById(R.id.ll_home_search);
        mBn_home_banner = (Banner) view.findViewById(R.id.bn_home_banner);
        mIv_home_message = (ImageView) view.findViewById(R.id.iv_home_message);
        mIv_home_circle = (ImageView) view.findViewById(R.id.iv_home_circle);
        mLl_home_card = (LinearLayout) view.findViewById(R.id.ll_home_card);
        mLl_home_daichang = (LinearLayout) view.findViewById(R.id.ll_home_daichang);
        mLl_home_bus = (LinearLayout) view.findViewById(R.id.ll_home_bus);
        mLl_home_charge = (LinearLayout) view.findViewById(R.id.ll_home_charge);
        mLv_home_hotnews = (MyListView) view.findViewById(R.id.lv_home_hotnews);
        mLl_home_baoxian = (LinearLayout) view.findViewById(R.id.ll_home_baoxian);
        mll_home_mall = (LinearLayout) view.findViewById(R.id.ll_home_mall);
        mll_home_book = (LinearLayout) view.findViewById(R.id.ll_home_book);
        mll_home_credit = (LinearLayout) view.findViewById(R.id.ll_home_credit);
        mBn_home_banner_ad = (Banner) view.findViewById(R.id.bn_home_banner_small);
        mBn_home_banner_mall = (Banner) view.findViewById(R.id.bn_home_banner_big);
        mLl_home_more = (LinearLayout) view.findViewById(R.id.ll_home_more);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only the main banner's auto-play follows the fragment's start and stop; the ad and mall
        // banners are left as configured.
        mBn_home_banner.startAutoPlay();
    }

    @Override
    public void onStop() {
        super.onStop();
        mBn_home_banner.stopAutoPlay();
    }

    /**
     * Tiles fall into three groups: those open to anyone (bus, search, more, baoxian), those that
     * need login and open a native screen, and those that need login and open a web page with the
     * session in the URL. A logged-out tap on a guarded tile opens LoginActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_home_location:
                // With no merchant list yet the picker would be empty, so the tap retries the load
                // instead; a successful retry also starts a new location fix.
                if (merchantOk) {
                    mAlertDialog.show();
                } else {
                    getMerchant();
                }
                break;
            case R.id.iv_home_message:
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), MessageActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_home_card:
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), QrcodeActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_home_daichang:
                if (isLogin()) {
                    MobclickAgent.onEvent(getActivity(), "xinyongkadaichang");
                    // Records the xinyongkadaichang event with MobclickAgent, then opens
                    // Html5Activity on a URL carrying the open id, the session and the current
                    // MERCHANT_ID.
                    Html5Activity.newInstance(getActivity(), "https://api.buscard.example:8001/Product/CreditCardRepayment?data=" + "{\"header\":{\"openid\":\"" + SPUtil.get(getContext(), "OPEN_ID_KEY", "") + "\",\"session\":\"" + SPUtil.get(getContext(), "SESSION_KEY", "") + "\"},\"body\":{\"merchant_id\":\"" + MyApplication.MERCHANT_ID + "\"}}", "智能还款");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // Bus information opens without a login check.
            case R.id.ll_home_bus:
                startActivity(new Intent(getActivity(), BusActivity.class));
                break;
            case R.id.ll_home_charge:
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), ChargeActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_home_book:
                if (isLogin()) {
                    startActivity(new Intent(getActivity(), TicketActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_home_credit:
                if (isLogin()) {
                    MobclickAgent.onEvent(getActivity(), "xinyongka");
                    // This tile uses HtmlActivity rather than Html5Activity and sends a fixed
                    // merchant id in the body instead of MyApplication.MERCHANT_ID.
                    HtmlActivity.newInstance(getActivity(), "https://api.buscard.example:8001/Product/DJWealth?data=" + "{\"header\":{\"openid\":\"" + SPUtil.get(getContext(), "OPEN_ID_KEY", "") + "\",\"session\":\"" + SPUtil.get(getContext(), "SESSION_KEY", "") + "\"},\"body\":{\"merchant_id\":\"1800021\"}}", "理财");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.ll_home_mall:
                if (isLogin()) {
                    MobclickAgent.onEvent(getActivity(), "shangcheng");
                    Html5Activity.newInstance(getActivity(), "https://api.buscard.example:8001/Product/GetEMall?data=" + "{\"header\":{\"openid\":\"" + SPUtil.get(getContext(), "OPEN_ID_KEY", "") + "\",\"session\":\"" + SPUtil.get(getContext(), "SESSION_KEY", "") + "\"},\"body\":{\"merchant_id\":\"" + MyApplication.MERCHANT_ID + "\"}}", "可充商城");
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            // Opens an external page in Html5Activity with no login check and no session data.
            case R.id.ll_home_baoxian:
                MobclickAgent.onEvent(getActivity(), "baoxian");
                Html5Activity.newInstance(getActivity(), "https://m.health.pingan.com/?re_from=m_63_gys&order_from=m_63_gys&pa_from=m_63_gys&noad=1#/", "保险");
                break;
            // The search area leads to the same BusActivity as the bus tile.
            case R.id.ll_home_search:
                startActivity(new Intent(getActivity(), BusActivity.class));
                break;
            case R.id.ll_home_more:
                startActivity(new Intent(getActivity(), MoreActivity.class));
                break;
        }
    }

    /**
     * The row position maps straight into hotDatas, the list the adapter renders, so the id
     * belongs to the tapped row.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), NewsDetailActivity.class);
        intent.putExtra("NEWS_ID_NAME", hotDatas.get(position).getId());
        startActivity(intent);
    }

    /**
     * Logged in means a non-empty stored open id; the "1005" branch in getMessage blanks it, which
     * logs the user out here.
     */
    private boolean isLogin() {
        return !TextUtils.isEmpty((String) SPUtil.get(getActivity(), "OPEN_ID_KEY", ""));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this fragment, including the nested status calls, and
        // then releases the location client created in initLocation.
        OkGo.getInstance().cancelTag(this);
        mLocationClient.onDestroy();
    }

    /**
     * The spinner this starts is cleared by the news callbacks in getNews.
     */
    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Applies a location fix only when no region was restored at startup. A fix with error code 0
     * is matched to a merchant whose name equals the reported city exactly, and a match becomes
     * current and reloads news. Otherwise a region saved in the meantime is used; with none, or on
     * a failed or null fix, the picker opens.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (locModel == null) {
            if (amapLocation != null) {
                if (amapLocation.getErrorCode() == 0) {
                    String city = amapLocation.getCity();
                    // merchants is already filled here because startLocation is called only after
                    // the merchant list loads.
                    for (GetMerchantResponseModel.BodyBean.MerchantsBean bean : merchants) {
                        // Example: a reported city equal to one merchant's name selects it; a city
                        // string that differs in any character matches nothing and falls through
                        // to the saved-region check.
                        if (TextUtils.equals(bean.getName(), city)) {
                            // Same Integer.valueOf parsing as the picker, but this choice is not
                            // written through LocationUtil.saveLocation.
                            MyApplication.MERCHANT_ID = Integer.valueOf(bean.getMerchant_id());
                            MyApplication.CITY_CODE = Integer.valueOf(bean.getGaode_citycode());
                            MyApplication.CITY_NAME = bean.getName();
                            mTv_home_location.setText(MyApplication.CITY_NAME);
                            getNews();
                            // Returns at the first match, so later merchants with the same name
                            // are ignored.
                            return;
                        }
                    }

                    // Read again rather than taken from locModel, which was null at startup; the
                    // user may have picked and saved a region in the dialog before this fix
                    // arrived.
                    LocationModel localLocation = LocationUtil.getLocalLocation();
                    if (localLocation == null)
                        mAlertDialog.show();
                    else {
                        MyApplication.MERCHANT_ID = localLocation.getMerchant_id();
                        MyApplication.CITY_CODE = localLocation.getGaode_citycode();
                        MyApplication.CITY_NAME = localLocation.getName();
                        mTv_home_location.setText(MyApplication.CITY_NAME);
                        getNews();
                    }

                } else {
                    // A fix with a non-zero error code gives no city to match, so the region is
                    // left to the user's pick.
                    mAlertDialog.show();
                }
            } else {
                // A null fix is handled the same way as a failed one.
                mAlertDialog.show();
            }
        }
    }
}
