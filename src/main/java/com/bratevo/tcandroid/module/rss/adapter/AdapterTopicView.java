/*
 * Builds the rows of a topic list from ClassTopicInfo items, each with a background image, icon,
 * title and description. Rows are inflated once and reuse a ViewHolderTopicInfo stored in their
 * tag, and fonts, colours and text sizes are set only at that time. Row heights are derived from
 * the parent's height once it has been laid out. The selected position is highlighted on the row's
 * background image view rather than on its outer layout. Clicks reach TopicList only while its
 * m_bTouchAble flag is true, and the adapter clears that flag before passing a click on.
 */
package com.bratevo.tcandroid.module.rss.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.rss.TopicList;
import com.bratevo.tcandroid.module.rss.data.ClassTopicInfo;

import java.util.ArrayList;

public class AdapterTopicView extends ArrayAdapter<ClassTopicInfo>
{
	private Context context 						= null;
	private TopicList pMain							= null;
	private ArrayList<ClassTopicInfo> items 	= null;
	/**
	 * Drawable names indexed by each topic's icon id.
	 */
	private String[] arrTopicIcon				= null;
	/**
	 * One bold font, loaded once in the constructor, is used for both text views.
	 */
	private	Typeface face						= null;
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPos = -1;
	
	public AdapterTopicView(Context ctx, int layoutResourceId, ArrayList<ClassTopicInfo> items, String[] arrTopicIcon, TopicList main)
	{
		super(ctx, layoutResourceId, items);
		context = ctx;
		this.items = items;
		this.arrTopicIcon = arrTopicIcon;
		pMain = main;
		face		= ClassCommon.getBoldFont(ctx.getApplicationContext());
		
		
	}
	
	@Override
    public View getView(final int position, View view, final ViewGroup parent) 
	{
	        View row = view;
	        ViewHolderTopicInfo holder = null;
	        
	        if (row == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService("layout_inflater");
	            row = inflater.inflate(R.layout.rss_module_topic_list_row, null);
	                        
	            holder = new ViewHolderTopicInfo();
	            holder.llBg = (LinearLayout)row.findViewById(R.id.ll_bg);
	            holder.tvTitle = (TextView)row.findViewById(R.id.tv_title);
	            holder.tvValue = (TextView)row.findViewById(R.id.tv_value);
	            holder.icon = (ImageView)row.findViewById(R.id.img_icon);
	            holder.bg = (ImageView)row.findViewById(R.id.iv_bg);
	            
	            holder.tvTitle.setTypeface(face);		// setFont
	            holder.tvTitle.setTextColor(context.getApplicationContext().getResources().getColor(R.color.white));
	            holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_news_basic))));	//setTextSize
	            
	            holder.tvValue.setTypeface(face);		// setFont
	            holder.tvValue.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
	            // Title and description share the base size from rss_news_basic and differ only in
	            // colour.
	            holder.tvValue.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_news_basic))));	//setTextSize
	            
	            // Keeping the holder in the tag lets recycled rows skip inflation and styling.
	            row.setTag(holder);
	        }
	        
	        final ClassTopicInfo pTopic =  items.get(position);
	        holder = (ViewHolderTopicInfo)row.getTag();
	        
	        if(pTopic != null)
	        {
	        	// getHeight is 0 before layout, and the inflated heights are kept then.
	        	int height = parent.getHeight();
	            
	            if( height > 0 )
	            {
	            	// With a parent 600 px tall and a count of 6 in rss_topic_max_cnt, the
	            	// background and icon get 100 px, and the title and description get 50 px
	            	// each.
	            	int temp = height / Integer.parseInt(context.getString(R.string.rss_topic_max_cnt));
	            	
	            	ViewGroup.LayoutParams tempParams = holder.bg.getLayoutParams();
	            	tempParams.height = temp;
		        	holder.bg.setLayoutParams(tempParams);
		        	
		        	tempParams = holder.icon.getLayoutParams();
		        	tempParams.height = temp;
		        	holder.icon.setLayoutParams(tempParams);
		        	
		        	tempParams = holder.tvTitle.getLayoutParams();
		        	tempParams.height = temp/2;
		        	holder.tvTitle.setLayoutParams(tempParams);
		        	
		        	tempParams = holder.tvValue.getLayoutParams();
		        	tempParams.height = temp/2;
		        	holder.tvValue.setLayoutParams(tempParams);
	            }
	        	
				// getIconId must be a valid index into arrTopicIcon; the name stored there is
				// resolved as a drawable in the app package.
				holder.icon.setImageResource(context.getApplicationContext().getResources().getIdentifier(arrTopicIcon[pTopic.getIconId()], "drawable",  context.getApplicationContext().getPackageName()));	// setImage
				holder.tvTitle.setText(pTopic.getTopic());	// set Text
	        	holder.tvValue.setText(pTopic.getDescription());	// set Text
	        	
	        	// A new listener on each bind ties a recycled row to its current position and
	        	// item.
	        	holder.llBg.setOnClickListener(new View.OnClickListener() 
				{							
					@Override
					public void onClick(View v) 
					{
						// The flag is cleared before osClick, so clicks on any row are ignored
						// while it stays false; this adapter never sets it back to true.
						if(pMain.m_bTouchAble)
						{
							pMain.m_bTouchAble = false;
							pMain.osClick(v, position, pTopic);
						}
					}
				});
	        }
	        
	        if(selectedPos == position)
	        {
	        	// The highlight goes on the bg image view, whose height was set above to the full
	        	// row height.
	        	holder.bg.setBackgroundResource(R.drawable.sysui_topiclisthighlight);
	        }
	        else
	        {
	        	// Resets a highlight a recycled row may carry over from another position.
	        	holder.bg.setBackgroundColor(Color.argb(0, 0, 0, 0));
	        }
	        
	        return row;
	    }
	
	public void setSelectedPosition(int pos) {
        
        selectedPos = pos;
        // Redraws visible rows so getView reapplies the highlight.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        
        return selectedPos;
    }

    /**
     * Holds the child views of one inflated row; one instance lives in each row's tag.
     */
    class ViewHolderTopicInfo
    {
    	LinearLayout llBg  	= null;
    	ImageView bg		= null;
    	ImageView icon 		= null;
    	TextView tvTitle 	= null;
    	TextView tvValue 	= null;
    }
}
