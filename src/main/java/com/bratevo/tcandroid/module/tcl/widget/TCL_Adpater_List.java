/*
 * Supplies list rows, each a TCL_Widget_Button bound to one ButtonData and laid out from a set of
 * sample buttons. The constructor derives one row size (mWidth, mHeight) from the scaled spacing
 * of the sample buttons and precomputes each sample's text rectangles, which getView reuses
 * cyclically. Touches on a row go to pMain.onListViewUpdated as DOWN and UP events, passed through
 * two delayed handlers, and a completed tap marks the row selected (state 3) after checkSelected
 * clears the earlier one. The touch flags and start point are adapter fields, so all rows share
 * one gesture state; positions sent to pMain are offset by nTopIndex, which setTopIndex keeps
 * current.
 */
package com.bratevo.tcandroid.module.tcl.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.ArrayAdapter;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCCore;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.data.DBParser;
import com.bratevo.tcandroid.module.tcl.TCLMainModule;
import com.bratevo.tcandroid.module.tcl.data.ButtonData;
import com.bratevo.tcandroid.module.tcl.data.ButtonItemRect;
import com.bratevo.tcandroid.module.tcl.data.ListData;
import com.bratevo.tcandroid.module.tcl.data.TCLMap;
import com.bratevo.tcandroid.utils.Logger;

import java.util.ArrayList;

