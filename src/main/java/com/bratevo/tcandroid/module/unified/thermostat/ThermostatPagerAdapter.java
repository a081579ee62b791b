/*
 * Supplies the pages of a thermostat pager from one shared ThermostatInfo: an info page always,
 * plus a friendly mode page and a fan mode page when the info reports those modes. Each page view
 * is created once, kept in mPagerChildViews and found again by its type when the pager asks for
 * that position later, so pages are refreshed rather than rebuilt. Events from the pages are
 * relayed to a single listener set from outside. updateThermostatInfo swaps the shared info,
 * pushes it into every cached view, and then lets the pager re-place or drop pages through
 * getItemPosition.
 */
package com.bratevo.tcandroid.module.unified.thermostat;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.bratevo.tcandroid.module.unified.thermostat.data.THERMOSTAT_THUMB_TYPE;
import com.bratevo.tcandroid.module.unified.thermostat.data.ThermostatInfo;

import java.util.ArrayList;

public class ThermostatPagerAdapter extends PagerAdapter {

    /**
     * Used only to construct page views lazily in instantiateItem.
     */
    private Context mContext = null;
    /**
     * Shared by every page. While it is null, getCount reports no pages.
     */
    private ThermostatInfo mCurrentThermostatInfo = null;
    /**
     * Holds every page view ever instantiated. Entries are never removed, not even in destroyItem,
     * which is what lets a page be found again by its type.
     */
    private ArrayList<View> mPagerChildViews = new ArrayList<View>();

    private static final String TAG = ThermostatPagerAdapter.class.getSimpleName();

    /**
     * Callbacks the adapter relays from its pages. The int in onThermostatInfoChanged is the fixed
     * number each page's relay passes, and the info page passes 0.
     */
    public interface OnThermostatPagerAdapterListener {
        void onNotiCommonError(ThermostatInfo thermostatInfo);

        void onThermostatInfoChanged(ThermostatInfo thermostatInfo, int pagerPosition);
        void onThermostatDashboardTouchEvent(THERMOSTAT_THUMB_TYPE thumbType, ThermostatInfo thermostatInfo, boolean touch);
        void onManualAdjustError(ThermostatInfo thermostatInfo);

        void onManualAdjustAction();
        void onClearDualDim();
    }

    /**
     * Stores the shared info; no view is made until the pager instantiates a page.
     */
    public ThermostatPagerAdapter(Context context, ThermostatInfo thermostatInfo) {
        mContext = context;
        mCurrentThermostatInfo = thermostatInfo;
    }

    /**
     * Only detaches the view from the pager; it stays in mPagerChildViews for reuse.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * Counts 1 for the info page plus 1 for each optional mode, so the result is 0 to 3. For
     * example, fan mode without friendly mode gives 2.
     */
    @Override
    public int getCount() {
        if (mCurrentThermostatInfo != null) {
            int count = 1;
            if (mCurrentThermostatInfo.hasFanMode()) {
                count++;
            }
            if (mCurrentThermostatInfo.hasFriendlyMode()) {
                count++;
            }

            return count;
        } else {
            return 0;
        }
    }

    /**
     * When null, every relayed page event is dropped silently.
     */
    private OnThermostatPagerAdapterListener mOnThermostatPagerAdapterListener = null;

    /**
     * These hold the last friendly and fan views found or built. The anonymous page listeners read
     * these fields to refresh their view after a change.
     */
    ThermostatFriendlyModeView thermostatFriendlyModeView = null;
    ThermostatFanModeView thermostatFanModeView = null;

