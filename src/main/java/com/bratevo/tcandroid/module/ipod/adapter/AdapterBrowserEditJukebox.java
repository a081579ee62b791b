/*
 * Binds the rows of the editable jukebox list, each showing a name and a delete button, and runs
 * deletions through the owning BrowserEditJukebox. Rows are inflated only when none is recycled,
 * and their views are cached in a holder. Each bind sizes the row to one fifth of the list height,
 * or one third in landscape, with the delete button at half the row height. A delete tap finds the
 * item's index and hands pMain.removeItem to pMain.pMain.setThreadRunnable. A later runnable
 * passed to SetUiRunnable drops the item from the adapter's list only if removeItem succeeded.
 */
package com.bratevo.tcandroid.module.ipod.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bratevo.tcandroid.R;
import com.bratevo.tcandroid.TCApp;
import com.bratevo.tcandroid.common.ClassCommon;
import com.bratevo.tcandroid.module.ipod.BrowserEditJukebox;
import com.bratevo.tcandroid.module.ipod.data.ClassJukeboxItemInfo;

import java.util.ArrayList;

public class AdapterBrowserEditJukebox extends ArrayAdapter<ClassJukeboxItemInfo>{
	
	private Context context							= null;
	private ArrayList<ClassJukeboxItemInfo> items		= null;
	private Typeface face							= null;
	
	private BrowserEditJukebox pMain				= null;
	
	/**
	 * Shared by all rows: it is set when a delete starts and cleared only in the final runnable,
	 * so taps on any row are ignored until then.
	 */
	private boolean removing						= false;
	
	class ViewHolderReorder {
		public LinearLayout llBg					= null;
		public TextView tvName						= null;
		public ImageButton iBtnDelete				= null;
		public ImageButton iBtnGrabber				= null;
	}
	
	
	public AdapterBrowserEditJukebox(Context _context, int textViewResourceId, ArrayList<ClassJukeboxItemInfo> _items, BrowserEditJukebox _pMain) {
		super(_context, textViewResourceId, _items);
		this.context = _context;
		this.items = _items;		
		this.face = ClassCommon.getFont(context.getApplicationContext());
		this.pMain = _pMain;
	}
	
	@Override
	public View getView(final int position, View rowView, ViewGroup parent) {
		View view = rowView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater)this.context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.j_reorder_list_row, null);

			final ViewHolderReorder holder = new ViewHolderReorder();
			holder.llBg = (LinearLayout) view.findViewById(R.id.ll_bg);
			holder.tvName = (TextView) view.findViewById(R.id.tv_dnd_name);
			holder.tvName.setTypeface(face);
			holder.tvName.setTextColor(this.context.getApplicationContext().getResources().getColor(R.color.j_default) );
			holder.tvName.setTextSize(ClassCommon.getScaleTextSize(context.getApplicationContext(), Float.valueOf(context.getString(R.string.j_list_row_title)).floatValue()));
			
			holder.iBtnDelete = (ImageButton) view.findViewById(R.id.ibtn_dnd_delete);
			holder.iBtnGrabber = (ImageButton) view.findViewById(R.id.ibtn_grabber);
						
			
			view.setTag(holder);
		}
		final ClassJukeboxItemInfo tmp = items.get(position);
		final ViewHolderReorder holder = (ViewHolderReorder) view.getTag();
		if (tmp != null) {
			if (parent.getHeight() > 0) {
				int nRowCnt = 5;
				if (TCApp.isOrientationLandscape()) {
					nRowCnt = 3;
				}

				// Replaces the row's layout params outright; for example, a 600 px list in
				// portrait gives 600/5 = 120 px rows and a 60 px delete button.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, parent.getHeight() / nRowCnt);
				holder.llBg.setLayoutParams(params);
				
				ViewGroup.LayoutParams params3 = holder.iBtnDelete.getLayoutParams();
			    params3.height = (parent.getHeight() / nRowCnt) / 2;
			    holder.iBtnDelete.setLayoutParams(params3);
			
			}
			
			holder.tvName.setText(tmp.getName());
			

			// Set again on each bind so the listener captures the item now bound to this recycled
			// row.
			holder.iBtnDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (pMain == null) {
						return;
					}
					// Only one removal runs at a time.
					if (removing) {
						return;
					}
					// The index comes from the item's equality within the current list rather than
					// from the bound position. A result of -1 means the item has already left the
					// list, and the tap is ignored.
					final int index = items.indexOf(tmp);
					if (index < 0) {
						return;
					}
					removing = true;
					
					pMain.pMain.setThreadRunnable(new Runnable() {
						@Override
						public void run() {
							// The result decides whether the adapter's list is changed, so the
							// list changes only when the owner reports a removal.
							final boolean removed = pMain.removeItem(index);

							pMain.pMain.SetUiRunnable(new Runnable() {
								@Override
								public void run() {
									// index is the item's current index, taken when delete was tapped.
									// notifyDataSetChanged rebinds the rows so the remaining
									// positions refresh.
									if (removed) {
										// The list removed from is the same one given to the
										// ArrayAdapter constructor, so the change shows in the
										// adapter.
										items.remove(tmp);
										notifyDataSetChanged();
									}
									removing = false;
								}
							});
						}
					});
				}
			});
		}
		
		return view;
	}
	

}