public class TCL_Adpater_List extends ArrayAdapter<ButtonData> {
	private static final Logger log = new Logger(TCL_Adpater_List.class.getSimpleName(), Logger.Levels.DEBUG);
	ArrayList<ButtonData> items = null; // btndata list
	private ListData data = null;
	private boolean bHorz = false;
	private int mWidth = 0;
    private int mHeight = 0 ;
    private int size = 0;
    /**
     * One list per sample button (index 0 to size-1), each holding that button's text rectangles
     * as offsets from the button's own corner.
     */
    private ArrayList<ArrayList<ButtonItemRect>> arritemRect  = new ArrayList<ArrayList<ButtonItemRect>>();
    private boolean bIsSelected = false;
    private int cnt = 0;
    private boolean bHaveSelected  = false;
    /**
     * -1 means no row is recorded as selected; otherwise it is an absolute adapter position, not
     * one relative to nTopIndex.
     */
    private int iSelectedPosition  = -1;
     private TCL_Widget_Button widgetTemp = null;
     private boolean bSucceedEvent = false;
     public boolean bNotGetView = true;
     public ArrayList<ButtonData> arrBtn_temp = new ArrayList<ButtonData>();
    /**
     * Number of sample buttons, used as the modulus when mapping a row position to a sample
     * layout.
     */
    private int mIListSampleCnt = 0;
    /**
     * Positions reported to pMain are position - nTopIndex, e.g. position 7 with nTopIndex 5 is
     * reported as 2.
     */
    private int nTopIndex = 0;
    private float fMoveX = 0 ;
    private float fMoveY = 0 ;
    /**
     * Set false on each DOWN and true once the pressed DOWN has been forwarded, or once the UP
     * path has taken over, so the DOWN is sent at most once per gesture.
     */
    boolean isDownUpSucceed = false;
    /**
     * Runs 100 ms after a DOWN; the Message has what 0, which is what removeMessages(0) cancels on
     * a drag or CANCEL, so a quick scroll never shows the pressed state.
     */
    Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ClassTCLMSGViewInfo obj = (ClassTCLMSGViewInfo)msg.obj;
			if(isDownUpSucceed == false)
			{
				obj.info.btn.setState(1);
	            // The event is the copy made by MotionEvent.obtain, so changing its action does
	            // not touch the original event.
	            obj.event.setAction(MotionEvent.ACTION_DOWN);
				pMain.onListViewUpdated(obj.event,widgetID, nTopIndex, msg.arg1 - nTopIndex);
				
				isDownUpSucceed = true;
			}
		}

	 };
	 
	 /**
	  * Used when UP arrives before the delayed DOWN has fired: 100 ms later it sends DOWN then UP
	  * to pMain, so the pressed state 1 is shown briefly before the row turns selected.
	  */
	 Handler handlerUpEvent = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			final ClassTCLMSGViewInfo obj = (ClassTCLMSGViewInfo)msg.obj;
				obj.event.setAction(MotionEvent.ACTION_DOWN);
				pMain.onListViewUpdated(obj.event,widgetID, nTopIndex, msg.arg1 - nTopIndex);
				obj.event.setAction(MotionEvent.ACTION_UP);
				pMain.onListViewUpdated(obj.event,widgetID, nTopIndex, msg.arg1 - nTopIndex);
				if(bIsSelected)
				{
					checkSelected();
					obj.btndata.setnState(3);
					obj.info.btn.setState(3);
					bHaveSelected  = true;
					iSelectedPosition = msg.arg1;
					widgetTemp = obj.info.btn;
				}	
		}

	 };
	 /**
	  * Last value given to setHighligthRemove, kept so the selection is cleared only on a change
	  * from false to true.
	  */
	 boolean bSaveScrollState = false;
	 /**
	  * items are the rows shown; rBtn_temp are the sample buttons that fix the layout. When m_size
	  * > 0, rBtn_temp must be non-empty and d.arrTempBtn must be indexed like rBtn_temp, since the
	  * loops compare one list but read positions from the other.
	  */
	 public  TCL_Adpater_List(Context context, int resource,
			 					ArrayList<ButtonData> rItems, 
			 					ArrayList<ButtonData> rBtn_temp,
			 					int m_size, 
			 					String iWidgetId, 
			 					boolean isHorizontal, 
			 					TCLMainModule rp, 
			 					ListData d,
			 					int m_nMinusHeight, 
			 					double defaultWidth, 
			 					double defaultHeight) {
		 
		super(context, resource, rItems);
		this.data = d;
		this.defaultWidth = defaultWidth;
		this.defaultHeight = defaultHeight;
		pMain = rp;
		int i, j, w = 0, h = 0;
		items = rItems;
		arrBtn_temp = rBtn_temp;
		mIListSampleCnt = arrBtn_temp.size();
		widgetID = iWidgetId;
		bHorz = isHorizontal;
		size = m_size;
		cnt = m_size;
		// With no item, mWidth and mHeight stay 0.
		if(size>0)
		{
			TCLMap.RECT rect1, rect2;
			rect1 = new TCLMap.RECT();
            rect2 = new TCLMap.RECT();
		    rect1.left = arrBtn_temp.get(0).pos.left;
            rect1.right = arrBtn_temp.get(0).pos.right;
            rect1.top = arrBtn_temp.get(0).pos.top;
            rect1.bottom = arrBtn_temp.get(0).pos.bottom;
            
            setRect(rect1);
            setRect(rect2);
            if(bHorz)
            {
            	// Horizontal rows: width is a button's width plus the gap to the next column. E.g.
            	// after scaling, button i spans 0 to 100 and button i+1 starts at 110, so w = 100
            	// + (110 - 100) = 110.
            	for (i = 0; i < arrBtn_temp.size() -1; i++)
                {
            	
                    if(arrBtn_temp.get(i).pos.left != arrBtn_temp.get(i+1).pos.left)
                    {
                    	rect1.left = data.arrTempBtn.get(i+1).pos.left;
                        rect1.right = data.arrTempBtn.get(i+1).pos.right;
                        rect1.top = data.arrTempBtn.get(i+1).pos.top;
                        rect1.bottom = data.arrTempBtn.get(i+1).pos.bottom;

                        rect2.left = data.arrTempBtn.get(i).pos.left;
                        rect2.right = data.arrTempBtn.get(i).pos.right;
                        rect2.top = data.arrTempBtn.get(i).pos.top;
                        rect2.bottom = data.arrTempBtn.get(i).pos.bottom;
                        setRect(rect1);
                        setRect(rect2);
                             w = (int)(rect1.right - rect1.left);
                             w+= (int)(rect1.left - rect2.right); 
                             break;
                    }
 
                }
                h= (int)(rect1.bottom - rect1.top);
            }
            else
            {
            	w= (int)(rect1.right - rect1.left);
            	// With one row, no row change is found, so the row is that button's height.
            	h= (int)(rect1.bottom - rect1.top);
                // Vertical rows: height is taken at the first row change. E.g. rect2.bottom 120,
                // rect1.top 110, rect1.bottom 210 gives h = 100 and gap = -10, so h = 90; a
                // positive gap is not added.
                for (i = 0; i < (arrBtn_temp.size() - 1); i++)
                {
                    if(arrBtn_temp.get(i).pos.top != arrBtn_temp.get(i+1).pos.top)
                    {
                        rect1.left = data.arrTempBtn.get(i+1).pos.left;
                        rect1.right = data.arrTempBtn.get(i+1).pos.right;
                        rect1.top = data.arrTempBtn.get(i+1).pos.top;
                        rect1.bottom = data.arrTempBtn.get(i+1).pos.bottom;

                        rect2.left = data.arrTempBtn.get(i).pos.left;
                        rect2.right = data.arrTempBtn.get(i).pos.right;
                        rect2.top = data.arrTempBtn.get(i).pos.top;
                        rect2.bottom = data.arrTempBtn.get(i).pos.bottom;
                        setRect(rect1);
                        setRect(rect2);
                        h = (int)(rect1.bottom - rect1.top);
                        int gap = (int)(rect1.top - rect2.bottom);

                        // overlapping rows shrink the row height
                        if (gap < 0)
                        	h += gap;
                        break;
                    }

                }
            }
            
            mWidth = w; 
            mHeight = h;
            
		}
		
		// Offsets use raw, unscaled positions. E.g. button left 20 top 40 with text 30,45 to 90,65
		// gives x 10, y 5, width 60, height 20; the default size and m_nMinusHeight are handed to
		// the button with them.
		for(j=0; j<size; j++)
		{
			ButtonItemRect item = null;
			ArrayList<ButtonItemRect> arrButtonRectLs = new ArrayList<ButtonItemRect>();
			for(i = 0; i < arrBtn_temp.get(j).arrText.size(); i++)
			{
				item = new ButtonItemRect();
				int nX = 0, nY = 0, nw = 0,  nh = 0;
				nX = (int)(                 arrBtn_temp.get(j).arrText.get(i).pos.left  - arrBtn_temp.get(j).pos.left);
				nY = (int)(             arrBtn_temp.get(j).arrText.get(i).pos.top - arrBtn_temp.get(j).pos.top);
				nw = (int)(  arrBtn_temp.get(j).arrText.get(i).pos.right - arrBtn_temp.get(j).arrText.get(i).pos.left);
				nh = (int)( arrBtn_temp.get(j).arrText.get(i).pos.bottom - arrBtn_temp.get(j).arrText.get(i).pos.top);
				
				item.x  = nX;
				item.y  = nY;
				item.width = nw;
				item.height = nh;
				item.defaultHeight = this.defaultHeight;
				item.defaultWidth = this.defaultWidth;
				item.m_nMinusHeight = m_nMinusHeight;
				arrButtonRectLs.add(item);
			}
            arritemRect.add(arrButtonRectLs);			
			
			
		}
		
		log.print("1311 TCL_Adpater_List "+ items.size()+", mWidth = "+mWidth+", mHeight = "+mHeight); 
	}
	
	/**
	 * The count follows items, which setItems can replace; size and cnt stay as set in the
	 * constructor.
	 */
	@Override
	public int getCount()
	{
		return items.size();
	}

	/**
	 * Does not call notifyDataSetChanged, so the list redraws only when the caller triggers that.
	 */
	public void setItems(ArrayList<ButtonData> rItems)
	{
		items = rItems;
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		log.print("1311 TCL_Adpater_List getView position "+position+" size " + items.size());
		View vw = null;
		if(bNotGetView)
		{
			bNotGetView = false;
		}
		
		try
        { 
			vw = convertView;
			// The holder is built once per new view and reused through the tag; the button is made
			// non-clickable so touches reach the alBg listener instead.
			if(vw==null)
	        {
				LayoutInflater vi = (LayoutInflater)
					pMain.mApp.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					vw= vi.inflate(R.layout.tcl_module_btn_list_row, null);
				ViewHolderTCLList hlv = new ViewHolderTCLList();
					hlv.alBg=(AbsoluteLayout)vw.findViewById(R.id.tcl_al_bg);
					hlv.btn=(TCL_Widget_Button)(vw.findViewById(R.id.tcl_btn_row));
				
				hlv.btn.init(pMain.tcl_bmap);
				hlv.btn.setClickable(false);
				vw.setTag(hlv);
			}
	        // New and recycled rows alike are forced to the computed mWidth by mHeight.
	        AbsListView.LayoutParams rowParams=(AbsListView.LayoutParams) vw.getLayoutParams();
	        if(rowParams==null)
	        {
	        	vw.setLayoutParams(new AbsListView.LayoutParams(mWidth, mHeight));
	        }
	        else
	        {
	        	rowParams.width = mWidth;
	        	rowParams.height = mHeight;
	        }
	        
			final ViewHolderTCLList holder= (ViewHolderTCLList) vw.getTag();
			
			if(position > items.size() )
			{
				log.print("TCL_Adpater_List getView position failed assertion"+position+" size " + items.size());
				return vw;
			}
			 
			 final ButtonData info=items.get(position);
			
			if(null == info)
				return vw;
			
			// rows reuse the layout of the sample buttons cyclically
			int sampleIndex;
			// E.g. with 3 samples, position 7 uses sample 1.
			if (position < mIListSampleCnt) sampleIndex = position;
			else sampleIndex = position % mIListSampleCnt;
			info.arrBgColor= arrBtn_temp.get(sampleIndex).arrBgColor;
			info.arrBgImg= arrBtn_temp.get(sampleIndex).arrBgImg;
			// State 3 marks the selected row; finding it again when rows are rebound lets
			// checkSelected reset the widget now showing it.
			if(info.getnState() == 3)
			{
				bHaveSelected = true;
				widgetTemp = holder.btn;
				iSelectedPosition = position;
				
			}
			
			log.print("info.bIsListRow: " + info.bIsListRow);
			holder.btn.setValue(info,holder.alBg,arritemRect.get(sampleIndex));
			// A new listener is attached on each bind, capturing this binding's position, holder
			// and info.
			holder.alBg.setOnTouchListener(
			new View.OnTouchListener() {
			       @Override
			       public boolean onTouch(View v, final MotionEvent event) {
			    	   if(items.size() == 0 || items.size() <= position)
			    		   return false;
			    	   int action = event.getAction();
			    	   switch(action){
			    		case MotionEvent.ACTION_DOWN:
				    		fMoveX = event.getX();
				    		fMoveY = event.getY();
						           bSucceedEvent = true;
						           bIsSelected = true;
			    					ClassTCLMSGViewInfo obj = new ClassTCLMSGViewInfo();
			    					obj.event = MotionEvent.obtain(event);
			                        obj.info = holder;
			                        obj.view = v;
									Message msg = new Message();
									msg.obj = obj;
									msg.arg1 = position;
					                // If a drag or CANCEL arrives within these 100 ms, the pending
					                // press is removed and never shown.
					                handler.sendMessageDelayed(msg, 100);
					                
					                isDownUpSucceed = false;
					        break;
			    				
						case MotionEvent.ACTION_UP:
							 float fmX = event.getX();
					    	 float fmY = event.getY();
					    	 // Maximum movement between DOWN and UP that still counts as a tap: 3
					    	 // dp, or 15 dp for one model id.
					    	 float distanceLimit = ClassCommon.dpChangeToPx(3.0f);
					    	 if(TCCore.MODEL.mID == 57862 )
					    	 {
					    		 distanceLimit = ClassCommon.dpChangeToPx( 15.0f);
					    	 }
					    	 // Moved too far: treated as a drag, so the pending press is cancelled
					    	 // and the button reset to state 0.
					    	 if(Math.abs( fmX - fMoveX ) > distanceLimit || Math.abs( fmY - fMoveY ) > distanceLimit  )
					    	 {
					    		 handler.removeMessages(0);
					    		 bSucceedEvent = false;
					    		 bIsSelected = false;
					    		 holder.btn.setState(0);
					    	 } 
					    	 else if(items.get(position).bDisableState == false && bSucceedEvent == true)
					    	  	{  
								// The delayed DOWN has not fired yet; setting the flag makes that
								// pending message do nothing, and handlerUpEvent sends DOWN and UP
								// together.
								if(isDownUpSucceed == false)
								{
									isDownUpSucceed = true;
									holder.btn.setState(1);
									obj = new ClassTCLMSGViewInfo();
									obj.event = MotionEvent.obtain(event);
				                    obj.info = holder;
				                    obj.view = v;
				                    obj.btndata = info;
									msg = new Message();
									msg.obj = obj;
									msg.arg1 = position;
					                handlerUpEvent.sendMessageDelayed(msg, 100);
								}
								else
								{
									// DOWN was already forwarded, so only UP is sent now.
									event.setAction(MotionEvent.ACTION_UP);
									pMain.onListViewUpdated(event,widgetID, nTopIndex, position-nTopIndex);
									if(bIsSelected)
									{
										// Clears the earlier selection first, so at most one row
										// holds state 3.
										checkSelected();
										info.setnState(3);
										holder.btn.setState(3);
										bHaveSelected  = true;
										iSelectedPosition = position;
										widgetTemp = holder.btn;
									}
								}
							
							}
							
							break;

						case MotionEvent.ACTION_CANCEL:
							 handler.removeMessages(0);
							 bSucceedEvent = false;
							 bIsSelected = false;
							 holder.btn.setState(0);
							 break;
			    	   }
			    		   log.print("136 [AdpaterTCL:getView onTouch] Position: "+position+", "+ DBParser.EventName(action));
			         // Returns true for every action, so the row background consumes the whole
			         // gesture; false comes only from the out-of-range check above.
			         return true; // indicate event was handled
			       }
			     });
			
		}
        catch (Exception e) 
        {
        	e.printStackTrace();
        }
		return vw;
	}
	
	/**
	 * Does nothing unless a selection is recorded. Otherwise it resets the remembered item and
	 * widget, clears the flag, then sets every item still in state 3 or 1 back to 0.
	 */
	public void checkSelected()
	{
		try
		{
   		   if (bHaveSelected )
   	          {
   				
   	              if (widgetTemp != null)
   	              {
   	                  if (iSelectedPosition >= 0 && iSelectedPosition < items.size())
   	                      items.get(iSelectedPosition).setnState(0);
   	                  widgetTemp.setState(0);
   	              }
   	              // x ^= x is always false, so this clears the flag.
   	              bHaveSelected ^= bHaveSelected;
   	              
   	           int cnt = items.size();
               for (int i = 0; i < cnt; i++)
               {

               	 if (items.get(i).getnState() == 3 ||
               			items.get(i).getnState() == 1)
                      {
                      	items.get(i).setnState(0);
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
	 * Also stored in ListData so the value is kept outside this adapter.
	 */
	public void setTopIndex(int nTop)
	{
		nTopIndex = nTop;
		this.data.nTopIndex = nTop;
	}
	
	/**
	 * E.g. calls with true, true, false, true clear the selection on the first and fourth calls
	 * only.
	 */
	public void setHighligthRemove(boolean bHighligth)
	{
		if(bHighligth && bSaveScrollState != bHighligth)
			checkSelected();
		bSaveScrollState = bHighligth;
	}
	
	public int getTopIndex()
	{
		return this.nTopIndex;
	}
	
	/**
	 * Stored as the row view's tag so recycled views skip findViewById.
	 */
	class ViewHolderTCLList
    {
        public AbsoluteLayout alBg = null;
        public TCL_Widget_Button btn = null;
    }
	
	/**
	 * Carried in Message.obj from the touch listener to the two handlers.
	 */
	class ClassTCLMSGViewInfo
    {
        public View view = null;
        public MotionEvent event = null;
        public ViewHolderTCLList info = null;
        public ButtonData btndata = null;
    }
	
	@Override  
	public long getItemId(int position)  
	{  
	    // Every row reports id 0, so ids do not tell rows apart.
	    return 0;  
	}  
	private String widgetID;
	public TCLMainModule pMain;
	private double defaultWidth = 0.0, defaultHeight = 0.0;
	/**
	 * Scales in place and truncates to long, e.g. left 101 at rate 1.5 becomes 151.
	 */
	private void setRect(TCLMap.RECT rect)
	{
		rect.left = (long)(rect.left * TCLMainModule.m_dTCLWidthRate);
		rect.right = (long)(rect.right  * TCLMainModule.m_dTCLWidthRate);
		rect.top = (long)(rect.top  * TCLMainModule.m_dTCLHeightRate);
		rect.bottom = (long)(rect.bottom  * TCLMainModule.m_dTCLHeightRate);
	}
}
