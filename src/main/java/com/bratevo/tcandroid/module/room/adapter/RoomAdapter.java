/*
 * Splits a flat room list into pager pages of four rooms in portrait or three in landscape, and
 * builds each page as a RoomPageView over its slice. instantiateItem and destroyItem keep a map of
 * the live pages keyed by position, and updateView walks that map to refresh them all. The page
 * size is read from the current orientation on every call, so getItem and getCount agree only
 * while the orientation stays the same.
 */
package com.bratevo.tcandroid.module.room.adapter;

import android.os.Parcelable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.module.room.RoomPageView;
import com.bratevo.tcandroid.module.room.data.CRoomInfo;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class RoomAdapter extends FragmentStatePagerAdapter {

    private final String TAG = getClass().getSimpleName();
    private final Logger log = new Logger(TAG, Logger.Levels.DEBUG);

    private ArrayList<CRoomInfo> mRoomInfo;
    /**
     * Pages currently attached, keyed by position; filled in instantiateItem and cleared in
     * destroyItem.
     */
    private final SparseArray<RoomPageView> registeredFragments = new SparseArray<>();

    public RoomAdapter(FragmentManager fm, ArrayList<CRoomInfo> roomInfo) {
        super(fm);
        this.mRoomInfo = roomInfo;
    }

    @Override
    public Fragment getItem(int position) {
        ArrayList<CRoomInfo> infos = new ArrayList<>();

        int PAGE_ITEM_COUNT = 4;
        if (TCApp.isOrientationLandscape()) {
            PAGE_ITEM_COUNT = 3;
        }

        // Takes rooms from position times the page size up to the next page start, stopping early
        // at the end of the list; with 10 rooms in portrait, page 2 gets rooms 8 and 9.
        for (int i=0; i<PAGE_ITEM_COUNT; i++) {
            int idx = position * PAGE_ITEM_COUNT + i;
            if (idx < mRoomInfo.size()) {
                infos.add(mRoomInfo.get(idx));
            } else {
                break;
            }
        }
        final RoomPageView fragment = RoomPageView.newInstance(position, infos);
        log.D("TCT-4331 RoomAdapter getItem position: " + position + ", " + fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        int PAGE_ITEM_COUNT = 4;
        if (TCApp.isOrientationLandscape()) {
            PAGE_ITEM_COUNT = 3;
        }
        // Ceiling division: 10 rooms at 4 per page give 2 full pages plus 1 for the remainder, so
        // 3 in all, and an empty list gives 0.
        return mRoomInfo.size() / PAGE_ITEM_COUNT + (mRoomInfo.size() % PAGE_ITEM_COUNT > 0 ? 1 : 0);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return super.isViewFromObject(view, object);
    }

    /**
     * super is not called, so the state saved by the superclass is not applied here.
     */
    @Override
    public void restoreState(Parcelable savedState, ClassLoader loader) {
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        log.D("TCT-4331 RoomAdapter instantiateItem position : " + position);

        // super returns the fragment it already holds or one from getItem, and it is recorded here
        // so updateView can reach it.
        final RoomPageView fragment = (RoomPageView) super.instantiateItem(container, position);
        registeredFragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        log.D("TCT-4331 RoomAdapter destroyItem position: " + position + ", object: " + object);

        super.destroyItem(container, position, object);
        // Removing the entry keeps updateView from touching a page that has left the pager.
        registeredFragments.remove(position);
    }

    @Override
    public void startUpdate(@NonNull ViewGroup container) {
        super.startUpdate(container);
        log.D("TCT-4331 RoomAdapter startUpdate container: " + container);
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        log.D("TCT-4331 RoomAdapter finishUpdate");
    }

    /**
     * Returns null for any position that is not currently instantiated.
     */
    public Fragment getRegisteredFragment(int position) {
        return registeredFragments.get(position);
    }

    public void updateView() {
        for (int i=0; i< registeredFragments.size(); i++) {
            int key = registeredFragments.keyAt(i);
            // keyAt is used because the positions in the map can have gaps; only pages held in the
            // map are refreshed.
            registeredFragments.get(key).updateView();
        }
    }

}
