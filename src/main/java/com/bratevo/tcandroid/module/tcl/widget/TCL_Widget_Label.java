/*
 * Renders one TCL text item as an Android TextView placed in an AbsoluteLayout. Construction and
 * setValue(LabelData) run showDisplay, which scales the TCL rectangle by the module's width and
 * height rates, then applies color, line spacing, gravity, offset, size, shadow, typeface and
 * text. setValue with a Rui property changes one attribute in data.text and reapplies the affected
 * layout or text. Unscaled values stay in data while x, y, width, height and m_Rect hold scaled
 * pixels, and setLabelOffset must run after setLayout because it replaces the layout params built
 * there. Static members shared by all labels run marquees: addScrollEvent queues labels, a 2000 ms
 * Timer task picks the first queued label whose text overflows and starts its marquee on the UI
 * thread, and onScrollStopped and clearScrollEvent restart or cancel that cycle.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.module.tcl.data.ButtonItemRect;
import com.bratevo.tcandroid.module.tcl.data.LabelData;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;
import com.bratevo.tcandroid.utils.StorageHelper;

import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Each instance is placed with AbsoluteLayout.LayoutParams in pixels scaled from TCL coordinates
 * by TCLMainModule.m_dTCLWidthRate and m_dTCLHeightRate; every constructor ends in showDisplay, so
 * the view is fully styled once constructed.
 */
@SuppressLint("AppCompatCustomView")
public class TCL_Widget_Label extends TextView {

    private Context context;
    private String pageId;
    /**
     * Queue of labels waiting for a marquee check, shared by all labels; every read and write is
     * synchronized on the list itself, because the timer task drains it on the Timer thread.
     */
    private static LinkedList<TCL_Widget_Label> m_pScrollEventQ = new LinkedList<>();
    /**
     * Checked in addScrollEvent: a non-forced add schedules the timer only while this is 0;
     * clearScrollEvent resets it to 0.
     */
    private static int m_MarqueeStatus = 0;
    public int width;
    /**
     * -1 marks that setLayout has not yet derived width and height; setLayout fills both only
     * while it is -1, and setLabelPosition sets it back to -1 to force a recompute.
     */
    public int height = -1;
    /**
     * x and y are the scaled pixel origin from setLayout; setLabelOffset adds the text offset to
     * them when it builds the final layout params.
     */
    int x;
    int y;
    private int dataY = -1;
    private boolean bIsListItem = false;

    /**
     * Scaled copy of the data rectangle; setLayout replaces it on every call, so data.pos itself
     * keeps unscaled TCL units.
     */
    private TCLMap.RECT m_Rect = null;
    /**
     * When 0, addScrollEvent returns at once and no label is queued or scheduled.
     */
    private static int m_MarqueeEnable = 1; // 0: marquee not supported
    /**
     * One Timer shared by all labels; runDelayedScroll cancels and replaces it, and
     * clearScrollEvent cancels it.
     */
    private static Timer m_MarqueeTimer = null;
    private boolean bIsScroll = false;
    /**
     * Unscaled width and height in TCL units, used to rebuild data.pos.right and bottom when
     * setLabelPosition moves the label.
     */
    private int dataWidth;
    private int dataHeight;

    private String strFontName = null;

    public LabelData data;
    private ButtonItemRect itemRect;

    /**
     * Multiplier used in PixelFromDP after dividing by the screen density.
     */
    private final float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;

    private double defaultWidth = 0;
    private double defaultHeight = 0;
    private int m_nMinusHeight = 0;

    /**
     * Takes an existing LabelData as is; the setters below edit that object in place.
     */
    public TCL_Widget_Label(Context context, LabelData data, int nMinusHeight, double defaultWidth, double defaultHeight) {
        super(context);
        this.context = context;
        this.data = data;
        this.m_nMinusHeight = nMinusHeight;
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
        showDisplay();
    }

    /**
     * Builds a fresh LabelData around the given TEXT, copying its visibility and position; listID
     * becomes pageId, which showLabelDisplay shows instead of the text when nAttrType is 3.
     */
    public TCL_Widget_Label(Context context, TCLMap.TEXT text, String listID, int nMinusHeight, double defaultWidth, double defaultHeight) {
        super(context);
        this.context = context;
        data = new LabelData();
        data.text = text;
        data.bIsVisible = text.bIsVisible;
        data.pos = text.pos;
        pageId = listID;
        this.m_nMinusHeight = nMinusHeight;
        this.defaultWidth = defaultWidth;
        this.defaultHeight = defaultHeight;
        showDisplay();
    }

