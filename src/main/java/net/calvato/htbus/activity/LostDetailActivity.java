/*
 * Shows the title, creation time and HTML content of one lost-property entry, identified by the
 * int id passed in the launching intent. onCreate reads that id and finds the views before calling
 * refreshData, because the request needs the id and its callback writes into those views.
 * refreshData drives the inherited load states: loadStart before the request, then loadComplete on
 * success or loadError on any failure.
 */
package net.calvato.htbus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.zzhoujay.richtext.RichText;

import net.calvato.htbus.R;
import net.calvato.htbus.global.MyApplication;
import net.calvato.htbus.model.LostDetailResponseModel;
import net.calvato.htbus.model.LostPropertyRequestModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class LostDetailActivity extends LoadActivity {

    /**
     * Entry id from the intent; -1 means none was supplied.
     */
    private int id;

    private TextView mTv_lostdetail_title;
    private TextView mTv_lostdetail_time;
    private TextView mTv_lostdetail_content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lost_detail);
        initTitle("失物详情");
        initProgress();
        initData();
        initView();
        // Runs last, after initData has set id and initView has found the text views that the
        // success callback fills.
        refreshData();

    }

    private void initData() {
        id = getIntent().getIntExtra("LOST_ID_NAME", -1);
    }

    private void initView() {
        mTv_lostdetail_title = (TextView) findViewById(R.id.tv_lostdetail_title);
        mTv_lostdetail_time = (TextView) findViewById(R.id.tv_lostdetail_time);
        mTv_lostdetail_content = (TextView) findViewById(R.id.tv_lostdetail_content);
    }

    @Override
    public void refreshData() {
        // With no id there is nothing to request, so the screen is left as it is and no load state
        // is started.
        if (id == -1)
            return;
        loadStart();
        // Posts to the same endpoint as the list screen, but with 2 as the third body argument and
        // this entry's id as the fourth; page and size are both 0.
        LostPropertyRequestModel lostDetailRequest = new LostPropertyRequestModel(new LostPropertyRequestModel.HeaderBean("", ""), new LostPropertyRequestModel.BodyBean(0, 0, 2, id, MyApplication.MERCHANT_ID));
        LogUtil.logInfo("LOSTPROPERTY==request", mGson.toJson(lostDetailRequest));
        OkGo.post("https://cards.example:8001/Card/LostProperty").params("data", mGson.toJson(lostDetailRequest)).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("LOSTPROPERTY==onSuccess", s);
                LostDetailResponseModel lostDetailResponse;
                // A malformed body is treated like a null parse, so it reaches the same "server
                // busy" branch instead of crashing the callback.
                try {
                    lostDetailResponse = mGson.fromJson(s, LostDetailResponseModel.class);
                } catch (JsonSyntaxException e) {
                    lostDetailResponse = null; // not JSON, such as an error page
                }
                if (lostDetailResponse != null) {
                    if (TextUtils.equals(lostDetailResponse.getHeader().getCode(), "0000")) {
                        mTv_lostdetail_title.setText(lostDetailResponse.getBody().getResult().getTitle());
                        mTv_lostdetail_time.setText(lostDetailResponse.getBody().getResult().getCreated_at());
                        // The content field is HTML, so it is rendered through RichText into the
                        // text view instead of set as plain text.
                        RichText.fromHtml(lostDetailResponse.getBody().getResult().getContent()).into(mTv_lostdetail_content);
                        loadComplete();
                    } else {
                        ToastUtil.showToast(LostDetailActivity.this, lostDetailResponse.getHeader().getDesc());
                        loadError();
                    }

                } else {
                    ToastUtil.showToast(LostDetailActivity.this, "服务器繁忙请稍后再试");
                    loadError();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("LOSTPROPERTY==onError", e.getMessage());
                if (!call.isCanceled()) {
                    ToastUtil.showToast(LostDetailActivity.this, "网络异常");
                }
                // loadError runs even for a cancelled call; only the toast depends on whether the
                // call was cancelled.
                loadError();
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending detail request tagged with this activity when it is destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
