/*
 * Supplies a ViewPager with pages taken from a caller-owned list of PanelFragment instances, one
 * page per entry, through FragmentStatePagerAdapter. The list is held by reference, so its size
 * and order decide the page count and content. Saved state is ignored on restore, and page
 * creation and removal are logged before the base class does the work.
 */
package com.bratevo.tcandroid.module.normal_device2.adapter;

import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bratevo.tcandroid.module.normal_device2.PanelFragment;

import java.util.List;

public class PanelPagerAdapter extends FragmentStatePagerAdapter {

    private List<PanelFragment> mFrags;

    public PanelPagerAdapter(FragmentManager fm, List<PanelFragment> frags) {
        super(fm);
        mFrags = frags;
    }

    /**
     * Empty override: state saved by the base class is never read back, so after recreation the
     * pages come from mFrags again rather than from saved fragment state.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d("panelpager", "[panelpager] instantiateItem >> position : " + position);
        return super.instantiateItem(container, position);
    }

    /**
     * Returns the existing instance at this position rather than creating one, so the same
     * PanelFragment object is reused whenever its page is instantiated; position must lie in
     * 0..size-1.
     */
    @Override
    public Fragment getItem(int position) {
        // Get the Fragment to be displayed for the given page position
        PanelFragment panelFragment = mFrags.get(position);

        return panelFragment;
    }

    @Override
    public int getCount() {
        return mFrags.size();
    }

    /**
     * Matches a page view to the fragment that owns it by reference; a null object, or a fragment
     * whose view is not this one, gives false.
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        boolean result = false;
        if (object != null) {
            Fragment f = (Fragment) object;
            result = f.getView() == view;
        }
        return result;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        Log.d("panelpager", "[panelpager] destroyItem >> position : " + position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return super.getItemPosition(object);
    }


}
