/*
 * Runs the launcher screen. On create it installs and opens the database, loads the saved settings
 * and line inclusion, and then fills the one list and both spinners with stations. Each button or
 * tap opens a short-lived DBOps, leaves inputs and outputs in Global, closes it and swaps the
 * ListView's adapter. The field shown records which kind of rows the list holds, and both tapped
 * and the filter watcher use it to decide what a tap or a keystroke means. Settings are written
 * back every time the activity stops.
 */
package com.norlarix.beijingsubway;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Launcher: the station list with its filter, the route search between the From and To
 * stations, the line filter and the options menu. One ListView shows what was asked for last.
 */
public class Main extends AppCompatActivity {
	ListView list;
	Spinner from;
	Spinner to;
	EditText filter;
	// Stations, Routes, RouteLines, Lines or LineStations
	String shown = "";
	/**
	 * This keeps the full result of the last search. The second press of routeLines filters from
	 * this list rather than from what is shown, so unticking and pressing again never loses a
	 * route for good.
	 */
	ArrayList<HashMap<String, String>> routes = new ArrayList<HashMap<String, String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		list = findViewById(R.id.list);
		from = findViewById(R.id.from);
		to = findViewById(R.id.to);
		filter = findViewById(R.id.filter);

		// Any locale other than Chinese falls back to English names.
		Global.language = Locale.getDefault().getLanguage().equals("zh") ? "zh" : "en";
		DBOps db = new DBOps(this);
		try {
			// Only onCreate calls createDataBase; every other method uses open. A failure is
			// rethrown unchecked, so the launch stops rather than continuing without a database.
			db.createDataBase();
			db.openDataBase();
		} catch (IOException | SQLException e) {
			throw new RuntimeException(e);
		}
		db.getUserSettings();
		// Global outlives the activity, so entries from an earlier start are cleared here and not
		// carried into this one.
		Global.linesAll.clear();
		db.fetchLineInclusion();
		db.close();
		// This runs after close because loadStations opens its own DBOps.
		loadStations();

