/*
 * Supplies a fixed list of fragments to a ViewPager, where each page position is the index into
 * that list.
 */
package com.bratevo.tcandroid.common;

import android.os.Parcelable;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MyPagerAdapter extends FragmentStatePagerAdapter {
	List<Fragment> mFrags = new ArrayList<Fragment>();

	public MyPagerAdapter(FragmentManager fm, List<Fragment> frags) {
		super(fm);
		// Keeps the caller's list by reference, replacing the empty list the field starts with.
		mFrags = frags;
	}

	@Override
	public Fragment getItem(int position) {
		return mFrags.get(position);
	}

	@Override
	public int getCount() {
		return mFrags.size();
	}

	/**
	 * Each page object is a Fragment, and a view belongs to a page when it is that fragment's root
	 * view.
	 */
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		if (arg1 != null)
			return ((Fragment) arg1).getView() == arg0;
		else
			return false;
	}

	/**
	 * Empty on purpose, so fragment states saved by the base adapter are dropped and pages come
	 * from the list again.
	 */
	@Override
	public void restoreState(Parcelable arg0, ClassLoader arg1) {
		// state is intentionally not restored
	}
}
