/*
 * Shows the user's orders as two tabs, charge orders and purchase orders, switched by a radio
 * group that hides one fragment and shows the other in the same container. The charge fragment is
 * added when the activity is first created, while the purchase fragment is added only the first
 * time its tab is chosen. Both fragments are found by the tags "charge" and "buy". After the
 * activity is recreated, the fields therefore point at the fragments the manager restored rather
 * than at fresh copies that are not attached.
 */
package net.calvato.htbus.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import net.calvato.htbus.R;
import net.calvato.htbus.fragment.BuyOrderFragment;
import net.calvato.htbus.fragment.ChargeOrderFragment;

/**
 * 订单主界面
 * 由两个fragment组成 通过tab切换显示
 */
public class OrderActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRg_order_rg;
    private RadioButton mRb_order_charge;
    private RadioButton mRb_order_buy;
    private FrameLayout mFl_order_content;
    private ChargeOrderFragment mChargeOrderFragment;
    private BuyOrderFragment mBuyOrderFragment;
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initTitle("我的订单");
        initView();
        // initFragment must run before the add below and before any tab change, since both use the
        // fragment fields.
        initFragment();
        initEvent();
        // On recreation the manager already holds the restored charge fragment, so adding it again
        // would put a second copy in the container.
        if (savedInstanceState == null) {
            mFragmentManager.beginTransaction().add(R.id.fl_order_content, mChargeOrderFragment, "charge").commit();
        }
    }

    /**
     * 初始化事件
     * 绑定事件监听
     */
    private void initEvent() {
        mRg_order_rg.setOnCheckedChangeListener(this);
    }

    /**
     * 初始化两个fragment（重建的页面用恢复的fragment）
     */
    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();
        Fragment charge = mFragmentManager.findFragmentByTag("charge");
        Fragment buy = mFragmentManager.findFragmentByTag("buy");
        // The tags looked up here must match the ones used when adding: "charge" in onCreate and
        // "buy" in onCheckedChanged.
        mChargeOrderFragment = charge != null ? (ChargeOrderFragment) charge : new ChargeOrderFragment();
        mBuyOrderFragment = buy != null ? (BuyOrderFragment) buy : new BuyOrderFragment();
    }


    /**
     * 初始化view
     */
    private void initView() {
        mRg_order_rg = (RadioGroup) findViewById(R.id.rg_order_rg);
        mRb_order_charge = (RadioButton) findViewById(R.id.rb_order_charge);
        mRb_order_buy = (RadioButton) findViewById(R.id.rb_order_buy);
        mFl_order_content = (FrameLayout) findViewById(R.id.fl_order_content);
    }

    /**
     * 初始化title
     */
    private void initTitle(String title) {
        ImageView backView = (ImageView) this.findViewById(R.id.iv_back);
        TextView titleView = (TextView) this.findViewById(R.id.tv_title);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView.setText(title);
    }

    /**
     * 设置选项事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rb_order_charge:
                FragmentTransaction chargeTransaction = mFragmentManager.beginTransaction();
                chargeTransaction.show(mChargeOrderFragment);
                // The purchase fragment is not added yet if its tab has never been chosen, so it
                // is hidden only when present.
                if (mBuyOrderFragment.isAdded()) {
                    chargeTransaction.hide(mBuyOrderFragment);
                }
                chargeTransaction.commit();
                break;
            case R.id.rb_order_buy:
                FragmentTransaction buyTransaction = mFragmentManager.beginTransaction();
                buyTransaction.hide(mChargeOrderFragment);
                // Adding on the first visit creates the purchase view only when it is needed;
                // later visits just show the existing instance, which keeps its state.
                if (mBuyOrderFragment.isAdded()) {
                    buyTransaction.show(mBuyOrderFragment);
                } else {
                    buyTransaction.add(R.id.fl_order_content, mBuyOrderFragment, "buy");
                }
                buyTransaction.commit();
                break;
        }
    }
}