		filter.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
			public void afterTextChanged(Editable s) {
				// Only the station list gets filtered. In every other mode the keystroke is
				// ignored, and the cast is made only when the list holds the SpLineAdapter that
				// loadStations set up.
				if (shown.equals("Stations")) {
					((SpLineAdapter) list.getAdapter()).getFilter().filter(s);
				}
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				tapped((HashMap<String, String>) parent.getItemAtPosition(position));
			}
		});
	}

	/**
	 * This opens the copy that onCreate already installed, without installing it. The caller owns
	 * the returned DBOps and must close it.
	 */
	DBOps open() {
		DBOps db = new DBOps(this);
		try {
			db.openDataBase();
		} catch (SQLException e) {
			throw new RuntimeException(e);
		}
		return db;
	}

	/** Lists the live stations that have a line not left out, and fills both spinners with them. */
	void loadStations() {
		SpLineAdapter adapter = showLineStations("");
		from.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Global.stations));
		to.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, Global.stations));
		// showLineStations has just set shown to "LineStations", so this assignment must come
		// after that call.
		shown = "Stations";
		// This reapplies the text already in the box, so the list rebuilt after Save stays
		// narrowed. The filter publishes its result later, not before this returns.
		adapter.getFilter().filter(filter.getText());
	}

	/**
	 * The checks run in order. On the route list a tap opens a leg, and on the line filter it
	 * lists that line's stations. Anywhere else, only rows with a "stn" value open the details
	 * screen, so headings and spacer rows do nothing.
	 */
	void tapped(HashMap<String, String> row) {
		if (shown.equals("Routes")) {
			showLeg(row);
		} else if (shown.equals("Lines")) {
			Global.line = row.get("line");
			// This is cleared so that a direction left by an earlier leg is not carried into a
			// whole-line listing.
			Global.ascdesc = "";
			showLineStations("Main");
		} else if (row.get("stn") != null) {
			Global.stationMap = row;
			Global.station = row.get("name");
			startActivity(new Intent(this, StationDetails.class));
		}
	}

	/** Lists the stations along one leg of a route, in the direction it is travelled. */
	void showLeg(HashMap<String, String> row) {
		// A row with an empty line code in "6" is not a leg, and tapping it changes nothing.
		if (row.get("6").equals("")) {
			return;
		}
		// "4" and "5" are the leg's start and end positions. For example, f=7 and t=3 give stnrf
		// "3", stnrt "7" and "DESC", so the range is always stored low to high and the direction
		// is stored apart.
		int f = Integer.parseInt(row.get("4"));
		int t = Integer.parseInt(row.get("5"));
		Global.line = row.get("6");
		Global.stnrf = Integer.toString(Math.min(f, t));
		Global.stnrt = Integer.toString(Math.max(f, t));
		Global.ascdesc = f <= t ? "ASC" : "DESC";
		showLineStations("RouteList");
	}

	/** Shows the stations that lineDetails lists in the given mode. */
	SpLineAdapter showLineStations(String mode) {
		DBOps db = open();
		Global.lineDetailsCallingActivity = mode;
		// A fresh list is set before lineDetails, so rows from the previous call are not mixed in.
		// The adapter below then wraps whatever list Global.stnlineslist holds afterwards.
		Global.stnlineslist = new ArrayList<HashMap<String, String>>();
		db.lineDetails();
		db.close();
		shown = "LineStations";
		SpLineAdapter adapter = new SpLineAdapter(this, Global.stnlineslist, R.layout.listrowd, new String[] {"name"}, new int[] {R.id.nam});
		list.setAdapter(adapter);
		return adapter;
	}

	public void search(View v) {
		// Position 0 yields the placeholder "select", and a search with it shows only the header
		// row.
		Global.sname = from.getSelectedItem().toString();
		Global.dname = to.getSelectedItem().toString();
		DBOps db = open();
		Global.spinner = "S";
		db.spinnerStationSelect();
		Global.spinner = "D";
		db.spinnerStationSelect();
		// Both stations are resolved first, then the route tables are created, then the search
		// runs; the calls keep this order.
		db.createEmptyRoutetables();
		routes = db.searchRoutes();
		db.close();
		showRoutes(routes);
	}

	void showRoutes(List<HashMap<String, String>> rows) {
		shown = "Routes";
		Global.SpAdapterCallingActivity = "Routes";
		list.setAdapter(new SpAdapter(this, rows, R.layout.liststndet, new String[] {"1", "2", "3"}, new int[] {R.id.line, R.id.fnam, R.id.tnam}));
	}

	/** First press: the lines the routes use, to untick. Second press: the routes left. */
	public void routeLines(View v) {
		// The second press keeps only routes that use no unticked line. For example, with
		// routesLinesExcl ["e1"], a route whose "rL" is "b1,e1" keeps "e1" after retainAll and is
		// dropped, while one with "a1" ends up empty and is kept.
		if (shown.equals("RouteLines")) {
			ArrayList<HashMap<String, String>> kept = new ArrayList<HashMap<String, String>>();
			for (HashMap<String, String> row : routes) {
				// The copy is needed because the list from Arrays.asList has a fixed size, and
				// retainAll would throw when it tried to remove an entry.
				List<String> used = new ArrayList<String>(Arrays.asList(row.get("rL").split(",")));
				used.retainAll(Global.routesLinesExcl);
				if (used.isEmpty()) {
					kept.add(row);
				}
			}
			showRoutes(kept);
			return;
		}
		Global.linefiltration = new ArrayList<HashMap<String, String>>();
		// Each line gets the name of its last match in lineinclusion, and gets no "linename" at
		// all if none matches. "include" starts from the current exclusions, so reopening the list
		// shows the earlier ticks.
		for (String line : Global.routesLines) {
			HashMap<String, String> m = new HashMap<String, String>();
			m.put("line", line);
			for (HashMap<String, String> l : Global.lineinclusion) {
				if (l.get("line").equals(line)) {
					m.put("linename", l.get("linename"));
				}
			}
			m.put("include", Global.routesLinesExcl.contains(line) ? "OFF" : "ON");
			m.put("changed", "");
			Global.linefiltration.add(m);
		}
		shown = "RouteLines";
		// This mode string tells this in-place route-line list apart from the whole line filter
		// that lines sets up as "FilterLines".
		Global.SpAdapterCallingActivity = "InPlaceFilterLines";
		list.setAdapter(new SpAdapter(this, Global.linefiltration, R.layout.liststndet, new String[] {"linename", "line", "include"}, new int[] {R.id.line, R.id.fnam, R.id.onofftext}));
	}

	public void lines(View v) {
		shown = "Lines";
		Global.SpAdapterCallingActivity = "FilterLines";
		// The adapter gets Global.lineinclusion itself, not a copy. save then writes with
		// updateLineInclusion and rebuilds the stations and spinners.
		list.setAdapter(new SpAdapter(this, Global.lineinclusion, R.layout.liststndet, new String[] {"linename", "line", "branch", "include"}, new int[] {R.id.line, R.id.fnam, R.id.tnam, R.id.onofftext}));
	}

	public void save(View v) {
		DBOps db = open();
		db.updateLineInclusion();
		db.close();
		loadStations();
	}

	/** Selects the station closest to the last known location as From. */
	public void nearby(View v) {
		// Without permission this only asks and returns. Nothing here resumes after the grant, so
		// the button must be pressed again.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
			return;
		}
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// GPS is tried first and the network provider second. With neither, nothing changes and
		// From keeps its selection.
		Location loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc == null) {
			loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (loc == null) {
			return;
		}
		Global.lastKnownLat = loc.getLatitude();
		Global.lastKnownLon = loc.getLongitude();
		DBOps db = open();
		db.searchStationNearby();
		db.close();
		int i = Global.stations.indexOf(Global.nearbystation);
		// A name missing from the spinner list gives -1, and the selection is then left alone.
		if (i >= 0) {
			from.setSelection(i);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 and 2 are what onOptionsItemSelected checks. Any id other than 1 toggles
		// toasts.
		menu.add(0, 1, 0, R.string.vibration).setCheckable(true).setChecked(Global.toggleVibration.equals("ON"));
		menu.add(0, 2, 0, R.string.toasts).setCheckable(true).setChecked(Global.toggleToast.equals("ON"));
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			Global.toggleVibration = Global.toggleVibration.equals("ON") ? "OFF" : "ON";
			item.setChecked(Global.toggleVibration.equals("ON"));
		} else {
			Global.toggleToast = Global.toggleToast.equals("ON") ? "OFF" : "ON";
			item.setChecked(Global.toggleToast.equals("ON"));
		}
		return true;
	}

	@Override
	protected void onStop() {
		// Settings are saved on every stop, which is how the menu toggles survive a restart.
		super.onStop();
		DBOps db = open();
		db.saveUserSettings();
		db.close();
	}
}
