/*
 * Builds a bar with one visible image button in each of its left and right slots, plus a popup
 * options strip shown above it. setBtn picks the button for each slot and routes its touches
 * through one shared listener, which swaps the pressed or normal image and then passes the event
 * to the outside listener. One of the two create methods must build the popup before the options
 * button is touched. Opening the popup shows it, starts a ten-second Timer whose task posts to
 * mHandler to close it, and fills the strip by the value from setMenu. Scroll callbacks and the
 * arrow buttons both update itemPos.
 */
package com.bratevo.tcandroid.module.snp1.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.module.snp1.adapter.AdapterOptionsBar;

import java.util.Timer;
import java.util.TimerTask;

public class CustomOptionsBar extends LinearLayout {
    /**
     * Kept for inflating layouts and for building each new AdapterOptionsBar.
     */
    private Context context = null;
    /**
     * Called for every touch that onOptionsBarTouchListener handles, with no null check, so it
     * must be set before any wired button can be touched.
     */
    private onOptionsBarItemTouchListener optionsBarItemTouchListener = null;

    /**
     * Inflated once, without a parent, and reused as the content of whichever popup a create
     * method builds; setOptionsBarItems finds its children here, not in the bar.
     */
    private View vOptionsBar = null;
    private HorizontalListView optionsList = null;
    private AdapterOptionsBar adapter = null;
    /**
     * Set by init(Object) and handed to each new AdapterOptionsBar, so it must be set before the
     * popup is first opened with menu 0 or 1.
     */
    private Object obj = null;

    /**
     * Stays null until createOptionsBarPopupForLandscape or createOptionsBarPopupForPortait runs;
     * each call replaces it with a new window.
     */
    public PopupWindow pwOptionsBar = null;
    /**
     * Non-null only while auto-close is armed: set on open, replaced on each touch inside the
     * popup, cancelled and nulled when a close is scheduled.
     */
    private Timer mTimer = null;
    /**
     * Screen offsets passed to showAtLocation, worked out by the create method called last.
     */
    private int pwXPos;
    private int pwYPos = 0;

    /**
     * Chooses the branch in setOptionsBarItems; the starting -1 falls to the default branch, which
     * leaves the strip as it was.
     */
    private int selectedMenu = -1;
    /**
     * Index of the first visible item in the options list, kept in step by the scroll callback and
     * the up and down arrows.
     */
    private int itemPos = 0;

    /**
     * Number of items the strip shows at once; it also sets how far the down arrow may scroll.
     */
    public static final int OPTIONS_MAX_CNT = 4;

    /**
     * Slot types for setBtn. The left slot handles BLANK, GO_BACK and OPTION, and the right slot
     * handles DELETE, MENU, GO_BACK, DONE and MENU_R; any other value, CTRL_BLANK included, shows
     * that side's fallback blank button.
     */
    public static final int BTN_TYPE_BLANK = 0;
    public static final int BTN_TYPE_MENU = 1;
    public static final int BTN_TYPE_GO_BACK = 2;
    public static final int BTN_TYPE_DELETE = 3;
    public static final int BTN_TYPE_CTRL_BLANK = 4;
    public static final int BTN_TYPE_DONE = 5;
    public static final int BTN_TYPE_OPTION = 6;
    public static final int BTN_TYPE_MENU_R = 7;

