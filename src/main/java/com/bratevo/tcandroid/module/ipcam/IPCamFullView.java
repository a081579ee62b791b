/*
 * Shows one camera, chosen by indexDB, across the whole device screen with a short hint overlay.
 * onCreateView inflates the layout, sizes and fills the hint, and posts a message that hides it
 * after 2 seconds. It then has init size the IPCam view and hand it the module and the index. A
 * size listener caches the stream size the view reports and, in portrait, stretches the view to
 * the device height at that aspect; onConfigurationChanged reuses this cached size. onDestroyView
 * stops the view, drops pending messages and asks the module to return to its previous screen
 * mode.
 */
package com.bratevo.tcandroid.module.ipcam;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.ipcam.widget.IPCam;
import com.bratevo.tcandroid.viewtype.DefaultFragment;
import com.bratevo.tcandroid.viewtype.ViewType;

import java.lang.ref.WeakReference;

/**
 * 
 *Full view for IPCam
 */
public class IPCamFullView extends DefaultFragment{				

	/**
	 * Owning module; the no-argument constructor leaves it null, and init and onDestroyView
	 * dereference it.
	 */
	private IPCamMainModule pMain;
	
	private View mRoot;

	private IPCam ipCamView;
	
	private View id_message_container;
	
	/**
	 * Last stream size from the size listener; it stays 0 until the first report, which
	 * onConfigurationChanged checks before dividing.
	 */
	private int ipCamWidth = 0;
	private int ipCamHeight = 0;
	
	/**
	 * A message code, not a delay; the 2000 ms delay is given when the message is sent.
	 */
	private static final int MSG_TIMEOUT = 1000;
	private UIHandler mUiHandler;	
	
	/**
	 * Camera index shown here and passed back to the module on exit.
	 */
	private int indexDB = 0;
	
	
	public IPCamFullView(){
		// Both constructors create the handler, so onCreateView can post to it either way.
		mUiHandler = new UIHandler(this);
	}		

	public IPCamFullView(IPCamMainModule pMain, int indexDB) {	
		super(ViewType.POPUP_F_ADD);
		// Created here and in the no-argument constructor.
		mUiHandler = new UIHandler(this);
		this.pMain = pMain;
		this.indexDB = indexDB;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);			
		
		mRoot = inflater.inflate(R.layout.ipcam_module_full_view, container,false);	
			
		id_message_container = (View) mRoot.findViewById(R.id.id_message_container);
		
		// The hint is sized and filled before it is shown and before its timeout is posted.
		intNotiPopup("Double tap the Screen \n to Exit Full-Screen View");
		
		id_message_container.setVisibility(View.VISIBLE);
		// handleMessage hides the hint when this arrives after 2000 ms.
		mUiHandler.sendEmptyMessageDelayed(MSG_TIMEOUT, 2000);
		
		init();
		