    /**
     * List-item form: because bIsListItem and itemRect are set before showDisplay, setLayout takes
     * width, height, x and y from the ButtonItemRect instead of the text rectangle.
     */
    public TCL_Widget_Label(Context context, TCLMap.TEXT text, String listID, boolean _bIsListItem, ButtonItemRect buttonItemRect) {
        super(context);
        this.context = context;
        data = new LabelData();
        data.text = text;
        data.bIsVisible = text.bIsVisible;
        data.pos = text.pos;
        pageId = listID;
        bIsListItem = _bIsListItem;

        m_nMinusHeight = buttonItemRect.m_nMinusHeight;
        defaultWidth = buttonItemRect.defaultWidth;
        defaultHeight = buttonItemRect.defaultHeight;

        itemRect = new ButtonItemRect();
        itemRect = buttonItemRect;
        showDisplay();
    }

    /**
     * Order matters: setLayout must set x, y, width and height before setLabelDisplay, whose
     * setLabelOffset reads them and replaces the layout params; visibility is applied last with
     * nGroup -1 so data.bIsVisible decides it.
     */
    void showDisplay() {
        setIncludeFontPadding(false);
        setLayout(data.pos);
        setLabelDisplay(data.text);
        setLabelVisible(-1, data.bIsVisible);
    }

