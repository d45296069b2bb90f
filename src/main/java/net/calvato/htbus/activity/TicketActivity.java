/*
 * Runs the coupon screen: one FrameLayout holds three ticket fragments, and a RadioGroup switches
 * between them. onCreate wires the views, gets or builds the fragments, and on a fresh start adds
 * only the unused-ticket fragment. onCheckedChanged then shows the chosen fragment and hides the
 * others in one transaction each time. The used and timeout fragments are added only the first
 * time their button is picked. Each one is tagged so that initFragment can find the same instances
 * again after the activity is recreated. Because fragments are hidden rather than replaced, each
 * one keeps its own views and state between switches.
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
import net.calvato.htbus.fragment.TimeoutTicketFragment;
import net.calvato.htbus.fragment.UnuseTicketFragment;
import net.calvato.htbus.fragment.UsedTicketFragment;

public class TicketActivity extends BaseActivity
        implements RadioGroup.OnCheckedChangeListener {

    private RadioGroup mRg_ticket_rg;
    private RadioButton mRb_ticket_unuse;
    private RadioButton mRb_ticket_used;
    private RadioButton mRb_ticket_timeout;
    private FrameLayout mFl_ticket_content;
    private UnuseTicketFragment mUnuseTicketFragment;
    private UsedTicketFragment mUsedTicketFragment;
    private TimeoutTicketFragment mTimeoutTicketFragment;
    /**
     * Set in initFragment and read by the add in onCreate and by every branch of onCheckedChanged,
     * so initFragment must run before either.
     */
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initTitle and initView, because both use findViewById on
        // it and would get null views otherwise.
        setContentView(R.layout.activity_ticket);

        initTitle("优惠券");
        // initView must come before initEvent, which puts the listener on mRg_ticket_rg;
        // initFragment must come before the add below, which uses mFragmentManager and
        // mUnuseTicketFragment.
        initView();
        initFragment();
        initEvent();

        // The unused-ticket fragment is added here (or restored with a recreated screen), so the radio
        // handler can always call show or hide on it without an isAdded check.
        if (savedInstanceState == null) {
            mFragmentManager.beginTransaction().add(R.id.fl_ticket_content, mUnuseTicketFragment, "unuse").commit();
        }
    }

    private void initTitle(String title) {
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        TextView tv_title = (TextView) findViewById(R.id.tv_title);

        // The back icon just finishes this activity and returns to the previous screen.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TicketActivity.this.finish();
            }
        });

        tv_title.setText(title);
    }

    private void initEvent() {
        mRg_ticket_rg.setOnCheckedChangeListener(this);
    }

    /**
     * All three fragments are created up front (or taken from those a recreated screen restored) so
     * the handler can query isAdded on each one without a null check.
     */
    private void initFragment() {
        mFragmentManager = getSupportFragmentManager();

        Fragment unuse = mFragmentManager.findFragmentByTag("unuse");
        Fragment used = mFragmentManager.findFragmentByTag("used");
        Fragment timeout = mFragmentManager.findFragmentByTag("timeout");
        // The tags "unuse", "used" and "timeout" are only ever added with these three types, so
        // each cast matches the fragment stored under its tag.
        mUnuseTicketFragment = unuse != null ? (UnuseTicketFragment) unuse : new UnuseTicketFragment();
        mUsedTicketFragment = used != null ? (UsedTicketFragment) used : new UsedTicketFragment();
        mTimeoutTicketFragment = timeout != null ? (TimeoutTicketFragment) timeout : new TimeoutTicketFragment();
    }

    private void initView() {
        mRg_ticket_rg = (RadioGroup) findViewById(R.id.rg_ticket_rg);
        mRb_ticket_unuse = (RadioButton) findViewById(R.id.rb_ticket_unuse);
        mRb_ticket_used = (RadioButton) findViewById(R.id.rb_ticket_used);
        mRb_ticket_timeout = (RadioButton) findViewById(R.id.rb_ticket_timeout);
        mFl_ticket_content = (FrameLayout) findViewById(R.id.fl_ticket_content);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch builds a single transaction, so the show and hide steps take effect together
        // on commit.
        if (checkedId == R.id.rb_ticket_unuse) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.show(mUnuseTicketFragment);
            // The used and timeout fragments may never have been added, so they are hidden only
            // once isAdded is true; the unused fragment is always added in onCreate.
            if (mUsedTicketFragment.isAdded()) {
                transaction.hide(mUsedTicketFragment);
            }
            if (mTimeoutTicketFragment.isAdded()) {
                transaction.hide(mTimeoutTicketFragment);
            }
            transaction.commit();
        } else if (checkedId == R.id.rb_ticket_used) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.hide(mUnuseTicketFragment);
            // The first pick adds the fragment under the tag "used" that initFragment looks up;
            // later picks show that same instance, so it is never added twice.
            if (mUsedTicketFragment.isAdded()) {
                transaction.show(mUsedTicketFragment);
            } else {
                transaction.add(R.id.fl_ticket_content, mUsedTicketFragment, "used");
            }
            if (mTimeoutTicketFragment.isAdded()) {
                transaction.hide(mTimeoutTicketFragment);
            }
            transaction.commit();
        } else if (checkedId == R.id.rb_ticket_timeout) {
            FragmentTransaction transaction = mFragmentManager.beginTransaction();
            transaction.hide(mUnuseTicketFragment);
            if (mUsedTicketFragment.isAdded()) {
                transaction.hide(mUsedTicketFragment);
            }
            if (mTimeoutTicketFragment.isAdded()) {
                // This follows the same pattern as the used branch: the first pick adds the
                // fragment under "timeout", and later picks only show it again.
                transaction.show(mTimeoutTicketFragment);
            } else {
                transaction.add(R.id.fl_ticket_content, mTimeoutTicketFragment, "timeout");
            }
            transaction.commit();
        }
    }
}
