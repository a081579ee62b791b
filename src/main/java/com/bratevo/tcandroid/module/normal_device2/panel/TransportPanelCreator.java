/*
 * Builds a block of transport buttons inside a ConstraintLayout panel. It counts which button ids
 * isHidden leaves visible and sizes a grid of invisible Space cells to fit them. It then pins one
 * touchable background View and one square ImageView per visible button onto one cell or onto a
 * span of two neighbouring cells. The grid is either four columns by two rows or two columns by up
 * to four rows, and is4by2Layout picks between them from orientation and panelType. addPanel runs
 * the build steps in a fixed order because each step reads the lists the step before it filled. A
 * touch records the background's tag in btn_id, and runModule later runs the page button with that
 * id.
 */
package com.bratevo.tcandroid.module.normal_device2.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.data.TC_CoreModel;
import com.bratevo.tcandroid.module.normal_device2.NormalDeviceMainModule2;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;

import java.util.ArrayList;

/**
 * Uses the inherited pMain, panelType, panelInfo, btn_id, gestureDetector and isHidden. The class
 * is also the touch listener of every background it creates, so onTouch is only reached through
 * those views.
 */
public class TransportPanelCreator extends PanelCreator implements View.OnTouchListener {
    /**
     * Padding cell above the grid. It stays null when createTopBottomSpace returns early, and
     * createSpace then pins row 0 straight to the panel top instead.
     */
    private Space topSpace;
    /**
     * Grid cells in row-major order. In the four-column grid index i sits in column i % 4 and row
     * i / 4; in the two-column grid it sits in column i % 2 and row i / 2. createSpace fills it
     * once, with 0, 2, 4, 6 or 8 entries.
     */
    private ArrayList<Space> spaces = new ArrayList<>();
    /**
     * Padding cell below the grid. It is null in the same cases as topSpace, and then the last row
     * is pinned to the panel bottom.
     */
    private Space bottomSpace;

    /**
     * One touch target per visible button, parallel to imageViews. Entry i of both lists belongs
     * to the same button and receives the same constraints, margins and tag.
     */
    private ArrayList<View> backgrounds = new ArrayList<>();
    /**
     * Square icons, one per visible button. They are added to the layout after the backgrounds so
     * that they draw over them.
     */
    private ArrayList<ImageView> imageViews = new ArrayList<>();
    /**
     * Per-button handles that are filled in setImage. Each one stays null while its button is
     * hidden, and the shown code only ever writes them.
     */
    private ImageView mImageViewStop;
    private ImageView mImageViewPlay;
    private ImageView mImageViewPause;
    private ImageView mImageViewRecord;
    private ImageView mImageViewForward;
    private ImageView mImageViewRewind;
    private ImageView mImageViewBack;
    private ImageView mImageViewNext;

    @Override
    public void addPanel(NormalDeviceMainModule2 pMain, ViewGroup pLayout, View panelView, PanelDTO panelInfo, int panelType) {
        // Runs before the build steps, which all read the inherited pMain and panelType.
        super.addPanel(pMain, pLayout, panelView, panelInfo, panelType);
        // The padding cells must exist first, because createSpace links row 0 and the last row to
        // them whenever they are non-null.
        createTopBottomSpace(panelView);
        // The lists are only appended to and never cleared, so addPanel expects a fresh instance;
        // a second call would add a second set of cells and views.
        createSpace(panelView);
        // Backgrounds are created unplaced; createViews sets their constraints and setImage sets
        // their tags.
        createBackgrounds();
        // Creates the icons and then pins icons and backgrounds onto cells, so spaces and
        // backgrounds must already be filled.
        createViews();
        // Margins and images come after placement. setImage walks the visible buttons in the same
        // order that placement assumed when it chose cells by index.
        initViews();
        // Views are attached last, once every LayoutParams has its final values.
        addViews(pLayout);
    }

    /**
     * Chooses one vertical weight for both padding cells so that each grid row keeps a fixed share
     * of the panel height, since every grid cell has weight 1. In the four-column grid one row
     * gets half the height: 0.5 + 1 + 0.5 = 2. In the two-column grid the total is always 4, so
     * each row gets a quarter: one row 1.5 + 1 + 1.5, two rows 1 + 2 + 1, three rows 0.5 + 3 +
     * 0.5, and four rows use no padding.
     */
    private void createTopBottomSpace(View panelView) {
        // Starting value. The four-column grid keeps it whenever it makes padding, which happens
        // only when a single group is shown.
        float verticalWeightTopBottom = 0.5f;
        int visibleCount = getVisibleCount();
        int playbackCount = getPlaybackVisibleCount();
        int transportCount = getTransportVisibleCount();
        int forwardRewindCount = getForwardRewindVisibleCount();
        int backNextCount = getBackNextVisibleCount();
        //hide top bottom space

        if (visibleCount == 0) {
            return;
        }
        // Four-column grid: with both groups visible, each group takes one full row of four, so
        // the two rows already fill the panel.
        if (is4by2Layout(panelType)) {
            if (playbackCount > 0 && transportCount > 0) {
                //hide Top & Bottom space
                return;
            }
            if (playbackCount != 0 && transportCount != 0) {
                verticalWeightTopBottom = 0f;
            }
        } else {
            // Two playback rows plus one row for each transport pair make four rows, which
            // together fill the panel without padding.
            if (playbackCount > 1 && forwardRewindCount > 0 && backNextCount > 0) {
                //hide Top & Bottom space
                return;
            }

            // Three rows, matching spaceCount 6 in createSpace: three or four playback buttons on
            // two rows plus a single transport pair on one row. Example: play, pause, record,
            // rewind and forward give 0.5 + 3 + 0.5 = 4.
            if (playbackCount > 2 && (forwardRewindCount > 0 && backNextCount == 0 || forwardRewindCount == 0 && backNextCount > 0)) {
                verticalWeightTopBottom = 0.5f;
            } else if (playbackCount == 1 && forwardRewindCount > 0 && backNextCount > 0) {
                verticalWeightTopBottom = 0.5f;
            } else if ((playbackCount <= 1 || transportCount != 0) && (playbackCount != 1 && playbackCount != 2 || (forwardRewindCount <= 0 || backNextCount != 0) && (forwardRewindCount != 0 || backNextCount <= 0)) && (playbackCount != 0 || forwardRewindCount <= 0 || backNextCount <= 0)) {
                verticalWeightTopBottom = 1.5f;
            } else {
                // Two rows, 1 + 2 + 1 = 4. Examples: two or more playback buttons with no
                // transport, one or two playback buttons with a single transport pair, or both
                // transport pairs with no playback.
                verticalWeightTopBottom = 1.0f;
            }
        }

        // Pass 0 makes the top padding, pinned to the panel top, and pass 1 makes the bottom
        // padding, pinned to the panel bottom. createSpace sets their inner ends.
        for (int i = 0; i < 2; i++) {
            Space space = new Space(pMain.getContext());
            // Each view gets a generated id so that constraints on other views can name it.
            space.setId(ViewCompat.generateViewId());
            // A size of 0 by 0 means match-constraint in both directions: the width follows the
            // left and right constraints and the height follows the vertical weight.
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
            layoutParams.verticalWeight = verticalWeightTopBottom;
            layoutParams.leftToLeft = panelView.getId();
            layoutParams.rightToRight = panelView.getId();
            if (i == 0) {
                layoutParams.topToTop = panelView.getId();
                topSpace = space;
            } else {
                layoutParams.bottomToBottom = panelView.getId();
                bottomSpace = space;
            }
            space.setLayoutParams(layoutParams);
        }
    }