    void setLayout(TCLMap.RECT _rc) {
        try {
            // A new rectangle is built so the in-place scaling in setRect does not touch _rc,
            // which is usually data.pos in TCL units.
            m_Rect = new TCLMap.RECT();
            m_Rect.left = _rc.left;
            m_Rect.right = _rc.right;
            m_Rect.top = _rc.top;
            m_Rect.bottom = _rc.bottom;
            setRect(m_Rect);

            // only at 1st time
            if (height == -1) {
                // Example: with a width rate of 1.5, a rect from 10 to 110 scales to 15 and 165,
                // giving width 150, while dataWidth stays 100.
                width = (int) (m_Rect.right - m_Rect.left);
                height = (int) (m_Rect.bottom - m_Rect.top);

                dataWidth = (int) (_rc.right - _rc.left);
                dataHeight = (int) (_rc.bottom - _rc.top);
            }

            // List items ignore the text rectangle's size and origin and use itemRect scaled by
            // the same rates; dataY keeps the unscaled item y.
            if (bIsListItem) {
                width = setRect(itemRect.width, true);
                height = setRect(itemRect.height, false);
                x = setRect(itemRect.x, true);
                y = setRect(itemRect.y, false);
                dataY = itemRect.y;

            } else {

                x = (int) m_Rect.left;
                y = (int) m_Rect.top;
            }

            // These params are provisional when reached from showDisplay or the position and size
            // setters, since setLabelOffset runs afterwards and installs its own.
            this.setLayoutParams(new AbsoluteLayout.LayoutParams(width,
                    height, x, y));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Color, spacing, gravity, offset, size and shadow are applied before the text; setLabelOffset
     * relies on nHAlign, nVAlign and nSize already held in data.text.
     */
    void setLabelDisplay(TCLMap.TEXT text) {
        setLabelColor(text.nTextCol, true);
        setLabelLineSpacing(text.nLineSpacing);
        setLabelGravity(text.nHAlign, text.nVAlign);
        setLabelOffset(text.nOffsetX, text.nOffsetY);
        setLabelSize(text.nSize);
        setLabelShadowActive(text.bIsShadowActive);

        showLabelDisplay(text, text.strText);
    }

    void showLabelDisplay(TCLMap.TEXT text, String labelValue) {
        try {
            // Null or empty text clears the view and returns before the nAttrType substitution,
            // the typeface and the line limits are applied.
            if (labelValue == null || labelValue.equals("") || labelValue.length() == 0) {
                this.setText("");
                return;
            }

            // Type 3 shows pageId in place of the given value; type 0 stores the value back into
            // data.text.strText so later re-displays (bold, italic, resize) show it; other types
            // display the value without storing it.
            switch (text.nAttrType) {
                case 3:
                    labelValue = pageId;
                    break;
                case 0:
                    data.text.strText = labelValue;
                    break;
            }

            SpannableString spannableString = new SpannableString(labelValue); // 텍스트 스타일 적용객체

            if (text.bIsItalic) {
                spannableString.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannableString.length(), 0); // Italic
            }

            // Strike-through is a paint flag on the whole view, so it is cleared explicitly when
            // off; italic and underline are spans on the new string and need no reset.
            if (text.font.btStrikeOut == 1) {
                int flags = getPaintFlags();
                flags |= Paint.STRIKE_THRU_TEXT_FLAG;// Strike-Through 설정 on
                setPaintFlags(flags);
            } else {
                setPaintFlags(getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            if (text.font.btUnderline == 1) {
                spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0); // underline pattern
            }

            // The module registered under 13 holds the typeface cache shared by all labels.
            TCLMainModule tclModule = (TCLMainModule) TCApp.getInstance().getModuleManager()
                    .getModule(13);

            Typeface typeface = null;
            // Typefaces are cached in the module by face name only. For "Droid Sans" the regular
            // face is cached and a bold label takes the bold face instead.
            if (text.font.strFaceName.equals("Droid Sans")) {
                typeface = tclModule.getTypeface(text.font.strFaceName);
                if (typeface == null) {
                    typeface = ClassCommon.getTclFont(context);
                    tclModule.setTypeface(typeface, text.font.strFaceName, null, true);
                }
                // Bold for this face switches to a separate bold font rather than a style flag,
                // and that bold face is not put in the cache.
                if (text.bIsBold) {
                    typeface = ClassCommon.getTclBoldFont(context);
                }
                setTypeface(typeface);
            } else {
                // Other faces load from a .ttf named after the face in the Fonts folder under the
                // internal data dir and m_szMultiPath; a failed load is only logged, typeface
                // stays null, and setTypeface then uses the default typeface in the requested
                // style.
                String tclPath = StorageHelper.getInternalDataDir() + "/" + TCApp.getInstance().getTCCore().m_szMultiPath + "Fonts/";
                typeface = tclModule.getTypeface(text.font.strFaceName);
                if (typeface == null) {
                    try {
                        String fontPath = tclPath + text.font.strFaceName + ".ttf";
                        typeface = Typeface.createFromFile(fontPath);
                        tclModule.setTypeface(typeface, text.font.strFaceName, fontPath, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                setTypeface(typeface, text.bIsBold ? Typeface.BOLD : Typeface.NORMAL);
            }
            this.setText(spannableString);

            // number of text lines
            double dh = Math.ceil(getPaint().getFontSpacing());
            double div = this.height / dh;
            int nLines = Math.max(1, (int) div);
            // Scrollable labels become single-line marquee views but stay unselected, so they do
            // not scroll until setMarquee is called with true from the timer task.
            if (data.byIsScrollable) {
                setMarquee(TCL_Widget_Label.this, false);
            } else {
                // Other labels keep only the lines that fit the height and end the cut text with
                // an ellipsis.
                setEllipsize(TextUtils.TruncateAt.END);
                setMaxLines(nLines);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces the data object and re-runs showDisplay; since height is no longer -1, setLayout
     * keeps the earlier width and height unless the label is a list item.
     */
    public void setValue(LabelData data) {
        this.data = data;
        showDisplay();
    }

    /**
     * String-valued properties (PTEXT, PPOSITION, PRECTSIZE, POFFSET) read szProperty and the rest
     * read dwProperty; a null property or an unlisted value does nothing, and dwWidgetID is not
     * read.
     */
    public void setValue(int dwWidgetID, Rui.RUI_SET_PROPERTIES property, String szProperty, int dwProperty){
        if (property != null) {
            switch (property) {
                case PTEXT:
                    // After a text or visibility change the label marquee manager is
                    // re-initialized so marquee state follows the new content.
                    showLabelDisplay(data.text, szProperty);
                    ((TCLMainModule) TCApp.getInstance().getModuleManager()
                            .getModule(13)).getLabelMarqueeManager()
                            .initMarquee();
                    break;
                case PVISIBLE:
                    // dwProperty is passed as nGroup: 0 hides, 1 shows, other values only mark the
                    // data as not visible.
                    int nVisible = dwProperty;
                    setLabelVisible(nVisible, false);
                    ((TCLMainModule) TCApp.getInstance().getModuleManager()
                            .getModule(13)).getLabelMarqueeManager()
                            .initMarquee();
                    break;
                case PPOSITION:// Object Position (x, y) 시작좌표 or 오브젝트 좌표
                    setLabelPosition(szProperty);
                    break;
                case PRECTSIZE:// Object Size (cx, cy) 오브젝트 크기
                    setLabelRectSize(szProperty);
                    break;
                case POFFSET:// Text Offset (x, y)
                    setLabelOffset(szProperty);
                    break;
                case PHALIGN: // Text Horizontal Alignment
                    int nHAlign = dwProperty;
                    setLabelHAlign(nHAlign);
                    break;
                case PVALIGN: // Text Vertical Alignment
                    int nVAlign = dwProperty;
                    setLabelVAlign(nVAlign);
                    break;
                case PFONT_SIZE: // Text Font Size
                    int nFontSize = dwProperty;
                    setLabelSize(nFontSize);
                    break;
                case PBOLD: // Text 글씨(폰트) Bold 설정
                    // Bold and italic setters only update data.text, so the stored text is
                    // re-displayed to rebuild the spans and typeface.
                    int nBold= dwProperty;
                    setLabelFontBold(nBold);
                    showLabelDisplay(data.text, data.text.strText);
                    break;
                case PITALICS: // Text 글씨(폰트) Italic 설정
                    int nItalic= dwProperty;
                    setLabelFontItalic(nItalic);
                    showLabelDisplay(data.text, data.text.strText);
                    break;
                case PFONT_COLOR: // Text Color
                    int nTextCol = dwProperty;
                    setLabelColor(nTextCol);
                    break;
                case PDROPSHADOW_ACTIVATE: // Text 그림자효과 활성화
                    // Only 1 turns the shadow on; any other value turns it off.
                    boolean bIsShadowActive = dwProperty == 1;
                    setLabelShadowActive(bIsShadowActive);
                    break;
                case PDROPSHADOW_COLOR: // Text 그림자효과 색상
                    int nShadowCol = dwProperty;
                    setLabelShadowColor(nShadowCol);
                    break;
            }
        }
    }

    /**
     * Zero leaves the current spacing; other values are extra pixels added between lines with
     * multiplier 1.0, not scaled by the TCL rates.
     */
    void setLabelLineSpacing(int nLineSpacing){
        if (nLineSpacing == 0)
            return;
        float lineSpacing = (float) nLineSpacing;
        try {
            float mul = 1.0f;
            setLineSpacing(lineSpacing, mul);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }


    /***
     * [TEXT 정렬 방법]
     0. Text 가로 Left 정렬
     1. Text 가로 Center 정렬
     2. Text 가로 Right 정렬
     [TEXT 수직 정렬 방법]
     0. Text 세로 Top 정렬
     1. Text 세로 Vertical Center 정렬
     2. Text 세로 Bottom 정렬
     */
    void setLabelGravity(int hAlign, int vAlign){
        // hAlign 6 aligns like 1; an hAlign outside 0, 1, 2 and 6, or a vAlign outside 0 to 2,
        // leaves the current gravity unchanged.
        try {
            switch(hAlign){
                case 0:
                    if (vAlign == 0)
                        setGravity(Gravity.LEFT | Gravity.TOP);
                    else if (vAlign == 2)
                        setGravity(Gravity.LEFT | Gravity.BOTTOM);
                    else if (vAlign == 1)
                        setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    break;
                case 1:
                case 6:
                    if (vAlign == 0)
                        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    else if (vAlign == 2)
                        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    else if (vAlign == 1)
                        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    break;
                case 2:
                    if (vAlign == 0)
                        setGravity(Gravity.RIGHT | Gravity.TOP);
                    else if (vAlign == 2)
                        setGravity(Gravity.RIGHT | Gravity.BOTTOM);
                    else if (vAlign == 1)
                        setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                    break;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    // [프로퍼티] Text 글씨 크기
    void setLabelSize(int nFontPixel){
        // Example: 18 becomes 20 in DPFromPixel, then 30 pixels at a font rate of 1.5;
        // data.text.nSize keeps the unscaled 18, which setLabelOffset compares with the layout
        // height.
        try {
            float fFontSize = setResizeFontSize(DPFromPixel(nFontPixel));

            setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);
            data.text.nSize = nFontPixel;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // scales a font size by the TCL font rate
    private float setResizeFontSize(int fontSize) {
        // The product is truncated to a whole number before returning, so 21 at rate 1.3 gives
        // 27.3 and then 27.
        fontSize = (int) (((double) fontSize) * TCLMainModule.m_dTCLFontRate);
        return fontSize;
    }

    public int DPFromPixel(int pixel) {
        // Divides by 0.9 and truncates: 18 gives 20, 9 gives 10.
        return (int)(pixel / 0.9);
    }

    public int PixelFromDP(int dp){
        // Example: dp 30 on density 3.0 gives 30 / 3.0 * 1.5 = 15.
        return (int) (dp / this.context.getResources().getDisplayMetrics().density * DEFAULT_HDIP_DENSITY_SCALE);
    }

    // set font shadow
    void setLabelShadowActive(boolean bIsActivity){
        // Turning on reuses the stored nShadowCol in its reversed form; turning off removes the
        // shadow layer with a zero radius.
        try {
            data.text.bIsShadowActive = bIsActivity;
            if (bIsActivity)
                setLabelShadowColor(data.text.nShadowCol, true);
            else
                this.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Runtime shadow colors arrive with red in the high byte and are passed unreversed.
     */
    void setLabelShadowColor(int nRGBColor) {
        setLabelShadowColor(nRGBColor, false);
    }

    // reverse R, B
    void setLabelShadowColor(int nRGBColor, boolean reverse){
        try {
            int r, g, b;
            // Same unpacking as setLabelColor. The shadow is drawn only while active, but the
            // color is always stored, so turning the shadow on later uses it. It is stored in the
            // reversed form, which that later call unpacks.
            if (reverse) {
                r = (nRGBColor & 0xff0000) / 0x10000;
                g = (nRGBColor & 0xff00) / 0x100;
                b = nRGBColor & 0xff;
            }
            else {
                b = (nRGBColor & 0xff0000) / 0x10000;
                g = (nRGBColor & 0xff00) / 0x100;
                r = nRGBColor & 0xff;
            }

            if(data.text.bIsShadowActive) {
                float radius = 1f;
                float dx = 1f;
                float dy = 1f;
                // Arguments go in as (b, g, r), so on screen red comes from the low byte for
                // reversed input and from the high byte otherwise.
                setShadowLayer(radius, dx, dy, Color.rgb(b, g, r));
            }

            // Example: unreversed 0x112233 is stored as 0x332211, and unpacking that with reverse
            // draws red 0x11 again, the same as the original call.
            data.text.nShadowCol = reverse ? nRGBColor : r * 0x10000 + g * 0x100 + b;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    // [프로퍼티] Text 글씨(폰트) Bold 설정
    void setLabelFontBold(int _bIsBold) {
        try {
            // Only 1 and 0 change the flag; other values leave it as it was.
            if (_bIsBold == 1)
                data.text.bIsBold = true;
            else if (0 == _bIsBold)
                data.text.bIsBold = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // [프로퍼티] Text 글씨(폰트) Italic 설정
    void setLabelFontItalic(int _bIsItalic) {
        try {
            if (_bIsItalic == 1)
                data.text.bIsItalic = true;
            else if (0 == _bIsItalic)
                data.text.bIsItalic = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Only stores the flag; it takes effect the next time showLabelDisplay runs, as does the
     * strike-out setter below.
     */
    void setLabelFontUnderLine(int _btUnderline) {
        try {
            if (_btUnderline == 1)
                data.text.font.btUnderline = 1;
            else if (0 == _btUnderline)
                data.text.font.btUnderline = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    void setLabelFontStrikeOut(int _btStrikeOut) {
        try {
            if (_btStrikeOut == 1)
                data.text.font.btStrikeOut = 1;
            else if (0 == _btStrikeOut)
                data.text.font.btStrikeOut = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // [명령어] 위젯 표시 설정
    void setLabelVisible(int nGroup, boolean bIsActivity) {
        try {
            // nGroup -1 follows bIsActivity; 0 hides; 1 shows; other values leave the view as it
            // is but record it as not visible. Hidden labels use INVISIBLE, so they still take up
            // layout space.
            if (nGroup == -1) {
                if (bIsActivity == false)
                    this.setVisibility(View.INVISIBLE);
                else {
                    bIsActivity = true;
                    this.setVisibility(View.VISIBLE);
                }
            } else if (nGroup == 0) {
                this.setVisibility(View.INVISIBLE);
                bIsActivity = false;
            } else if (nGroup == 1) {
                this.setVisibility(View.VISIBLE);
                bIsActivity = true;
            } else {
                bIsActivity = false;
            }
            // Both flags are kept equal; setLabelRectSize checks both before re-displaying the
            // text.
            data.bIsVisible = bIsActivity;
            data.text.bIsVisible = bIsActivity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // [프로퍼티] Object Position (x, y)
    void setLabelPosition(String szProperty){
        // szProperty is "x:y" in TCL units; an empty string or one without ':' throws, is logged,
        // and leaves the label unchanged.
        try{
            int nX = 0, nY = 0;
            int nXPx = 0, nYPx = 0;
            if (szProperty.charAt(0) != '\0') {
                String strProperty = szProperty;
                String[] strProp = strProperty.split(":");
                nX = Integer.parseInt(strProp[0]);
                nY = Integer.parseInt(strProp[1]);

                // Values outside 1 to 2047 leave the pixel coordinate 0, while the raw value is
                // still written into data.pos.
                if ( nX > 0 && nX < 2048) {
                    nXPx = setRect(nX, true);
                }
                if (nY > 0 && nY < 2048) {
                    nYPx = setRect(nY, false);
                }
            }

            // data.pos keeps its size from dataWidth and dataHeight, so the move does not resize:
            // "30:40" with dataWidth 100 gives left 30 and right 130.
            data.pos.left = nX;
            data.pos.top = nY;
            data.pos.right = data.pos.left + dataWidth;
            data.pos.bottom = data.pos.top + dataHeight;
            m_Rect.left = nXPx;
            m_Rect.top = nYPx;
            m_Rect.right = m_Rect.left + width;
            m_Rect.bottom= m_Rect.top + height;

            // update layout
            height = -1;
            // Resetting height to -1 first makes setLayout recompute width and height from
            // data.pos; the offset is then reapplied because setLayout installs params without it.
            setLayout(data.pos);
            setLabelOffset(data.text.nOffsetX, data.text.nOffsetY);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    // [프로퍼티] Object Size (cx, cy)
    void setLabelRectSize(String szProperty) {
        // szProperty is "cx:cy" in TCL units; a value outside 1 to 2047 gives a pixel size of 0,
        // but the raw value is still stored in data.pos and dataWidth or dataHeight.
        try {
            int nWidth = 0;
            int nHeight = 0;
            int nWidthPx = 0;
            int nHeightPx = 0;
            if (szProperty.charAt(0) != '\0') {
                String strProperty = szProperty;
                String[] strProp = strProperty.split(":");
                nWidth = Integer.parseInt(strProp[0]);
                nHeight = Integer.parseInt(strProp[1]);

                if (nWidth > 0 && nWidth < 2048) {
                    nWidthPx = setRect(nWidth, true);
                }
                if (nHeight > 0 && nHeight < 2048) {
                    nHeightPx = setRect(nHeight, false);
                }
            }

            // changed compares the new pixel size with the current one; only when it changed, and
            // only while the label is visible, is the text re-displayed so the line count follows
            // the new height.
            boolean changed = (((width != nWidthPx) || (height != nHeightPx)));
            width = nWidthPx;
            height = nHeightPx;
            dataWidth = nWidth;
            dataHeight = nHeight;
            m_Rect.right = (int) m_Rect.left + nWidthPx;
            m_Rect.bottom = (int) m_Rect.top + nHeightPx;
            data.pos.right = (int) data.pos.left + nWidth;
            data.pos.bottom = (int) data.pos.top + nHeight;

            setLayout(data.pos);
            setLabelOffset(data.text.nOffsetX, data.text.nOffsetY);

            if (data.bIsVisible && (data.text.bIsVisible) && changed) {
                Util.Log("setLabelRectSize: changed - try showLabelDisplay...");
                showLabelDisplay(data.text, data.text.strText);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Text를 이미지에서 Offset만큼 이동하여 표시
    void setLabelOffset(int nOffsetX, int nOffsetY) {
        try {
            // Offsets arrive in TCL units and are scaled here; x, y, width and height from
            // setLayout are the base, and the result replaces the view's layout params.
            int offsetY = setRect(nOffsetY, false);

            int offsetX = x;
            int nLayoutWidth = width;
            // Centered text applies the X offset twice: width 200 with offset 10 at rate 1 becomes
            // 180 wide and starts at x + 20.
            if(data.text.nHAlign == 1 || data.text.nHAlign == 6){
                nLayoutWidth = width - setRect(nOffsetX, true) - setRect(nOffsetX, true);
                offsetX = x +setRect(nOffsetX, true) + setRect(nOffsetX, true);
            }
            else{
                // A negative X offset moves the view left without changing its width; a positive
                // one moves it right and narrows it by the same amount.
                if(nOffsetX < 0)
                    nLayoutWidth = width;
                else
                    nLayoutWidth = width - setRect(nOffsetX, true);
                offsetX = x + setRect(nOffsetX, true);
            }

            // Bottom alignment grows the height by offsetY instead of moving y, so the bottom
            // edge, and the text on it, moves down by offsetY.
            if (data.text.nVAlign == 2){ // bottom
                this.setLayoutParams(new AbsoluteLayout.LayoutParams(nLayoutWidth, height+ offsetY, offsetX, y));
            }
            else if (data.text.nVAlign == 1){ // center
                int layout_h = height;
                int layout_y = y;

                // If the layout height is below the unscaled font size, it grows by the difference
                // rounded up to even and y moves up by half: height 20 with size 25 gives margin
                // 6, height 26 and y - 3. The height then gains 2 * offsetY with y unchanged,
                // moving the center down by offsetY.
                if ((layout_h < data.text.nSize)) {
                    int margin = data.text.nSize - layout_h;
                    if ((margin % 2) == 1)
                        margin++;
                    layout_h += margin;
                    layout_y -= (margin / 2);
                }
                this.setLayoutParams(new AbsoluteLayout.LayoutParams(nLayoutWidth, layout_h+(offsetY*2), offsetX, layout_y));
            }
            else { // top
                // A negative offset raises the top edge by the offset and grows the height by the
                // same amount, keeping the bottom edge in place; a positive one moves the view
                // down unchanged in size.
                if(offsetY < 0)
                    this.setLayoutParams(new AbsoluteLayout.LayoutParams(nLayoutWidth, height - offsetY, offsetX, y + offsetY));
                else
                    this.setLayoutParams(new AbsoluteLayout.LayoutParams(nLayoutWidth, height, offsetX, y + offsetY));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses "x:y"; unlike position and size, values outside 1 to 2047, negatives included, become
     * 0 before being stored and applied.
     */
    void setLabelOffset(String szOffset){
        int nOffsetX = 0, nOffsetY = 0;
        try {
            if (szOffset.charAt(0) != '\0') {
                String strOffset = szOffset;
                String[] strProp = strOffset.split(":");
                nOffsetX = Integer.parseInt(strProp[0]);
                nOffsetY = Integer.parseInt(strProp[1]);

                if ( nOffsetX <= 0 || nOffsetX >= 2048) {
                    nOffsetX = 0;
                }
                if (nOffsetY <= 0 || nOffsetY >= 2048) {
                    nOffsetY = 0;
                }
            }

            data.text.nOffsetX = nOffsetX;
            data.text.nOffsetY = nOffsetY;
            setLabelOffset(nOffsetX, nOffsetY);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    // [프로퍼티] 가로 정렬
    void setLabelHAlign(int _hAlign) {
        try {

            // Only 0, 1 and 2 are accepted here, although setLabelGravity also handles 6; other
            // values are logged and ignored.
            if (0 == _hAlign || 1 == _hAlign || 2 == _hAlign) {
                data.text.nHAlign = _hAlign;
                setLabelGravity(data.text.nHAlign, data.text.nVAlign);
            } else
                Util.Log("[TCL_Widget_Label:setLabeHAlign] 명령어 값 잘못들어옴 _hAlign : " + _hAlign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // [프로퍼티] 세로 정렬
    void setLabelVAlign(int _vAlign) {
        try {
            // Same check for vertical alignment, combined with the current nHAlign.
            if (0 == _vAlign || 1 == _vAlign || 2 == _vAlign) {
                data.text.nVAlign = _vAlign;
                setLabelGravity(data.text.nHAlign, data.text.nVAlign);
            } else
                Util.Log("[TCL_Widget_Label:setLabeVAlign] 명령어 값 잘못들어옴 _vAlign : " + _vAlign);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // [프로퍼티] Text Color
    void setLabelColor(int nTextCol){
        // Runtime text colors hold red in the high byte and are passed unreversed.
        setLabelColor(nTextCol, false);
    }

    // reverse R, B
    void setLabelColor(int nTextCol, boolean reverse){
        // Reversed input holds red in the low byte, plain input in the high byte; both draw the
        // same because Color.rgb receives (b, g, r): reversed 0x0000FF and plain 0xFF0000 are both
        // pure red. The value is stored as given, not converted.
        try {
            int r, g, b;
            if (reverse) {
                r = (nTextCol & 0xff0000) / 0x10000;
                g = (nTextCol & 0xff00) / 0x100;
                b = nTextCol & 0xff;
            }
            else {
                b = (nTextCol & 0xff0000) / 0x10000;
                g = (nTextCol & 0xff00) / 0x100;
                r = nTextCol & 0xff;
            }

            setTextColor(Color.rgb(b, g, r));

            data.text.nTextCol = nTextCol;
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Scales a rectangle in place by the module's width and height rates, truncating each edge to
     * long.
     */
    private void setRect(TCLMap.RECT _rc) {
        double nRatioWidth = TCLMainModule.m_dTCLWidthRate;
        double nRatioHeight = TCLMainModule.m_dTCLHeightRate;

        _rc.left = (long) (_rc.left * nRatioWidth);
        _rc.right = (long) (_rc.right * nRatioWidth);
        _rc.top = (long) (_rc.top * nRatioHeight);
        _rc.bottom = (long) (_rc.bottom * nRatioHeight);
    }

    /**
     * Scales one length by the width or height rate: 100 at a width rate of 1.5 gives 150, and
     * fractions are dropped.
     */
    private int setRect(int nRect, boolean bWidth) {

        double nRatioWidth = TCLMainModule.m_dTCLWidthRate;
        double nRatioHeight = TCLMainModule.m_dTCLHeightRate;
        int rect = 0;
        if (bWidth)
            rect = (int) (nRect * nRatioWidth);
        else
            rect = (int) (nRect * nRatioHeight);
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // While a scrollable label is selected, meaning its marquee is running, each draw reports
        // it to the marquee manager before the normal drawing.
        if(data.byIsScrollable) {
            if (this.isSelected()) {
                ((TCLMainModule) TCApp.getInstance().getModuleManager()
                        .getModule(13)).getLabelMarqueeManager()
                        .refreshMessage(this);
            }
        }

        super.onDraw(canvas);
    }

    // auto scroll 관련
    public static void setMarquee(TCL_Widget_Label _this, boolean bEnable) {
        // Enabled: single line, one scroll pass (repeat limit 1), and selection starts the
        // TextView marquee. Disabled: still single-line with marquee ellipsize but unselected, so
        // the text does not move. It changes view state, so the timer task posts it to the UI
        // thread.
        Util.Log("[TCL_Widget_Label] setMarquee() bMarquee : " + bEnable + ", id : " + _this.data.strId);

        if (bEnable) {
            _this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            _this.setMarqueeRepeatLimit(1);
            _this.setSingleLine(true);
            _this.setSelected(true);
        }
        else {
            _this.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            _this.setSingleLine(true);
            _this.setSelected(false);
        }
    }

    private static boolean isMarquee(TCL_Widget_Label label) {
        Util.Log("[TCL_Widget_Label] isMarquee... wid=" + label.data.strId);

        // Measures data.text.strText with the label's current paint plus horizontal padding and
        // compares with width: width 200 and text needing 230 gives true. A width of 0 or less, or
        // any exception, gives false.
        boolean bIsMarquee = false;
        try {
            // marquee is needed when the text is wider than the label
            if(label.width > 0) {
                TextPaint mPaint = label.getPaint();
                int nWidth = (int)(label.getPaddingLeft() + label.getPaddingRight() + mPaint.measureText(label.data.text.strText));

                Util.Log("[TCL_Widget_Label] isMarquee... label width=" + label.width + ", need=" + nWidth);

                if ((label.width - nWidth) < 0)
                    bIsMarquee = true;
            }
        }
        catch(Exception e){
            e.printStackTrace();
        }

        Util.Log("[TCL_Widget_Label] isMarquee... End. isMarquee=" + bIsMarquee);

        return bIsMarquee;
    }

    private static void runDelayedScroll(int delay) {
        Util.Log("[TCL_Widget_Label] runDelayedScroll...");

        try {
            // The task runs on the Timer thread under the queue lock: it takes labels from the
            // head, drops any whose text fits, and for the first one that overflows posts
            // setMarquee(true) to the UI thread and stops, leaving the rest queued for a later
            // run.
            TimerTask mtask = new TimerTask() {
                @Override
                public void run() {
                    Util.Log("[TCL_Widget_Label] runDelayedScroll:Timer... ");
                    synchronized (m_pScrollEventQ) {
                        Util.Log("[TCL_Widget_Label] runDelayedScroll:Timer... q size=" + m_pScrollEventQ.size());
                        while (!m_pScrollEventQ.isEmpty()) {
                            final TCL_Widget_Label label = m_pScrollEventQ.poll();
                            if(TCL_Widget_Label.isMarquee(label)) {
                                Util.Log("[TCL_Widget_Label] runDelayedScroll:Timer... wid=" + label.data.strId);

                                // change on ui thread
                                TCApp.getMainActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Util.Log("[TCL_Widget_Label] runDelayedScroll:Timer... UiThread wid=" + label.data.strId);
                                        TCL_Widget_Label.setMarquee(label, true);
                                        Util.Log("[TCL_Widget_Label] runDelayedScroll:Timer... UiThread... End");
                                    }
                                });

                                break;
                            }
                            else{
                                Util.Log("[TCL_Widget_Label] runDelayedScroll:Timer... Not marquee. try Next Q.");
                            }
                        }
                    }
                    Util.Log("[TCL_Widget_Label] runDelayedScroll:Timer... End");
                }
            }; // TimerTask end

            // Marquee 동작
            if (m_MarqueeTimer != null)
                m_MarqueeTimer.cancel();
            m_MarqueeTimer = new Timer();
            // The first marquee starts 2000 ms after scheduling, whatever delay is passed in. Each
            // call cancels the previous timer before replacing m_MarqueeTimer.
            m_MarqueeTimer.schedule(mtask, 2000);
        }catch(Exception e){
            e.printStackTrace();
        }

        Util.Log("[TCL_Widget_Label] runDelayedScroll... End");
    }

    /**
     * A label whose strId matches the current tail is not added again. The timer is restarted when
     * bForce is set, or when the queue is empty and m_MarqueeStatus is 0; otherwise the label
     * waits in the queue for a later timer run.
     */
    public static void addScrollEvent(TCL_Widget_Label _this, boolean bForce) {
        Util.Log("[TCL_Widget_Label] addScrollEvent... " + _this.data.strId);
        if (m_MarqueeEnable == 0) {
            Util.Log("[TCL_Widget_Label] addScrollEvent... End. Marquee Not Supported!!!");
            return;
        }

        synchronized (m_pScrollEventQ) {
            boolean bAdd = true;

            int qsize = m_pScrollEventQ.size();

            Util.Log("[TCL_Widget_Label] addScrollEvent... qsize=" + qsize);

            if (qsize > 0) {
                TCL_Widget_Label last = m_pScrollEventQ.get(qsize - 1); // peek
                if (last != null && last.data.strId.equals(_this.data.strId)) {
                    bAdd = false;
                    Util.Log("[TCL_Widget_Label] addScrollEvent... skip add");
                }
            }

            // && binds tighter than ||, so bForce alone restarts the timer. Scheduling before the
            // offer still finds the label queued, because the task runs 2000 ms later and needs
            // the same lock.
            if (bForce || (qsize == 0) && m_MarqueeStatus == 0) {
                runDelayedScroll(0);
            }

            if (bAdd)
                m_pScrollEventQ.offer(_this);
        }

        Util.Log("[TCL_Widget_Label] addScrollEvent... End");
    }

    /**
     * Empties the queue and resets the status under the lock, then cancels the timer so no pending
     * check runs; the next runDelayedScroll creates a new timer.
     */
    public static void clearScrollEvent() {
        Util.Log("[TCL_Widget_Label] clearScrollEvent...");
        try {
            synchronized (m_pScrollEventQ) {
                m_pScrollEventQ.clear();

                m_MarqueeStatus = 0;
            }

            if (m_MarqueeTimer != null)
                m_MarqueeTimer.cancel();
        }
        catch(Exception e){
            e.printStackTrace();
        }
        Util.Log("[TCL_Widget_Label] clearScrollEvent... End");
    }

    /**
     * Re-queues the label with force, which restarts the 2000 ms timer so the next queued marquee
     * check runs.
     */
    public static void onScrollStopped(TCL_Widget_Label _this){
        Util.Log("[TCL_Widget_Label] onScrollStopped...");

        addScrollEvent(_this, true);

        Util.Log("[TCL_Widget_Label] onScrollStopped... End");
    }

    void setLabelFontString(String font){
    }
}
