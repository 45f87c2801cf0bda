/*
 * Lists lines in a filterable view, inflating its own rows and filling them from the map at each
 * position of FilteredList. OriginalList and FilteredList start as the same list given to the
 * constructor. The filter always searches OriginalList by a case-insensitive substring of each
 * map's name, and publishResults swaps FilteredList, so getCount, getItem and getView all follow
 * the latest result.
 */
package com.norlarix.beijingsubway;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpLineAdapter extends SimpleAdapter implements
		Filterable {

	private ArrayList<HashMap<String, String>> FilteredList;
	private ArrayList<HashMap<String, String>> OriginalList;
	private LayoutInflater mInflater;
	private Context myContext;
	ColorStateList textCols;

	public SpLineAdapter(Context context,
			ArrayList<HashMap<String, String>> items, int resource,
			String[] from, int[] to) {
		super(context, items, resource, from, to);
		myContext = context;
		OriginalList = items;
		FilteredList = items;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Counts the filtered list rather than the list held by SimpleAdapter, so the list view
		// shrinks and grows with the filter.
		return FilteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return FilteredList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions within the current filtered list, so an item's id changes when the
		// filter changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row;
		if(convertView == null)
		{
			// Always inflates listrowd, whatever layout was passed to the constructor; the from/to
			// arguments play no part in binding here.
			row = mInflater.inflate(R.layout.listrowd, null);
		}
		else
		{
			row = convertView;
		}
		TextView tv_nam = row.findViewById(R.id.nam);
		TextView tv_a = row.findViewById(R.id.a);
		TextView tv_b = row.findViewById(R.id.b);
		TextView tv_d = row.findViewById(R.id.d);
		TextView tv_e = row.findViewById(R.id.e);
		TextView tv_f = row.findViewById(R.id.f);
		TextView tv_g = row.findViewById(R.id.g);
		TextView tv_h = row.findViewById(R.id.h);
		TextView tv_i = row.findViewById(R.id.i);
		TextView tv_j = row.findViewById(R.id.j);
		TextView tv_m = row.findViewById(R.id.m);
		TextView tv_n = row.findViewById(R.id.n);
		TextView tv_o = row.findViewById(R.id.o);
		TextView tv_p = row.findViewById(R.id.p);
		TextView tv_q = row.findViewById(R.id.q);
		TextView tv_r = row.findViewById(R.id.r);
		TextView tv_s = row.findViewById(R.id.s);
		TextView tv_t = row.findViewById(R.id.t);
		TextView tv_u = row.findViewById(R.id.u);
		TextView tv_v = row.findViewById(R.id.v);
		TextView tv_w = row.findViewById(R.id.w);
		TextView tv_x = row.findViewById(R.id.x);
		TextView tv_y = row.findViewById(R.id.y);
		TextView tv_live = row.findViewById(R.id.live);  
		
		// used to set text color
		if(textCols==null)
		{
			// Captured before this method changes any colour on the name view.
			textCols=tv_nam.getTextColors();
		}
		//-----------------------------------
		
		HashMap <String,String> HM=FilteredList.get(position);
		tv_nam.setText(HM.get("name"));
		// Each single-letter view shows the map value under the same uppercase letter key; a
		// missing key passes null, which a TextView shows as empty.
		tv_a.setText(HM.get("A"));
		tv_b.setText(HM.get("B"));
		tv_d.setText(HM.get("D"));
		tv_e.setText(HM.get("E"));
		tv_f.setText(HM.get("F"));
		tv_g.setText(HM.get("G"));
		tv_h.setText(HM.get("H"));
		tv_i.setText(HM.get("I"));
		tv_j.setText(HM.get("J"));
		tv_m.setText(HM.get("M"));
		tv_n.setText(HM.get("N"));
		tv_o.setText(HM.get("O"));
		tv_p.setText(HM.get("P"));
		tv_q.setText(HM.get("Q"));
		tv_r.setText(HM.get("R"));
		tv_s.setText(HM.get("S"));
		tv_t.setText(HM.get("T"));
		tv_u.setText(HM.get("U"));
		tv_v.setText(HM.get("V"));
		tv_w.setText(HM.get("W"));
		tv_x.setText(HM.get("X"));
		tv_y.setText(HM.get("Y"));
		tv_live.setText(HM.get("live"));
		// Restoring the default colour first stops a reused row from staying grey after it showed
		// a row whose live value is N.
		tv_nam.setTextColor(textCols);
	
		String live=HM.get("live");
				
		if(live!=null)
		{
			if(live.equals("N"))
			{
				// Rows whose live value is N are greyed, while null or any other value keeps the
				// default colour.
				tv_nam.setTextColor(Color.LTGRAY);
			}
		}
		
		return row;

	}
	
	@Override
	public Filter getFilter() {

		Filter filter = new Filter() {

			// INFO: this method is called on a worker thread,
			// so it must not touch the GUI.
			@SuppressWarnings("unchecked")
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {

				final FilterResults oReturn = new FilterResults();
				final ArrayList<HashMap<String, String>> results = new ArrayList<HashMap<String, String>>();

				// A null or empty query returns OriginalList itself, not a copy.
				if (constraint == null || constraint.length() == 0) {
					oReturn.values = OriginalList;
					oReturn.count = OriginalList.size();

				} else {
					// iterates the original list and evaluates each name
					for (int i = 0, l = OriginalList.size(); i < l; i++) {
						HashMap <String,String> m = OriginalList.get(i);

						// Case-insensitive substring test; for example, the query "chang" matches
						// the name "Changping Line". Every map must have a non-null name, or this
						// throws.
						if (m.get("name").toLowerCase()
								.contains(constraint.toString().toLowerCase()))

							results.add(m);

					}
					oReturn.values = results;
					oReturn.count = results.size();
				}

				return oReturn;
			}

			// INFO: this method is invoked from GUI thread
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				// Replaces the list that getCount, getItem and getView read, then asks the view to
				// redraw.
				FilteredList = (ArrayList<HashMap<String, String>>) results.values;
				notifyDataSetChanged();
			}

		};

		return filter;
	}
}
