/*
 * Styles each row of a list that the base SimpleAdapter has already filled with line, fnam and
 * tnam text. getView colours the line label by matching its text against English and Chinese line
 * names. It picks a font size from which of the line and fnam texts are empty. Depending on
 * Global.SpAdapterCallingActivity, it shows either a toggle button or a check box, and both write
 * include and exclude choices back into shared Global lists, with the row's onofftext view holding
 * the last recorded state. Global.SpAdapterCallingActivity must be set before the list is shown,
 * since every getView call reads it.
 */
package com.norlarix.beijingsubway;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.HashMap;
import java.util.List;

public class SpAdapter extends SimpleAdapter
{
	private Context myContext;
	/**
	 * Default text colours of the line view, taken from the first row getView builds and reused
	 * for position 0 and header rows, because other rows overwrite that view's colour with white.
	 */
	ColorStateList textCols;
	
	public SpAdapter(Context context,
            List<HashMap<String, String>> items, int resource,
            String[] from, int[] to) {
		super(context, items, resource, from, to);
        myContext=context;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// The base adapter binds the from/to columns and may hand back a reused convertView, so
		// each property below is set explicitly; a reused row still carries the previous row's
		// colours, appearance and listeners.
		View row = super.getView(position, convertView, parent);
		TextView tv_line = row.findViewById(R.id.line);
		TextView tv_fnam = row.findViewById(R.id.fnam);
		TextView tv_tnam = row.findViewById(R.id.tnam);
		TextView tv_onofftext=row.findViewById(R.id.onofftext);
		final ToggleButton tb=row.findViewById(R.id.onoff);
		CheckBox cb=row.findViewById(R.id.checkBox);
		
		// text color
		if(textCols==null)
		{
			textCols=tv_line.getTextColors();
		}
		
		//-----------------------------------
		// colours;
		//-----------------------------------

		tv_line.setBackgroundColor(Color.TRANSPARENT);
		// Position 0 keeps the default colours, and every other row starts with white text to sit
		// on the coloured backgrounds set below.
		if(position>0)
		{
			tv_line.setTextColor(myContext.getResources().getColor(R.color.white));
		}
		else
		{
			tv_line.setTextColor(textCols);
		}
		// Backgrounds are cleared before matching so a reused row does not keep an earlier line's
		// colour; labels matching none of the names below stay transparent.
		tv_fnam.setBackgroundColor(Color.TRANSPARENT);
		tv_tnam.setBackgroundColor(Color.TRANSPARENT);
		String Lline=tv_line.getText().toString();
		String Fnam=tv_fnam.getText().toString();
		String Tnam=tv_tnam.getText().toString();
		
		if(Lline.equals("Line 1") || Lline.equals("1号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.a1));}
		if(Lline.equals("Line 2") || Lline.equals("2号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.b1));}
		if(Lline.equals("Line 4") || Lline.equals("4号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.d1));}
		if(Lline.equals("Line 5") || Lline.equals("5号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.e1));}
		if(Lline.equals("Line 6")|| Lline.equals("6号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.f1));}
		if(Lline.equals("Line 7") || Lline.equals("7号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.g1));}
		if(Lline.equals("Line 8") || Lline.equals("8号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.h1));}
		if(Lline.equals("Line 9")|| Lline.equals("9号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.i1));}
		if(Lline.equals("Line 10") || Lline.equals("10号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.j1));}
		if(Lline.equals("Line 13") || Lline.equals("13号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.m1));}
		if(Lline.equals("Line 14") || Lline.equals("14号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.n1));}
		if(Lline.equals("Line 15") || Lline.equals("15号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.o1));}
		if(Lline.equals("Line 16") || Lline.equals("16号线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.p1));}
		if(Lline.equals("Ba Tong Line") || Lline.equals("八通线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.q1));}
		if(Lline.equals("Changping Line") || Lline.equals("昌平线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.r1));}
		if(Lline.equals("Fangshan Line") || Lline.equals("房山线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.s1));}
		if(Lline.equals("Yanfang Line") || Lline.equals("燕房线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.t1));}
		if(Lline.equals("Yizhuang line")|| Lline.equals("亦庄线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.u1));}
		if(Lline.equals("Capital Airport Exp")|| Lline.equals("首都机场线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.v1));}
		if(Lline.equals("Daxing Airport Exp")|| Lline.equals("大兴机场线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.w1));}
		if(Lline.equals("S1 line")|| Lline.equals("S1线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.x1));}
		if(Lline.equals("Xijiao line")|| Lline.equals("西郊线"))
			{tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.y1));}
		
		//----------------------------
		// Fonts
		//----------------------------

		if(position==0 && !Global.SpAdapterCallingActivity.equals("FilterLines") & !Global.SpAdapterCallingActivity.equals("InPlaceFilterLines"))
		{
			// Header case: position 0 outside the two filter screens gets the medium font with the
			// default colours, while in FilterLines and InPlaceFilterLines position 0 is styled
			// like any other row.
			tv_line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
			tv_line.setTextColor(textCols);
		}
		else
		{
			// No line label but a fnam text: all three views get the back colour and the medium
			// font, replacing any line colour set above.
			if(Lline.equals("") && !Fnam.equals(""))
			{
				tv_line.setBackgroundColor(myContext.getResources().getColor(R.color.back));
				tv_fnam.setBackgroundColor(myContext.getResources().getColor(R.color.back));
				tv_tnam.setBackgroundColor(myContext.getResources().getColor(R.color.back));	
				tv_line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
			}
			// Both texts present: the line label gets the small font in white.
			if(!Lline.equals("") && !Fnam.equals(""))
			{
				tv_line.setTextAppearance(myContext, android.R.style.TextAppearance_Small);
				tv_line.setTextColor(myContext.getResources().getColor(R.color.white));

			}
			// Line label with empty fnam gets the medium font in white. When both texts are empty,
			// none of these branches runs and the view keeps its current appearance.
			if(!Lline.equals("") && Fnam.equals(""))
			{
				tv_line.setTextAppearance(myContext, android.R.style.TextAppearance_Medium);
				tv_line.setTextColor(myContext.getResources().getColor(R.color.white));

			}
		}
		
		//-----------------
		String onofftext=tv_onofftext.getText().toString();
           		
		// FilterLines shows the toggle and hides the check box. The checked state mirrors
		// onofftext, where any text other than OFF, including empty, counts as on. For callers
		// other than the two filter screens, visibility is not changed here.
		if(Global.SpAdapterCallingActivity.equals("FilterLines"))
		{
			tb.setVisibility(View.VISIBLE);
			cb.setVisibility(View.GONE);
			if(onofftext.equals("OFF"))
			{
				tb.setChecked(false);
			}
			else
			{
				tb.setChecked(true);
			}
		}
		// InPlaceFilterLines shows the check box instead and applies the same OFF rule to it.
		if(Global.SpAdapterCallingActivity.equals("InPlaceFilterLines"))
		{
			tb.setVisibility(View.GONE);
			cb.setVisibility(View.VISIBLE);
			if(onofftext.equals("OFF"))
			{
				cb.setChecked(false);
			}
			else
			{
				cb.setChecked(true);
			}
		}
		
		// Reads fnam and onofftext through the button's parent, so the toggle must be a direct
		// child of the row view holding them. It acts only when the new state differs from
		// onofftext, which it then sets to the new state.
		tb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			String currentonoff="";
			String wasonoff="";
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		    	boolean cbchk=false;
		    	String lineCode="";
		    	
		    	cbchk=buttonView.isChecked();

		    	if(!cbchk)
				{
		    		currentonoff="OFF";
				}
		    	else
				{
		    		currentonoff="ON";
				}
		    	View row = (View) buttonView.getParent();
				TextView tv_fnam = row.findViewById(R.id.fnam);
				lineCode=tv_fnam.getText().toString();
				TextView tv_onofftext=row.findViewById(R.id.onofftext);
				wasonoff=tv_onofftext.getText().toString();

				if(currentonoff.equals(wasonoff))
				{
					// do nothing
				}
				else
				{
		    		// Every entry of Global.lineinclusion whose line value equals the fnam text
		    		// gets the new include value and changed=Y. Each entry needs a non-null line
		    		// value, or the equals call throws. linesExcluded gains the code on OFF and
		    		// loses it on ON, and the contains checks keep it free of duplicates.
		    		if(Global.lineinclusion!=null && Global.lineinclusion.size()>0)
		    		{
		    			int i=0;
		    			int ll=Global.lineinclusion.size();
			  	    	HashMap <String,String> linex=new HashMap <String,String>();
			       
		    			for(i=0;i<ll;i++)
		    			{
			      
		    				linex=Global.lineinclusion.get(i);
		    				if(linex.get("line").equals(lineCode))
		    				{
		    					linex.put("include", currentonoff);
		    					linex.put("changed", "Y");
			    			
		    					if(currentonoff.equals("OFF"))
		    					{
		    						if(!Global.linesExcluded.contains(lineCode))
		    						{
		    							Global.linesExcluded.add(lineCode);
		    						}
		    					}
		    					if(currentonoff.equals("ON"))
		    					{
		    						if(Global.linesExcluded.contains(lineCode))
		    						{
		    							Global.linesExcluded.remove(lineCode);
		    						}
		    					}
		    				}
		    			}

		    		}

		    		//-----------
		    		
		    		if(Global.toggleToast.equals("ON") && Global.toastFilterOnce.equals(""))
	    			{
	    				// Shown only while toggleToast is ON and toastFilterOnce is empty; setting
	    				// toastFilterOnce to done right after blocks further toasts while it keeps
	    				// that value.
	    				Toast.makeText(myContext, myContext.getResources().getString(R.string.filterToast1)+String.format(myContext.getResources().getString(R.string.filterToast2),myContext.getResources().getString(R.string.filterSave)), Toast.LENGTH_SHORT).show();
	    				Global.toastFilterOnce="done";
	    			}
		    		// Once the new state is recorded, a later callback reporting the same state
		    		// changes nothing. That includes one fired when getView re-checks a reused
		    		// button whose onofftext already reads ON or OFF.
		    		tv_onofftext.setText(currentonoff);
				}
		    }
		});
		//-----------

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
		{
			String currentonoff="";
			String wasonoff="";
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		    	boolean cbchk=false;
		    	String lineCode="";
    	
		    	cbchk=buttonView.isChecked();

		    	if(!cbchk)
				{
		    		currentonoff="OFF";
				}
		    	else
				{
		    		currentonoff="ON";
				}
		    	View row = (View) buttonView.getParent();
				TextView tv_fnam = row.findViewById(R.id.fnam);
				lineCode=tv_fnam.getText().toString();
				TextView tv_onofftext=row.findViewById(R.id.onofftext);
				wasonoff=tv_onofftext.getText().toString();

				if(currentonoff.equals(wasonoff))
				{
					// do nothing
				}
				else
				{
				
				if(Global.linefiltration!=null && Global.linefiltration.size()>0)
				{
		    		int i=0;
		    		int ll=Global.linefiltration.size();
			    	HashMap <String,String> linex=new HashMap <String,String>();
			       
		    		for(i=0;i<ll;i++)
			    	{
		    			linex=Global.linefiltration.get(i);
		    			// As with the toggle, every matching entry is updated, and each entry must
		    			// have a non-null line value.
		    			if(linex.get("line").equals(lineCode))
		    			{
		    				linex.put("include", currentonoff);
		    				linex.put("changed", "Y");

		    				if(currentonoff.equals("OFF"))
		    				{
		    					if(!Global.routesLinesExcl.contains(lineCode))
		    					{
		    						Global.routesLinesExcl.add(lineCode);
		    					}
		    				}
		    				if(currentonoff.equals("ON"))
		    				{
		    					if(Global.routesLinesExcl.contains(lineCode))
		    					{
		    						Global.routesLinesExcl.remove(lineCode);
		    					}
		    				}
		    				
		    			}
			    	}
				}
				// Written only when the state changed, which keeps onofftext in step with the
				// check box for the next comparison.
				tv_onofftext.setText(currentonoff);
				}
		    }
			
		});
		
		return row;
	}
}