    /**
     * Decides how many grid cells the visible buttons need, creates them, and then links them.
     * Each row is chained left to right across the panel, and each column runs from the top
     * padding (or the panel top) down to the bottom padding (or the panel bottom). The count is
     * either rows of four (4 or 8 cells) or one to four rows of two (2 to 8 cells).
     */
    private void createSpace(View panelView) {
        int visibleCount = getVisibleCount();
        int playbackCount = getPlaybackVisibleCount();
        int transportCount = getTransportVisibleCount();
        int forwardRewindCount = getForwardRewindVisibleCount();
        int backNextCount = getBackNextVisibleCount();
        // Overwritten in every branch below; the early return for zero visible buttons leaves
        // spaces empty.
        int spaceCount = 8;
        if (visibleCount == 0) {
            return;
        }
        // Four-column grid: one row of four per visible group, so 8 cells when both playback and
        // transport show and 4 otherwise.
        if (is4by2Layout(panelType)) {
            if (playbackCount > 0 && transportCount > 0) {
                spaceCount = 8;
            } else if (playbackCount == 0 || transportCount == 0) {
                spaceCount = 4;
            }
        } else {
            // Two-column grid: rows are counted the same way as in createPlaybackViews and
            // createTransportViews. Two or more playback buttons take two rows when both transport
            // pairs show, and each transport pair takes one row.
            if (playbackCount > 1 && forwardRewindCount > 0 && backNextCount > 0) {
                //8 space
                spaceCount = 8;
            } else if (playbackCount > 2 && (forwardRewindCount > 0 && backNextCount == 0 || forwardRewindCount == 0 && backNextCount > 0)) {
                //6 space
                spaceCount = 6;
            } else if (playbackCount == 1 && forwardRewindCount > 0 && backNextCount > 0) {
                //6 space
                spaceCount = 6;
            } else if (playbackCount <= 1 || transportCount != 0) {
                // One or two playback buttons fit on row 0 and the single transport pair on row 1.
                // Example: play plus rewind and forward gives 4 cells, with play spanning cells
                // 0-1 and the pair in cells 2 and 3.
                if ((playbackCount == 1 || playbackCount == 2) && (forwardRewindCount > 0 && backNextCount == 0 || forwardRewindCount == 0 && backNextCount > 0)) {
                    spaceCount = 4;
                } else if (playbackCount == 0) {
                    // Without playback, each transport pair that is present takes its own row.
                    if (forwardRewindCount > 0 && backNextCount > 0) {
                        // Both pairs shown: two rows.
                        spaceCount = 4;
                    } else {
                        // One pair only: a single row.
                        spaceCount = 2;
                    }
                } else {
                    // Only a single playback button with no transport reaches this branch; it
                    // spans one row.
                    spaceCount = 2;
                }
            } else {
                // Two or more playback buttons with no transport use two rows.
                spaceCount = 4;
            }
        }

        for (int i = 0; i < spaceCount; i++) {
            Space space = new Space(pMain.getContext());
            space.setId(ViewCompat.generateViewId());
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
            // Every cell gets its id before the linking pass, because that pass refers to
            // neighbours by id, including cells further along the list.
            space.setLayoutParams(layoutParams);
            //add space view
            spaces.add(space);
        }

        //config space view
        for (int i = 0; i < spaces.size(); i++) {
            // Second pass: the constraints are set on the LayoutParams already attached to each
            // cell.
            Space space = spaces.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) space.getLayoutParams();
            // Every cell has weight 1, so rows share the height equally and the padding weights
            // decide how much of the panel the rows take.
            layoutParams.verticalWeight = 1.0f;
            int row;
            int column;
            // Four-column grid: columns 0 and 3 anchor to the panel edges, and the middle columns
            // link both neighbours. This forms one horizontal chain per row, and the zero-width
            // cells split the width evenly.
            if (is4by2Layout(panelType)) {
                //column setting
                column = i % 4;
                if (column == 0) {
                    layoutParams.leftToLeft = panelView.getId();
                    layoutParams.rightToLeft = spaces.get(i + 1).getId();
                } else if (column == 3) {
                    layoutParams.leftToRight = spaces.get(i - 1).getId();
                    layoutParams.rightToRight = panelView.getId();
                } else {
                    layoutParams.leftToRight = spaces.get(i - 1).getId();
                    layoutParams.rightToLeft = spaces.get(i + 1).getId();
                }

                //row setting
                row = i / 4;
                if (row == 0) {
                    // Row 0 hangs from the top padding when one exists. Each row-0 cell writes
                    // topSpace's bottomToTop, so the padding ends up pointing at the last cell of
                    // row 0.
                    if (topSpace != null) {
                        ConstraintLayout.LayoutParams topSpaceLayoutParams = (ConstraintLayout.LayoutParams) topSpace.getLayoutParams();
                        topSpaceLayoutParams.bottomToTop = space.getId();
                        layoutParams.topToBottom = topSpace.getId();
                    } else {
                        // No padding: row 0 starts at the panel's top edge.
                        layoutParams.topToTop = panelView.getId();
                    }
                } else {
                    // Lower rows hang from the cell directly above, which is four indexes back.
                    layoutParams.topToBottom = spaces.get(i - 4).getId();
                }

                // spaces.size() / 4 - 1 is the last row: 0 with four cells and 1 with eight. A
                // single row is therefore both first and last and gets both its top and bottom
                // ends set.
                if (row == spaces.size() / 4 - 1) {
                    // Like the top padding, bottomSpace's topToBottom is rewritten by each
                    // last-row cell, so it ends at the final one.
                    if (bottomSpace != null) {
                        ConstraintLayout.LayoutParams bottomSpaceLayoutParams = (ConstraintLayout.LayoutParams) bottomSpace.getLayoutParams();
                        bottomSpaceLayoutParams.topToBottom = space.getId();
                        layoutParams.bottomToTop = bottomSpace.getId();
                    } else {
                        layoutParams.bottomToBottom = panelView.getId();
                    }
                } else {
                    // Rows above the last hang their bottom on the cell four indexes ahead.
                    layoutParams.bottomToTop = spaces.get(i + 4).getId();
                }


            } else {
                //column setting
                column = i % 2;
                // Two-column grid: column 0 anchors left and links right to its partner, and
                // column 1 does the reverse, so every row is a chain of two equal cells.
                if (column == 0) {
                    layoutParams.leftToLeft = panelView.getId();
                    layoutParams.rightToLeft = spaces.get(i + 1).getId();
                } else {
                    layoutParams.leftToRight = spaces.get(i - 1).getId();
                    layoutParams.rightToRight = panelView.getId();
                }

                //row setting
                row = i / 2;
                // Row 0 again links to the top padding when present; here it ends pointing at cell
                // 1.
                if (row == 0) {
                    if (topSpace != null) {
                        ConstraintLayout.LayoutParams topSpaceLayoutParams = (ConstraintLayout.LayoutParams) topSpace.getLayoutParams();
                        topSpaceLayoutParams.bottomToTop = space.getId();
                        layoutParams.topToBottom = topSpace.getId();
                    } else {
                        layoutParams.topToTop = panelView.getId();
                    }
                } else {
                    // The cell above in a two-column grid is two indexes back.
                    layoutParams.topToBottom = spaces.get(i - 2).getId();
                }

                // Last row index: with six cells 6 / 2 - 1 = 2, so cells 4 and 5 attach to the
                // bottom padding or to the panel bottom.
                if (row == spaces.size() / 2 - 1) {
                    if (bottomSpace != null) {
                        ConstraintLayout.LayoutParams bottomSpaceLayoutParams = (ConstraintLayout.LayoutParams) bottomSpace.getLayoutParams();
                        bottomSpaceLayoutParams.topToBottom = space.getId();
                        layoutParams.bottomToTop = bottomSpace.getId();
                    } else {
                        layoutParams.bottomToBottom = panelView.getId();
                    }
                } else {
                    // Otherwise the bottom is tied to the cell two indexes ahead, which closes the
                    // vertical chain for this column.
                    layoutParams.bottomToTop = spaces.get(i + 2).getId();
                }
            }
        }
    }

    /**
     * Makes one clickable background per visible button, with this class as its touch listener.
     * Position comes later from createPlaybackViews and createTransportViews, and the tag that
     * onTouch reads comes from setImage.
     */
    private void createBackgrounds() {
        // getVisibleCount is evaluated on each pass; when nothing is visible, no backgrounds are
        // made.
        for (int i = 0; i < getVisibleCount(); i++) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);

            View background = new View(pMain.getContext());
            background.setId(ViewCompat.generateViewId());
            background.setBackgroundResource(R.drawable.selector_btn3);
            background.setLayoutParams(layoutParams);
            // Clickable so that the drawable selector can show a pressed state while the touch
            // listener receives the events.
            background.setClickable(true);
            background.setOnTouchListener(this);
            backgrounds.add(background);
        }
    }

    /**
     * Makes one square icon per visible button and then places playback and transport views onto
     * the cells. The icon height is a fraction of the parent's height chosen from panelType,
     * orientation and screen width. The 1:1 ratio makes the width follow the height.
     */
    private void createViews() {
        if (getVisibleCount() == 0) {
            // Returning here also skips both placement methods, which index backgrounds,
            // imageViews and spaces directly without checking their sizes.
            return;
        }

        //add image view
        for (int i = 0; i < getVisibleCount(); i++) {
            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(0, 0);
            // Four-column grid: panelType 9 and 6 each pick their fraction by orientation.
            if (is4by2Layout(panelType)) {
                if (panelType == 9) {
                    if (TCApp.isOrientationLandscape()) {
                        layoutParams.matchConstraintPercentHeight = 0.2f;
                    } else {
                        layoutParams.matchConstraintPercentHeight = 0.0444444444f;
                    }
                } else if (panelType == 6) {
                    if (TCApp.isOrientationLandscape()) {
                        layoutParams.matchConstraintPercentHeight = 0.15f;
                    } else {
                        layoutParams.matchConstraintPercentHeight = 0.05f;
                    }
                } else {
                    layoutParams.matchConstraintPercentHeight = 0.13109756f;
                }
            } else {
                if (panelType == 9) {
                    // A screen width of exactly 768 dp gets the smaller fraction, and any other
                    // width gets 0.13; panelType 6 uses the same rule below.
                    if (768 == pMain.getScreenWidthDp()) {
                        layoutParams.matchConstraintPercentHeight = 0.115F;
                    } else {
                        layoutParams.matchConstraintPercentHeight = 0.13f;
                    }
                } else if (panelType == 6) {
                    if (768 == pMain.getScreenWidthDp()) {
                        layoutParams.matchConstraintPercentHeight = 0.115F;
                    } else {
                        layoutParams.matchConstraintPercentHeight = 0.13f;
                    }
                } else {
                    // Any other panelType in the two-column grid uses one fixed fraction
                    // regardless of width.
                    layoutParams.matchConstraintPercentHeight = 0.060000002f;
                }
            }

            // The width is derived from the height, so the icon stays square whatever shape its
            // cell or span has.
            layoutParams.dimensionRatio = "1:1";
            ImageView imageView = new ImageView(pMain.getContext());
            imageView.setId(ViewCompat.generateViewId());
            imageView.setLayoutParams(layoutParams);
            imageViews.add(imageView);
        }

        // Playback goes first. It uses indexes 0 to playbackCount - 1, and transport views
        // continue from index playbackCount.
        createPlaybackViews();
        createTransportViews();
    }

    /**
     * Pins the first playbackCount backgrounds and icons onto cells, always starting at cell 0.
     * Constraining all four sides to one cell makes the background fill that cell and centres the
     * icon in it. Taking the right edge from a later cell in the same row stretches the background
     * across both cells and centres the icon on the pair.
     */
    private void createPlaybackViews() {
        int playbackCount = getPlaybackVisibleCount();
        // Four-column grid: playback fills row 0, cells 0 to 3.
        if (is4by2Layout(panelType)) {
            if (playbackCount == 4) {
                // Four buttons: one per cell, with index equal to cell.
                for (int i = 0; i < 4; i++) {
                    View background = backgrounds.get(i);
                    ImageView imageView = imageViews.get(i);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.leftToLeft = spaces.get(i).getId();
                    layoutParams.topToTop = spaces.get(i).getId();
                    layoutParams.rightToRight = spaces.get(i).getId();
                    layoutParams.bottomToBottom = spaces.get(i).getId();
                    imageViewLayoutParams.leftToLeft = spaces.get(i).getId();
                    imageViewLayoutParams.topToTop = spaces.get(i).getId();
                    imageViewLayoutParams.rightToRight = spaces.get(i).getId();
                    imageViewLayoutParams.bottomToBottom = spaces.get(i).getId();
                }
            } else if (playbackCount == 3) {
                // Three buttons: the outer ones sit in cells 0 and 3, and the middle one spans
                // cells 1 and 2.
                for (int i = 0; i < 3; i++) {

                    View background = backgrounds.get(i);
                    ImageView imageView = imageViews.get(i);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                    if (i == 0) {
                        layoutParams.leftToLeft = spaces.get(0).getId();
                        layoutParams.topToTop = spaces.get(0).getId();
                        layoutParams.rightToRight = spaces.get(0).getId();
                        layoutParams.bottomToBottom = spaces.get(0).getId();
                        imageViewLayoutParams.leftToLeft = spaces.get(0).getId();
                        imageViewLayoutParams.topToTop = spaces.get(0).getId();
                        imageViewLayoutParams.rightToRight = spaces.get(0).getId();
                        imageViewLayoutParams.bottomToBottom = spaces.get(0).getId();
                    } else if (i == 2) {
                        layoutParams.leftToLeft = spaces.get(3).getId();
                        layoutParams.topToTop = spaces.get(3).getId();
                        layoutParams.rightToRight = spaces.get(3).getId();
                        layoutParams.bottomToBottom = spaces.get(3).getId();
                        imageViewLayoutParams.leftToLeft = spaces.get(3).getId();
                        imageViewLayoutParams.topToTop = spaces.get(3).getId();
                        imageViewLayoutParams.rightToRight = spaces.get(3).getId();
                        imageViewLayoutParams.bottomToBottom = spaces.get(3).getId();
                    } else {
                        layoutParams.leftToLeft = spaces.get(1).getId();
                        layoutParams.topToTop = spaces.get(1).getId();
                        layoutParams.rightToRight = spaces.get(2).getId();
                        layoutParams.bottomToBottom = spaces.get(1).getId();
                        imageViewLayoutParams.leftToLeft = spaces.get(1).getId();
                        imageViewLayoutParams.topToTop = spaces.get(1).getId();
                        imageViewLayoutParams.rightToRight = spaces.get(2).getId();
                        imageViewLayoutParams.bottomToBottom = spaces.get(1).getId();
                    }
                }
            } else if (playbackCount == 2) {
                // Two buttons: each spans half the row, the first over cells 0-1 and the second
                // over cells 2-3.
                for (int i = 0; i < 2; i++) {
                    View background = backgrounds.get(i);
                    ImageView imageView = imageViews.get(i);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                    if (i == 0) {
                        layoutParams.leftToLeft = spaces.get(0).getId();
                        layoutParams.topToTop = spaces.get(0).getId();
                        layoutParams.rightToRight = spaces.get(1).getId();
                        layoutParams.bottomToBottom = spaces.get(0).getId();
                        imageViewLayoutParams.leftToLeft = spaces.get(0).getId();
                        imageViewLayoutParams.topToTop = spaces.get(0).getId();
                        imageViewLayoutParams.rightToRight = spaces.get(1).getId();
                        imageViewLayoutParams.bottomToBottom = spaces.get(0).getId();
                    } else {
                        layoutParams.leftToLeft = spaces.get(2).getId();
                        layoutParams.topToTop = spaces.get(2).getId();
                        layoutParams.rightToRight = spaces.get(3).getId();
                        layoutParams.bottomToBottom = spaces.get(2).getId();
                        imageViewLayoutParams.leftToLeft = spaces.get(2).getId();
                        imageViewLayoutParams.topToTop = spaces.get(2).getId();
                        imageViewLayoutParams.rightToRight = spaces.get(3).getId();
                        imageViewLayoutParams.bottomToBottom = spaces.get(2).getId();
                    }
                }
            } else {
                // One button spans the centre cells 1 and 2. This branch also runs when no
                // playback button is visible. Index 0 then belongs to the first transport button,
                // and createTransportViews later overwrites these same four constraints.
                View background = backgrounds.get(0);
                ImageView imageView = imageViews.get(0);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                layoutParams.leftToLeft = spaces.get(1).getId();
                layoutParams.topToTop = spaces.get(1).getId();
                layoutParams.rightToRight = spaces.get(2).getId();
                layoutParams.bottomToBottom = spaces.get(1).getId();


                imageViewLayoutParams.leftToLeft = spaces.get(1).getId();
                imageViewLayoutParams.topToTop = spaces.get(1).getId();
                imageViewLayoutParams.rightToRight = spaces.get(2).getId();
                imageViewLayoutParams.bottomToBottom = spaces.get(1).getId();

            }

        } else {
            // Two-column grid: four playback buttons fill cells 0 to 3, two per row on rows 0 and
            // 1.
            if (playbackCount == 4) {
                for (int i = 0; i < 4; i++) {
                    View background = backgrounds.get(i);
                    ImageView imageView = imageViews.get(i);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                    layoutParams.leftToLeft = spaces.get(i).getId();
                    layoutParams.topToTop = spaces.get(i).getId();
                    layoutParams.rightToRight = spaces.get(i).getId();
                    layoutParams.bottomToBottom = spaces.get(i).getId();

                    imageViewLayoutParams.leftToLeft = spaces.get(i).getId();
                    imageViewLayoutParams.topToTop = spaces.get(i).getId();
                    imageViewLayoutParams.rightToRight = spaces.get(i).getId();
                    imageViewLayoutParams.bottomToBottom = spaces.get(i).getId();

                }
            } else if (playbackCount == 3) {
                // Three buttons: the first spans row 0 (cells 0 and 1), and the other two share
                // row 1 in cells 2 and 3 via index i + 1.
                for (int i = 0; i < 3; i++) {
                    View background = backgrounds.get(i);
                    ImageView imageView = imageViews.get(i);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                    if (i == 0) {
                        layoutParams.leftToLeft = spaces.get(0).getId();
                        layoutParams.topToTop = spaces.get(0).getId();
                        layoutParams.rightToRight = spaces.get(1).getId();
                        layoutParams.bottomToBottom = spaces.get(0).getId();

                        imageViewLayoutParams.leftToLeft = spaces.get(0).getId();
                        imageViewLayoutParams.topToTop = spaces.get(0).getId();
                        imageViewLayoutParams.rightToRight = spaces.get(1).getId();
                        imageViewLayoutParams.bottomToBottom = spaces.get(0).getId();

                    } else {
                        layoutParams.leftToLeft = spaces.get(i + 1).getId();
                        layoutParams.topToTop = spaces.get(i + 1).getId();
                        layoutParams.rightToRight = spaces.get(i + 1).getId();
                        layoutParams.bottomToBottom = spaces.get(i + 1).getId();

                        imageViewLayoutParams.leftToLeft = spaces.get(i + 1).getId();
                        imageViewLayoutParams.topToTop = spaces.get(i + 1).getId();
                        imageViewLayoutParams.rightToRight = spaces.get(i + 1).getId();
                        imageViewLayoutParams.bottomToBottom = spaces.get(i + 1).getId();

                    }
                }
            } else if (playbackCount == 2) {
                // These counts decide whether transport needs one row or two, which decides how
                // many rows the two playback buttons may use.
                int forwardRewindCount = getForwardRewindVisibleCount();
                int backNextCount = getBackNextVisibleCount();
                // Two playback buttons share row 0 only when the visible transport buttons all
                // belong to one pair. Otherwise each takes a full row.
                if (forwardRewindCount > 0 && backNextCount == 0 || forwardRewindCount == 0 && backNextCount > 0) {
                    // Side by side on row 0, cells 0 and 1; createTransportViews then starts the
                    // single transport pair at cell 2.
                    for (int i = 0; i < 2; i++) {
                        View background = backgrounds.get(i);
                        ImageView imageView = imageViews.get(i);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                        ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                        layoutParams.leftToLeft = spaces.get(i).getId();
                        layoutParams.topToTop = spaces.get(i).getId();
                        layoutParams.rightToRight = spaces.get(i).getId();
                        layoutParams.bottomToBottom = spaces.get(i).getId();


                        imageViewLayoutParams.leftToLeft = spaces.get(i).getId();
                        imageViewLayoutParams.topToTop = spaces.get(i).getId();
                        imageViewLayoutParams.rightToRight = spaces.get(i).getId();
                        imageViewLayoutParams.bottomToBottom = spaces.get(i).getId();
                    }
                } else {
                    // Each button spans a full row, cells 0-1 and then cells 2-3. When both
                    // transport pairs show, transport then starts at cell 4.
                    for (int i = 0; i < 2; i++) {
                        View background = backgrounds.get(i);
                        ImageView imageView = imageViews.get(i);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                        ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                        if (i == 0) {
                            layoutParams.leftToLeft = spaces.get(0).getId();
                            layoutParams.topToTop = spaces.get(0).getId();
                            layoutParams.rightToRight = spaces.get(1).getId();
                            layoutParams.bottomToBottom = spaces.get(0).getId();

                            imageViewLayoutParams.leftToLeft = spaces.get(0).getId();
                            imageViewLayoutParams.topToTop = spaces.get(0).getId();
                            imageViewLayoutParams.rightToRight = spaces.get(1).getId();
                            imageViewLayoutParams.bottomToBottom = spaces.get(0).getId();

                        } else {
                            layoutParams.leftToLeft = spaces.get(2).getId();
                            layoutParams.topToTop = spaces.get(2).getId();
                            layoutParams.rightToRight = spaces.get(3).getId();
                            layoutParams.bottomToBottom = spaces.get(2).getId();

                            imageViewLayoutParams.leftToLeft = spaces.get(2).getId();
                            imageViewLayoutParams.topToTop = spaces.get(2).getId();
                            imageViewLayoutParams.rightToRight = spaces.get(3).getId();
                            imageViewLayoutParams.bottomToBottom = spaces.get(2).getId();

                        }
                    }
                }

            } else {
                // One button spans row 0 over cells 0 and 1. With no playback visible this sets
                // index 0 as well, and createTransportViews then replaces those four constraints
                // for the first transport button.
                View background = backgrounds.get(0);
                ImageView imageView = imageViews.get(0);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                layoutParams.leftToLeft = spaces.get(0).getId();
                layoutParams.topToTop = spaces.get(0).getId();
                layoutParams.rightToRight = spaces.get(1).getId();
                layoutParams.bottomToBottom = spaces.get(0).getId();

                imageViewLayoutParams.leftToLeft = spaces.get(0).getId();
                imageViewLayoutParams.topToTop = spaces.get(0).getId();
                imageViewLayoutParams.rightToRight = spaces.get(1).getId();
                imageViewLayoutParams.bottomToBottom = spaces.get(0).getId();

            }
        }
    }

    /**
     * Pins the backgrounds and icons from index playbackCount onward onto the cells after the
     * playback rows. Which button sits at each index follows setImage's order. In the four-column
     * grid that order is back, rewind, forward, next; in the two-column grid it is rewind,
     * forward, back, next. A transportCount of zero places nothing.
     */
    private void createTransportViews() {
        int playbackCount = getPlaybackVisibleCount();
        int transportCount = getTransportVisibleCount();

        if (is4by2Layout(panelType)) {
            // Transport takes row 1 (cells 4 to 7) when playback holds row 0, and row 0 otherwise.
            int startSpaceIndex = 0;
            if (playbackCount != 0) {
                startSpaceIndex = 4;
            }

            // Four buttons: one per cell across the row.
            if (transportCount == 4) {
                for (int i = 0; i < transportCount; i++) {
                    View background = backgrounds.get(i + playbackCount);
                    ImageView imageView = imageViews.get(i + playbackCount);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                    layoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                    layoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                    layoutParams.rightToRight = spaces.get(i + startSpaceIndex).getId();
                    layoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();

                    imageLayoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                    imageLayoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                    imageLayoutParams.rightToRight = spaces.get(i + startSpaceIndex).getId();
                    imageLayoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();
                }
            } else if (transportCount == 3) {
                // Three buttons: the two from the complete pair get single cells and the lone
                // button of the other pair spans two cells.
                int forwardRewindCount = getForwardRewindVisibleCount();
                for (int i = 0; i < transportCount; i++) {
                    View background = backgrounds.get(i + playbackCount);
                    ImageView imageView = imageViews.get(i + playbackCount);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();


                    if (forwardRewindCount == 2) {
                        // Rewind and forward are both shown and back is the lone one. Back comes
                        // first in the order, so it spans the first two cells, and rewind and
                        // forward take cells 2 and 3 of the row.
                        if (isBackVisible()) {
                            if (i == 0) {
                                layoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                                layoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                                layoutParams.rightToRight = spaces.get(startSpaceIndex + 1).getId();
                                layoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();

                                imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                                imageLayoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                                imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 1).getId();
                                imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();

                            } else if (i == 2) {
                                layoutParams.leftToLeft = spaces.get(startSpaceIndex + 3).getId();
                                layoutParams.topToTop = spaces.get(startSpaceIndex + 3).getId();
                                layoutParams.rightToRight = spaces.get(startSpaceIndex + 3).getId();
                                layoutParams.bottomToBottom = spaces.get(startSpaceIndex + 3).getId();

                                imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex + 3).getId();
                                imageLayoutParams.topToTop = spaces.get(startSpaceIndex + 3).getId();
                                imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 3).getId();
                                imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex + 3).getId();
                            } else {
                                layoutParams.leftToLeft = spaces.get(startSpaceIndex + 2).getId();
                                layoutParams.topToTop = spaces.get(startSpaceIndex + 2).getId();
                                layoutParams.rightToRight = spaces.get(startSpaceIndex + 2).getId();
                                layoutParams.bottomToBottom = spaces.get(startSpaceIndex + 2).getId();

                                imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex + 2).getId();
                                imageLayoutParams.topToTop = spaces.get(startSpaceIndex + 2).getId();
                                imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 2).getId();
                                imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex + 2).getId();
                            }
                        } else {
                            // Next is the lone one and comes last: rewind and forward take the
                            // first two cells, and next spans the last two.
                            if (i == 0) {
                                layoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                                layoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                                layoutParams.rightToRight = spaces.get(startSpaceIndex).getId();
                                layoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();

                                imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                                imageLayoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                                imageLayoutParams.rightToRight = spaces.get(startSpaceIndex).getId();
                                imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();

                            } else if (i == 2) {
                                layoutParams.leftToLeft = spaces.get(startSpaceIndex + 2).getId();
                                layoutParams.topToTop = spaces.get(startSpaceIndex + 2).getId();
                                layoutParams.rightToRight = spaces.get(startSpaceIndex + 3).getId();
                                layoutParams.bottomToBottom = spaces.get(startSpaceIndex + 2).getId();

                                imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex + 2).getId();
                                imageLayoutParams.topToTop = spaces.get(startSpaceIndex + 2).getId();
                                imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 3).getId();
                                imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex + 2).getId();
                            } else {
                                layoutParams.leftToLeft = spaces.get(startSpaceIndex + 1).getId();
                                layoutParams.topToTop = spaces.get(startSpaceIndex + 1).getId();
                                layoutParams.rightToRight = spaces.get(startSpaceIndex + 1).getId();
                                layoutParams.bottomToBottom = spaces.get(startSpaceIndex + 1).getId();

                                imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex + 1).getId();
                                imageLayoutParams.topToTop = spaces.get(startSpaceIndex + 1).getId();
                                imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 1).getId();
                                imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex + 1).getId();
                            }
                        }
                    } else {
                        // Only one of rewind and forward sits between back and next: back takes
                        // the first cell, the lone button spans the middle two, and next takes the
                        // last cell.
                        if (i == 0) {
                            layoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                            layoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                            layoutParams.rightToRight = spaces.get(startSpaceIndex).getId();
                            layoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();

                            imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                            imageLayoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                            imageLayoutParams.rightToRight = spaces.get(startSpaceIndex).getId();
                            imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();

                        } else if (i == 2) {
                            layoutParams.leftToLeft = spaces.get(startSpaceIndex + 3).getId();
                            layoutParams.topToTop = spaces.get(startSpaceIndex + 3).getId();
                            layoutParams.rightToRight = spaces.get(startSpaceIndex + 3).getId();
                            layoutParams.bottomToBottom = spaces.get(startSpaceIndex + 3).getId();

                            imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex + 3).getId();
                            imageLayoutParams.topToTop = spaces.get(startSpaceIndex + 3).getId();
                            imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 3).getId();
                            imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex + 3).getId();
                        } else {
                            layoutParams.leftToLeft = spaces.get(startSpaceIndex + 1).getId();
                            layoutParams.topToTop = spaces.get(startSpaceIndex + 1).getId();
                            layoutParams.rightToRight = spaces.get(startSpaceIndex + 2).getId();
                            layoutParams.bottomToBottom = spaces.get(startSpaceIndex + 1).getId();

                            imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex + 1).getId();
                            imageLayoutParams.topToTop = spaces.get(startSpaceIndex + 1).getId();
                            imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 2).getId();
                            imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex + 1).getId();
                        }
                    }
                }

            } else if (transportCount == 2) {
                // Two buttons split the row: the first spans the first two cells and the second
                // spans the last two.
                for (int i = 0; i < 2; i++) {
                    View background = backgrounds.get(i + playbackCount);
                    ImageView imageView = imageViews.get(i + playbackCount);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                    if (i == 0) {
                        layoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                        layoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                        layoutParams.rightToRight = spaces.get(startSpaceIndex + 1).getId();
                        layoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();

                        imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                        imageLayoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                        imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 1).getId();
                        imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();
                    } else {
                        layoutParams.leftToLeft = spaces.get(startSpaceIndex + 2).getId();
                        layoutParams.topToTop = spaces.get(startSpaceIndex + 2).getId();
                        layoutParams.rightToRight = spaces.get(startSpaceIndex + 3).getId();
                        layoutParams.bottomToBottom = spaces.get(startSpaceIndex + 2).getId();

                        imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex + 2).getId();
                        imageLayoutParams.topToTop = spaces.get(startSpaceIndex + 2).getId();
                        imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 3).getId();
                        imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex + 2).getId();
                    }

                }
            } else if (transportCount == 1) {
                // A single button is the only transport view, so it sits at index playbackCount
                // and spans the two middle cells of its row.
                View background = backgrounds.get(playbackCount);
                ImageView imageView = imageViews.get(playbackCount);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                layoutParams.leftToLeft = spaces.get(startSpaceIndex + 1).getId();
                layoutParams.topToTop = spaces.get(startSpaceIndex + 1).getId();
                layoutParams.rightToRight = spaces.get(startSpaceIndex + 2).getId();
                layoutParams.bottomToBottom = spaces.get(startSpaceIndex + 1).getId();

                imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex + 1).getId();
                imageLayoutParams.topToTop = spaces.get(startSpaceIndex + 1).getId();
                imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 2).getId();
                imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex + 1).getId();
            }
        } else {
            // In the two-column grid the transport layout depends on which pair each visible
            // button belongs to.
            int forwardRewindCount = getForwardRewindVisibleCount();
            int backNextCount = getBackNextVisibleCount();
            int startSpaceIndex = 0;
            // startSpaceIndex skips the cells that playback occupies. It is four (two rows) with
            // three or more playback buttons, or with two beside both transport pairs. It is two
            // (one row) for any other non-zero playback count, and zero with no playback. Example:
            // two playback buttons with only rewind and forward give 2, because playback shares
            // row 0.
            if (playbackCount > 2 || playbackCount == 2 && forwardRewindCount > 0 && backNextCount > 0) {
                startSpaceIndex = 4;
            } else if (playbackCount > 0) {
                startSpaceIndex = 2;
            }

            // Four buttons fill two rows: rewind and forward on the first, back and next on the
            // second.
            if (transportCount == 4) {
                for (int i = 0; i < transportCount; i++) {
                    View background = backgrounds.get(i + playbackCount);
                    ImageView imageView = imageViews.get(i + playbackCount);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                    layoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                    layoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                    layoutParams.rightToRight = spaces.get(i + startSpaceIndex).getId();
                    layoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();

                    imageLayoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                    imageLayoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                    imageLayoutParams.rightToRight = spaces.get(i + startSpaceIndex).getId();
                    imageLayoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();
                }
            } else if (transportCount == 3) {
                for (int i = 0; i < transportCount; i++) {
                    View background = backgrounds.get(i + playbackCount);
                    ImageView imageView = imageViews.get(i + playbackCount);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                    ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                    // Rewind and forward are both shown, with one of back or next. The pair shares
                    // a row, and the lone button at i = 2 spans the following row. Example: play,
                    // pause, rewind, forward and next give startSpaceIndex 4, cells 4 and 5, then
                    // next over cells 6-7.
                    if (forwardRewindCount > 1) {
                        if (i < 2) {
                            layoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                            layoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                            layoutParams.rightToRight = spaces.get(i + startSpaceIndex).getId();
                            layoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();

                            imageLayoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                            imageLayoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                            imageLayoutParams.rightToRight = spaces.get(i + startSpaceIndex).getId();
                            imageLayoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();
                        } else {
                            layoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                            layoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                            layoutParams.rightToRight = spaces.get(i + startSpaceIndex + 1).getId();
                            layoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();

                            imageLayoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                            imageLayoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                            imageLayoutParams.rightToRight = spaces.get(i + startSpaceIndex + 1).getId();
                            imageLayoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();
                        }
                    } else {
                        // Only one of rewind and forward is shown. It spans the first row, and
                        // back and next share the following row, shifted by one index through i +
                        // start + 1.
                        if (i == 0) {
                            layoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                            layoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                            layoutParams.rightToRight = spaces.get(i + startSpaceIndex + 1).getId();
                            layoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();

                            imageLayoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                            imageLayoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                            imageLayoutParams.rightToRight = spaces.get(i + startSpaceIndex + 1).getId();
                            imageLayoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();
                        } else {
                            layoutParams.leftToLeft = spaces.get(i + startSpaceIndex + 1).getId();
                            layoutParams.topToTop = spaces.get(i + startSpaceIndex + 1).getId();
                            layoutParams.rightToRight = spaces.get(i + startSpaceIndex + 1).getId();
                            layoutParams.bottomToBottom = spaces.get(i + startSpaceIndex + 1).getId();

                            imageLayoutParams.leftToLeft = spaces.get(i + startSpaceIndex + 1).getId();
                            imageLayoutParams.topToTop = spaces.get(i + startSpaceIndex + 1).getId();
                            imageLayoutParams.rightToRight = spaces.get(i + startSpaceIndex + 1).getId();
                            imageLayoutParams.bottomToBottom = spaces.get(i + startSpaceIndex + 1).getId();
                        }

                    }
                }
            } else if (transportCount == 2) {
                // One button from each pair: each spans its own row. Example with one playback
                // button: startSpaceIndex 2, so cells 2-3 and then 4-5, matching the six cells
                // createSpace made.
                if (forwardRewindCount == 1) {
                    for (int i = 0; i < 2; i++) {
                        View background = backgrounds.get(i + playbackCount);
                        ImageView imageView = imageViews.get(i + playbackCount);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                        ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
                        if (i == 0) {
                            layoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                            layoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                            layoutParams.rightToRight = spaces.get(i + startSpaceIndex + 1).getId();
                            layoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();

                            imageLayoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                            imageLayoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                            imageLayoutParams.rightToRight = spaces.get(i + startSpaceIndex + 1).getId();
                            imageLayoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();

                        } else {
                            layoutParams.leftToLeft = spaces.get(i + startSpaceIndex + 1).getId();
                            layoutParams.topToTop = spaces.get(i + startSpaceIndex + 1).getId();
                            layoutParams.rightToRight = spaces.get(i + startSpaceIndex + 2).getId();
                            layoutParams.bottomToBottom = spaces.get(i + startSpaceIndex + 1).getId();

                            imageLayoutParams.leftToLeft = spaces.get(i + startSpaceIndex + 1).getId();
                            imageLayoutParams.topToTop = spaces.get(i + startSpaceIndex + 1).getId();
                            imageLayoutParams.rightToRight = spaces.get(i + startSpaceIndex + 2).getId();
                            imageLayoutParams.bottomToBottom = spaces.get(i + startSpaceIndex + 1).getId();
                        }
                    }
                } else {
                    // Both buttons come from the same pair and share one row side by side.
                    for (int i = 0; i < 2; i++) {
                        View background = backgrounds.get(i + playbackCount);
                        ImageView imageView = imageViews.get(i + playbackCount);
                        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                        ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                        layoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                        layoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                        layoutParams.rightToRight = spaces.get(i + startSpaceIndex).getId();
                        layoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();


                        imageLayoutParams.leftToLeft = spaces.get(i + startSpaceIndex).getId();
                        imageLayoutParams.topToTop = spaces.get(i + startSpaceIndex).getId();
                        imageLayoutParams.rightToRight = spaces.get(i + startSpaceIndex).getId();
                        imageLayoutParams.bottomToBottom = spaces.get(i + startSpaceIndex).getId();
                    }
                }

            } else if (transportCount == 1) {
                // A single transport button spans a full row of two cells.
                View background = backgrounds.get(playbackCount);
                ImageView imageView = imageViews.get(playbackCount);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
                ConstraintLayout.LayoutParams imageLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

                layoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                layoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                layoutParams.rightToRight = spaces.get(startSpaceIndex + 1).getId();
                layoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();

                imageLayoutParams.leftToLeft = spaces.get(startSpaceIndex).getId();
                imageLayoutParams.topToTop = spaces.get(startSpaceIndex).getId();
                imageLayoutParams.rightToRight = spaces.get(startSpaceIndex + 1).getId();
                imageLayoutParams.bottomToBottom = spaces.get(startSpaceIndex).getId();
            }
        }
    }

    /**
     * Applies margins first and then icon drawables and tags; both steps only change views that
     * already exist.
     */
    private void initViews() {
        setMargin();
        setImage();
    }

    /**
     * Margins on the outer cells form the border, and margins on each button form the gaps between
     * buttons.
     */
    private void setMargin() {
        setSpaceMargin();
        setImageMargin();
    }

    /**
     * Pads only the outer edges of the grid. Cells in the outer columns get a side margin, and the
     * first or last row gets a top or bottom margin. Together with the margin each view gets in
     * setImageMargin, an outer edge receives twice getMargin. A gap between two neighbouring views
     * also receives twice getMargin, one from each view.
     */
    private void setSpaceMargin() {
        int margin = getMargin();
        if (is4by2Layout(panelType)) {
            for (int i = 0; i < spaces.size(); i++) {
                Space space = spaces.get(i);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) space.getLayoutParams();

                // Columns 1 and 2 of the four-column grid get no side margin because they touch no
                // panel edge.
                int column = i % 4;
                if (column == 0) {
                    layoutParams.leftMargin = margin;
                } else if (column == 3) {
                    layoutParams.rightMargin = margin;
                }

                // In the four-column grid any row after 0 gets a bottom margin; with a single row
                // of four, only the top margin is set.
                int row = i / 4;
                if (row == 0) {
                    layoutParams.topMargin = margin;
                } else {
                    layoutParams.bottomMargin = margin;
                }
            }
        } else {
            for (int i = 0; i < spaces.size(); i++) {
                Space space = spaces.get(i);
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) space.getLayoutParams();

                int column = i % 2;
                if (column == 0) {
                    layoutParams.leftMargin = margin;
                } else {
                    layoutParams.rightMargin = margin;
                }

                // This is an else-if, so with a single row of two only the top margin is applied,
                // and middle rows get no vertical margin.
                int row = i / 2;
                if (row == 0) {
                    layoutParams.topMargin = margin;
                } else if (row == spaces.size() / 2 - 1) {
                    layoutParams.bottomMargin = margin;
                }
            }
        }
    }

    /**
     * Gives every background and icon the same margin on all four sides. The loop runs to
     * imageViews.size() and reads backgrounds at the same index; that works because both lists are
     * made one per visible button.
     */
    private void setImageMargin() {
        int margin = getMargin();
        for (int i = 0; i < imageViews.size(); i++) {
            View background = backgrounds.get(i);
            ImageView imageView = imageViews.get(i);
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) background.getLayoutParams();
            ConstraintLayout.LayoutParams imageViewLayoutParams = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();

            layoutParams.leftMargin = margin;
            layoutParams.topMargin = margin;
            layoutParams.rightMargin = margin;
            layoutParams.bottomMargin = margin;

            imageViewLayoutParams.leftMargin = margin;
            imageViewLayoutParams.topMargin = margin;
            imageViewLayoutParams.rightMargin = margin;
            imageViewLayoutParams.bottomMargin = margin;
        }
    }

    // Tags are the button ids looked up in runModule
    private void setImage() {
        // i walks imageViews and backgrounds in step and moves on only after a visible button.
        // Visible buttons therefore get consecutive indexes in the fixed order below, and that
        // order is what the placement methods rely on. Example: if only pause and forward show,
        // pause gets index 0 and forward index 1.
        int i = 0;
        // Four-column order: stop, play, pause, record, back, rewind, forward, next.
        if (is4by2Layout(panelType)) {
            // The background gets the same tag as the icon. onTouch reads the tag from the
            // background, because that is the view with the listener.
            if (isStopVisible()) {
                mImageViewStop = imageViews.get(i);
                mImageViewStop.setImageResource(R.drawable.trn_stop_3);
                mImageViewStop.setTag(289);
                backgrounds.get(i).setTag(289);
                i++;
            }

            if (isPlayVisible()) {
                mImageViewPlay = imageViews.get(i);
                mImageViewPlay.setImageResource(R.drawable.trn_play_3);
                mImageViewPlay.setTag(288);
                // The post-increment tags the current index and then moves on to the next one.
                backgrounds.get(i++).setTag(288);
            }

            if (isPauseVisible()) {
                mImageViewPause = imageViews.get(i);
                mImageViewPause.setImageResource(R.drawable.trn_pause_3);
                mImageViewPause.setTag(291);
                backgrounds.get(i++).setTag(291);
            }

            if (isRecordVisible()) {
                mImageViewRecord = imageViews.get(i);
                mImageViewRecord.setImageResource(R.drawable.trn_rec_3);
                mImageViewRecord.setTag(296);
                backgrounds.get(i++).setTag(296);
            }

            if (isBackVisible()) {
                mImageViewBack = imageViews.get(i);
                mImageViewBack.setImageResource(R.drawable.trn_back_3);
                mImageViewBack.setTag(295);
                backgrounds.get(i++).setTag(295);
            }

            if (isRewindVisible()) {
                mImageViewRewind = imageViews.get(i);
                mImageViewRewind.setImageResource(R.drawable.trn_rew_3);
                mImageViewRewind.setTag(292);
                backgrounds.get(i++).setTag(292);
            }

            if (isForwardVisible()) {
                mImageViewForward = imageViews.get(i);
                mImageViewForward.setImageResource(R.drawable.trn_fwd_3);
                mImageViewForward.setTag(293);
                backgrounds.get(i++).setTag(293);
            }

            if (isNextVisible()) {
                mImageViewNext = imageViews.get(i);
                mImageViewNext.setImageResource(R.drawable.trn_next_3);
                mImageViewNext.setTag(294);
                // Next is last in this order, so i is not advanced.
                backgrounds.get(i).setTag(294);
            }
        } else {
            // Two-column order: play, pause, record, stop, rewind, forward, back, next. Stop
            // follows record here, and rewind and forward come before back and next.
            if (isPlayVisible()) {
                mImageViewPlay = imageViews.get(i);
                mImageViewPlay.setImageResource(R.drawable.trn_play_3);
                mImageViewPlay.setTag(288);
                backgrounds.get(i++).setTag(288);
            }

            if (isPauseVisible()) {
                mImageViewPause = imageViews.get(i);
                mImageViewPause.setImageResource(R.drawable.trn_pause_3);
                mImageViewPause.setTag(291);
                backgrounds.get(i++).setTag(291);
            }

            if (isRecordVisible()) {
                mImageViewRecord = imageViews.get(i);
                mImageViewRecord.setImageResource(R.drawable.trn_rec_3);
                mImageViewRecord.setTag(296);
                backgrounds.get(i++).setTag(296);
            }

            if (isStopVisible()) {
                mImageViewStop = imageViews.get(i);
                mImageViewStop.setImageResource(R.drawable.trn_stop_3);
                mImageViewStop.setTag(289);
                backgrounds.get(i++).setTag(289);
            }

            if (isRewindVisible()) {
                mImageViewRewind = imageViews.get(i);
                mImageViewRewind.setImageResource(R.drawable.trn_rew_3);
                mImageViewRewind.setTag(292);
                backgrounds.get(i++).setTag(292);
            }

            if (isForwardVisible()) {
                mImageViewForward = imageViews.get(i);
                mImageViewForward.setImageResource(R.drawable.trn_fwd_3);
                mImageViewForward.setTag(293);
                backgrounds.get(i++).setTag(293);
            }

            if (isBackVisible()) {
                mImageViewBack = imageViews.get(i);
                mImageViewBack.setImageResource(R.drawable.trn_back_3);
                mImageViewBack.setTag(295);
                backgrounds.get(i++).setTag(295);
            }

            if (isNextVisible()) {
                mImageViewNext = imageViews.get(i);
                mImageViewNext.setImageResource(R.drawable.trn_next_3);
                mImageViewNext.setTag(294);
                // Last in this order as well, so i is not advanced.
                backgrounds.get(i).setTag(294);
            }
        }
    }

    /**
     * Total number of visible buttons, which is also the size of backgrounds and imageViews. Every
     * count calls isHidden afresh, so all build steps agree only if isHidden gives the same
     * answers throughout addPanel.
     */
    private int getVisibleCount() {
        int playbackCount = getPlaybackVisibleCount();
        int transportCount = getTransportVisibleCount();
        return playbackCount + transportCount;
    }

    /**
     * Counts the visible ids of the playback group, the ids that isStopVisible, isPlayVisible,
     * isPauseVisible and isRecordVisible check. The range is 0 to 4.
     */
    private int getPlaybackVisibleCount() {
        int playbackCount = 0;
        if (!isHidden(289)) {
            playbackCount++;
        }
        if (!isHidden(288)) {
            playbackCount++;
        }
        if (!isHidden(291)) {
            playbackCount++;
        }
        if (!isHidden(296)) {
            playbackCount++;
        }
        return playbackCount;
    }

    /**
     * Sum of the two pair counts, from 0 to 4.
     */
    private int getTransportVisibleCount() {
        int transportCount = 0;
        transportCount += getForwardRewindVisibleCount();
        transportCount += getBackNextVisibleCount();
        return transportCount;
    }

    /**
     * Visible count of the pair checked by isRewindVisible and isForwardVisible, from 0 to 2.
     */
    private int getForwardRewindVisibleCount() {
        int count = 0;
        if (!isHidden(292)) {
            count++;
        }
        if (!isHidden(293)) {
            count++;
        }
        return count;
    }

    /**
     * Visible count of the pair checked by isBackVisible and isNextVisible, from 0 to 2.
     */
    private int getBackNextVisibleCount() {
        int count = 0;
        if (!isHidden(295)) {
            count++;
        }
        if (!isHidden(294)) {
            count++;
        }
        return count;
    }

    /**
     * Each check below tests one id, the same id that setImage tags the matching icon and
     * background with.
     */
    private boolean isStopVisible() {
        return !isHidden(289);
    }

    private boolean isPlayVisible() {
        return !isHidden(288);
    }

    private boolean isPauseVisible() {
        return !isHidden(291);
    }

    private boolean isRecordVisible() {
        return !isHidden(296);
    }

    private boolean isForwardVisible() {
        return !isHidden(293);
    }

    private boolean isRewindVisible() {
        return !isHidden(292);
    }

    private boolean isBackVisible() {
        return !isHidden(295);
    }

    private boolean isNextVisible() {
        return !isHidden(294);
    }

    /**
     * Types 3 and 6 use the common margin dimension, and every other type uses the 9-panel one.
     */
    private int getMargin() {
        int margin;
        if (panelType == 3) {
            margin = (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin);
        } else {
            if (panelType == 6) {
                margin = (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin);
            } else {
                margin = (int) pMain.getResources().getDimension(R.dimen.normal_device_2_panel_common_margin_9panel);
            }
        }
        // Halved because two halves meet at every gap and every outer edge. The (int) cast
        // truncates before the division, so for example 9.6 px becomes 9 and then 4.
        margin = margin / 2;
        return margin;
    }

    /**
     * True for panelType 3 in landscape and for 6 or 9 in portrait; these use four columns by two
     * rows, and everything else uses two columns. The parameter shadows the inherited field, and
     * every call passes that field.
     */
    private boolean is4by2Layout(int panelType) {
        return TCApp.isOrientationLandscape() && panelType == 3 || !TCApp.isOrientationLandscape() && (panelType == 6 || panelType == 9);
    }

    /**
     * Adds the padding cells, then the grid cells, then the backgrounds, then the icons. The icons
     * come after the backgrounds so that, as later children, they draw on top.
     */
    private void addViews(ViewGroup pLayout) {

        //add top and bottom space
        if (topSpace != null) {
            // Null padding cells are skipped, which matches the cases where createTopBottomSpace
            // returned early.
            pLayout.addView(topSpace);
        }
        if (bottomSpace != null) {
            pLayout.addView(bottomSpace);
        }

        //add space
        for (Space space : spaces) {
            pLayout.addView(space);
        }

        //add background
        for (View v : backgrounds) {
            pLayout.addView(v);
        }

        //add imageview
        for (ImageView imageView : imageViews) {
            pLayout.addView(imageView);
        }
    }

    /**
     * Only ACTION_DOWN records which button was touched. Every event, including the down, is then
     * passed to gestureDetector and its answer returned, so whether the event counts as consumed
     * depends on the detector.
     */
    @Override
    public boolean onTouch(View v, MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The cast unboxes the Integer tag that setImage gave every background.
                btn_id = (int) v.getTag();
                break;
        }
        return gestureDetector.onTouchEvent(e);
    }

    /**
     * Runs the page button whose hbtn_id equals the last touched tag. The haptic beep plays before
     * the search, so it sounds even when no button matches; a btn_id of -1 skips both the beep and
     * the search.
     */
    @Override
    void runModule() {
        if (btn_id != -1) {
            pMain.mCore.PlayHapticBeep();
            // The first match wins; any later button with the same hbtn_id is never run.
            for (TC_CoreModel.Pages_Buttons btn : panelInfo.page.buttons) {
                if (btn.hbtn_id == btn_id) {
                    pMain.RunModule(btn);
                    break;
                }
            }
        }
    }
}
