/*
 * Builds the rows of a topic picker from ClassTopicInfo items, each with an icon, a title and a
 * check mark showing whether the topic is chosen. A row is inflated once, its child views are kept
 * in a ViewHolderTopicChooseInfo stored as the row's tag, and font, colour and text size are
 * applied only at that time. Once the parent list has a height, row heights are derived from it so
 * that a set number of rows fill it. A click toggles the item's checked flag, redraws the check
 * mark at once and then passes the click to TopicChooseList.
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
import com.bratevo.tcandroid.module.rss.TopicChooseList;
import com.bratevo.tcandroid.module.rss.data.ClassTopicInfo;

import java.util.ArrayList;

public class AdapterTopicChoose extends ArrayAdapter<ClassTopicInfo>
{
	private Context context 						= null;
	private TopicChooseList pMain					= null;
	private ArrayList<ClassTopicInfo> items 	= null;
	/**
	 * Drawable names indexed by a topic's icon id and resolved by name in getView.
	 */
	private String[] arrTopicIcon				= null;
	private	Typeface face						= null;
	
	/**
	 * -1 matches no row, so nothing is highlighted until setSelectedPosition is called.
	 */
	private int selectedPos = -1;
	
	public AdapterTopicChoose(Context ctx, int layoutResourceId, ArrayList<ClassTopicInfo> items, String[] arrTopicIcon, TopicChooseList main)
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
	        ViewHolderTopicChooseInfo holder = null;
	        
	        // Styling happens only when a row is first inflated; per-item values are set after
	        // this block.
	        if (row == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService("layout_inflater");
	            row = inflater.inflate(R.layout.rss_module_topic_choose_list_row, null);
	                        
	            holder = new ViewHolderTopicChooseInfo();
	            holder.llBg 			= (LinearLayout)row.findViewById(R.id.ll_bg);
	            holder.tvTitle 		= (TextView)row.findViewById(R.id.tv_title);
	            holder.ibtnChecked 	= (ImageView)row.findViewById(R.id.ibtn_chk);
	            holder.icon 		= (ImageView)row.findViewById(R.id.img_icon);
	            
	            holder.tvTitle.setTypeface(face);		// setFont
	            holder.tvTitle.setTextColor(context.getApplicationContext().getResources().getColor(R.color.white));
	            holder.tvTitle.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_news_basic))));	//setTextSize
	            
	            row.setTag(holder);
	        }
	        
	        final ClassTopicInfo pTopic =  items.get(position);
	        holder = (ViewHolderTopicChooseInfo)row.getTag();
	        // holder is reassigned above, so this final copy is what the click listener captures.
	        final ViewHolderTopicChooseInfo itemHolder = holder;
	        
	        if(pTopic != null)
	        {
	        	// getHeight returns 0 before the list is laid out; in that case the inflated
	        	// heights are kept.
	        	int height = parent.getHeight();
	        	            
	            if( height > 0 )
	            {
	            	// Row height is the parent's height divided by the count in rss_topic_max_cnt.
	            	// With a parent 600 px tall and a count of 6, the icon and title get 100 px
	            	// and the check mark 50 px.
	            	int temp = height / Integer.parseInt(context.getString(R.string.rss_topic_max_cnt));
	            	
	            	ViewGroup.LayoutParams tempParams = holder.icon.getLayoutParams();
	            	tempParams.height = temp;
		        	holder.icon.setLayoutParams(tempParams);

		        	tempParams = holder.tvTitle.getLayoutParams();
		        	tempParams.height = temp;
		        	holder.tvTitle.setLayoutParams(tempParams);

		        	tempParams = holder.ibtnChecked.getLayoutParams();
		        	tempParams.height = temp/2;
		        	holder.ibtnChecked.setLayoutParams(tempParams);
	            }
	        	
	        	// getIconId must be a valid index into arrTopicIcon; the name stored there is
	        	// looked up as a drawable in the app package.
	        	holder.icon.setImageResource(context.getApplicationContext().getResources().getIdentifier(arrTopicIcon[pTopic.getIconId()], "drawable", context.getApplicationContext().getPackageName()));	// setImage
				holder.tvTitle.setText(pTopic.getTopic());	// set Text
	        	
				setItemChecked(pTopic.isChecked(), holder);
				
	        	holder.llBg.setOnClickListener(new View.OnClickListener() 
				{							
					@Override
					public void onClick(View v) 
					{
						// The flag is toggled on the item itself, so the state outlives row
						// recycling and setItemChecked redraws it on the next bind.
						if(pTopic.isChecked())		// 선택되면 취소되고, 선택안되면 선택됨.
						{
							pTopic.setChecked(false);
						}
						else
						{
							pTopic.setChecked(true);
						}
						
						// The image is updated directly through the captured holder, without
						// notifyDataSetChanged, before the owner is told about the click.
						setItemChecked(pTopic.isChecked(), itemHolder);
						pMain.osClick(v, position, pTopic);
					}
				});
	        }
	        
	        // The else branch clears any highlight a recycled row carries over from another
	        // position.
	        if(selectedPos == position)
	        {
	        	holder.llBg.setBackgroundResource(R.drawable.sysui_topiclisthighlight);
	        }
	        else
	        {
	        	holder.llBg.setBackgroundColor(Color.argb(0, 0, 0, 0));
	        }
	        
	        return row;
	    }
	

	/**
	 * Changes only the check mark image; the item's flag is left as it is.
	 */
	private void setItemChecked(boolean bChecked, ViewHolderTopicChooseInfo holder)
	{
		if(bChecked)		// 선택된 토픽이면
		{
			holder.ibtnChecked.setImageResource(R.drawable.sysui_list_checked);
		}
		else				// 선택안된 토픽이면...
		{
			holder.ibtnChecked.setImageResource(R.drawable.sysui_list_grayed);
		}
	}
	
	public void setSelectedPosition(int pos) {
        
        selectedPos = pos;
        // Redraws visible rows so the highlight moves to the new position.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        
        return selectedPos;
    }
	
    /**
     * Holds the child views of one inflated row; one instance lives in each row's tag.
     */
    class ViewHolderTopicChooseInfo
    {
    	LinearLayout llBg			= null;
    	TextView tvTitle 			= null;
    	ImageView ibtnChecked 		= null;
    	ImageView icon 				= null;
    }
}
