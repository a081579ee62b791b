/*
 * Turns each ClassStockInfo in the shared list into a list row. Each row shows an icon for up,
 * down, unchanged or exchange rate, plus the symbol, name, current value and signed change, with
 * the numbers passed through ClassCommon.numAddComma. Rows are inflated once and then reused: a
 * ViewHolderQuoteInfo kept in the row's tag holds its child views, and fonts, colours and text
 * sizes are applied only at inflation. A click on a row's background goes to the owning QuoteList
 * along with the position and item. One highlighted position is kept in selectedPos, and
 * setSelectedPosition stores it and redraws the visible rows.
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
import com.bratevo.tcandroid.module.rss.QuoteList;
import com.bratevo.tcandroid.module.rss.data.ClassStockInfo;

import java.util.ArrayList;

public class AdapterQuoteView extends ArrayAdapter<ClassStockInfo>
{
	private Context context 						= null;
	private QuoteList pMain							= null;
	private ArrayList<ClassStockInfo> items 		= null;
	/**
	 * Both fonts are loaded once in the constructor and shared by every row: the bold one for
	 * symbol and current value, the regular one for name and change.
	 */
	private	Typeface face							= null;
	private Typeface  boldFace						= null;
	/**
	 * -1 matches no row because positions start at 0, so nothing is highlighted until
	 * setSelectedPosition is called.
	 */
	private int selectedPos = -1;
	
	
	
	public AdapterQuoteView(Context ctx, int layoutResourceId, ArrayList<ClassStockInfo> items, QuoteList main)
	{
		super(ctx, layoutResourceId, items);
		context = ctx;
		this.items = items;
		pMain = main;
		face		= ClassCommon.getFont(ctx.getApplicationContext());
		boldFace		= ClassCommon.getBoldFont(ctx.getApplicationContext());
		
	}
	
	@Override
    public View getView(final int position, View view, ViewGroup parent) 
	{
	        View row = view;
	        ViewHolderQuoteInfo holder = null;
	        
	        // A null view means the list has no row to recycle. Styling below runs only in this
	        // branch, so anything that must change per item belongs after this block.
	        if (row == null) {
	            LayoutInflater inflater = (LayoutInflater) context.getApplicationContext().getSystemService("layout_inflater");
	            row = inflater.inflate(R.layout.rss_module_quote_list_row, null);
	                        
	            holder = new ViewHolderQuoteInfo();
	            holder.llBg 				= (LinearLayout)row.findViewById(R.id.ll_bg);
	            holder.icon 				= (ImageView)row.findViewById(R.id.img_icon);
	            holder.tvQuoteSymbol 	= (TextView)row.findViewById(R.id.tv_quote_symbol);
	            holder.tvCurrentTradeValue 		= (TextView)row.findViewById(R.id.tv_quote_current_trade_value);
	            holder.tvQuoteName 		= (TextView)row.findViewById(R.id.tv_quote_name);
	            holder.tvChangeTradeValue 		= (TextView)row.findViewById(R.id.tv_quote_change_trade_Value);
	            
	            // set font, color
	            holder.tvQuoteSymbol.setTypeface(boldFace);
	            holder.tvQuoteSymbol.setTextColor(context.getApplicationContext().getResources().getColor(R.color.white));
	            // The base size is read from a string resource, parsed as a float and scaled by
	            // ClassCommon.getScaleTextSize; all four text views get the same size.
	            holder.tvQuoteSymbol.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_stocks_basic))));
	            
	            holder.tvCurrentTradeValue.setTypeface(boldFace);
	            holder.tvCurrentTradeValue.setTextColor(context.getApplicationContext().getResources().getColor(R.color.white));
	            holder.tvCurrentTradeValue.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_stocks_basic))));
	            
	            holder.tvQuoteName.setTypeface(face);
	            holder.tvQuoteName.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
	            holder.tvQuoteName.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_stocks_basic))));
	            
	            holder.tvChangeTradeValue.setTypeface(face);
	            holder.tvChangeTradeValue.setTextColor(context.getApplicationContext().getResources().getColor(R.color.light_gray));
	            holder.tvChangeTradeValue.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(),Float.valueOf(context.getApplicationContext().getString(R.string.rss_stocks_basic))));
	            
	            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
	            row.setTag(holder);
	        }
	        
	        final ClassStockInfo pQuote =  items.get(position);
	        holder = (ViewHolderQuoteInfo)row.getTag();
	        
	        if(pQuote != null)
	        {
	        	setIcon(holder.icon, pQuote.getIconType());
	        	
	        	holder.tvQuoteSymbol.setText(pQuote.getQuoteSymbol());
	        	holder.tvQuoteName.setText(pQuote.getQuoteName());
	        	holder.tvCurrentTradeValue.setText(ClassCommon.numAddComma(pQuote.getCurrentTradeValue()));
	        	holder.tvChangeTradeValue.setText(getMark(pQuote.getChangeTradeValueType()) + ClassCommon.numAddComma(pQuote.getChangeTradeValue()));
	        	
	        	
	        	// A new listener is set on every bind, so a recycled row reports its current
	        	// position and item, not those of the row it showed before.
	        	holder.llBg.setOnClickListener(new View.OnClickListener() 
	        	{							
					@Override
					public void onClick(View v) 
					{
						pMain.osClick(v, position, pQuote);
					}
				});
	        }
	        
	        // Both branches are needed: a recycled row may still carry the highlight from an
	        // earlier position, so non-selected rows are reset to a transparent background.
	        if(selectedPos == position)
	        {
	        	holder.llBg.setBackgroundResource(R.drawable.topic_list_highlight);
	        }
	        else
	        {
	        	holder.llBg.setBackgroundColor(Color.argb(0, 0, 0, 0));
	        }
	        
	        return row;
	    }
	
	// 0: up, 1: down, 2: unchanged, 3: exchange rate
	private void setIcon(ImageView iv, int type)
	{
		// Drawables are looked up by name at run time in the app's package; for example, type 1
		// resolves rss_stocks_down.
		switch(type)
		{
			case 0:
				iv.setBackgroundResource(context.getResources().getIdentifier("rss_stocks_up", "drawable", context.getPackageName()));
				break;
				
			case 1:
				iv.setBackgroundResource(context.getResources().getIdentifier("rss_stocks_down", "drawable", context.getPackageName()));
				break;
				
			case 2:
				iv.setBackgroundResource(context.getResources().getIdentifier("rss_stocks_unchanged", "drawable", context.getPackageName()));
				break;
				
			case 3:
				iv.setBackgroundResource(context.getResources().getIdentifier("rss_stocks_exchange_rate", "drawable", context.getPackageName()));
				break;
		}
	}
	
	public void setSelectedPosition(int pos) {
        
        selectedPos = pos;
        // notifyDataSetChanged makes the list call getView again for visible rows, and that is
        // where the highlight is applied.
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        
        return selectedPos;
    }
    // 0: plus, 1: minus, 2: unchanged
    private String getMark(int type)
    {
    	String mark = null;
    	// The result is put before the change text, so type 0 with change text 12.5 shows +12.5,
    	// while type 2 adds nothing.
    	switch(type)
    	{
    		case 0 :
    		{
    			mark = "+";
    			break;
    		}
    			
    		case 1 :
    		{
    			mark = "-";
    			break;
    		}
    		case 2 :
    		{
    			mark = "";
    			break;
    		}
    	
    	}
    	
    	return mark;
    }
    /**
     * Holds the child views of one inflated row; one instance lives in each row's tag.
     */
    class ViewHolderQuoteInfo
    {
    	LinearLayout llBg 					= null;
    	ImageView icon						= null;
    	TextView tvQuoteSymbol 	= null;
	    TextView tvCurrentTradeValue 		= null;
	    TextView tvQuoteName 		= null;
	    TextView tvChangeTradeValue 		= null;
	            	    	
    }

}
