/*
 * Builds a guide panel of four buttons (tags 304 to 307) placed in a ConstraintLayout chain
 * between two spacer views, stacked vertically or laid out as a row depending on isVerticalLayout.
 * addPanel creates the spacers, then the buttons that link to them, then tags, shows, enables,
 * spaces and labels the buttons, and finally attaches everything to rootView. Visibility must be
 * settled before margins are applied, because setMargin and setSpaceVisibility both read which
 * buttons are GONE. A touch records the button's tag in the inherited btn_id on ACTION_DOWN and
 * forwards the event to gestureDetector. runModule later runs the page button whose hbtn_id
 * matches that tag.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.annotation.SuppressLint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;

import java.util.ArrayList;

/**
 * The class is its own touch listener, so every enabled button shares one listener and the buttons
 * are told apart only by their integer tag.
 */
public class GuidePanelCreator extends PanelCreator implements View.OnTouchListener {
    /**
     * Holds exactly two spacers: index 0 sits before the first button and index 1 after the last,
     * bracketing the chain.
     */
    private ArrayList<Space> spaces = new ArrayList<>();
    /**
     * Buttons in chain order; indexes 0 to 3 become the guide, menu, info and exit fields in
     * initViews.
     */
    private ArrayList<TextView> textViews = new ArrayList<>();
    private TextView mTextViewGuide;
    private TextView mTextViewMenu;
    private TextView mTextViewInfo;
    private TextView mTextViewExit;

    @Override
    public void addPanel(NormalDeviceMainModule2 pMain, ViewGroup rootView, View topView, PanelDTO panelDTO, int panelType) {
        super.addPanel(pMain, rootView, topView, panelDTO, panelType);

        // Order matters here: createViews points the spacers at the buttons, so the spacers must
        // exist first. initViews needs all four buttons, and addViews attaches them only once
        // their constraints, visibility and margins are set.
        createSpace(topView);
        createViews(topView);
        initViews(panelType);
        addViews(rootView);
    }

    private void createSpace(View topView) {
        // Each spacer starts at 0x0 so its constraints decide its size, and its weight of 0.5 is
        // half that of a button.
        for (int i = 0; i < 2; i++) {
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);
            lp.horizontalWeight = 0.5f;
            lp.verticalWeight = 0.5f;

            Space space = new Space(pMain.getContext());
            space.setId(ViewCompat.generateViewId());
            space.setLayoutParams(lp);
            spaces.add(space);

        }
        // Both chain styles are set on both spacers, so space 0, the head of the chain in either
        // orientation, has packed set whichever axis the chain runs along.
        for (int i = 0; i < spaces.size(); i++) {
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) spaces.get(i).getLayoutParams();
            lp.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
            lp.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;

