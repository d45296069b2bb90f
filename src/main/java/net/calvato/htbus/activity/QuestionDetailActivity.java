/*
 * Loads and displays one help question with its answer. `initData` reads the question id from the
 * intent. `refreshData` then posts a JSON request under the "data" parameter and parses the reply.
 * On success it fills the title and renders the HTML answer. Progress is signalled through
 * `loadStart`, `loadComplete` and `loadError`. The request is tagged with this activity, so
 * `onDestroy` can cancel it.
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
import net.calvato.htbus.model.QuestionRequestModel;
import net.calvato.htbus.model.QuestionResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class QuestionDetailActivity extends LoadActivity {

    private TextView mTv_newsdetail_title;
    private TextView mTv_newsdetail_content;
    private int id;
    private String question;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question_detail);
        initTitle("问题详情");
        initProgress();
        // `initData` must run before `refreshData`, which reads `id`.
        initData();
        initView();
        refreshData();
    }

    private void initData() {
        // -1 marks a missing id, and `refreshData` then returns before `loadStart`, so no request
        // is sent.
        id = getIntent().getIntExtra("id", -1);
        question = getIntent().getStringExtra("Question");
    }

    private void initView() {
        mTv_newsdetail_title = (TextView) findViewById(R.id.tv_newsdetail_title);
        mTv_newsdetail_content = (TextView) findViewById(R.id.tv_newsdetail_content);
    }

    @Override
    public void refreshData() {
        if (id == -1) return;
        loadStart();
        // The header carries empty strings, unlike the list and verification screens, which send
        // the stored open id and session key.
        QuestionRequestModel requestModel = new QuestionRequestModel(
                new QuestionRequestModel.HeaderBean("", ""),
                new QuestionRequestModel.BodyBean(2, 0, 0, id, MyApplication.MERCHANT_ID));
        LogUtil.logInfo("NEWS==request", mGson.toJson(requestModel));
        OkGo.post("https://server.example:8001/Customer/GetQuestionDetail")
                .params("data", mGson.toJson(requestModel))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        LogUtil.logInfo("NEWS==onSuccess", s);
                        QuestionResponseModel qrm = mGson.fromJson(s, QuestionResponseModel.class);
                        if (qrm != null) {
                            // "0000" is the success code. Any other code shows the server's own
                            // description and switches to the error state.
                            if (TextUtils.equals(qrm.getHeader().getCode(), "0000")) {
                                mTv_newsdetail_title.setText(qrm.getBody().getQuestion());
                                // The answer arrives as HTML, so RichText renders it into the
                                // TextView instead of `setText`.
                                RichText.fromHtml(qrm.getBody().getAnswer()).into(mTv_newsdetail_content);
                                loadComplete();
                            } else {
                                ToastUtil.showToast(QuestionDetailActivity.this, qrm.getHeader().getDesc());
                                loadError();
                            }
                        } else {
                            ToastUtil.showToast(QuestionDetailActivity.this, "服务器繁忙请稍后再试");
                            loadError();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        LogUtil.logInfo("NEWS==onError", e.getMessage());
                        // A call cancelled by `cancelTag` gets no toast but still ends in the
                        // error state.
                        if (!call.isCanceled())
                            ToastUtil.showToast(QuestionDetailActivity.this, "网络异常");
                        loadError();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any pending request so its callback does not touch views after destruction.
        OkGo.getInstance().cancelTag(this);
    }
}
