/*
 * Supplies three search pages to a pager, with tab titles taken from TITLES. getCount is
 * TITLES.length, so the titles and the cases in getItem must stay in step.
 */
package net.calvato.htbus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import net.calvato.htbus.fragment.ExchangeFragment;
import net.calvato.htbus.fragment.LineFragment;
import net.calvato.htbus.fragment.StationFragment;

public class BusViewPagerAdapter extends FragmentPagerAdapter {

    private final String[] TITLES = { "换乘查询", "线路查询", "站点查询" };

    public BusViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Positions 0 to 2 match the three titles in order. FragmentPagerAdapter calls this only
        // when it has no fragment for that position yet.
        switch (position){
            case 0:
                return new ExchangeFragment();
            case 1:
                return new LineFragment();
            case 2:
                return new StationFragment();
        }
        return null;
    }
}