    /**
     * Maps position to page type: 0 is the info page, 1 is the friendly page if that mode exists
     * and otherwise the fan page, and 2 is the fan page. This layout must agree with getCount and
     * getItemPosition. For each type it first searches the cache, so a destroyed page is
     * re-attached rather than recreated. It then loads the current info and installs a new relay
     * listener, replacing any earlier one.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        RelativeLayout view = null;
        if (0 == position) {
            ThermostatInfoView thermostatInfoView = null;

            // Reuse the cached info view if one was made before.
            if (mPagerChildViews != null) {
                for (View v : mPagerChildViews) {
                    if (v instanceof ThermostatInfoView) {
                        thermostatInfoView = (ThermostatInfoView) v;
                        break;
                    }
                }
            }

            if (thermostatInfoView == null) {
                thermostatInfoView = new ThermostatInfoView(mContext);
            }

            view = thermostatInfoView;
            // Refresh before attaching, so a reused view shows the latest info rather than the
            // state from when it was last visible.
            thermostatInfoView.updateThermostatInfo(mCurrentThermostatInfo);
            thermostatInfoView.setOnThermostatInfoViewListener(new ThermostatInfoView.OnThermostatInfoViewListener() {
                @Override
                public void onThermostatInfoChanged(ThermostatInfo thermostatInfo) {
                    if (mOnThermostatPagerAdapterListener != null) {
                        mOnThermostatPagerAdapterListener.onThermostatInfoChanged(thermostatInfo, 0);
                    }
                }

                @Override
                public void onNotiCommonError(ThermostatInfo thermostatInfo) {
                    if (mOnThermostatPagerAdapterListener != null) {
                        mOnThermostatPagerAdapterListener.onNotiCommonError(thermostatInfo);
                    }
                }

                @Override
                public void onManualAdjustAction() {
                    if (mOnThermostatPagerAdapterListener != null) {
                        mOnThermostatPagerAdapterListener.onManualAdjustAction();
                    }
                }

                @Override
                public void onClearDualDim() {
                    if (mOnThermostatPagerAdapterListener != null) {
                        mOnThermostatPagerAdapterListener.onClearDualDim();
                    }
                }

                @Override
                public void onManualAdjustError(ThermostatInfo thermostatInfo) {
                    if (mOnThermostatPagerAdapterListener != null) {
                        mOnThermostatPagerAdapterListener.onManualAdjustError(thermostatInfo);
                    }
                }

                @Override
                public void onThermostatDashboardTouchEvent(THERMOSTAT_THUMB_TYPE thumbType, ThermostatInfo thermostatInfo, boolean touch) {
                    if (mOnThermostatPagerAdapterListener != null) {
                        mOnThermostatPagerAdapterListener.onThermostatDashboardTouchEvent(thumbType, thermostatInfo, touch);
                    }
                }
            });

        } else if (1 == position) {
            // With friendly mode present the second page is friendly mode; without it the fan page
            // moves up to position 1.
            if (mCurrentThermostatInfo.hasFriendlyMode()) {
                if (mPagerChildViews != null) {
                    for (View v : mPagerChildViews) {
                        if (v instanceof ThermostatFriendlyModeView) {
                            thermostatFriendlyModeView = (ThermostatFriendlyModeView) v;
                            break;
                        }
                    }
                }

                if (thermostatFriendlyModeView == null) {
                    thermostatFriendlyModeView = new ThermostatFriendlyModeView(mContext);
                }

                view = thermostatFriendlyModeView;
                thermostatFriendlyModeView.updateThermostatInfo(mCurrentThermostatInfo);
                thermostatFriendlyModeView.setOnThermostatFriendlyModeViewListener(new ThermostatFriendlyModeView.OnThermostatFriendlyModeViewListener() {
                    @Override
                    public void onThermostatFriendlyModeChanged(ThermostatInfo thermostatInfo) {
                        // Reloads from the adapter's shared info rather than from the argument,
                        // then reports the change.
                        thermostatFriendlyModeView.updateThermostatInfo(mCurrentThermostatInfo);
                        if (mOnThermostatPagerAdapterListener != null) {
                            mOnThermostatPagerAdapterListener.onThermostatInfoChanged(thermostatInfo, 2);
                        }
                    }

                    @Override
                    public void onNotiCommonError(ThermostatInfo thermostatInfo) {
                        if (mOnThermostatPagerAdapterListener != null) {
                            mOnThermostatPagerAdapterListener.onNotiCommonError(thermostatInfo);
                        }
                    }
                });

            } else {
                // Reached when position 1 exists without friendly mode, which by getCount means
                // fan mode is the only optional page.
                if (mPagerChildViews != null) {
                    for (View v : mPagerChildViews) {
                        if (v instanceof ThermostatFanModeView) {
                            thermostatFanModeView = (ThermostatFanModeView) v;
                            break;
                        }
                    }
                }

                if (thermostatFanModeView == null) {
                    thermostatFanModeView = new ThermostatFanModeView(mContext);
                }

                view = thermostatFanModeView;
                thermostatFanModeView.updateThermostatInfo(mCurrentThermostatInfo);
                thermostatFanModeView.setOnThermostatFanModeViewListener(new ThermostatFanModeView.OnThermostatFanModeViewListener() {
                    @Override
                    public void onThermostatFanModeChanged(ThermostatInfo thermostatInfo) {
                        thermostatFanModeView.updateThermostatInfo(mCurrentThermostatInfo);
                        if (mOnThermostatPagerAdapterListener != null) {
                            mOnThermostatPagerAdapterListener.onThermostatInfoChanged(thermostatInfo, 1);
                        }
                    }

                    @Override
                    public void onNotiCommonError(ThermostatInfo thermostatInfo) {
                        if (mOnThermostatPagerAdapterListener != null) {
                            mOnThermostatPagerAdapterListener.onNotiCommonError(thermostatInfo);
                        }
                    }
                });
            }
        } else {
            // Position 2 is only reachable when getCount returns 3, that is with both modes
            // present, so the third page is the fan page.
            if (mPagerChildViews != null) {
                for (View v : mPagerChildViews) {
                    if (v instanceof ThermostatFanModeView) {
                        thermostatFanModeView = (ThermostatFanModeView) v;
                        break;
                    }
                }
            }

            if (thermostatFanModeView == null) {
                thermostatFanModeView = new ThermostatFanModeView(mContext);
            }

            view = thermostatFanModeView;
            thermostatFanModeView.updateThermostatInfo(mCurrentThermostatInfo);
            thermostatFanModeView.setOnThermostatFanModeViewListener(new ThermostatFanModeView.OnThermostatFanModeViewListener() {
                @Override
                public void onThermostatFanModeChanged(ThermostatInfo thermostatInfo) {
                    thermostatFanModeView.updateThermostatInfo(mCurrentThermostatInfo);
                    if (mOnThermostatPagerAdapterListener != null) {
                        mOnThermostatPagerAdapterListener.onThermostatInfoChanged(thermostatInfo, 1);
                    }
                }

                @Override
                public void onNotiCommonError(ThermostatInfo thermostatInfo) {
                    if (mOnThermostatPagerAdapterListener != null) {
                        mOnThermostatPagerAdapterListener.onNotiCommonError(thermostatInfo);
                    }
                }
            });
        }

        // Add the view to the container first, then record it in the cache; the contains check
        // keeps a reused view from being listed twice.
        container.addView(view);
        if(mPagerChildViews != null && !mPagerChildViews.contains(view)) {
            mPagerChildViews.add(view);
        }

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by their own view, since instantiateItem returns the view itself as the
        // key object.
        return view == (View) object;
    }

    /**
     * ViewPager calls this for each attached page after notifyDataSetChanged, and POSITION_NONE
     * makes it destroy that page. For example, with both modes the fan page sits at 2. If friendly
     * mode goes away, the fan page moves to 1 and the friendly page gets POSITION_NONE. The
     * results must match the layout in instantiateItem.
     */
    @Override
    public int getItemPosition(Object object) {
        // The fan mode page follows the friendly mode page when both exist
        if (object instanceof ThermostatInfoView) {
            return 0;
        } else if (object instanceof ThermostatFriendlyModeView) {
            return mCurrentThermostatInfo.hasFriendlyMode() ? 1 : PagerAdapter.POSITION_NONE;
        } else if (object instanceof ThermostatFanModeView) {
            if (!mCurrentThermostatInfo.hasFanMode()) {
                return PagerAdapter.POSITION_NONE;
            } else if (mCurrentThermostatInfo.hasFriendlyMode()) {
                return 2;
            } else {
                return 1;
            }
        }

        return PagerAdapter.POSITION_NONE;
    }

