/*
 * Feeds a ViewPager from a caller-supplied list of fragments, with an optional parallel list of
 * page titles. The list is kept by reference and not copied, so addFragment and outside edits to
 * it show up in getCount and getItem.
 */
package com.oblefen.weather.basic.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * viewpager适配器
 *
 * @param <F> Fragment
 */
public class V4FragmentPagerAdapter<F extends Fragment> extends FragmentStatePagerAdapter {
    private final List<F> mFragmentList;
    private final List<CharSequence> mTitles;

    public V4FragmentPagerAdapter(FragmentManager fm, List<F> fragmentList) {
        this(fm, fragmentList, null);
    }

    public V4FragmentPagerAdapter(FragmentManager fm, List<F> fragmentList, List<CharSequence> titles) {
        super(fm);
        mFragmentList = fragmentList;
        mTitles = titles;
    }

    public List<F> getFragments() {
        return mFragmentList;
    }

    /**
     * Adding does not refresh the pager by itself: the caller still has to call
     * notifyDataSetChanged. With a null list the fragment is dropped.
     */
    public void addFragment(F fragment) {
        if (mFragmentList != null) {
            mFragmentList.add(fragment);
        }
    }

    @Override
    public F getItem(int position) {
        return mFragmentList.get(position);
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are looked up at the fragment's position, so this list must be at least as long
        // as the fragment list.
        if (mTitles != null) {
            return mTitles.get(position);
        }
        return super.getPageTitle(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Because every item is reported as gone, notifyDataSetChanged makes the pager drop and
        // rebuild its pages, so edits to the list show up on screen.
        return POSITION_NONE;
    }
}
