/*
 * Renders a scripted button as a Button placed in an AbsoluteLayout, with one label view for each
 * text entry of its ButtonData placed next to it in the layout. Construction or init stores the
 * data, layout and bitmap loader. It then sizes and positions the view from data.pos, scaled by
 * the module's width and height rates, optionally loads the background, builds the labels and
 * applies visibility. Later property changes arrive through setValue, which routes either to the
 * button plus all labels (item -1) or to a single label. The button keeps two parallel geometries:
 * data.pos in design units, and m_Rect/width/height in scaled screen pixels; position and size
 * changes made through setValue update both.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.Button;

import androidx.core.view.ViewCompat;

import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.Util;
import com.bratevo.tcandroid.module.tcl.data.ButtonData;
import com.bratevo.tcandroid.module.tcl.data.ButtonItemRect;
import com.bratevo.tcandroid.module.tcl.data.Rui;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;

import java.util.ArrayList;

public class TCL_Widget_Button extends Button {

   private AbsoluteLayout layout;   // 부모 결정
   private ButtonData data;    // 리소스 결정
   private TCL_BitmapControl tcl_bmap;
   private ArrayList<ButtonItemRect> rect;
   /**
    * Scaled pixel size used for layout params. height starts at -1 so that setLayout captures the
    * size only on its first call; later setLayout calls keep it. width starts at 0.
    */
   private int    width, height = -1;    // 최종적으로 변경되었을때의 사이즈 (데이터 전송).
   /**
    * Unscaled size in design units, kept next to width/height so data.pos can be moved or resized
    * without converting pixels back.
    */
   private int dataWidth, dataHeight = -1;
   
   private boolean   bMultiChild = false;

   public ArrayList<TCL_Widget_Label>   arrBtnItem;   // for MultiChildBtn

   private final int STATE_NORMAL = 0;    // 상태
   private final int STATE_PRESSED = 1;
   private final int STATE_DISABLE = 2;
   private final int STATE_SELECTED = 3;

   // Recycle path
   private String   m_sRecyclePath = null;

   /**
    * Scaled copy of data.pos, created by setLayout and updated in place by setPosition and
    * setRectSize, which need it to exist.
    */
   private TCLMap.RECT   m_Rect = null;
   private Context   context;

   public boolean   bInited = false;
   private TCLMainModule pMain;
   
   /**
    * Passed unchanged to each label that is not a list row.
    */
   private double   defaultWidth =0, defaultHeight =0;
   private int      m_nMinusHeight =0;

   /**
    * Used when the view is inflated from XML; data, layout and bitmap loader stay unset until init
    * is called.
    */
   public TCL_Widget_Button(Context context, AttributeSet set) {
      super(context, set);

      arrBtnItem = new ArrayList<TCL_Widget_Label>();

      // Setting for "Background"
      super.setBackgroundDrawable(null);
      this.context = context;
   }
   
   /**
    * Attaches itself to the layout but draws nothing; data arrives later through init or setValue.
    */
   public TCL_Widget_Button(Context context, AbsoluteLayout layout, TCL_BitmapControl bmap) {
      super(context);
      this.context = context;

      arrBtnItem = new ArrayList<TCL_Widget_Label>();

      // Setting for "Background"
      super.setBackgroundDrawable(null);

      // 처음 만들기 위해서 필요한 Value Set
      this.layout = layout;
      bInited = false;
      this.tcl_bmap = bmap;
      this.layout.addView(this);
   }

   /**
    * Full build: unlike the next constructor, this one also loads the background through
    * showDisplay.
    */
   public TCL_Widget_Button(Context context, ButtonData data, AbsoluteLayout layout, TCL_BitmapControl bmap, int minusHeight, double defaultWidth, double defaultHeight) {
      super(context);
      this.context = context;

      arrBtnItem = new ArrayList<TCL_Widget_Label>();

      // Setting for "Background"
      super.setBackgroundDrawable(null);

      // 처음 만들기 위해서 필요한 Value Set
      this.tcl_bmap = bmap;
      this.data = data;
      this.layout = layout;
      
      this.m_nMinusHeight = minusHeight;
      this.defaultWidth = defaultWidth;
      this.defaultHeight = defaultHeight;

      // Added before the labels are built, because showBtnItemDisplay looks up this view's index
      // in the layout to place its labels right after it.
      this.layout.addView(this);

      // Setting for "Display"
      showDisplay();
      showBtnItemDisplay();

      // Setting for "visible"
      setVisible(-1, data.bIsVisible);
   }

   /**
    * Same build as the previous constructor but through setDisplay, so no background image or
    * color is loaded, and bInited is set.
    */
   public TCL_Widget_Button(Context context, ButtonData data, AbsoluteLayout layout, TCL_BitmapControl bmap, boolean bInit, int minusHeight, double defaultWidth, double defaultHeight) {
      super(context);
      this.context = context;

      arrBtnItem = new ArrayList<TCL_Widget_Label>();

      // Setting for "Background"
      super.setBackgroundDrawable(null);

      // 처음 만들기 위해서 필요한 Value Set
      this.tcl_bmap = bmap;
      this.data = data;
      this.layout = layout;
      bInited = true;
      
      this.m_nMinusHeight = minusHeight;
      this.defaultWidth = defaultWidth;
      this.defaultHeight = defaultHeight;

      this.layout.addView(this);

      // Setting for "Display"
      setDisplay();
      showBtnItemDisplay();

      // Setting for "visible"
      setVisible(-1, data.bIsVisible);
   }

   /**
    * Only swaps the bitmap loader; nothing is redrawn.
    */
   public void init(TCL_BitmapControl bmap) {
      this.tcl_bmap = bmap;
   }

   /**
    * Reconfigures an existing view, such as one inflated from XML, without adding it to the layout
    * or loading a background.
    */
   public void init(ButtonData data, AbsoluteLayout layout, TCL_BitmapControl bmap, boolean bMulti, int minusHeight, double defaultWidth, double defaultHeight) {
      bInited = true;
      this.tcl_bmap = bmap;
      this.data = data;
      this.layout = layout;
      
      this.m_nMinusHeight = minusHeight;
      this.defaultWidth = defaultWidth;
      this.defaultHeight = defaultHeight;

      setDisplay();

      showBtnItemDisplay();

      // Setting for "visible"
      setVisible(-1, data.bIsVisible);
   }

   /**
    * Full redraw: position and size, then the background for the current state, then visibility.
    */
   public void showDisplay() {
      setLayout(data.pos);
      setBackground();
      setVisible(-1, data.bIsVisible);
   }

   public void setDisplay() {   // old definition를 매번 지우지 않기 위해서 만든 것 (위의 것은 Clear )
      setLayout(data.pos);
      setVisible(-1, data.bIsVisible);
   }

   /**
    * For list rows, first strips every child after index 0, then builds one label per data.arrText
    * entry from the matching element of rect, so rect (set by setValue) must hold at least as many
    * items as arrText. Other labels are inserted right after this button, which makes them draw
    * above it; list-row labels are appended at the end.
    */
   void showBtnItemDisplay() 
   {
      int   nSize;
      if(data.bIsListRow && layout.getChildCount()>1)
      {
         // Index 1 is removed each time while the remaining children shift down, so the loop runs
         // count minus one times.
         for(int i=1, n = layout.getChildCount();i < n;i++)
            layout.removeViewAt(1);
      }

      nSize = data.arrText.size();
      for (int i = 0; i < nSize; i++) {
         TCL_Widget_Label lab;
         if(data.bIsListRow)    lab = new TCL_Widget_Label(context, data.arrText.get(i), data.strPageId, true, rect.get(i));
         else         lab = new TCL_Widget_Label(context, data.arrText.get(i), data.strPageId, m_nMinusHeight, defaultWidth, defaultHeight);

         // Labels are appended, not replaced; callers that rebuild must reset arrBtnItem first, as
         // setValue does.
         arrBtnItem.add(lab);
         
         if(TCLMainModule.m_bElevation)
            ViewCompat.setElevation(lab, TCLMainModule.fElevation);
         
         if(!data.bIsListRow)
         {
            // Scans from the end for this button's index; inserting at loop+1 keeps each label
            // directly above the button in draw order.
            for(int loop = layout.getChildCount(); loop>=0; loop--)
            {
               if(this == layout.getChildAt(loop))
               {
                  layout.addView(lab, loop+1);
                  break;
               }
            }
         }
         else
            layout.addView(lab);
      }
   }

   /**
    * The state is an index into arrBgImg used by setBackground (the constants give 0 normal, 1
    * pressed, 2 disable, 3 selected).
    */
   public void setState(int state) {
      data.setnState(state);
      showDisplay();
   }

   // 배경 Layout 설정
   void setLayout(TCLMap.RECT rect) {

      try {

         // A fresh copy, so that scaling in setRect leaves data.pos in design units.
         m_Rect = new TCLMap.RECT();
         m_Rect.left      = rect.left;
         m_Rect.right      = rect.right;
         m_Rect.top      = rect.top;
         m_Rect.bottom   = rect.bottom;
         setRect(m_Rect);

         // With width rate 1.5 and pos left 10, right 110, m_Rect gets left 15 and right 165,
         // giving width 150 and dataWidth 100.
         int   x = (int)m_Rect.left;
         int   y = (int)m_Rect.top;
         if(this.height == -1) {
            this.width = (int)(m_Rect.right - m_Rect.left);
            this.height = (int)(m_Rect.bottom - m_Rect.top);
            dataWidth = (int)(rect.right - rect.left);
            dataHeight = (int)(rect.bottom - rect.top);
         }
         // List rows are sized through setWidth/setHeight and their layout params; x and y are not
         // applied in this branch.
         if(data.bIsListRow)
         {
            setWidth(width);
            setHeight(height);

            AbsoluteLayout.LayoutParams param = (AbsoluteLayout.LayoutParams) getLayoutParams();
            if(param == null)
               setLayoutParams(new AbsListView.LayoutParams(width, height));
            else
            {
               param.width = width;
               param.height = height;
            }
         }
         else
            setLayoutParams(new AbsoluteLayout.LayoutParams(this.width, this.height, x, y));
      } catch(Exception e) { 
         // Failures are printed and swallowed, so the view keeps its previous layout params.
         e.printStackTrace();
      }
   }

   // 배경 지정
   public void setBackground() {
      // nBgType 0 loads an image, 1 paints arrBgColor[0] and 2 clears to transparent; any other
      // value leaves the background unchanged.
      switch(data.nBgType) {
      case 0: {
         String   backInfo = "";
         // Prefers the current state's image and falls back to entry 0; paths of two characters or
         // fewer count as empty.
         if(data.arrBgImg.get(data.getnState()) != null && data.arrBgImg.get(data.getnState()).length() > 2)
            backInfo = data.arrBgImg.get(data.getnState());
         else if(data.arrBgImg.get(0) != null && data.arrBgImg.get(0).length() > 2)
            backInfo = data.arrBgImg.get(0);

         // URLs are loaded by a background task; local paths are decoded synchronously on the
         // calling thread.
         if(backInfo.contains("http://") || backInfo.contains("https://"))
         {
            new NetworkImageLoad().execute(backInfo);
         }
         else
         {
            Bitmap bmp = null;
            if(data.arrBgImg.get(data.getnState()) != null && data.arrBgImg.get(data.getnState()).length() > 2) {
               bmp = tcl_bmap.LoadForStream(data.arrBgImg.get(data.getnState()));
            } else if(data.arrBgImg.get(0) != null && data.arrBgImg.get(0).length() > 2) {
               bmp = tcl_bmap.LoadForStream(data.arrBgImg.get(0));
            }
            if(bmp != null) {
               setBackgroundDrawable(new BitmapDrawable(bmp));
            } else {
               // With no usable image, any previous background is cleared.
               setBackgroundDrawable(null);
            }
         }
         break;
      }
      case 1: {
         setBackColor(data.arrBgColor, 0);
      }
      break;
      case 2: {
         setBackgroundColor (Color.TRANSPARENT);
      }
      break;
      }
   }

   /**
    * Rebinds the button to a list row. Data and layout are stored even when rect is empty, but
    * nothing is redrawn in that case. Label sizing defaults come from the first rect item only.
    */
   public void setValue(ButtonData data, AbsoluteLayout layout, ArrayList<ButtonItemRect> rect) 
   {
      this.data = data;
      this.layout = layout;
      this.rect = new ArrayList<ButtonItemRect>();
      this.rect = rect;
      if(this.rect.size()<=0)
      {
         Util.Log("LIst Button Size is 0.. Err");
         return;
      }
      
      defaultHeight = rect.get(0).defaultHeight;
      defaultWidth = rect.get(0).defaultWidth;
      m_nMinusHeight = rect.get(0).m_nMinusHeight;

      showDisplay();

      // A fresh list drops references to the old labels before showBtnItemDisplay appends the new
      // ones.
      arrBtnItem = new ArrayList<TCL_Widget_Label>();
      showBtnItemDisplay();
   }

   /**
    * nItem -1 addresses the button and all its labels for visibility, position and rect size.
    * Every other case indexes arrBtnItem directly, so nItem must be a valid label index there; a
    * bad index throws, and the exception is caught and printed.
    */
   public void setValue(int nItem, Rui.RUI_SET_PROPERTIES type, String Value, int iValue) {
      if(type != null) {
         try {
            switch(type) {
            case PTEXT: {
               arrBtnItem.get(nItem).showLabelDisplay(data.arrText.get(nItem), Value);
               break;
            }
            case PVISIBLE: {
               // True , False .. etc
               if(nItem ==  -1)
               {
                  for(int i=0,nSize=arrBtnItem.size();i<nSize;i++)
                     arrBtnItem.get(i).setLabelVisible(iValue,false);
                  setVisible(iValue, false);
               }
               else
                  arrBtnItem.get(nItem).setLabelVisible(iValue,false);
               break;
            }
            case PPOSITION: {
               if(nItem == -1) {
                  setPosition(Value);
                  for(int i = 0; i < arrBtnItem.size(); i++) {
                     arrBtnItem.get(i).setLabelPosition(Value);
                  }
               } else {
                  arrBtnItem.get(nItem).setLabelPosition(Value);
               }
               break;
            }
            case PIMAGE_NORMAL: {
               // setNormalImage records the previous path in m_sRecyclePath, and the next line
               // resets it right after.
               setNormalImage(Value);
               m_sRecyclePath = null;
               break;
            }
            case PIMAGE_PRESSED: {
               setPressedImage(Value);
               m_sRecyclePath = null;
               break;
            }
            case PRECTSIZE: {
               if(nItem == -1) {
                  setRectSize(Value);
                  for(int i = 0; i < arrBtnItem.size(); i++) {
                     arrBtnItem.get(i).setLabelRectSize(Value);
                  }
               } else {
                  arrBtnItem.get(nItem).setLabelRectSize(Value);
               }
               break;
            }
            case POFFSET: {
               arrBtnItem.get(nItem).setLabelOffset(Value);
               break;
            }
            case PHALIGN: {
               arrBtnItem.get(nItem).setLabelHAlign(iValue);
               break;
            }
            case PVALIGN: {
               arrBtnItem.get(nItem).setLabelVAlign(iValue);
               break;
            }
            case PFONT_SIZE: {
               arrBtnItem.get(nItem).setLabelSize(iValue);
               break;
            }
            case PBOLD: {
               arrBtnItem.get(nItem).setLabelFontBold(iValue);
               // The label is redrawn with its current text so the style change shows.
               arrBtnItem.get(nItem).showLabelDisplay(data.arrText.get(nItem), data.arrText.get(nItem).strText);
               break;
            }
            case PITALICS: {
               arrBtnItem.get(nItem).setLabelFontItalic(iValue);
               arrBtnItem.get(nItem).showLabelDisplay(data.arrText.get(nItem), data.arrText.get(nItem).strText);
               break;
            }
            case PFONT_COLOR: {
               arrBtnItem.get(nItem).setLabelColor(iValue);
               break;
            }
            case PDROPSHADOW_ACTIVATE: {
               // Only 1 turns the shadow on; any other value turns it off.
               arrBtnItem.get(nItem).setLabelShadowActive(iValue==1?true:false);
               break;
            }
            case PDROPSHADOW_COLOR: {
               arrBtnItem.get(nItem).setLabelShadowColor(iValue);
               break;
            }
            }
         } catch(Exception e) {
            e.printStackTrace();
         }
      }
   }

   /**
    * Colors are stored with red in the low byte, green in the next byte and blue in the third;
    * 0x00FF8040 gives R 64, G 128, B 255. The top byte is ignored and the result is opaque.
    */
   void setBackColor(int[] bc, int nType) {
      try {
         int nowColor = bc[nType];
         int R = (int)(nowColor & 0x000000FF);
         int G = (int)((nowColor & 0x0000FF00) / 256);
         int B = (int)((nowColor & 0x00FF0000) / 65536);

         setBackgroundColor(Color.rgb(R, G, B));
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   // 보여지거나/안보여지거나/default
   void setVisible(int nType, boolean visibleN){
      try {
         if(nType == -1)
         {
            if (visibleN == false) 
            {
               setVisibility(View.INVISIBLE);
               for (int i = 0, nSize = arrBtnItem.size(); i < nSize; i++)
               {
                  arrBtnItem.get(i).setVisibility(View.INVISIBLE);
               }
               visibleN = false;
            } 
            else 
            {
               // Showing does not show the labels again; they keep whatever visibility they had.
               setVisibility(View.VISIBLE);
               visibleN = true;
            }
         }
         else
         {
            if (nType == 0) 
            {
               setVisibility(View.INVISIBLE);
               for (int i = 0, nSize = arrBtnItem.size(); i < nSize; i++)
               {
                  arrBtnItem.get(i).setVisibility(View.INVISIBLE);
               }
               visibleN = false;
            } else if (nType == 1) {
               visibleN = true;
               setBackground();
               setVisibility(View.VISIBLE);

            } else {
               visibleN = false;
            }
         }
         data.bIsVisible = visibleN;
      } catch(Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Moves the view to "x:y" in design units; with rates 1.5 and 2, "100:40" places it at 150,80.
    * Coordinates outside 1..2047 are stored raw in data.pos but placed at 0 on screen. The size is
    * kept: data.pos grows by dataWidth/dataHeight and m_Rect by width/height, so setLayout must
    * have run first.
    */
   void setPosition(String str) {
      try {
         int tempXPos = 0, tempYPos = 0;
         int tLeft = 0, tTop = 0;
         // An empty string throws here, and the exception is caught before anything has changed.
         if(str.charAt(0) != '\0') {
            String[] strRet;
            strRet = str.split(":");
            tempXPos = Integer.parseInt(strRet[0]);
            tempYPos = Integer.parseInt(strRet[1]);
            if(tempXPos > 0 && tempXPos < 2048) {
               tLeft = setRect(tempXPos, true);
            }
            if(tempYPos > 0 && tempYPos < 2048) {
               tTop = setRect(tempYPos, false);
            }
         }
         data.pos.left = tempXPos;
         data.pos.top = tempYPos;
         data.pos.right = data.pos.left + dataWidth;
         data.pos.bottom = data.pos.top + dataHeight;

         m_Rect.left = tLeft;
         m_Rect.top = tTop;
         m_Rect.right = m_Rect.left + width;
         m_Rect.bottom = m_Rect.top + height;

         setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, tLeft, tTop));
      } catch(Exception e) { e.printStackTrace(); }
   }

   /**
    * Resizes to "w:h" in design units while keeping the top-left corner; with rates 1.5 and 2,
    * "200:60" gives a 300 by 120 pixel view. A value outside 1..2047 gives a scaled size of zero
    * but is still stored raw in dataWidth/dataHeight and data.pos.
    */
   void setRectSize(String str) {
      try {
         int tempXPos = 0, tempYPos = 0;
         int tLeft = 0, tTop = 0;
         if(str.charAt(0) != '\0') {
            String[] strRet;
            strRet = str.split(":");
            tempXPos = Integer.parseInt(strRet[0]);
            tempYPos = Integer.parseInt(strRet[1]);
            if(tempXPos > 0 && tempXPos < 2048) {
               tLeft = setRect(tempXPos, true);
            }
            if(tempYPos > 0 && tempYPos < 2048) {
               tTop = setRect(tempYPos, false);
            }
         }

         // Scaled values drive the view on screen, while raw values keep data.pos in design units.
         width = tLeft;
         height = tTop;
         dataWidth = tempXPos;
         dataHeight = tempYPos;

         m_Rect.right = (int)m_Rect.left + width;
         m_Rect.bottom = (int)m_Rect.top + height;

         data.pos.right = (int)data.pos.left + tempXPos;
         data.pos.bottom = (int)data.pos.top + tempYPos;

         setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, (int)m_Rect.left, (int)m_Rect.top));
      } catch(Exception e) { e.printStackTrace(); }
   }

   /**
    * Keeps the replaced path in m_sRecyclePath, swaps entry 0 and redraws at once.
    */
   void setNormalImage(String str) {
      try {
         m_sRecyclePath = data.arrBgImg.get(0);
         data.arrBgImg.set(0, str);
         setBackground();
      } catch(Exception e) { e.printStackTrace(); }
   }

   /**
    * Only swaps entry 1; the change shows on the next setBackground, for example after
    * setState(1). The list needs at least two entries, otherwise the exception is caught.
    */
   void setPressedImage(String str) {
      try {
         data.arrBgImg.set(1, str);
      } catch(Exception e) { e.printStackTrace(); }
   }

   ////// 화면 해상도에 맞게 XY를 계산해 주기 위해서 세팅
   private void setRect(TCLMap.RECT rect) {
      // Scales in place; the casts truncate, so 15.9 becomes 15.
      rect.left = (long)(pMain.m_dTCLWidthRate * (double)rect.left);
      rect.right = (long)(pMain.m_dTCLWidthRate * (double)rect.right);
      rect.top = (long)(pMain.m_dTCLHeightRate * (double)rect.top);
      rect.bottom = (long)(pMain.m_dTCLHeightRate * (double)rect.bottom);
   }

   /**
    * Same scaling for a single value, also truncated toward zero.
    */
   private int setRect(int val, boolean isWidth) {
      if(isWidth) {
         val = (int)(pMain.m_dTCLWidthRate * val);
      } else {
         val = (int)(pMain.m_dTCLHeightRate * val);
      }
      return val;
   }

   /**
    * Fetches a URL background off the UI thread and applies it when done; the result is dropped if
    * the image path changed while loading.
    */
   class NetworkImageLoad extends AsyncTask<String, Bitmap, Drawable>
   {
      @Override
      protected void onCancelled () {
         setBackgroundDrawable(null);
         super.onCancelled();
      }
      @Override
      protected void onPostExecute(Drawable result) {
         // A null result, from a failed load or a superseded path, leaves the current background
         // untouched.
         if(result != null)
         {
            setBackgroundDrawable(result);
         }
      }

      @Override
      protected Drawable doInBackground(String... param) {
         // The requested URL is used only for the staleness check; the load itself re-reads the
         // path from data, choosing it the same way setBackground does.
         String backInfo =  param[0];
         Bitmap bmp = null;
         if(data.arrBgImg.get(data.getnState()) != null && data.arrBgImg.get(data.getnState()).length() > 2) {
            bmp = tcl_bmap.LoadForStream(data.arrBgImg.get(data.getnState()));
         } else if(data.arrBgImg.get(0) != null && data.arrBgImg.get(0).length() > 2) {
            bmp = tcl_bmap.LoadForStream(data.arrBgImg.get(0));
         }

         if(bmp != null)
         {
            // Discard the result if the image path changed while loading
            if(data.arrBgImg.get(data.getnState()) != null && data.arrBgImg.get(data.getnState()).length() > 2)
            {
               if(!backInfo.equals(data.arrBgImg.get(data.getnState())))
                  return null;
            }
            else if(data.arrBgImg.get(0) != null && data.arrBgImg.get(0).length() > 2
                  && !backInfo.equals(data.arrBgImg.get(0)))
               return null;
            return new BitmapDrawable(bmp);
         }

         return null;
      }		
   }
}
