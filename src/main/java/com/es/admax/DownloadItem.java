/*
 * Mutable record of one download ad, stored in SdkContext.dm and read and updated by DownloadAD.
 * It holds creative fields, monitor URL arrays, a per-status Tracking list and lifecycle state:
 * status, expiry, exposure flag, click id and destination link. The full constructor restores
 * every field at once. The no-arg and Bid constructors leave status at 0, exposure false and
 * expiry one hour after creation.
 */
package com.es.admax;

import com.es.admax.e.Bid;
import com.es.admax.e.Tracking;
import com.es.admax.e.mc;

import java.util.Arrays;
import java.util.List;

public class DownloadItem {
	/**
	 * 下载开始监播
	 */
	public static final int DOWNLOAD_STARTED = 1;
	/**
	 * 下载结束检播。
	 */
	public static final int DOWNLOAD_FINISHED = 2;
	/**
	 * 安装开始检播。
	 */
	public static final int DOWNLOAD_INSTALL_STARTED = 3;
	/**
	 * 安装结束检播。
	 */
	public static final int DOWNLOAD_INSTALLED = 4;
	
	private static final long serialVersionUID = -1543228504794147837L;
	
	private Long id;
	int h;
	/**
	 * Compared with DownloadAD.TYPE_PEAR_APK (2): that value uses dUrl directly, and any other
	 * value takes the click request path.
	 */
	int type;
	int w;
	int stype;
	String[] aurl;
	String title;
	String text;
	String cUrl;
	/**
	 * For types other than TYPE_PEAR_APK, getGDTAd rewrites this to carry acttype=1 before sending
	 * it.
	 */
	String dUrl;
	/**
	 * Reported once, when onExposured first sees the item.
	 */
	String[] murl;
	/**
	 * Reported by handleClick each time getDownloadInfo finds the item.
	 */
	String[] cmurl;
	boolean used;
	Long bid_id;
    /**
     * Replaced by a new instance on first exposure, then filled with location and touch
     * coordinates and sent with monitor and click requests.
     */
    mc mc;
    /**
     * 出价信息。
     */
    Bid bid;
    
    /**
     * Key that DownloadAD passes to SdkContext.dm to fetch this item.
     */
    private String onlyID;
    
    /**
     * @see 
     * <li>{@link #DOWNLOAD_STARTED} <li>{@link #DOWNLOAD_FINISHED} <li>
     * {@link #DOWNLOAD_INSTALL_STARTED} <li>{@link #DOWNLOAD_INSTALLED}
     */
    private int status = 0;
    
    /**
     * 有效期，毫秒表示。
     */
    private long expireTime = System.currentTimeMillis() + DownloadAD.EXPIRE_INVERVAL;
    
    /**
     * 用于通知广点通广告下载状态。
     */
    private String clickID;
    
    /**
     * Link from the click response's "dstlink", handed to the listener on success.
     */
    private String dstLink;
    
    /**
     * Set true by onExposured; once true, further exposure reports for this item are skipped.
     */
    private boolean exposured = false;
    
    String adid;
    
    /**
     * Searched by tracking key equal to a newly accepted status to find the URLs to report.
     */
    private List<Tracking> trackings;
    
    private String appMd5;
    private String packageName;
    
    public DownloadItem() {
	}
    /**
     * Only the bid is set; every other field keeps its default, including the expiry computed at
     * construction.
     */
    public DownloadItem(Bid bid){
    	this.bid = bid;
    }
	
	/**
	 * The field initializer for expireTime runs first, then the passed expireTime replaces it, so
	 * a restored item keeps its stored expiry.
	 */
	public DownloadItem(Long id,int h, int type, int w,int stype, 
			String[] aurl, String title, String text, String cUrl, String dUrl,
			String[] murl, String[] cmurl, boolean used, Long bid_id,
			mc mc,String onlyID, int status, long expireTime, 
			String clickID,String dstLink,boolean exposured, String adid, List<Tracking> trackings,
			String packageName,String appMd5) {
		this.id = id;
		this.h = h;
		this.type = type;
		this.w = w;
		this.stype = stype;
		this.aurl = aurl;
		this.title = title;
		this.text = text;
		this.cUrl = cUrl;
		this.dUrl = dUrl;
		this.murl = murl;
		this.cmurl = cmurl;
		this.used = used;
		this.bid_id = bid_id;
		this.mc = mc;
		this.onlyID = onlyID;
		this.status = status;
		this.expireTime = expireTime;
		this.clickID = clickID;
		this.dstLink = dstLink;
		this.exposured = exposured;
		this.adid = adid;
		this.trackings = trackings;
		this.packageName = packageName;
		this.appMd5 = appMd5;
	}
	
