/*
 * Loads the URL passed as an extra into a WebView, with the title taken from another extra.
 * onCreate reads the extras, sets up progress and views, applies settings through the overridable
 * initSettings, and only then loads the page. onPageFinished ends the loading state, and Back
 * walks the WebView history before closing the screen.
 */
package net.calvato.htbus.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.calvato.htbus.R;

/**
 * 网页界面
 * 在WebView中打开链接 返回键先回退网页
 */
public class HtmlActivity extends LoadActivity {

    /**
     * These keys are shared by both newInstance methods, here and in Html5Activity, and are read
     * back in onCreate.
     */
    public static final String EXTRA_KEY_URL = "extra_key_url";
    public static final String EXTRA_KEY_TITLE = "extra_key_title";
    private WebView mWv_html_content;
    private String mUrl;

    /**
     * 启动Activity的入口
     *
     * @param context 上下文环境
     * @param url     网页地址
     * @param title   标题
     */
    public static void newInstance(Context context, String url, String title) {
        Intent intent = new Intent(context, HtmlActivity.class);
        intent.putExtra(EXTRA_KEY_URL, url);
        intent.putExtra(EXTRA_KEY_TITLE, title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_html);
        mUrl = getIntent().getStringExtra(EXTRA_KEY_URL);
        initTitle(getIntent().getStringExtra(EXTRA_KEY_TITLE));
        initProgress();
        initView();
        initEvent();
        refreshData();
    }

    private void initView() {
        mWv_html_content = (WebView) findViewById(R.id.wv_html_content);
    }

    /**
     * 初始化事件
     * 页面在本WebView中打开 加载完成后隐藏进度
     */
    private void initEvent() {
        // Settings and the client are set before refreshData calls loadUrl, so subclass settings
        // take effect on the first page. Because a WebViewClient is set, links open in this
        // WebView rather than being handed to a browser.
        initSettings(mWv_html_content.getSettings());
        mWv_html_content.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This fires for each finished page, including later navigations, and ends the
                // loading state each time.
                loadComplete();
            }
        });
    }

    /**
     * WebView设置
     */
    protected void initSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
    }

    @Override
    public void refreshData() {
        loadStart();
        mWv_html_content.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        if (mWv_html_content.canGoBack()) {
            mWv_html_content.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
