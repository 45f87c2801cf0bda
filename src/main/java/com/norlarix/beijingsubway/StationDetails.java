/*
 * Shows which lines serve the currently selected station. onStart reads Global.stationMap and
 * Global.station, takes the line list from the Global.linenames cache or the database, and builds
 * SpAdapter rows holding a line name and an optional via station. googMap opens the station's
 * coordinates in a map app when a network is present. The activity finishes at once if
 * Global.stationMap is null.
 */
package com.norlarix.beijingsubway;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class StationDetails extends AppCompatActivity {
	/**
	 * Created at construction with the activity as context; it is opened and closed only when
	 * onStart must load the line list.
	 */
	DBOps db = new DBOps(this);
	
	//-----------------------
	Vibrator Vib;
	ConnectivityManager cm; 
	/**
	 * Refreshed on every googMap call.
	 */
	NetworkInfo ni;
	//-----------------------
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.station_details);
		
		Vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
		cm = (ConnectivityManager)this.getSystemService(Context.CONNECTIVITY_SERVICE);
		
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		int ll;
		String via="";
		String lineCode="";
		
		if(Global.stationMap==null)
		{
			// no station data to show
			finish();
			return;
		}
		
		setTitle(String.format(this.getResources().getString(R.string.SDTitle), Global.station));

		HashMap <String,String> m=new HashMap <String,String>();
		HashMap <String,String> n=new HashMap <String,String>();

		ArrayList<HashMap<String, String>> linenames=new ArrayList<HashMap<String, String>>();
				
		if(Global.linenames!=null && Global.linenames.size() > 0)
		{
			linenames=Global.linenames;
		}
		else
		{
			// An open failure is only printed and fetchLines still runs; a null result is not
			// cached, so the next start queries the database again.
			try {
				db.openDataBase();
			} catch (SQLException e) {
				e.printStackTrace();
			}				
				
			linenames=db.fetchLines();
		    db.close();
		    
		    if(linenames!=null)
		    {
		    	Global.linenames=linenames;
		    }
		}
		
		ArrayList<HashMap<String, String>> listitems=new ArrayList<HashMap<String,String>>();
		
		// The first row sets only column 1, so SpAdapter sees a line label with empty fnam at
		// position 0 and, with StationDetails as caller, styles it as the header.
		m=new HashMap <String,String>();
		m.put("1", String.format(this.getResources().getString(R.string.SDLines), Global.station));
		listitems.add(m);
		
		if(linenames!=null)
		{
			ll=linenames.size();
			
			for(int i=0;i<ll;i++)
			{
				m=linenames.get(i);
				
				String lincode=m.get("lincode");
				
				String linename=m.get("name");
				
				// Locale.UK makes the lowercasing follow fixed rules rather than the device
				// locale.
				String lc=lincode.toLowerCase(Locale.UK);
				
				//***************************
				// based on station, line code 
				// and line get the corresponding 
				// via station
				//***************************
				Integer vl=Global.vialist.size();
				Integer v=0;
				String stn=Global.stationMap.get("stn");
				String vstn="";
				String vlin="";
				via="";
								
				HashMap <String,String> mm=new HashMap <String,String>();
				// Searches Global.vialist for the first entry at this station whose line value,
				// cut to its first character, equals the lowercased line code; a line value of
				// "ab", for example, is compared as "a". The first match sets via and ends the
				// loop.
				while(v<vl)
				{
					mm=Global.vialist.get(v);
					vstn=mm.get("stn");
					vlin=mm.get("line");
					
					if(vlin.length()>1)
					{
						vlin=vlin.substring(0,1);
					}
					
					if(vstn.equals(stn))
					{
						if(vlin.equals(lc))
						{
							via="via "+mm.get("vianame");
							break;
						}
					
					}

					v++;
				}
				
				//#########################
				// END VIA
				//#########################

					
				lineCode=Global.stationMap.get(lincode);
				
				// The station map holds a value under each line code, and a line is listed only
				// when that value is present and non-empty. The via text goes to fnam, so in
				// SpAdapter rows with a via station get the small font and rows without one get
				// the medium font.
				if(lineCode!=null)
				{
					if(!lineCode.equals(""))
					{
						n=new HashMap <String,String>();
						n.put("1", linename);
						n.put("2", via);
						n.put("3", "");
						listitems.add(n);
					}
				}

			}
	         
		}
		
		ListView listviewStationDetails=findViewById(R.id.listStationDetails);
		
		// Set before the adapter is created because SpAdapter.getView reads it. This value selects
		// neither filter mode, so the toggle and check box keep the visibility defined in the
		// layout.
		Global.SpAdapterCallingActivity="StationDetails";
		
		//-----

		SpAdapter spAdapter=new SpAdapter(this, listitems,R.layout.liststndet, new String[] {"1","2","3"}, new int[] { R.id.line, R.id.fnam,R.id.tnam });
		listviewStationDetails.setAdapter(spAdapter);
		
		//-----------
		
		// stations that are not yet in service
		if(Global.stationMap.get("live").equals("N"))
		{
			// Shown when the station map's live value is N; that key must be present, because the
			// check calls equals on its value.
			Toast.makeText(getBaseContext(), this.getResources().getString(R.string.underconsS), Toast.LENGTH_SHORT).show();	
		}
		
		//-----------
		
	}
	
	/**
	 * Builds a geo URI from the station's lat and lon, for example lat 39.9 and lon 116.4 give
	 * geo:39.9,116.4, and does nothing if either value is missing. It checks only that some
	 * network is active, vibrates for 100 ms when vibration is ON, and starts the view intent only
	 * if an app can handle it.
	 */
	public void googMap(View v)
	{
		String currentStn="";
		String latitude=Global.stationMap.get("lat");
		String longitude=Global.stationMap.get("lon");
		
		if(latitude!=null && longitude!=null)
		{
		currentStn="geo:"+latitude+","+longitude;
  	  
		ni = cm.getActiveNetworkInfo();

		if (ni != null) 
		{
  	 		//showing the map based on network availability;
			if(Global.toggleVibration.equals("ON")){Vib.vibrate(100);}
  		
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW,     Uri.parse(currentStn)); 
			if (intent.resolveActivity(getPackageManager()) != null) {
				startActivity(intent);
			}
	   }
		else
		{
			Toast.makeText(getBaseContext(), "Internet OFF, Map cannot be shown", Toast.LENGTH_SHORT).show();	
		}
  		
		}
		
	}
		
	@Override
	protected void onResume()
	{
		super.onResume();

	}
	
}
