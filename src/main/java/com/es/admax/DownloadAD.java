/*
 * Loads download ads for a placement id and carries each stored DownloadItem through exposure,
 * click and download-status reporting. loadAD requests bids through AdApi, saves every returned
 * item in SdkContext.dm and hands the list to the listener, then schedules a delayed purge of
 * expired items. The static methods fetch items again by onlyID from SdkContext.dm, so they act
 * only on items saved earlier. Changes they make to an item, such as status, click id or
 * destination link, are written back with saveItem.
 */
package com.es.admax;

import android.app.PendingIntent;
import android.content.Context;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.es.admax.api.AdApi;
import com.es.admax.e.BidResponse;
import com.es.admax.e.Tracking;
import com.es.admax.e.mc;
import com.es.admax.listener.DownloadAdListener;
import com.es.admax.listener.DownloadInfoListener;
import com.es.admax.util.CommonUtils;

import java.util.List;

import org.json.JSONObject;

public class DownloadAD extends BaseAD {

	private static final String TAG = "DownloadAD";
	/**
	 * Items of this type use their dUrl directly as the download link and keep their expiry on
	 * status changes; any other type goes through getGDTAd and gets a fresh expiry.
	 */
	public static final int TYPE_PEAR_APK = 2;
	private Context context;
	private String pid;
	DownloadAdListener adListener;
	private PendingIntent mPendingIntent;
	
	/**
	 * 下载广告有效期
	 */
	public static final long EXPIRE_INVERVAL = 1 * 60 * 60 * 1000;

	public DownloadAD(Context context,String pid, DownloadAdListener listener,PendingIntent mPendingIntent) {
		this.context = context;
		this.pid = pid;
		this.adListener = listener;
		this.mPendingIntent = mPendingIntent;
	}
	
	
	/**
	 * Same as the full constructor with a null PendingIntent, which setPendingIntent can replace
	 * later.
	 */
	public DownloadAD(Context context,String pid, DownloadAdListener listener) {
		this(context, pid, listener,null);
	}

	/**
	 * Gate so only one delayed cleanup thread is pending per instance: cleared before the thread
	 * starts, set back after the try/catch, so it reopens even when clearExpired throws.
	 */
	boolean goCheckExpire = true;