		return mRoot;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);		
		
        if(!TCApp.isOrientationLandscape()) {   //Portrait        	        	
        	 
        	 // Portrait keeps the stream's aspect at full device height; e.g. a 1280x720 stream on
        	 // a 1920-pixel-tall device gives a width of 1920*1280/720 = 3413. Before any size is
        	 // known, it falls back to the device width.
        	 int mWidth = ipCamHeight > 0 ? (int) (TCApp.getDeviceHeight()*ipCamWidth/ipCamHeight) : TCApp.getDeviceWidth();
        	 int mHeight = TCApp.getDeviceHeight();        	        	

        	 ViewGroup.LayoutParams mParams = ipCamView.getLayoutParams();
             if(mParams != null) {
            	 mParams.width = mWidth;
            	 mParams.height = mHeight;
        	 }else{
        		 ipCamView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));        		 
        	 }

        	 ipCamView.requestLayout();
        }else{   //Landscape
        	 
   			// Landscape fills the device in both directions and ignores the stream aspect.
   			ViewGroup.LayoutParams mParams = ipCamView.getLayoutParams();
   			if(mParams != null) {
   				mParams.width = TCApp.getDeviceWidth();
   				mParams.height = TCApp.getDeviceHeight();
	       	 }else{
	       		ipCamView.setLayoutParams(new ViewGroup.LayoutParams(TCApp.getDeviceWidth(), TCApp.getDeviceHeight()));	       		 
	       	 }      		 
        }
	}	
	
	@Override
	public void dispatchTouchEvent(MotionEvent event) {
	}
	
	@Override
	public void updateView() {
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onDestroyView() {
		
		super.onDestroyView();
		
		ipCamView.stop();
		ipCamView.unregisterListener(onSizeChangedListener);
		
		// Passing null removes every pending message, so the hide message cannot reach a destroyed
		// view.
		mUiHandler.removeCallbacksAndMessages(null);
		
		// Clears the module's reference to this view before a mode change is requested.
		pMain.mIpCamFullView = null;
		
		//Return previous View type
		if(pMain.mScreenMode == IPCamInterface.MSG_FULL_VIEW){
			pMain.SetUiTimer(pMain.mScreenModeOld, 100, indexDB); 
		}
	}   	
	
    private void handleMessage(Message msg) {
      try {
    	  if(msg.what == MSG_TIMEOUT){
              id_message_container.setVisibility(View.GONE);
          }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }	
    
	/**
	 * Holds the fragment weakly so a queued message does not keep it alive; a message that arrives
	 * after the fragment is collected is dropped. It is bound to the looper of the thread that
	 * constructs it.
	 */
	private static class UIHandler extends Handler {
	    private final WeakReference<IPCamFullView> mIPCamFullView;

	    public UIHandler(IPCamFullView mIpCampView)
	    {
	        mIPCamFullView = new WeakReference<IPCamFullView>(mIpCampView);
	    }

	    @Override
	    public void handleMessage(Message msg) {
	        IPCamFullView l = mIPCamFullView.get();
	        if(l != null)
	        {
	        	l.handleMessage(msg);
	        }
	    }
	}
    
	//size IPCam view
	private void init(){						

        ipCamView = (IPCam) mRoot.findViewById(R.id.id_ipcam_module_ipcam_view);
             
        // Registered before update, so sizes reported from then on reach the listener.
        ipCamView.registerListener(onSizeChangedListener);
                
        // Both orientations start at the full device size; the portrait aspect is set later by the
        // size listener.
        if(!TCApp.isOrientationLandscape()) {   //Portrait        	 

        		ViewGroup.LayoutParams mParams = ipCamView.getLayoutParams();
                if(mParams != null) {
               	 mParams.width = TCApp.getDeviceWidth();
               	 mParams.height = TCApp.getDeviceHeight();
           	 }else{
           		 ipCamView.setLayoutParams(new ViewGroup.LayoutParams(TCApp.getDeviceWidth(), TCApp.getDeviceHeight()));
           	 }
        }else{   //Landscape 

        		ViewGroup.LayoutParams mParams = ipCamView.getLayoutParams();
                if(mParams != null) {
               	 mParams.width = TCApp.getDeviceWidth();
               	 mParams.height = TCApp.getDeviceHeight();
           	 }else{
           		 ipCamView.setLayoutParams(new ViewGroup.LayoutParams(TCApp.getDeviceWidth(), TCApp.getDeviceHeight()));
           	 }        		 	
        }
                  
        ipCamView.update(pMain, indexDB);
	}
	
	/** IPCamView size listener */
	private IPCam.OnSizeChangedListener onSizeChangedListener = new IPCam.OnSizeChangedListener() {

		@Override
		public void OnSizeChanged(int width, int height) {

			// A repeated report of the same size is ignored, so layout is redone only on a real
			// change.
			if( ipCamWidth != width || ipCamHeight != height){

				ipCamWidth = width;
				ipCamHeight = height;			
				
				 if(!TCApp.isOrientationLandscape()) {   //Portrait        	        	
                 	 
                 	 int mWidth = (int) (TCApp.getDeviceHeight()*ipCamWidth/ipCamHeight);
                 	 int mHeight = TCApp.getDeviceHeight();        	        	

                 	 ViewGroup.LayoutParams mParams = ipCamView.getLayoutParams();
                     if(mParams != null) {
                    	 mParams.width = mWidth;
                    	 mParams.height = mHeight;
                	 }else{
                		 ipCamView.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));        		 
                	 }

                	 ipCamView.requestLayout();
      		
                 }else{   //Landscape 
                	 	 
           			ViewGroup.LayoutParams mParams = ipCamView.getLayoutParams();
           			if(mParams != null) {
           				mParams.width = TCApp.getDeviceWidth();
           				mParams.height = TCApp.getDeviceHeight();
    	       	 }else{
    	       		ipCamView.setLayoutParams(new ViewGroup.LayoutParams(TCApp.getDeviceWidth(), TCApp.getDeviceHeight()));	       		 
    	       	 }        		 
                }
			}
		}
	};
	
    private void intNotiPopup(String text){
    	
    	int mWidth;
   		int mHeight;
   		   		
   		if(TCApp.isOrientationLandscape()){
   			// Hint width is 90% of 514 reference units, scaled by height in landscape and by width
   			// in portrait; height is 9/16 of the width, e.g. 462 wide gives (int) 259.875 = 259.
   			mWidth = (int) ((TCApp.getHeight() * 514 * 0.9) / TCApp.REFERENCE_HEIGHT) ;
   		}else{
   			mWidth = (int) ((TCApp.getWidth() * 514 * 0.9) / TCApp.REFERENCE_WIDTH) ;
   		}
   		
   		mHeight = (int) (mWidth * 0.5625);		//9:16
   		    		
        ViewGroup.LayoutParams mParams = id_message_container.getLayoutParams();
        if(mParams == null) {	         
        	id_message_container.setLayoutParams(new ViewGroup.LayoutParams(mWidth, mHeight));        		 
        }else{
        	mParams.width = mWidth;
        	mParams.height = mHeight;        		 
        }
        
        TextView id_message = (TextView) id_message_container.findViewById(R.id.id_message);
        id_message.setTypeface(mFontNormal);
        // Text size is 15, scaled through ClassCommon.getScaleTextSize.
        id_message.setTextSize(ClassCommon.getScaleTextSize(mApp, 15.0F));
        id_message.setText(text);        
    }	

}
