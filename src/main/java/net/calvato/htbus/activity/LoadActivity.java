/*
 * Base for screens that load data: it wires a title bar with a back button and lays a progress
 * overlay with loading and error panels over the content. Subclasses call initTitle and
 * initProgress after setContentView. They then bracket each load with loadStart and either
 * loadComplete or loadError, and these methods also record the current state in status. The
 * overlay's retry text calls the abstract refreshData, which each subclass implements to reload
 * its data.
 */
package net.calvato.htbus.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;

import net.calvato.htbus.R;

public abstract class LoadActivity extends BaseActivity {
    public FrameLayout mFl_progress_container;
    public LinearLayout mLl_progress_loading;
    public LinearLayout mLl_progress_loaderror;
    public TextView mTv_progress_refresh;

    /**
     * Called by the error panel's retry text, so a subclass must allow it to be called again.
     */
    public abstract void refreshData();

    public static final int LOAD_COMPLETE = 0;
    public static final int LOAD_START = 1;
    public static final int LOAD_ERROR = 2;
    /**
     * Starts as LOAD_COMPLETE. Subclasses such as LoginActivity read it to ignore input while a
     * load is running.
     */
    public int status = LOAD_COMPLETE;
    public Gson mGson = new Gson();

    public void initTitle(String title) {
        // Needs a layout containing iv_back and tv_title views, so it must run after
        // setContentView.
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_title.setText(title);
    }

    /**
     * 初始化进度条
     */
    public void initProgress() {
        mFl_progress_container = (FrameLayout) View.inflate(this, R.layout.progress_layout, null);
        mLl_progress_loading = mFl_progress_container.findViewById(R.id.ll_progress_loading);
        mLl_progress_loaderror = mFl_progress_container.findViewById(R.id.ll_progress_loaderror);
        mTv_progress_refresh = mFl_progress_container.findViewById(R.id.tv_progress_refresh);
        mTv_progress_refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshData();
            }
        });
        // addContentView places the overlay above the activity's existing layout and makes it fill
        // the screen. The load methods then only toggle visibility.
        addContentView(mFl_progress_container, new ViewGroup.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * 开始加载数据
     */
    public void loadStart() {
        status = LOAD_START;
        mFl_progress_container.setVisibility(View.VISIBLE);
        mLl_progress_loading.setVisibility(View.VISIBLE);
        mLl_progress_loaderror.setVisibility(View.GONE);
    }

    /**
     * 数据加载完成
     */
    public void loadComplete() {
        status = LOAD_COMPLETE;
        // Hiding the whole container is enough; the inner panels keep their last state until the
        // next loadStart or loadError sets them.
        mFl_progress_container.setVisibility(View.GONE);
    }

    /**
     * 加载数据异常
     */
    public void loadError() {
        status = LOAD_ERROR;

        mFl_progress_container.setVisibility(View.VISIBLE);
        mLl_progress_loading.setVisibility(View.GONE);
        mLl_progress_loaderror.setVisibility(View.VISIBLE);
    }

}
