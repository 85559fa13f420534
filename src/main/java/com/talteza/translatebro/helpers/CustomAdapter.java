/*
 * Fills each list row from its item's string form; for a Translation it also shows the target
 * language name, a speak icon only when it can be spoken, and a gray background when it equals
 * selectedItem. Row views are reused through an ObjHolder kept in the view's tag.
 */
package com.talteza.translatebro.helpers;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talteza.translatebro.R;
import com.talteza.translatebro.data.DataItem;
import com.talteza.translatebro.data.Translation;

/**
 * Tracks the ListView content and populates each row with view subject to
 * change due to content edit/re-ordering
 */
public class CustomAdapter<T> extends ArrayAdapter<Object> {
	public int tsTextSize;
	private Context context;
	private int layoutResourceId;
	/**
	 * Row highlighted in gray, matched with Translation.equals.
	 */
	public DataItem selectedItem;
	
	public CustomAdapter(Context context, int layoutResourceId) {
		super(context, layoutResourceId);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		// text size from user prefs; 0 keeps the layout's size
		tsTextSize = Utilities.getIntPref("text_size");
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ObjHolder holder = null;

		// No recycled row is available, so one is inflated and its child views are looked up once
		// into a holder kept as the tag.
		if (row == null) {
			// The constructor's context must be an Activity, or this cast throws.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ObjHolder();
			holder.txtMain = (TextView) row.findViewById(R.id.txtMain);
			holder.langName = (TextView) row.findViewById(R.id.langName);
			holder.ear = (ImageView) row.findViewById(R.id.ear);
			row.setTag(holder);
		} else {
			holder = (ObjHolder) row.getTag();
		}
		
		if (tsTextSize != 0) {
			holder.txtMain.setTextSize(tsTextSize);
			// The language name is 4 smaller, so a size of 18 gives 18 for the main text and 14
			// for the name.
			holder.langName.setTextSize(tsTextSize - 4);
		}

		// fetch the correct text
		Object item = getItem(position);
		holder.txtMain.setText(item.toString());
		
		if (item != null && item instanceof Translation) {
			Translation tl = (Translation) item;
			
			holder.langName.setText(tl.target_lang.toPrettyString());
			if (tl.canBeSpoken)
				holder.ear.setVisibility(View.VISIBLE);
			else
				holder.ear.setVisibility(View.GONE);

			// Both branches set the background, so a recycled row highlighted for an earlier item
			// loses its gray.
			if (tl.equals(selectedItem))
				row.setBackgroundResource(android.R.color.darker_gray);
			else
				row.setBackgroundResource(android.R.color.transparent);
		}
		
		return row;
	}

	/**
	 * List item layout
	 */
	public static class ObjHolder {
		ImageView ear;
		TextView langName;
		TextView txtMain;

		protected ObjHolder() {}
	}
}
