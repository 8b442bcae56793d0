/*
 * Serves a list of pager fragments to a ViewPager. On each instantiation it copies the list
 * entry's paging state onto whichever fragment instance the FragmentManager actually returns, so
 * reused instances show current data.
 */
package com.yy.yinfu.home.template.viewPagerCell;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends FragmentPagerAdapter {
    List<Fragment> fragments;

    List<String> pageTitles;

    public ViewPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass may return a fragment the FragmentManager already holds for this position
        // instead of fragments.get(position); both casts fail unless each one is a
        // ViewPagerItemFragment.
        ViewPagerItemFragment currentFrag = (ViewPagerItemFragment) super.instantiateItem(container, position);
        ViewPagerItemFragment targetFrag = (ViewPagerItemFragment) fragments.get(position);
        currentFrag.setCurrentAdapterPosition(targetFrag.getCurrentAdapterPosition());
        currentFrag.setPagerIndex(targetFrag.getPagerIndex());
        currentFrag.setPagerCellList(targetFrag.getPagerCellList());
        currentFrag.setPageSize(targetFrag.getPageSize());
        currentFrag.setPagerItemClickListener(targetFrag.getPagerItemClickListener());
        return currentFrag;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageTitles == null ? super.getPageTitle(position) : pageTitles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Every item counts as changed, so after notifyDataSetChanged() each page passes through
        // instantiateItem again and picks up the copied state.
        return POSITION_NONE;
    }
}