	public void setAppMd5(String appMd5) {
		this.appMd5 = appMd5;
	}
	public String getPackageName() {
		return packageName;
	}
	public String getAppMd5() {
		return appMd5;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String[] getCmurl() {
		return cmurl;
	}
	public long getExpireTime() {
		return expireTime;
	}
	
	public void setExpireTime(long expireTime) {
		this.expireTime = expireTime;
	}
	
	public String getClickID() {
		return clickID;
	}
	public void setClickID(String clickID) {
		this.clickID = clickID;
	}
	public String getDstLink() {
		return dstLink;
	}
	public void setDstLink(String dstLink) {
		this.dstLink = dstLink;
	}
	public List<Tracking> getTrackings() {
		return trackings;
	}
	public void setTrackings(List<Tracking> trackings) {
		this.trackings = trackings;
	}
	public int getStatus() {
		return status;
	}
	/**
	 * No ordering check here; the rule that status only moves forward is kept in
	 * DownloadAD.reportDownloadStatus alone.
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	public String getAdid() {
		return adid;
	}
	public void setAdid(String adid) {
		this.adid = adid;
	}
	public String getOnlyID() {
		return onlyID;
	}
	public void setOnlyID(String onlyID) {
		this.onlyID = onlyID;
	}
	/**
	 * Arrays.toString prints array contents rather than identities; every field, URLs included,
	 * appears in the output.
	 */
	@Override
	public String toString() {
		return "DownloadItem{id=" + id + ", h=" + h + ", type=" + type + ", w="
				+ w + ", stype=" + stype + ", aurl=" + Arrays.toString(aurl)
				+ ", title='" + title + "', text='" + text + "', cUrl='" + cUrl
				+ "', dUrl='" + dUrl + "', murl=" + Arrays.toString(murl)
				+ ", cmurl=" + Arrays.toString(cmurl) + ", used=" + used
				+ ", bid_id=" + bid_id + ", mc=" + mc+ ", bid=" + bid + ", onlyID='" + onlyID
				+ "', status=" + status + ", expireTime=" + expireTime
				+ ", clickID='" + clickID + "', dstLink='" + dstLink
				+ "', exposured=" + exposured + ", adid='" + adid
				+ "', trackings=" + trackings + ", appMd5=" + appMd5
				+ ", packageName=" + packageName + "}";
	}
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public int getH() {
		return h;
	}
	public void setH(int h) {
		this.h = h;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public int getW() {
		return w;
	}
	public void setW(int w) {
		this.w = w;
	}
	public int getStype() {
		return stype;
	}
	public void setStype(int stype) {
		this.stype = stype;
	}
	public String[] getAurl() {
		return aurl;
	}
	public void setAurl(String[] aurl) {
		this.aurl = aurl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getCUrl() {
		return cUrl;
	}
	public void setCUrl(String cUrl) {
		this.cUrl = cUrl;
	}
	public String getDUrl() {
		return dUrl;
	}
	public void setDUrl(String dUrl) {
		this.dUrl = dUrl;
	}
	public boolean getUsed() {
		return used;
	}
	public void setUsed(boolean used) {
		this.used = used;
	}
	public Long getBid_id() {
		return bid_id;
	}
	public void setBid_id(Long bid_id) {
		this.bid_id = bid_id;
	}
	public String[] getMurl() {
		return murl;
	}
	public void setMurl(String[] murl) {
		this.murl = murl;
	}
	public mc getMc() {
		return mc;
	}
	/**
	 * onExposured's touch listener keeps the instance that was current at exposure, so a later
	 * setMc does not change where touches are recorded.
	 */
	public void setMc(mc info) {
		this.mc = info;
	}
	public void setCmurl(String[] cmurl) {
		this.cmurl = cmurl;
	}

	public boolean getExposured() {
		return exposured;
	}
	public void setExposured(boolean exposured) {
		this.exposured = exposured;
	}

}
