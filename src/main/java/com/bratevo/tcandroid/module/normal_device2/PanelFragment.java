/*
 * Builds one page of control panels inside a ConstraintLayout. Panels are queued with addPanel,
 * and onCreateView then inflates the page and runs updateView. updateView lays out one masked
 * background view per panel as a packed chain, centred between two guidelines when columns are
 * left over, and asks PanelFactory for a creator that draws each panel onto its background. The
 * creators are kept so that ActionText, setMotionPanelStatus and setOnOffMotionPanel can forward
 * commands to the matching kinds. After the next global layout, the parent's page-loading flag is
 * turned off.
 */
package com.bratevo.tcandroid.module.normal_device2;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.normal_device2.data.PanelDTO;
import com.bratevo.tcandroid.module.normal_device2.helper.PanelFactory;
import com.bratevo.tcandroid.module.normal_device2.panel.MotionPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.OtherCommandPanelCreator;
import com.bratevo.tcandroid.module.normal_device2.panel.PanelCreator;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class PanelFragment extends Fragment {

    private static final String TAG = "PanelFragment";

    /**
     * Parent module; supplies device2Info.panelType, used here as the page's total column count,
     * and receives setPageLoading(false).
     */
    private NormalDeviceMainModule2 pMain;
    private View mRoot;
    private ViewGroup id_panel_page_container;
    /**
     * Null until the first addPanel; updateView draws nothing while it is null or empty.
     */
    private ArrayList<PanelDTO> panelList;
    /**
     * One view per panel, matched to panelList by index; emptied and refilled on each updateView.
     */
    private ArrayList<View> backgrounds = new ArrayList();

    /**
     * Created lazily and filled only as panels are built, so the command methods do nothing before
     * the first non-empty updateView.
     */
    private ArrayList<PanelCreator> panelCreatorList;

    private Logger log;

    public PanelFragment(NormalDeviceMainModule2 pMain) {
        this.pMain = pMain;
    }

    /**
     * The system restores a page through this one; its pMain is then the parent fragment.
     */
    public PanelFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        log = new Logger(TAG, Logger.Levels.DEBUG);
        // The parent fragment must be a NormalDeviceMainModule2 or this cast throws; updateView
        // and the command paths read pMain without a null check.
        if (pMain == null)
            pMain = (NormalDeviceMainModule2) getParentFragment();

        // attachToRoot is false because the fragment manager attaches the returned view itself.
        mRoot = inflater.inflate(R.layout.normal_device2_panel_page, container, false);
        id_panel_page_container = mRoot.findViewById(R.id.id_panel_page_container);

        // Only panels added before this point appear; panels added later need another updateView
        // call.
        updateView();

        return mRoot;
    }

    /**
     * Registers the loading-off listener, rebuilds the background chain from panelList and then
     * lets a creator per panel draw into it. The listener is added before the empty check, so the
     * loading flag is cleared even when there are no panels.
     */
    public void updateView()
    {
        id_panel_page_container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Removing the listener first makes it fire once; otherwise every later layout
                // pass would call setPageLoading(false) again.
                id_panel_page_container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                log.print("[g setPageLoading onGlobalLayout");
                pMain.setPageLoading(false);
            }
        });
        backgrounds.clear();
        if (panelCreatorList != null)
        {
            panelCreatorList.clear();
        }

        if (panelList == null || panelList.size() <= 0)
        {
            return;
        }

        log.print("[g setPageLoading panelList.size() : " + panelList.size());

        for (int i=0; i<panelList.size(); i++)
        {
            // Each background needs a generated id because the chain constraints below refer to
            // neighbours by id.
            View background = new View(this.getContext());
            background.setId(ViewCompat.generateViewId());
            background.setBackgroundResource(R.drawable.mask65);
            backgrounds.add(background);
        }

        // Adds up the columns the panels use, to compare with the page total.
        int useColumnCount = 0;
        for (int i=0; i<panelList.size(); i++) {
            useColumnCount += panelList.get(i).columnCount;
        }
        // For example, panelType 6 with panels of 2 and 2 columns leaves 2 spare columns; a full
        // or overfull page gives 0 or less, and no guidelines are made.
        int spareColumnCount = pMain.device2Info.panelType - useColumnCount;

        Guideline topPercentGuideLine = null;
        Guideline bottomPercentGuideLine = null;

        // 남는 column이 있으면 양쪽 guideline으로 패널들을 가운데에 배치
        if (spareColumnCount > 0)
        {
            topPercentGuideLine = new Guideline(this.getContext());
            bottomPercentGuideLine = new Guideline(this.getContext());
            topPercentGuideLine.setId(ViewCompat.generateViewId());
            bottomPercentGuideLine.setId(ViewCompat.generateViewId());
            // Half of the spare share goes on each side: 2 spare of 6 gives 2/6/2 ≈ 0.167, so the
            // guidelines sit at 16.7% and 83.3% and the panels fill the middle four sixths.
            float percent = (float)spareColumnCount / (float)pMain.device2Info.panelType / 2f;
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);

            if (TCApp.isOrientationLandscape())
            {
                // In ConstraintLayout, orientation 1 is a vertical guideline, which offsets along
                // x for the left-to-right landscape row; 0 is horizontal, for the portrait column.
                params.orientation = 1;
            }
            else
            {
                params.orientation = 0;
            }
            params.guidePercent = percent;
            topPercentGuideLine.setLayoutParams(params);

            ConstraintLayout.LayoutParams params2 = new ConstraintLayout.LayoutParams(0, 0);
            if (TCApp.isOrientationLandscape())
            {
                params2.orientation = 1;
            }
            else
            {
                params2.orientation = 0;
            }

            params2.guidePercent = 1f - percent;
            bottomPercentGuideLine.setLayoutParams(params2);

            id_panel_page_container.addView(topPercentGuideLine);
            id_panel_page_container.addView(bottomPercentGuideLine);
        }

        // Links each background to its neighbours on both sides, which forms a chain. The first is
        // anchored to the start (container or first guideline) and the last to the end; the chain
        // runs horizontally in landscape and vertically in portrait.
        for (int i=0; i<backgrounds.size(); i++)
        {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            if (TCApp.isOrientationLandscape())
            {
                params.topToTop = id_panel_page_container.getId();
                params.bottomToBottom = id_panel_page_container.getId();
                if (i == 0)
                {
                    if (topPercentGuideLine == null) {
                        params.leftToLeft = id_panel_page_container.getId();
                    }
                    else {
                        params.leftToLeft = topPercentGuideLine.getId();
                    }
                    // With one panel, the first is also the last, so it is anchored to both ends
                    // here, and the last-element branch is never reached.
                    if (backgrounds.size() > 1) {
                        params.rightToLeft = backgrounds.get(i+1).getId();
                    }
                    else {
                        if (bottomPercentGuideLine == null) {
                            params.rightToRight = id_panel_page_container.getId();
                        }
                        else {
                            params.rightToRight = bottomPercentGuideLine.getId();
                        }
                    }
                }
                else if (i == backgrounds.size()-1)
                {
                    params.leftToRight = backgrounds.get(i-1).getId();
                    if (bottomPercentGuideLine == null) {
                        params.rightToRight = id_panel_page_container.getId();
                    } else {
                        params.rightToRight = bottomPercentGuideLine.getId();
                    }
                }
                else
                {
                    params.leftToRight = backgrounds.get(i-1).getId();
                    params.rightToLeft = backgrounds.get(i+1).getId();
                }

                // The margin comes from this panel's own panelType and is set only from the second
                // panel on, so gaps fall between neighbours and never before the first.
                int margin = getMargin(panelList.get(i));
                if (i > 0) {
                    params.leftMargin = margin;
                }

                // Size is 0 (match constraints), so the extent comes from the constraints and the
                // weight, which is the panel's column count.
                params.constrainedWidth = true;
                params.horizontalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
                params.horizontalWeight = panelList.get(i).columnCount;
            }
            else
            {
                params.leftToLeft = id_panel_page_container.getId();
                params.rightToRight = id_panel_page_container.getId();
                if (i == 0)
                {
                    if (topPercentGuideLine == null) {
                        params.topToTop = id_panel_page_container.getId();
                    }
                    else {
                        params.topToTop = topPercentGuideLine.getId();
                    }
                    if (backgrounds.size() > 1) {
                        params.bottomToTop = backgrounds.get(i+1).getId();
                    }
                    else {
                        if (bottomPercentGuideLine == null) {
                            params.bottomToBottom = id_panel_page_container.getId();
                        }
                        else {
                            params.bottomToBottom = bottomPercentGuideLine.getId();
                        }
                    }
                }
                else if (i == backgrounds.size()-1)
                {
                    params.topToBottom = backgrounds.get(i-1).getId();
                    if (bottomPercentGuideLine == null) {
                        params.bottomToBottom = id_panel_page_container.getId();
                    } else {
                        params.bottomToBottom = bottomPercentGuideLine.getId();
                    }
                }
                else
                {
                    params.topToBottom = backgrounds.get(i-1).getId();
                    params.bottomToTop = backgrounds.get(i+1).getId();
                }
                // Same gap rule as in landscape, applied as a top margin for the vertical chain.
                int margin = getMargin(panelList.get(i));
                if (i > 0) {
                    params.topMargin = margin;
                }

                params.constrainedHeight = true;
                params.verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED;
                params.verticalWeight = panelList.get(i).columnCount;
            }

            View background = backgrounds.get(i);
            background.setLayoutParams(params);
            id_panel_page_container.addView(background);
        }

        // Runs after every background has been added, so each creator gets a background already in
        // the container, at the same index as its DTO.
        for (int i=0; i<panelList.size(); i++)
        {
            PanelDTO dto = panelList.get(i);

            PanelCreator panelCreator = PanelFactory.getInstance().getPanelCreator(dto);
            panelCreator.addPanel(pMain, id_panel_page_container, backgrounds.get(i), dto, pMain.device2Info.panelType);

            // Entries from earlier calls are cleared at the start of updateView.
            if (panelCreatorList == null)
            {
                panelCreatorList = new ArrayList<>();
            }
            panelCreatorList.add(panelCreator);
        }
    }

    /**
     * For each queued panel, wraps a PanelDTO built from its column count and the constant 11 in a
     * weighted, centred LinearLayout, and adds it to the container. Its creators are kept in
     * panelCreatorList alongside those from updateView.
     */
    private void filSpacePanel()
    {
        if (panelList == null || panelList.size() <= 0)
        {
            return;
        }

        for (int i=0; i<panelList.size(); i++)
        {
            PanelDTO dto = panelList.get(i);
            LinearLayout.LayoutParams layoutParam = getLayoutParam(dto, i);
            LinearLayout linearLayout = new LinearLayout(getActivity());
            linearLayout.setLayoutParams(layoutParam);
            linearLayout.setGravity(Gravity.CENTER);

            PanelDTO spacePanelDto = new PanelDTO(dto.columnCount, 11);
            PanelCreator panelCreator = PanelFactory.getInstance().getPanelCreator(spacePanelDto);
            panelCreator.addPanel(pMain, linearLayout, dto, pMain.device2Info.panelType);

            if (panelCreatorList == null)
            {
                panelCreatorList = new ArrayList<>();
            }
            panelCreatorList.add(panelCreator);

            id_panel_page_container.addView(linearLayout);
        }
    }

    /**
     * Weight is columnCount and the main-axis size is 0, so space is shared by columns along the
     * row (landscape) or column (portrait). The first panel gets no margin; later ones get 4 dp
     * for panelType 3, and otherwise 3 or 2 dp in landscape and 2 dp in portrait.
     */
    private LinearLayout.LayoutParams getLayoutParam(PanelDTO panelDTO, int idx)
    {
        LinearLayout.LayoutParams params;
        if (TCApp.isOrientationLandscape())
        {
            params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, panelDTO.columnCount);

            if (idx != 0)
            {
                if (panelDTO.panelType == 3) {
                    params.leftMargin = (int) ClassCommon.dpChangeToPx(4);
                }
                else if (panelDTO.panelType == 6) {
                    params.leftMargin = (int) ClassCommon.dpChangeToPx(3);
                }
                else {
                    params.leftMargin = (int) ClassCommon.dpChangeToPx(2);
                }
            }
        }
        else
        {
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, panelDTO.columnCount);

            if (idx != 0)
            {
                if (panelDTO.panelType == 3) {
                    params.topMargin = (int) ClassCommon.dpChangeToPx(4);
                }
                else if (panelDTO.panelType == 6) {
                    params.topMargin = (int) ClassCommon.dpChangeToPx(2);
                }
                else {
                    params.topMargin = (int) ClassCommon.dpChangeToPx(2);
                }
            }
        }
        return params;
    }

    /**
     * 화면 방향과 panelType에 따라 margin을 dp -> px 변환하여 반환
     */
    private int getMargin(PanelDTO panelDTO)
    {
        int margin;
        // For example, a panelType 6 panel gives 3 dp in landscape but 2 dp in portrait; panelType
        // 3 gives 4 dp either way, and any other type gives 2 dp.
        if (TCApp.isOrientationLandscape())
        {
            if (panelDTO.panelType == 3) {
                margin = (int) ClassCommon.dpChangeToPx(4);
            }
            else if (panelDTO.panelType == 6) {
                margin = (int) ClassCommon.dpChangeToPx(3);
            }
            else {
                margin = (int) ClassCommon.dpChangeToPx(2);
            }
        }
        else
        {
            if (panelDTO.panelType == 3) {
                margin = (int) ClassCommon.dpChangeToPx(4);
            }
            else if (panelDTO.panelType == 6) {
                margin = (int) ClassCommon.dpChangeToPx(2);
            }
            else {
                margin = (int) ClassCommon.dpChangeToPx(2);
            }
        }
        return margin;
    }

    /**
     * Only queues the panel; nothing is drawn until updateView runs.
     */
    public void addPanel(PanelDTO panel)
    {
        if (panelList == null)
        {
            panelList = new ArrayList<>();
        }
        panelList.add(panel);
    }

    /**
     * Returns the field itself rather than a copy, and it is null before the first addPanel.
     */
    public ArrayList<PanelDTO> getPanelList() {
        return panelList;
    }

    /**
     * Text Command 수행
     * @return boolean 항상 false
     */
    public boolean ActionText(final int actionType, final String cmdDown, final int value)
    {
        // Nothing is forwarded until updateView has built at least one creator.
        if (panelCreatorList == null)
        {
            return false;
        }
        // Only OtherCommandPanelCreator entries receive the text command; other creators are
        // skipped.
        for (final PanelCreator panel : panelCreatorList)
        {
            if (panel instanceof OtherCommandPanelCreator)
            {
                ((OtherCommandPanelCreator) panel).ActionText(actionType, cmdDown, value);
            }
        }
        return false;
    }

    /**
     * MotionPanel Status 변경
     */
    public void setMotionPanelStatus(boolean pvKey)
    {
        // An exception from any creator is printed, and the creators after it in the list are not
        // updated.
        try
        {
            if (panelCreatorList != null) {
                for (final PanelCreator panel : panelCreatorList) {
                    if (panel instanceof MotionPanelCreator) {
                        ((MotionPanelCreator) panel).setMotionPanelStatus(pvKey);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes pvKey to setOnOffCameraView on every MotionPanelCreator; as in setMotionPanelStatus,
     * an exception stops the loop and is only printed.
     */
    public void setOnOffMotionPanel(boolean pvKey)
    {
        try
        {
            if (panelCreatorList != null) {
                for (final PanelCreator panel : panelCreatorList) {
                    if (panel instanceof MotionPanelCreator) {
                        ((MotionPanelCreator) panel).setOnOffCameraView(pvKey);
                    }
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
}
