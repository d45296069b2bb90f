/*
 * Hosts swipeable query pages under a PagerTabStrip. BusViewPagerAdapter supplies both the
 * fragments and the tab titles, and the activity's support FragmentManager manages the fragments.
 */
package net.calvato.htbus.activity;

import android.os.Bundle;
import android.support.v4.view.PagerTabStrip;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.calvato.htbus.R;
import net.calvato.htbus.adapter.BusViewPagerAdapter;

/**
 * 公交查询界面
 * 换乘、线路、站点三个fragment 通过ViewPager切换显示
 */
public class BusActivity extends BaseActivity {

    private ViewPager mVp_bus_content;
    private PagerTabStrip mPts_bus_tab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bus);
        initTitle("公交查询");
        initView();
        initEvent();
    }

    /**
     * 初始化view
     */
    private void initView() {
        mVp_bus_content = (ViewPager) findViewById(R.id.vp_bus_content);
        mPts_bus_tab = (PagerTabStrip) findViewById(R.id.pts_bus_tab);
    }

    /**
     * 初始化事件
     * 标题取自adapter的getPageTitle
     */
    private void initEvent() {
        // Only the tab underline colour is set; the titles come from the adapter.
        mPts_bus_tab.setTabIndicatorColorResource(R.color.colorAccent);
        // With a limit of 2, pages up to two positions from the current one stay created, so
        // swiping between neighbouring tabs does not rebuild their fragments.
        mVp_bus_content.setOffscreenPageLimit(2);
        mVp_bus_content.setAdapter(new BusViewPagerAdapter(getSupportFragmentManager()));
    }

    /**
     * 初始化title
     */
    private void initTitle(String title) {
        // Depends on setContentView having run in onCreate; the back arrow only calls finish.
        ImageView backView = (ImageView) findViewById(R.id.iv_back);
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(title);
    }
}