    public CustomOptionsBar(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CustomOptionsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public void init(Object obj) {
        this.obj = obj;
    }

    /**
     * The button bar is inflated into this view, but the options layout is inflated with no parent
     * because a PopupWindow will host it.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.snp_1_button_bar, this);
        vOptionsBar = inflater.inflate(R.layout.snp_1_options_bar, null);
        optionsList = (HorizontalListView) vOptionsBar.findViewById(R.id.options_bar_list);
        // The scroll listener is set here, once, so every later popup reports scroll positions
        // through the same callback.
        optionsList.setMaxCnt(OPTIONS_MAX_CNT);
        optionsList.setOnOptionsBarItemScrollListener(optionsBarItemScrollListener);
        initBtn();
    }

    /**
     * Hides all ten slot buttons so that setBtn can then show exactly one per side.
     */
    private void initBtn() {
        ImageButton btnOptions = (ImageButton) findViewById(R.id.btn_options);
        ImageButton btnGoBackL = (ImageButton) findViewById(R.id.ibtn_go_back_l);
        ImageButton btnBlank = (ImageButton) findViewById(R.id.btn_blank);
        ImageButton btnBlankL = (ImageButton) findViewById(R.id.btn_blank_l);
        ImageButton btnMenu = (ImageButton) findViewById(R.id.ibtn_menu);
        ImageButton btnMenuR = (ImageButton) findViewById(R.id.ibtn_menu_r);
        ImageButton btnGoBackR = (ImageButton) findViewById(R.id.ibtn_go_back_r);
        ImageButton btnDone = (ImageButton) findViewById(R.id.ibtn_done);
        ImageButton btnDelete = (ImageButton) findViewById(R.id.ibtn_delete);
        ImageButton btnBlankR = (ImageButton) findViewById(R.id.btn_blank_r);

        btnOptions.setVisibility(View.GONE);
        btnGoBackL.setVisibility(View.GONE);
        btnBlank.setVisibility(View.GONE);
        btnBlankL.setVisibility(View.GONE);
        btnMenu.setVisibility(View.GONE);
        btnMenuR.setVisibility(View.GONE);
        btnGoBackR.setVisibility(View.GONE);
        btnDone.setVisibility(View.GONE);
        btnDelete.setVisibility(View.GONE);
        btnBlankR.setVisibility(View.GONE);
    }

    /**
     * Each call first hides everything, so the result depends only on these two arguments, never
     * on earlier calls.
     */
    public void setBtn(int leftType, int rightType) {

        initBtn();

        ImageButton btnOptions = (ImageButton) findViewById(R.id.btn_options);
        ImageButton btnGoBackL = (ImageButton) findViewById(R.id.ibtn_go_back_l);
        ImageButton btnBlank = (ImageButton) findViewById(R.id.btn_blank);
        ImageButton btnBlankL = (ImageButton) findViewById(R.id.btn_blank_l);
        ImageButton btnMenu = (ImageButton) findViewById(R.id.ibtn_menu);
        ImageButton btnMenuR = (ImageButton) findViewById(R.id.ibtn_menu_r);
        ImageButton btnGoBackR = (ImageButton) findViewById(R.id.ibtn_go_back_r);
        ImageButton btnDone = (ImageButton) findViewById(R.id.ibtn_done);
        ImageButton btnDelete = (ImageButton) findViewById(R.id.ibtn_delete);
        ImageButton btnBlankR = (ImageButton) findViewById(R.id.btn_blank_r);

        // Only interactive types get the shared touch listener; blank placeholders are shown with
        // no listener.
        switch (leftType) {
            case BTN_TYPE_BLANK:
                btnBlank.setVisibility(View.VISIBLE);
                break;

            case BTN_TYPE_GO_BACK:
                btnGoBackL.setVisibility(View.VISIBLE);
                btnGoBackL.setOnTouchListener(onOptionsBarTouchListener);
                break;

            case BTN_TYPE_OPTION:
                btnOptions.setVisibility(View.VISIBLE);
                btnOptions.setOnTouchListener(onOptionsBarTouchListener);
                break;

            // For example, BTN_TYPE_MENU on the left is not handled here, so the left slot shows
            // btn_blank_l.
            default:
                btnBlankL.setVisibility(View.VISIBLE);
                break;
        }

        switch (rightType) {
            case BTN_TYPE_DELETE:
                btnDelete.setVisibility(View.VISIBLE);
                btnDelete.setOnTouchListener(onOptionsBarTouchListener);
                break;

            case BTN_TYPE_MENU:
                btnMenu.setVisibility(View.VISIBLE);
                btnMenu.setOnTouchListener(onOptionsBarTouchListener);
                break;

            case BTN_TYPE_GO_BACK:
                btnGoBackR.setVisibility(View.VISIBLE);
                btnGoBackR.setOnTouchListener(onOptionsBarTouchListener);
                break;

            case BTN_TYPE_DONE:
                btnDone.setVisibility(View.VISIBLE);
                btnDone.setOnTouchListener(onOptionsBarTouchListener);
                break;

            case BTN_TYPE_MENU_R:
                btnMenuR.setVisibility(View.VISIBLE);
                btnMenuR.setOnTouchListener(onOptionsBarTouchListener);
                break;

            default:
                btnBlankR.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * The options button's screen bounds are captured once here and used later to ignore outside
     * touches that land on that button.
     */
    public void createOptionsBarPopupForLandscape(int dWidth, int dHeight) {
        ImageButton btnOptions = (ImageButton) findViewById(R.id.btn_options);
        ImageButton btnMenu = (ImageButton) findViewById(R.id.ibtn_menu);

        int[] location = new int[2];
        btnOptions.getLocationOnScreen(location);

        // measure(0, 0) passes an unspecified size spec, so getMeasuredWidth below is the button's
        // natural width and does not depend on layout having run.
        btnOptions.measure(0, 0);
        btnMenu.measure(0, 0);
        final Rect vRect = new Rect();
        vRect.left = location[0];
        vRect.top = location[1];

        /* Bounds of the options button */
        vRect.right = location[0] + btnOptions.getWidth();
        vRect.bottom = location[1] + btnOptions.getHeight();

        /* Popup position from the button width and the display height */
        pwXPos = btnOptions.getMeasuredWidth() - 15;
        // The popup top sits at 60% of the display height: with dHeight 800, 800 - 800 / 2.5 = 800
        // - 320 = 480.
        pwYPos = (int) (dHeight - (dHeight / 2.5));

        // Width is the display width divided by 2.1 and cut to int, height a quarter of the
        // display height: for 1280 by 800 that gives 609 by 200.
        pwOptionsBar = new PopupWindow(vOptionsBar, (int) (((double) dWidth) / 2.1), dHeight / 4);
        pwOptionsBar.setTouchable(true);
        pwOptionsBar.setOutsideTouchable(true);
        // Giving the popup a background is what lets it receive outside touches and close on them.
        pwOptionsBar.setBackgroundDrawable(new BitmapDrawable());
        pwOptionsBar.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // An outside touch that lands on the options button is ignored, because the
                // button's own listener toggles the popup. Closing here as well would make that
                // toggle reopen it at once.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (event.getRawX() >= vRect.left
                            && event.getRawX() <= vRect.right
                            && event.getRawY() >= vRect.top
                            && event.getRawY() <= vRect.bottom) {
                        // touch on the options button itself is handled by its own listener
                    } else {
                        closeOptionsBarPopup(_CLOSE_POPUP_DELAY);
                    }
                    // Outside events are consumed; other events return false so the popup's
                    // buttons and list still get them.
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A cancelled java.util.Timer can't schedule again, so each touch inside the
                    // popup cancels the old timer and starts a new one. The popup then closes ten
                    // seconds after the last touch.
                    if (mTimer != null) {
                        // restart the auto-close timer on every touch inside the popup
                        TimerTask mTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Runs on the Timer's background thread, so it only posts a
                                // message; mHandler does the closing on the thread it was created
                                // on.
                                mHandler.sendEmptyMessage(1);
                            }
                        };

                        mTimer.cancel();

                        mTimer = new Timer();
                        mTimer.schedule(mTask, 10000);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Same as the landscape version, but the popup starts at the left edge, spans the full width
     * and is shorter.
     */
    public void createOptionsBarPopupForPortait(int dHeight) {
        ImageButton btnOptions = (ImageButton) findViewById(R.id.btn_options);
        int[] location = new int[2];
        btnOptions.getLocationOnScreen(location);
        final Rect vRect = new Rect();
        vRect.left = location[0];
        vRect.top = location[1];
        vRect.right = location[0] + btnOptions.getWidth();
        vRect.bottom = location[1] + btnOptions.getHeight();
        pwXPos = 0;

        // With dHeight 800 the top lands at 800 - 285.7 = 514.3, cut to 514, and the height is 800
        // / 7 = 114 by integer division.
        pwYPos = (int) (dHeight - (dHeight / 2.8));
        pwOptionsBar = new PopupWindow(vOptionsBar, LayoutParams.MATCH_PARENT, dHeight / 7);
        pwOptionsBar.setTouchable(true);
        pwOptionsBar.setOutsideTouchable(true);
        pwOptionsBar.setBackgroundDrawable(new BitmapDrawable());
        pwOptionsBar.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // As in landscape, outside touches on the options button are ignored and any other
                // outside touch closes the popup.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    if (event.getRawX() >= vRect.left
                            && event.getRawX() <= vRect.right
                            && event.getRawY() >= vRect.top
                            && event.getRawY() <= vRect.bottom) {
                        // touch on the options button itself is handled by its own listener
                    } else {
                        closeOptionsBarPopup(_CLOSE_POPUP_DELAY);
                    }
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Restarts the ten-second auto-close while the timer is armed; a null timer
                    // means a close is already scheduled.
                    if (mTimer != null) {
                        // restart the auto-close timer on every touch inside the popup
                        TimerTask mTask = new TimerTask() {
                            @Override
                            public void run() {
                                mHandler.sendEmptyMessage(1);
                            }
                        };

                        mTimer.cancel();

                        mTimer = new Timer();
                        mTimer.schedule(mTask, 10000);
                    }
                }
                return false;
            }
        });

    }

    /**
     * Only stored; the strip takes the new value the next time the popup is opened.
     */
    public void setMenu(int selectedMenu) {
        this.selectedMenu = selectedMenu;
    }

    private void setOptionsBarItems() {
        ImageButton btnUp = (ImageButton) vOptionsBar.findViewById(R.id.ibtn_up);
        ImageButton btnDown = (ImageButton) vOptionsBar.findViewById(R.id.ibtn_down);
        LinearLayout layout = (LinearLayout) vOptionsBar.findViewById(R.id.v_tuner_group);

        // Cases 0 and 1 show the scrolling list with arrows, and case 3 shows the fixed button
        // group instead. Other values, including 2 and the default -1, leave every child as it
        // was.
        switch (this.selectedMenu) {
            case 0: // Pandora
            case 1: // Rhapsody
                // A fresh adapter always starts at the first item, so the shared position is reset
                // to match the arrows.
                itemPos = 0;

                int arrayLen = 0;
                int[][] arrImg = null;
                if (this.selectedMenu == 0) {
                    arrayLen = arrPandora.length;
                    arrImg = arrPandora;
                } else {
                    arrayLen = arrRhapsody.length;
                    arrImg = arrRhapsody;
                }

                btnUp.setVisibility(View.VISIBLE);
                btnDown.setVisibility(View.VISIBLE);
                optionsList.setVisibility(View.VISIBLE);
                layout.setVisibility(View.GONE);

                adapter = new AdapterOptionsBar(context, arrImg, obj);
                optionsList.setAdapter(adapter);
                btnUp.setOnTouchListener(onOptionsBarTouchListener);
                btnDown.setOnTouchListener(onOptionsBarTouchListener);
                // Case 0 has ten rows and case 1 five; both are more than four, so the arrows
                // start with left disabled and right enabled.
                setScrollArrowInit(arrayLen, OPTIONS_MAX_CNT);
                break;

            case 3: // Tuner
                btnUp.setVisibility(View.GONE);
                btnDown.setVisibility(View.GONE);
                optionsList.setVisibility(View.GONE);
                layout.setVisibility(View.VISIBLE);

                ImageButton btnAddToFavorites = (ImageButton) vOptionsBar.findViewById(R.id.ibtn_add_to_favorites);
                ImageButton btnRemoveFromFavs = (ImageButton) vOptionsBar.findViewById(R.id.ibtn_remove_from_favs);
                btnAddToFavorites.setOnTouchListener(onOptionsBarTouchListener);
                btnRemoveFromFavs.setOnTouchListener(onOptionsBarTouchListener);
                break;

            default:
                break;

        }
    }

    /**
     * Precondition: a create method has built pwOptionsBar. Gravity 0 means no gravity, so pwXPos
     * and pwYPos are used as plain offsets.
     */
    public void openOptionsBarPopup(View v) {
        ImageButton btnOptions = (ImageButton) findViewById(R.id.btn_options);
        // Sets the focus image, which replaces the pressed image the touch listener set just
        // before calling this.
        btnOptions.setImageResource(R.drawable.sysui_control_options_focus_l_p);

        pwOptionsBar.showAtLocation(v, 0, pwXPos, pwYPos);
        TimerTask mTask = new TimerTask() {
            @Override
            public void run() {
                mHandler.sendEmptyMessage(1);
            }
        };

        // Closes the popup after ten seconds unless a touch inside it restarts the timer.
        mTimer = new Timer();
        mTimer.schedule(mTask, 10000);

        // Fills the strip after showing it; the list content comes from the selectedMenu value
        // current at this moment.
        setOptionsBarItems();
    }

    /**
     * Milliseconds between scheduling a close and the actual dismiss.
     */
    public static final int _CLOSE_POPUP_DELAY = 50;

    /**
     * Every message, whatever its what value, triggers a close with the standard delay.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            closeOptionsBarPopup(_CLOSE_POPUP_DELAY);
        }
    };

    /**
     * Posts the delayed dismiss on the thread that created this view.
     */
    Handler closeOptionBarHandler = new Handler();

    /**
     * The options button image is reset even if the popup isn't showing; the dismiss and timer
     * cancel only happen while it is showing.
     */
    public void closeOptionsBarPopup(int time) {
        ImageButton btnOptions = (ImageButton) findViewById(R.id.btn_options);
        btnOptions.setImageResource(R.drawable.sysui_control_options_normal_l_p);

        if (pwOptionsBar != null && pwOptionsBar.isShowing()) {
            closeOptionBarHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    pwOptionsBar.dismiss();
                }
            }, time);

            // Clearing the timer stops touch-down events that arrive during the delay from
            // starting a new auto-close.
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    /**
     * Each row holds two drawable ids, the normal and press variants; the whole five-row table
     * goes to the adapter for case 1.
     */
    private static final int[][] arrRhapsody = new int[][]{
            {R.drawable.controlbar_addtolibrary_normal, R.drawable.controlbar_addtolibrary_press}
            , {R.drawable.controlbar_removefromlibrary_normal, R.drawable.controlbar_removefromlibrary_press}
            , {R.drawable.controlbar_searchbyartist_normal, R.drawable.controlbar_searchbyartist_press}
            , {R.drawable.controlbar_searchbyalbum_normal, R.drawable.controlbar_searchbyalbum_press}
            , {R.drawable.controlbar_searchbykeyword_normal, R.drawable.controlbar_searchbykeyword_press}
    };

    /**
     * The ten-row table used for case 0, laid out the same way.
     */
    private static final int[][] arrPandora = new int[][]{
            {R.drawable.controlbar_whythistrack_normal, R.drawable.controlbar_whythistrack_press}
            , {R.drawable.controlbar_newstationartist_normal, R.drawable.controlbar_newstationartist_press}
            , {R.drawable.controlbar_newstationtrack_normal, R.drawable.controlbar_newstationtrack_press}
            , {R.drawable.controlbar_bookmarkartist_normal, R.drawable.controlbar_bookmarkartist_press}
            , {R.drawable.controlbar_bookmarktrack_normal, R.drawable.controlbar_bookmarktrack_press}
            , {R.drawable.controlbar_boredtrack_normal, R.drawable.controlbar_boredtrack_press}
            , {R.drawable.controlbar_deletethisstation_normal, R.drawable.controlbar_deletethisstation_press}
            , {R.drawable.controlbar_deletestations_normal, R.drawable.controlbar_deletestations_press}
            , {R.drawable.controlbar_sortname_normal, R.drawable.controlbar_sortname_press}
            , {R.drawable.controlbar_sortdate_normal, R.drawable.controlbar_sortdate_press}
    };

    /**
     * Sets the arrows for a list at position 0. With more items than fit, left is disabled and
     * right enabled; otherwise both get disabled images, and visibility and enabled state stay as
     * the caller left them.
     */
    private void setScrollArrowInit(int arrayLen, int maxCnt) {
        ImageButton btnUp = (ImageButton) vOptionsBar.findViewById(R.id.ibtn_up);
        ImageButton btnDown = (ImageButton) vOptionsBar.findViewById(R.id.ibtn_down);

        if (arrayLen > maxCnt) {
            btnUp.setVisibility(View.VISIBLE);
            btnUp.setEnabled(false);
            btnUp.setBackgroundResource(R.drawable.sysui_options_scroll_left_disabled);

            btnDown.setVisibility(View.VISIBLE);
            btnDown.setEnabled(true);
            btnDown.setBackgroundResource(R.drawable.sysui_options_scroll_right_normal);

        } else {
            btnUp.setBackgroundResource(R.drawable.sysui_options_scroll_left_disabled);
            btnDown.setBackgroundResource(R.drawable.sysui_options_scroll_right_disabled);
        }
    }

    /**
     * For 10 items with 4 shown, the last valid start is 6: at itemPos 0 left is disabled, at 1 to
     * 5 both are active, and at 6 or more right is disabled.
     */
    private void setScrollArrowStatus(int itemPos, int optionsBarListCnt, int maxCnt) {
        ImageButton btnUp = (ImageButton) vOptionsBar.findViewById(R.id.ibtn_up);
        ImageButton btnDown = (ImageButton) vOptionsBar.findViewById(R.id.ibtn_down);

        if (optionsBarListCnt > maxCnt) {
            btnUp.setVisibility(View.VISIBLE);
            btnDown.setVisibility(View.VISIBLE);
            if (itemPos == 0) {
                btnUp.setEnabled(false);
                btnUp.setBackgroundResource(R.drawable.sysui_options_scroll_left_disabled);
                btnDown.setEnabled(true);
                btnDown.setBackgroundResource(R.drawable.sysui_options_scroll_right_normal);
            } else {
                btnUp.setEnabled(true);
                btnUp.setBackgroundResource(R.drawable.sysui_options_scroll_left_normal);
                if (itemPos >= (optionsBarListCnt - maxCnt)) {
                    btnDown.setEnabled(false);
                    btnDown.setBackgroundResource(R.drawable.sysui_options_scroll_right_disabled);
                } else {
                    btnDown.setEnabled(true);
                    btnDown.setBackgroundResource(R.drawable.sysui_options_scroll_right_normal);
                }
            }
        } else {
            btnUp.setVisibility(View.VISIBLE);
            btnDown.setVisibility(View.VISIBLE);
            btnUp.setEnabled(false);
            btnDown.setEnabled(true);
            btnUp.setBackgroundResource(R.drawable.sysui_options_scroll_left_disabled);
            btnDown.setBackgroundResource(R.drawable.sysui_options_scroll_right_disabled);
        }
    }

    /**
     * Keeps itemPos equal to the list's scroll position, so the arrows step on from where a drag
     * left the list.
     */
    private HorizontalListView.onOptionsBarItemScrollListener optionsBarItemScrollListener = new HorizontalListView.onOptionsBarItemScrollListener() {
        @Override
        public void onScroll(int pos) {
            itemPos = pos;
            // The count passed for the arrow check is the list's child total minus two.
            setScrollArrowStatus(itemPos, optionsList.getChildTotalCnt() - 2, OPTIONS_MAX_CNT);
        }
    };

    private View.OnTouchListener onOptionsBarTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every case sets the pressed image on ACTION_DOWN and the normal image on ACTION_UP
            // or ACTION_CANCEL, except where noted below.
            switch (v.getId()) {
                case R.id.ibtn_delete:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_button_delete_press_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_button_delete_normal_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_button_delete_normal_r_p);
                    }
                    break;

                // Opens or closes on ACTION_DOWN alone; the open or close that follows then sets
                // the button's final image.
                case R.id.btn_options:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_control_options_press_l_p);
                        // Precondition: pwOptionsBar already exists, because isShowing is called
                        // on it directly.
                        if (pwOptionsBar.isShowing()) {
                            closeOptionsBarPopup(_CLOSE_POPUP_DELAY);
                        } else {
                            openOptionsBarPopup(v);
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_control_options_normal_l_p);
                    }
                    break;

                case R.id.ibtn_menu:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_control_menu_press_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_control_menu_normal_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_control_menu_normal_r_p);
                    }
                    break;

                case R.id.ibtn_menu_r:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_control_menu_press_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_control_menu_normal_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) v).setImageResource(R.drawable.sysui_control_menu_normal_r_p);
                    }
                    break;

                case R.id.ibtn_up:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Clamps at 0, so a press at the first item does nothing.
                        if (itemPos > 0) {
                            optionsList.setSelection(--itemPos);
                        }
                    }
                    break;

                case R.id.ibtn_down:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // The upper bound is the adapter count minus four: with 10 items itemPos
                        // stops at 6, with 5 items at 1.
                        if (itemPos < optionsList.mAdapter.getCount() - OPTIONS_MAX_CNT) {
                            optionsList.setSelection(++itemPos);
                        }
                    }
                    break;

                case R.id.ibtn_done:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) v).setImageResource(R.drawable.button_done_press);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) v).setImageResource(R.drawable.button_done_normal);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) v).setImageResource(R.drawable.button_done_normal);
                    }
                    break;

                case R.id.ibtn_add_to_favorites:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) v).setImageResource(R.drawable.controlbar_addtofavs_press);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) v).setImageResource(R.drawable.controlbar_addtofavs_normal);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) v).setImageResource(R.drawable.controlbar_addtofavs_normal);
                    }
                    break;

                case R.id.ibtn_remove_from_favs:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) v).setImageResource(R.drawable.controlbar_removefromfavs_press);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) v).setImageResource(R.drawable.controlbar_removefromfavs_normal);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) v).setImageResource(R.drawable.controlbar_removefromfavs_normal);
                    }
                    break;

                case R.id.ibtn_go_back_l:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) v).setImageResource(R.drawable.button_go_back_press);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) v).setImageResource(R.drawable.button_go_back_normal);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) v).setImageResource(R.drawable.button_go_back_normal);
                    }
                    break;

                case R.id.ibtn_go_back_r:
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ((ImageButton) v).setImageResource(R.drawable.button_go_back_press_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                        ((ImageButton) v).setImageResource(R.drawable.button_go_back_normal_r_p);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        ((ImageButton) v).setImageResource(R.drawable.button_go_back_normal_r_p);
                    }
                    break;

                default:
                    break;
            }

            // The outside listener receives every event after the image swap, including
            // scroll-arrow presses.
            optionsBarItemTouchListener.onTouch(v, event);
            // Returning true consumes the event, so the view's own onTouchEvent, and any click
            // listener it would call, never runs for these buttons.
            return true;
        }
    };

    /**
     * Must be called before any wired button or popup item can be touched.
     */
    public void setOnOptionsBarItemTouchListener(onOptionsBarItemTouchListener optionsBarItemTouchListener) {
        this.optionsBarItemTouchListener = optionsBarItemTouchListener;
    }

    public interface onOptionsBarItemTouchListener {
        public void onTouch(View v, MotionEvent event);
    }

    /**
     * Hides both left blank placeholders; called after setBtn, it can leave the left slot empty.
     */
    public void setNotVisibleBlankBtn() {
        findViewById(R.id.btn_blank).setVisibility(View.GONE);
        findViewById(R.id.btn_blank_l).setVisibility(View.GONE);
    }
}
