/*
 * Collects a feedback description plus up to a few picked images and uploads them in one multipart
 * POST: a "data" field holding the JSON request and each image as an "img" file. Typed text and
 * the picked-image list drive two live counters. onClick validates the text before commit() sends
 * the request. commit() calls loadStart(), and every response path calls loadComplete(). onClick
 * also ignores taps unless the inherited status equals LOAD_COMPLETE. Images come from a picker
 * started in selectPicture() and return through onActivityResult, and onDestroy cancels any upload
 * still tagged with this activity.
 */
package net.calvato.htbus.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.bilibili.boxing.Boxing;
import com.bilibili.boxing.model.config.BoxingConfig;
import com.bilibili.boxing.model.config.BoxingCropOption;
import com.bilibili.boxing.model.entity.BaseMedia;
import com.bilibili.boxing.utils.BoxingFileHelper;
import com.bilibili.boxing_impl.ui.BoxingActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.FeedbackAdapter;
import net.calvato.htbus.model.SuggestionsRequestModel;
import net.calvato.htbus.model.SuggestionsResponseModel;
import net.calvato.htbus.util.LogUtil;
import net.calvato.htbus.util.SPUtil;
import net.calvato.htbus.util.ToastUtil;

import okhttp3.Call;
import okhttp3.Response;