            // Vertical case: the spacers span topView's width, with space 0 pinned to its top and
            // space 1 to its bottom. The horizontal case mirrors this, spanning the height and
            // pinning to the left and right edges.
            if (isVerticalLayout()) {
                lp.leftToLeft = topView.getId();
                lp.rightToRight = topView.getId();
                if (i == 0) {
                    lp.topToTop = topView.getId();

                } else {
                    lp.bottomToBottom = topView.getId();
                }
            } else {
                lp.topToTop = topView.getId();
                lp.bottomToBottom = topView.getId();
                if (i == 0) {
                    lp.leftToLeft = topView.getId();
                } else {
                    lp.rightToRight = topView.getId();
                }
            }
        }
    }

    private void createViews(View topView) {
        // Four buttons, each sized 0x0 so that constraints and weights set their size, showing up
        // to two lines of centred text.
        for (int i = 0; i < 4; i++) {
            ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(0, 0);

            TextView textView = new TextView(pMain.getContext());
            textView.setId(ViewCompat.generateViewId());
            textView.setLayoutParams(lp);
            textView.setBackgroundResource(R.drawable.selector_btn3);
            textView.setMaxLines(2);
            textView.setGravity(Gravity.CENTER);
            textViews.add(textView);
        }
        // Links each button to both neighbours so the chain reads space0, btn0, btn1, btn2, btn3,
        // space1. The first and last branches also set the spacer's facing side, which completes
        // the two-way link a chain needs. Indexing with i+1 and i-1 assumes there are at least two
        // buttons.
        for (int i = 0; i < textViews.size(); i++) {
            TextView textView = textViews.get(i);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
            lp.verticalWeight = 1.0f;
            lp.horizontalWeight = 1.0f;

            // Along the chain axis buttons link to neighbours; across it they are pinned to both
            // sides of topView so they fill its cross size.
            if (isVerticalLayout()) {
                lp.leftToLeft = topView.getId();
                lp.rightToRight = topView.getId();
                if (i == 0) {
                    ((ConstraintLayout.LayoutParams) spaces.get(0).getLayoutParams()).bottomToTop = textView.getId();
                    lp.topToBottom = spaces.get(0).getId();
                    lp.bottomToTop = textViews.get(i + 1).getId();
                } else if (i == textViews.size() - 1) {
                    ((ConstraintLayout.LayoutParams) spaces.get(1).getLayoutParams()).topToBottom = textView.getId();
                    lp.topToBottom = textViews.get(i - 1).getId();
                    lp.bottomToTop = spaces.get(1).getId();
                } else {
                    lp.topToBottom = textViews.get(i - 1).getId();
                    lp.bottomToTop = textViews.get(i + 1).getId();
                }
            } else {
                lp.topToTop = topView.getId();
                lp.bottomToBottom = topView.getId();
                if (i == 0) {
                    ((ConstraintLayout.LayoutParams) spaces.get(0).getLayoutParams()).rightToLeft = textView.getId();
                    lp.leftToRight = spaces.get(0).getId();
                    lp.rightToLeft = textViews.get(i + 1).getId();
                } else if (i == textViews.size() - 1) {
                    ((ConstraintLayout.LayoutParams) spaces.get(1).getLayoutParams()).leftToRight = textView.getId();
                    lp.leftToRight = textViews.get(i - 1).getId();
                    lp.rightToLeft = spaces.get(1).getId();
                } else {
                    lp.leftToRight = textViews.get(i - 1).getId();
                    lp.rightToLeft = textViews.get(i + 1).getId();
                }
            }
        }
    }

    private void initViews(int panelType) {
        // Guards the fixed indexes 0 to 3 below. If it returns, no button is tagged and the four
        // button fields stay null.
        if (textViews.size() < 4) {
            log.print("initViews error.");
            return;
        }

        mTextViewGuide = textViews.get(0);
        mTextViewMenu = textViews.get(1);
        mTextViewInfo = textViews.get(2);
        mTextViewExit = textViews.get(3);

        // These tags are the ids matched against hbtn_id by setTextParams and runModule and passed
        // to isHidden and isDisable. onTouch casts them back to int, so every button needs an
        // Integer tag.
        mTextViewGuide.setTag(304);
        mTextViewMenu.setTag(305);
        mTextViewInfo.setTag(306);
        mTextViewExit.setTag(307);

        // Visibility is settled before setMargin, because the trailing margins depend on which
        // buttons are GONE.
        setVisibility();
        setEnabled();

        setMargin(panelType);
        setTextParams(panelType);
    }

    private void setVisibility() {
        setTextVisibility();
        setSpaceVisibility();
    }

    private void setTextVisibility() {
        for (TextView textView : textViews) {
            // A GONE button drops out of the chain, so the buttons that remain take up its room.
            if (isHidden((int) textView.getTag())) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void setSpaceVisibility() {
        // Spacers are GONE unless exactly one button is VISIBLE. In that case they become
        // INVISIBLE, which still takes layout space, so the lone button keeps a spacer on each
        // side. INVISIBLE buttons are not counted as visible.
        int visibility = View.GONE;
        if (getVisibleCount() == 1) {
            visibility = View.INVISIBLE;
        }
        for (Space space : spaces) {
            space.setVisibility(visibility);
        }
    }

    private void setEnabled() {
        for (TextView textView : textViews) {
            // Only enabled buttons receive the touch listener, so a disabled button that is
            // touched never sets btn_id.
            if (isDisable((int) textView.getTag())) {
                textView.setEnabled(false);
                textView.setClickable(false);
            } else {
                textView.setEnabled(true);
                textView.setClickable(true);
                textView.setOnTouchListener(this);
            }
        }
    }

    private void setMargin(int panelType) {
        // Every button gets the leading margin and both cross-axis margins. The trailing margin
        // goes only to a button with no visible buttons after it, plus always to exit, so adjacent
        // buttons are separated by a single margin.
        int margin = getMargin(panelType);

        if (isVerticalLayout()) {
            for (TextView textView : textViews) {
                ((ConstraintLayout.LayoutParams) textView.getLayoutParams()).leftMargin = margin;
                ((ConstraintLayout.LayoutParams) textView.getLayoutParams()).rightMargin = margin;
                ((ConstraintLayout.LayoutParams) textView.getLayoutParams()).topMargin = margin;
            }

            // Example in a vertical stack with only guide and menu visible: guide's bottom margin
            // is 0 because menu is visible, and menu's bottom margin is the full margin because
            // info and exit are GONE. The result is margin, guide, margin, menu, margin.
            if (mTextViewMenu.getVisibility() == View.GONE && mTextViewInfo.getVisibility() == View.GONE && mTextViewExit.getVisibility() == View.GONE) {
                ((ConstraintLayout.LayoutParams) mTextViewGuide.getLayoutParams()).bottomMargin = margin;
            } else {
                ((ConstraintLayout.LayoutParams) mTextViewGuide.getLayoutParams()).bottomMargin = 0;
            }
            if (mTextViewInfo.getVisibility() == View.GONE && mTextViewExit.getVisibility() == View.GONE) {
                ((ConstraintLayout.LayoutParams) mTextViewMenu.getLayoutParams()).bottomMargin = margin;
            } else {
                ((ConstraintLayout.LayoutParams) mTextViewMenu.getLayoutParams()).bottomMargin = 0;
            }
            if (mTextViewExit.getVisibility() == View.GONE) {
                ((ConstraintLayout.LayoutParams) mTextViewInfo.getLayoutParams()).bottomMargin = margin;
            } else {
                ((ConstraintLayout.LayoutParams) mTextViewInfo.getLayoutParams()).bottomMargin = 0;
            }
            ((ConstraintLayout.LayoutParams) mTextViewExit.getLayoutParams()).bottomMargin = margin;
        } else {
            for (TextView textView : textViews) {
                ((ConstraintLayout.LayoutParams) textView.getLayoutParams()).topMargin = margin;
                ((ConstraintLayout.LayoutParams) textView.getLayoutParams()).bottomMargin = margin;
                ((ConstraintLayout.LayoutParams) textView.getLayoutParams()).leftMargin = margin;
            }

            // Same rule as the vertical case, but applied to the right margin of a horizontal row.
            if (mTextViewMenu.getVisibility() == View.GONE && mTextViewInfo.getVisibility() == View.GONE && mTextViewExit.getVisibility() == View.GONE) {
                ((ConstraintLayout.LayoutParams) mTextViewGuide.getLayoutParams()).rightMargin = margin;
            } else {
                ((ConstraintLayout.LayoutParams) mTextViewGuide.getLayoutParams()).rightMargin = 0;
            }
            if (mTextViewInfo.getVisibility() == View.GONE && mTextViewExit.getVisibility() == View.GONE) {
                ((ConstraintLayout.LayoutParams) mTextViewMenu.getLayoutParams()).rightMargin = margin;
            } else {
                ((ConstraintLayout.LayoutParams) mTextViewMenu.getLayoutParams()).rightMargin = 0;
            }
            if (mTextViewExit.getVisibility() == View.GONE) {
                ((ConstraintLayout.LayoutParams) mTextViewInfo.getLayoutParams()).rightMargin = margin;
            } else {
                ((ConstraintLayout.LayoutParams) mTextViewInfo.getLayoutParams()).rightMargin = 0;
            }
            ((ConstraintLayout.LayoutParams) mTextViewExit.getLayoutParams()).rightMargin = margin;
        }
    }

    private int getMargin(int panelType) {
        // Types 3 and 6 use the common margin; every other type, such as 9, uses the 9-panel
        // dimension. getDimension returns pixels as a float, and the cast truncates it.
        if (panelType == 3) {
            return (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin);
        } else if (panelType == 6) {
            return (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin);
        } else {
            return (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin_9panel);
        }
    }

    private void setTextParams(int panelType) {
        for (TextView textView : textViews) {
            // Text size is in raw pixels, and panel type 9 gets its own size. The label comes from
            // the first page button whose hbtn_id equals the tag; if none matches, the button's
            // text is left unset.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, panelType == 9 ? pMain.normalTextSize9Panel : pMain.normalTitleSize);
            for (TC_CoreModel.Pages_Buttons btnModule : panelInfo.page.buttons) {
                if (btnModule.hbtn_id == (int) textView.getTag()) {
                    setText(textView, btnModule);
                    break;
                }
            }
        }
    }

    private void addViews(ViewGroup rootView) {
        // Spacers are added before buttons; the constraints refer to views only by id, so this
        // order does not affect placement.
        for (Space space : spaces) {
            rootView.addView(space);
        }
        for (TextView textView : textViews) {
            rootView.addView(textView);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN records the tag. Every event, the down included, then goes to the
        // inherited gestureDetector, and its result tells the framework whether the touch was
        // consumed. runModule reads btn_id, so it acts on the most recently pressed button.
        switch (event.getAction()) {

            case MotionEvent.ACTION_DOWN:
                btn_id = (int) v.getTag();
                break;

            default:
                break;
        }
        return gestureDetector.onTouchEvent(event);
    }

    /**
     * Runs nothing while btn_id is -1. Otherwise it plays the haptic beep and runs the first page
     * button whose hbtn_id equals the recorded tag. If no button matches, only the beep happens.
     */
    @Override
    void runModule() {
        if (btn_id != -1) {
            pMain.mCore.PlayHapticBeep();

            for (TC_CoreModel.Pages_Buttons btnModule : panelInfo.page.buttons) {
                if (btnModule.hbtn_id == btn_id) {
                    pMain.RunModule(btnModule);
                    break;
                }
            }
        }
    }

    private boolean isVerticalLayout() {
        // The panel stacks vertically in landscape or for panel type 3; otherwise the buttons form
        // a horizontal row.
        return TCApp.isOrientationLandscape() || panelType == 3;
    }

    private int getVisibleCount() {
        int visibleCount = 0;
        for (TextView textView : textViews) {
            if (textView.getVisibility() == View.VISIBLE) {
                visibleCount++;
            }
        }
        return visibleCount;
    }

    /**
     * Current stage of testSwitchVisibility's cycle, equal to how many buttons it shows at once;
     * it runs from 1 to 4 and wraps back to 1.
     */
    private int switchIndex = 1;

    /**
     * Each call advances to the next combination of visible buttons, overriding the visibility set
     * from isHidden. Stage 1 shows each button alone: menu, info, exit, then guide. Stage 2 steps
     * through the pairs, stage 3 through the triples, and stage 4 shows all four. The last
     * combination of a stage raises the stage, and each later stage starts through its else
     * branch.
     */
    private void testSwitchVisibility() {
        if (switchIndex == 1) {
            if (mTextViewGuide.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.GONE);
                mTextViewMenu.setVisibility(View.VISIBLE);
                mTextViewInfo.setVisibility(View.GONE);
                mTextViewExit.setVisibility(View.GONE);
            } else if (mTextViewMenu.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.GONE);
                mTextViewMenu.setVisibility(View.GONE);
                mTextViewInfo.setVisibility(View.VISIBLE);
                mTextViewExit.setVisibility(View.GONE);
            } else if (mTextViewInfo.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.GONE);
                mTextViewMenu.setVisibility(View.GONE);
                mTextViewInfo.setVisibility(View.GONE);
                mTextViewExit.setVisibility(View.VISIBLE);
            } else {
                mTextViewGuide.setVisibility(View.VISIBLE);
                mTextViewMenu.setVisibility(View.GONE);
                mTextViewInfo.setVisibility(View.GONE);
                mTextViewExit.setVisibility(View.GONE);
                switchIndex = 2;
            }
        } else if (switchIndex == 2) {
            // Pairs run G+M, G+I, G+E, M+I, M+E, I+E. Reaching info plus exit moves on to stage 3,
            // and any other state, such as guide alone, falls to the else branch and shows G+M.
            if (mTextViewGuide.getVisibility() == View.VISIBLE && mTextViewMenu.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.VISIBLE);
                mTextViewMenu.setVisibility(View.GONE);
                mTextViewInfo.setVisibility(View.VISIBLE);
                mTextViewExit.setVisibility(View.GONE);
            } else if (mTextViewGuide.getVisibility() == View.VISIBLE && mTextViewInfo.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.VISIBLE);
                mTextViewMenu.setVisibility(View.GONE);
                mTextViewInfo.setVisibility(View.GONE);
                mTextViewExit.setVisibility(View.VISIBLE);
            } else if (mTextViewGuide.getVisibility() == View.VISIBLE && mTextViewExit.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.GONE);
                mTextViewMenu.setVisibility(View.VISIBLE);
                mTextViewInfo.setVisibility(View.VISIBLE);
                mTextViewExit.setVisibility(View.GONE);
            } else if (mTextViewMenu.getVisibility() == View.VISIBLE && mTextViewInfo.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.GONE);
                mTextViewMenu.setVisibility(View.VISIBLE);
                mTextViewInfo.setVisibility(View.GONE);
                mTextViewExit.setVisibility(View.VISIBLE);
            } else if (mTextViewMenu.getVisibility() == View.VISIBLE && mTextViewExit.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.GONE);
                mTextViewMenu.setVisibility(View.GONE);
                mTextViewInfo.setVisibility(View.VISIBLE);
                mTextViewExit.setVisibility(View.VISIBLE);
                switchIndex = 3;
            } else {
                mTextViewGuide.setVisibility(View.VISIBLE);
                mTextViewMenu.setVisibility(View.VISIBLE);
                mTextViewInfo.setVisibility(View.GONE);
                mTextViewExit.setVisibility(View.GONE);
            }
        } else if (switchIndex == 3) {
            // Triples run G+M+I, G+M+E, G+I+E, M+I+E. Reaching the last of these moves on to stage
            // 4, and any other state, such as info plus exit, falls to the else branch and shows
            // G+M+I.
            if (mTextViewGuide.getVisibility() == View.VISIBLE && mTextViewMenu.getVisibility() == View.VISIBLE && mTextViewInfo.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.VISIBLE);
                mTextViewMenu.setVisibility(View.VISIBLE);
                mTextViewInfo.setVisibility(View.GONE);
                mTextViewExit.setVisibility(View.VISIBLE);
            } else if (mTextViewGuide.getVisibility() == View.VISIBLE && mTextViewMenu.getVisibility() == View.VISIBLE && mTextViewExit.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.VISIBLE);
                mTextViewMenu.setVisibility(View.GONE);
                mTextViewInfo.setVisibility(View.VISIBLE);
                mTextViewExit.setVisibility(View.VISIBLE);
            } else if (mTextViewGuide.getVisibility() == View.VISIBLE && mTextViewInfo.getVisibility() == View.VISIBLE && mTextViewExit.getVisibility() == View.VISIBLE) {
                mTextViewGuide.setVisibility(View.GONE);
                mTextViewMenu.setVisibility(View.VISIBLE);
                mTextViewInfo.setVisibility(View.VISIBLE);
                mTextViewExit.setVisibility(View.VISIBLE);
                switchIndex = 4;
            } else {
                mTextViewGuide.setVisibility(View.VISIBLE);
                mTextViewMenu.setVisibility(View.VISIBLE);
                mTextViewInfo.setVisibility(View.VISIBLE);
                mTextViewExit.setVisibility(View.GONE);
            }
        } else if (switchIndex == 4) {
            mTextViewGuide.setVisibility(View.VISIBLE);
            mTextViewMenu.setVisibility(View.VISIBLE);
            mTextViewInfo.setVisibility(View.VISIBLE);
            mTextViewExit.setVisibility(View.VISIBLE);
            switchIndex = 1;
        }
        // Margins and spacer visibility are recomputed because both depend on which buttons are
        // GONE. Touch enabling and labels are not affected.
        setMargin(panelType);
        setSpaceVisibility();
    }
}
