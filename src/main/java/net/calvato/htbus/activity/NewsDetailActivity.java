/*
 * Loads one news article by the id passed from the list and shows its title, creation time and
 * HTML content. onCreate reads the id and finds the views before issuing the request, so the
 * callback always has its TextViews. A missing id sends nothing; a code other than 0000, a null
 * parse or a network error calls loadError instead of loadComplete.
 */
package net.calvato.htbus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.zzhoujay.richtext.RichText;

import net.calvato.htbus.R;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.model.NewsDetailResponseModel;
import net.calvato.htbus.model.NewsRequestModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class NewsDetailActivity extends LoadActivity {
    private int id;
    private TextView mTv_newsdetail_title;
    private TextView mTv_newsdetail_time;
    private TextView mTv_newsdetail_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_detail);
        initTitle("新闻详情");
        initProgress();
        initData();
        initView();
        refreshData();
    }

    private void initData() {
        // -1 marks an absent extra; refreshData treats it as nothing to load.
        id = getIntent().getIntExtra("NEWS_ID_NAME", -1);
    }

    @Override
    public void refreshData() {
        // Returns before loadStart, so no loading state begins for a missing id.
        if (id == -1) {
            return;
        }
        loadStart();
        // Unlike the list requests, the first argument is 2, the paging values are 0 and the
        // article id fills the fourth slot.
        NewsRequestModel requestModel = new NewsRequestModel(new NewsRequestModel.HeaderBean("", ""), new NewsRequestModel.BodyBean(2, 0, 0, id, MyApplication.MERCHANT_ID));
        LogUtil.logInfo("NEWS==request", mGson.toJson(requestModel));
        OkGo.<String>post("https://server.example:8001/Card/News").
                params("data", mGson.toJson(requestModel)).
                tag(this).
                execute(new StringCallback() {
                    @Override
                    public void onSuccess(String body, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", body);
                        NewsDetailResponseModel responseModel = mGson.fromJson(body, NewsDetailResponseModel.class);
                        if (responseModel != null) {
                            if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                                mTv_newsdetail_title.setText(responseModel.getBody().getResult().getTitle());
                                mTv_newsdetail_time.setText(responseModel.getBody().getResult().getCreated_at());
                                // RichText renders the HTML body into the TextView.
                                RichText.fromHtml(responseModel.getBody().getResult().getContent()).
                                        into(mTv_newsdetail_content);
                                loadComplete();
                            } else {
                                ToastUtil.showToast(NewsDetailActivity.this, responseModel.getHeader().getDesc());
                                loadError();
                            }
                        } else {
                            ToastUtil.showToast(NewsDetailActivity.this, "服务器繁忙请稍后再试");
                            loadError();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        if (!call.isCanceled()) {
                            ToastUtil.showToast(NewsDetailActivity.this, "网络异常");
                        }
                        // loadError runs even for cancelled calls; only the toast is skipped.
                        loadError();
                    }
                });
    }

    private void initView() {
        mTv_newsdetail_title = (TextView) findViewById(R.id.tv_newsdetail_title);
        mTv_newsdetail_time = (TextView) findViewById(R.id.tv_newsdetail_time);
        mTv_newsdetail_content = (TextView) findViewById(R.id.tv_newsdetail_content);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the request tagged with this activity so its callback cannot reach the destroyed
        // views.
        OkGo.getInstance().cancelTag(this);
    }
}
