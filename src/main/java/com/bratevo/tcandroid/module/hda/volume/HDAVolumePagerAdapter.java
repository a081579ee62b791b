/*
 * Serves a fixed list of fragments as ViewPager pages. On construction it removes every fragment
 * the FragmentManager currently holds, and restoreState does nothing, so earlier pages and their
 * saved state are not brought back.
 */
package com.bratevo.tcandroid.module.hda.volume;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class HDAVolumePagerAdapter extends FragmentStatePagerAdapter {

    private List<HDAVolumeFragment> fragList;

    public HDAVolumePagerAdapter(FragmentManager fm, List<HDAVolumeFragment> fragList) {
        super(fm);

        // The removal runs in one transaction, committed with commitAllowingStateLoss so it does
        // not throw after state has been saved; the commit is asynchronous.
        List<Fragment> fragmentList = fm.getFragments();
        Log.d("devuser", "[devuser] ee HDAVolumePagerAdapter");
        if (fragmentList != null) {
            FragmentTransaction transaction = fm.beginTransaction();

            for (Fragment fragment : fragmentList) {
                transaction.remove(fragment);
                Log.d("devuser", "[devuser] ee HDAVolumePagerAdapter remove!!");
            }

            transaction.commitAllowingStateLoss();
        }
        Log.d("devuser", "[devuser] ee HDAVolumePagerAdapter fin");

        this.fragList = fragList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        return super.instantiateItem(container, position);
    }

    @Override
    public Fragment getItem(int position) {
        // Returns the instance held in the list, so each position always maps to the same fragment
        // object.
        return this.fragList.get(position);
    }

    @Override
    public int getCount() {
        return this.fragList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page matches a view only when that view is the fragment's root view.
        if (object == null) {
            return false;
        }

        return ((Fragment)object).getView() == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        super.destroyItem(container, position, object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Do nothing
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }


}
