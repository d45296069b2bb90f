/*
 * Same WebView screen as HtmlActivity, with DOM storage, database storage and wide-viewport layout
 * turned on. It must be started through its own newInstance so that this subclass's settings
 * apply.
 */
package net.calvato.htbus.activity;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebSettings;

/**
 * H5网页界面
 * 商城、还款等H5应用 需要本地存储
 */
public class Html5Activity extends HtmlActivity {

    /**
     * 启动Activity的入口
     *
     * @param context 上下文环境
     * @param url     网页地址
     * @param title   标题
     */
    public static void newInstance(Context context, String url, String title) {
        Intent intent = new Intent(context, Html5Activity.class);
        intent.putExtra(EXTRA_KEY_URL, url);
        intent.putExtra(EXTRA_KEY_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void initSettings(WebSettings settings) {
        // Calling super keeps JavaScript on. The parent calls this from initEvent before
        // refreshData, so these settings already hold for the first page.
        super.initSettings(settings);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
    }
}