public class FeedbackActivity extends LoadActivity implements View.OnClickListener {
    /**
     * Used both when starting the picker and when matching its result in onActivityResult, so the
     * two values must stay equal.
     */
    private static final int SELECT_REQUEST_CODE = 1001;
    private TextView mTv_feedback_commit,
            mTv_feedback_contentlen,
            mTv_feedback_imagelen;
    private EditText mEt_feedback_content;
    private GridView mGv_feedback_image;
    private FeedbackAdapter mAdapter;
    /**
     * Shared with the grid adapter; every change made here is followed by notifyDataSetChanged and
     * a refresh of the "n/4" counter.
     */
    private List<BaseMedia> mDatas = new ArrayList<>();
    private Gson mGson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        initTitle("意见反馈");
        initProgress();
        // initView must run before initEvent, because initEvent attaches listeners and the adapter
        // to the views found here.
        initView();
        initEvent();
    }

    private void initEvent() {
        mEt_feedback_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter counts UTF-16 chars, the same measure onClick checks against; for
                // example, 12 typed chars show "12/240".
                mTv_feedback_contentlen.setText(String.format("%s/240", s.length()));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mAdapter = new FeedbackAdapter(mDatas, this);
        mAdapter.setOnFeedbackListener(new FeedbackAdapter.FeedbackListener() {
            @Override
            public void onAdd() {
                selectPicture();
            }

            @Override
            public void onRemove(int position) {
                // The position comes from the adapter, so it indexes the same list; removing here
                // and then notifying keeps the grid and the counter in step.
                mDatas.remove(position);
                mAdapter.notifyDataSetChanged();
                mTv_feedback_imagelen.setText(String.format("%s/4", mDatas.size()));
            }
        });
        mGv_feedback_image.setAdapter(mAdapter);
        mTv_feedback_commit.setOnClickListener(this);
    }

    private void initView() {
        mEt_feedback_content = (EditText) findViewById(R.id.et_feedback_content);
        mTv_feedback_contentlen = (TextView) findViewById(R.id.tv_feedback_contentlen);
        mTv_feedback_imagelen = (TextView) findViewById(R.id.tv_feedback_imagelen);
        mGv_feedback_image = (GridView) findViewById(R.id.gv_feedback_image);
        mTv_feedback_commit = (TextView) findViewById(R.id.tv_feedback_commit);
    }


    @Override
    public void refreshData() {

    }

    @Override
    public void onClick(View v) {
        // Taps are dropped unless the inherited status is LOAD_COMPLETE, which keeps a second
        // submit from starting while one request's callbacks are still pending.
        if (status != LOAD_COMPLETE) return;
        switch (v.getId()) {
            case R.id.tv_feedback_commit:
                String content = mEt_feedback_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast(this, "描述不能为空");
                    return;
                }
                // Bounds are inclusive: 9 chars are rejected, 10 and 240 pass, and 241 is
                // rejected.
                if (content.length() < 10) {
                    ToastUtil.showToast(this, "描述不能少于10个字");
                    return;
                }
                if (content.length() > 240) {
                    ToastUtil.showToast(this, "描述不能多于240个字");
                    return;
                }
                commit();
                break;
            default:
                break;
        }
    }

    private void commit() {

        loadStart();
        List<File> files = new ArrayList<>();
        // Each picked item becomes a File from its stored path; with no images the list is empty
        // and only the "data" field carries content.
        for (BaseMedia baseMedia : mDatas) {
            files.add(new File(baseMedia.getPath()));
        }
        // The header reads the stored open id and session, defaulting to empty strings when
        // absent; the body re-reads the edit text, which onClick has just validated.
        SuggestionsRequestModel model = new SuggestionsRequestModel(
                new SuggestionsRequestModel.HeaderBean((String) SPUtil.get(this, "OPEN_ID_KEY", ""),
                        (String) SPUtil.get(this, "SESSION_KEY", "")),
                new SuggestionsRequestModel.BodyBean(mEt_feedback_content.getText().toString())
        );
        OkGo.post("https://bus-api.example:8001/Card/Suggestions").params("data", mGson.toJson(model))
                .addFileParams("img", files).tag(this).execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                LogUtil.logInfo("SUGGESTIONS==onSuccess", s);
                SuggestionsResponseModel responseModel = mGson.fromJson(s, SuggestionsResponseModel.class);
                // A null parse result is treated like a server failure, with a generic busy
                // message and the screen kept open for retry.
                if (responseModel != null) {
                    // Only "0000" counts as success; the screen then closes, so loadComplete runs
                    // before finish.
                    if (TextUtils.equals(responseModel.getHeader().getCode(), "0000")) {
                        ToastUtil.showToast(FeedbackActivity.this, "提交成功");
                        loadComplete();
                        finish();
                    } else if (TextUtils.equals(responseModel.getHeader().getCode(), "1005")) {
                        // clear the stored login state and go back to login
                        SPUtil.put(FeedbackActivity.this, "OPEN_ID_KEY", "");
                        SPUtil.put(FeedbackActivity.this, "SESSION_KEY", "");
                        SPUtil.put(FeedbackActivity.this, "PHONE_KEY", "");
                        SPUtil.put(FeedbackActivity.this, "REALNAME_KEY", 0);
                        SPUtil.put(FeedbackActivity.this, "BALANCE_KEY", 0);
                        ToastUtil.showToast(FeedbackActivity.this, responseModel.getHeader().getDesc());
                        loadComplete();
                        startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                        finish();
                    } else {
                        // Any other code shows the server's description and stays here, so the
                        // user can edit the text and submit again.
                        ToastUtil.showToast(FeedbackActivity.this, responseModel.getHeader().getDesc());
                        loadComplete();
                    }

                } else {
                    ToastUtil.showToast(FeedbackActivity.this, "服务器繁忙请稍后再试");
                    loadComplete();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                LogUtil.logInfo("SUGGESTIONS==onError", e.getMessage());
                // A cancelled call reaches onError after onDestroy's cancelTag, so the toast is
                // suppressed for it; loadComplete still runs on every error.
                if (!call.isCanceled()) {
                    ToastUtil.showToast(FeedbackActivity.this, "网络异常");
                }
                loadComplete();
            }
        });
    }

    private void selectPicture() {
        String cachePath = BoxingFileHelper.getCacheDir(this);
        // An empty cache path means there is nowhere to write the cropped output, so the picker is
        // not opened.
        if (TextUtils.isEmpty(cachePath)) {
            Toast.makeText(getApplicationContext(), R.string.boxing_storage_deny, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri uri = new Uri.Builder().scheme("file").appendPath(cachePath)
                .appendPath(String.format(Locale.US, "%s.jpg", System.currentTimeMillis())).build();
        BoxingCropOption cropOption = new BoxingCropOption(uri).withMaxResultSize(1080, 1920);
        // Single-image mode with a camera entry and the crop step above; each trip to the picker
        // adds at most what Boxing.getResult returns.
        BoxingConfig config = new BoxingConfig(BoxingConfig.Mode.SINGLE_IMG).needCamera(R.mipmap.ic_boxing_camera_white).withCropOption(cropOption).withMediaPlaceHolderRes(R.mipmap.ic_boxing_default_image);
        Boxing.of(config).withIntent(this, BoxingActivity.class).start(this, SELECT_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result for another request code leaves the list and counter
        // unchanged.
        if (requestCode == SELECT_REQUEST_CODE && resultCode == RESULT_OK) {
            mDatas.addAll(Boxing.getResult(data));
            mAdapter.notifyDataSetChanged();
            mTv_feedback_imagelen.setText(String.format("%s/4", mDatas.size()));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any upload still pending, so no callback runs against this finished screen.
        OkGo.getInstance().cancelTag(this);
    }
}