	/**
	 * Without permission no request is made; the listener gets onADLoadFail(2005) and error 510 is
	 * logged.
	 */
	public void loadAD() {
		if (hasPermission(context)) {

			AdApi.requestAd(context, pid, new AdApi.ResponseCallback<BidResponse>() {

				@Override
				public void onSuccess(BidResponse response) {
					List<DownloadItem> items = response.getDownloadItems();
					// A null or empty item list is reported as onNoAD(1000), the same code that
					// onFailure routes to onNoAD.
					if(items != null && items.size() > 0 && adListener != null){
						for(DownloadItem item : items){
							SdkContext.dm.saveItem(item);
						}
						adListener.onADLoaded(items);
					}else if (adListener != null) {
						adListener.onNoAD(1000);
					}

				}

				@Override
				public void onFailure(int code) {
					if (adListener != null) {
						// Code 1000 means no fill and goes to onNoAD; every other failure code
						// goes to onADLoadFail.
						if(code ==  1000){
							adListener.onNoAD(code);
						}else{
							adListener.onADLoadFail(code);
						}
					}
				}
			}, 0L, secret);

			if (goCheckExpire) {
				goCheckExpire = false;
				// 延迟清理过期的下载广告
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The 5000 ms wait and clearExpired run on a separate thread, so
							// loadAD returns without waiting for the cleanup.
							Thread.sleep(5000);
							SdkContext.dm.clearExpired();
						} catch (Exception e) {
							CommonUtils.logException(e, 100);
						}
						goCheckExpire = true;
					}
				}).start();

			}
		} else {
			if (adListener != null) {
				adListener.onADLoadFail(2005);
			}
			CommonUtils.logError(510);
		}
	}
	
	/**
	 * 设置PendingIntent。
	 */
	public void setPendingIntent(PendingIntent pi){
		mPendingIntent = pi;
	}

	/**
	 * 通知下载状态
	 */
	public static void reportDownloadStatus(String onlyID, int status) {
		// Status only moves forward: a report equal to or below the stored status returns early.
		// For example, FINISHED (2) after INSTALL_STARTED (3) is dropped, and a repeated STARTED
		// (1) sends no second tracking request. Exceptions are logged, not thrown.
		try {
			DownloadItem item = SdkContext.dm.getItem(onlyID);
			if (item == null) {
				return;
			}
			if (status <= item.getStatus()) {
				return;
			}
			item.setStatus(status);
			if (item.getType() != TYPE_PEAR_APK) {
				// Each accepted status pushes expiry to now plus 3,600,000 ms (one hour), so an
				// item in progress outlives the cleanup.
				long expireTime = System.currentTimeMillis() + EXPIRE_INVERVAL;
				item.setExpireTime(expireTime);
			}
			// Only STARTED, FINISHED and INSTALL_STARTED save the item; INSTALLED (4) and unknown
			// values change the status only on the fetched object.
			switch (status) {
			case DownloadItem.DOWNLOAD_STARTED:
				SdkContext.dm.saveItem(item);
				break;
			case DownloadItem.DOWNLOAD_FINISHED:
				SdkContext.dm.saveItem(item);
				break;
			case DownloadItem.DOWNLOAD_INSTALL_STARTED:
				SdkContext.dm.saveItem(item);
				break;

			default:
				break;
			}

			Tracking tracking = null;

			List<Tracking> trackings = item.getTrackings();
			if (trackings == null) {
				return;
			}
			// The first Tracking whose key equals the new status is chosen; its URLs are reported
			// along with the item's click id.
			for (Tracking t : trackings) {
				if (t.getTracking_key() == status) {
					tracking = t;
					break;
				}
			}
			if (tracking != null) {
				String[] urls = tracking.getTracking_value();
				if (urls.length > 0) {
					AdApi.reportTrackingUrls(urls, item.getClickID());
				}
			}

		} catch (Exception e) {
			CommonUtils.logException(e, 100);
		}

	}
	
	/**
	 * 获取下载和和跳转链接。
	 */
	public static void getDownloadInfo(String onlyId, final DownloadInfoListener listener){
		// Click monitor URLs are reported on the calling thread before the worker starts. The link
		// lookup runs on a new thread, and the listener is called from that thread.
		final DownloadItem item = SdkContext.dm.getItem(onlyId);
		if(item == null){
			CommonUtils.logError(539);
			listener.onFailed();
			return;
		}
		handleClick(item);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// For this type, success needs a non-empty dUrl and a saveItem that returns
					// true; the listener receives dUrl itself.
					if(item.getType() == TYPE_PEAR_APK){
						if(listener != null){
							if(!TextUtils.isEmpty(item.getDUrl()) && SdkContext.dm.saveItem(item)){
								listener.onSuccess(item.getDUrl());
							}else{
								listener.onFailed();
							}
						}
					}else{
						// Any exception thrown by getGDTAd, including JSON errors, ends in
						// onFailed through the catch below.
						getGDTAd(item, listener);
					}
				} catch (Exception e) {
					if(listener != null){
						listener.onFailed();
					}
					CommonUtils.logException(e, 100);
				}
			}
		}).start();
		
	}

	/**
	 * 处理广点通的广告点击
	 */
	static void getGDTAd(DownloadItem item, DownloadInfoListener listener) throws Exception{
		// Forces acttype=1 into the URL. For example, "path?acttype=0&a=b" becomes
		// "path?acttype=1&a=b", "path" becomes "path?acttype=1" and "path?a=b" becomes
		// "path?a=b&acttype=1".
		String baseUrl = item.getDUrl();
		String dstLink = null;
		String clickID = null;
		if (!TextUtils.isEmpty(baseUrl)) {
			// 如果没有acttype=1，则把已有的 acttype 改为 1，或拼上。
			if (!baseUrl.contains("acttype=1")) {
				baseUrl = baseUrl.contains("acttype=") ? baseUrl.replaceAll("acttype=[^&]*", "acttype=1")
						: baseUrl + (baseUrl.contains("?") ? "&" : "?") + "acttype=1";
			}
			// The rewritten URL is stored on the item before the request, so the later saveItem
			// keeps it.
			item.setDUrl(baseUrl);

			String res = AdApi.requestClick(baseUrl, item.getMc());
			if (TextUtils.isEmpty(res)) {
				if(listener != null){
					listener.onFailed();
				}
				return;
			}
			CommonUtils.logInfo(804, res);
			// The response must be JSON with a "data" object holding "clickid" and "dstlink";
			// getJSONObject and getString throw if either is missing.
			JSONObject resJson = new JSONObject(res);
			JSONObject data = resJson.getJSONObject("data");
			if (data != null) {
				clickID = data.getString("clickid");
				dstLink = data.getString("dstlink");
				item.setClickID(clickID);
				item.setDstLink(dstLink);
			}
		}else{
			if(listener != null){
				listener.onFailed();
			}
			return;
		}
		if(listener != null){
			// Success needs both a destination link and a click id, plus a successful save; the
			// listener receives dstLink, not dUrl.
			if (!TextUtils.isEmpty(dstLink) && !TextUtils.isEmpty(clickID) && SdkContext.dm.saveItem(item)) {
				listener.onSuccess(dstLink);
			}else{
				listener.onFailed();
			}
		}
		
	}

	/**
	 * 处理广告展示。
	 */
	public static void onExposured(View view, String onlyID) {
		// Runs once per item: after the exposured flag is set, later calls return early. Each
		// first exposure attaches a new mc instance with the location, if one is known, then
		// reports murl with it.
		try {
			final DownloadItem item = SdkContext.dm.getItem(onlyID);
			if (item == null) {
				return;
			}
			// 判断广告是否展示。
			boolean exposured = item.getExposured();
			if (exposured) {
				return;
			}
			item.setExposured(true);
			mc clickInfo = new mc();
			item.setMc(clickInfo);
			if(GeoConfig.location != null){
				clickInfo.setLat(GeoConfig.location.getLat());
				clickInfo.setLon(GeoConfig.location.getLon());
			}

			String[] murl = item.getMurl();
			if (view != null) {
				final mc currentClickInfo = item.getMc();
				// Records raw screen coordinates on down and up events and saves the item on every
				// touch event, moves included. Returning false leaves the event unconsumed, so the
				// view's own click handling still runs.
				view.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (currentClickInfo == null || item == null) {
							return false;
						}
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							currentClickInfo.setDown_x(event.getRawX());
							currentClickInfo.setDown_y(event.getRawY());
							break;
						case MotionEvent.ACTION_UP:
							currentClickInfo.setUp_x(event.getRawX());
							currentClickInfo.setUp_y(event.getRawY());
							break;

						default:
							break;
						}
						// 保存最新的点击信息
						SdkContext.dm.saveItem(item);
						return false;
					}
				});
			}

			if (murl.length > 0) {
				AdApi.reportMonitorUrls(murl, clickInfo);
			}

		} catch (Exception e) {
			CommonUtils.logException(e, 100);
		}
	}

	/**
	 * 处理点击监播。
	 */
	private static void handleClick( DownloadItem item) {
		// Reports cmurl with the item's current mc. A null or empty array is skipped, and
		// exceptions are logged so getDownloadInfo goes on.
		try {
			String[] cmUrls = item.getCmurl();
			mc clickInfo = item.getMc();
			if (cmUrls != null && cmUrls.length > 0) {
				AdApi.reportMonitorUrls(cmUrls, clickInfo);
			}

		} catch (Exception e) {
			CommonUtils.logException(e, 100);
		}
	}
	
	
}