    /**
     * Pushes the current info into every cached view, attached or not, before super triggers the
     * pager's getItemPosition pass. Without this step, pages that keep their position would show
     * stale data.
     */
    @Override
    public void notifyDataSetChanged() {
        if (mPagerChildViews != null) {
            Log.d(TAG, "notifyDataSetChanged: ");
            for (View view: mPagerChildViews) {
                if (view instanceof ThermostatInfoView) {
                    ((ThermostatInfoView) view).updateThermostatInfo(mCurrentThermostatInfo);
                }
                if (view instanceof ThermostatFanModeView) {
                    ((ThermostatFanModeView) view).updateThermostatInfo(mCurrentThermostatInfo);
                }
                if (view instanceof ThermostatFriendlyModeView) {
                    ((ThermostatFriendlyModeView) view).updateThermostatInfo(mCurrentThermostatInfo);
                }
            }
        }
        super.notifyDataSetChanged();
    }

    public void setOnThermostatPagerAdapterListener(OnThermostatPagerAdapterListener listener) {
        mOnThermostatPagerAdapterListener = listener;
    }

    /**
     * Entry point for new data: it replaces the shared info, then refreshes views and pages
     * through notifyDataSetChanged.
     */
    public void updateThermostatInfo(ThermostatInfo thermostatInfo) {
        mCurrentThermostatInfo = thermostatInfo;
        Log.d(TAG, "updateThermostatInfo: " + thermostatInfo);
        notifyDataSetChanged();
        Log.d(TAG, "[dev] hvac updateViews 33 notifyDataSetChanged");
    }

    /**
     * Forwards to every cached info view, whatever its pager position. Because the info view is
     * reused, the cache normally holds only one.
     */
    public void clearDualDim() {
        if (mPagerChildViews != null) {
            for (View v : mPagerChildViews) {
                if (v instanceof ThermostatInfoView) {
                    ((ThermostatInfoView) v).clearDualDim();
                }
            }
        }
    }

    /**
     * The same forwarding as clearDualDim, applied to the eco view.
     */
    public void clearEcoView() {
        if (mPagerChildViews != null) {
            for (View v : mPagerChildViews) {
                if (v instanceof ThermostatInfoView) {
                    ((ThermostatInfoView) v).clearEcoView();
                }
            }
        }
    }
}
