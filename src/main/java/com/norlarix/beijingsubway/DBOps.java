/*
 * Copies a prebuilt SQLite database of stations, lines and connections out of the app assets and
 * answers the app's queries from it, passing most inputs and results through static Global fields.
 * createDataBase copies the asset on first run, and onUpgrade recopies it when DB_VERSION rises.
 * openDataBase must then set DB before any query method runs. A route search needs
 * createEmptyRoutetables first, then spinnerStationSelect for each end, then searchRoutes, which
 * fills the temporary route tables through directRoute, indirectRoute and the two update helpers
 * and reads them back as display rows. The route methods read Global.vialist (filled by
 * lineDetails) and Global.linesAll and linesExcluded (filled by fetchLineInclusion), and instance
 * fields such as counter, dupCheck and routeLines carry state between these private calls.
 */
package com.norlarix.beijingsubway;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Extends SQLiteOpenHelper only for file creation and version checks; the tables come from the
 * copied asset file, and the queries run on the separate DB handle.
 */
public class DBOps extends SQLiteOpenHelper{
	 
    //The Android's default system path of your application database.
    private static String DB_PATH = "/data/data/com.norlarix.beijingsubway/databases/";
    /**
     * Serves both as the database file name on the device and as the asset file name that
     * copyDataBase reads.
     */
    private static String DB_NAME = "beijing";
    /**
     * Passed to the helper; raising it makes the next getWritableDatabase call onUpgrade, which
     * replaces the whole file with the asset copy.
     */
    private static int DB_VERSION = 1;
    /**
     * Read-write handle set by openDataBase; every query and temporary-table method below uses it,
     * so they all require openDataBase to have run.
     */
    private SQLiteDatabase DB;
    /**
     * Kept for asset access, the database path and the localized strings used in searchRoutes.
     */
    private final Context myContext;
 
    /**
     * Scratch state shared by searchRoutes, directRoute and indirectRoute: searchRoutes sets
     * dirline before each directRoute call and fline/tline before each indirectRoute call, and the
     * helpers read these fields instead of taking parameters.
     */
    String dirlinnam = "";
    String fline = "";
    String tline = "";
    String flinnam = "";
    String tlinnam = "";
    String dirline  = "";
    String constnname  = "";
    String constn  = "";
    /**
     * The source and destination station numbers on dirline, filled by directRoute from the line's
     * column in the stations table.
     */
    String sstnr  = "";
    String dstnr  = "";    
    /**
     * Display names for the current route's ends; they start as Global.sname/dname and are
     * replaced by a vialist name when one matches the station and line.
     */
    String sname = ""; 
    String dname = "";
    /**
     * Numbers the routes being stored and links each routelist row to its routelistdet rows; it is
     * raised once per accepted route. searchRoutes sets it back to 0 only after the storing passes
     * and then reuses it to count displayed routes, so it does not restart at the beginning of a
     * search.
     */
    int counter = 0;
    int stops = 0;
    int changes = 0;
    /**
     * Keys of routes already stored: a direct route stores the first letter of its line, a
     * one-change route the two line letters plus the connection station, and a two-change route
     * all three letters with both connection stations. Because only first letters are used, branch
     * codes sharing a letter count as the same line.
     */
    ArrayList<String> dupCheck = new ArrayList<String>();
    /**
     * Builds the comma list of line codes for the route being written: updateRouteListDet prepends
     * each leg's code, so legs on a1 then j1 give "j1,a1,", and updateRouteListHeader stores it
     * and empties it.
     */
    String routeLines = "";
     
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DBOps(Context context) {
    	// Registers the name and DB_VERSION with the helper; the stored version is compared
    	// against DB_VERSION only when getWritableDatabase or getReadableDatabase runs.
    	super(context, DB_NAME, null, DB_VERSION);
    	this.myContext = context;
    }
    
 	/**
 	 * Left empty because getWritableDatabase in createDataBase only needs to create the file;
 	 * copyDataBase then overwrites it with the asset contents.
 	 */
 	@Override
 	public void onCreate(SQLiteDatabase db) { }
 	      
    /**
     * Re-make the Database if the verison number has gone up
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The whole file is swapped for the asset copy, so anything written into it at runtime,
		// such as the userparams table from saveUserSettings, does not survive an upgrade.
		Log.i(this.getClass().getSimpleName(),"Inside OnUpgrade");
    	
    	// Removes the current file before copying so the new asset contents are written to a fresh
    	// file at the same path.
    	myContext.deleteDatabase(DB_NAME);
    	Log.i(this.getClass().getSimpleName(),"Existing Database Deleted");
        
    	try {
            Log.i(DBOps.class.getName(), "Upgrading database from version " + oldVersion + " to " + newVersion);
            Log.i(this.getClass().getSimpleName(),"Copy Database Method called from onUpgrade");
            copyDataBase();
        } catch (IOException e) {
            // A copy failure is turned into an Error, which callers catching only Exception will
            // not intercept.
            throw new Error("Error copying database");
        }
    }
    
    /**
     * Creates a empty database on the system and rewrites it with your own database.
     * */
    public void createDataBase() throws IOException{

		Log.i(this.getClass().getSimpleName(),"Check if DB already exists");
    	// Decides between keeping the existing file (only a version check) and creating and
    	// filling a new one.
    	boolean dbExist = checkDataBase();

    	if(dbExist){ //existing DB encountered
    		Log.i(this.getClass().getSimpleName(),"DB Already exists");
        	Log.i(this.getClass().getSimpleName(),"Get Writable Database called to check if DBVERSION has increased and if DB needs copying");
        	// Called only for its side effect: if the stored version is below DB_VERSION the
        	// helper runs onUpgrade, which recopies the asset.
        	this.getWritableDatabase(); //useful to know if DBVERSION has increased and call onUpgrade Method
    	} else { //fresh/empty DB not encountered, create it
    		Log.i(this.getClass().getSimpleName(),"DB Does not Exist, to be created");
        	Log.i(this.getClass().getSimpleName(),"Get Writable Database being called to create empty DB file");
            // Creates the databases directory and an empty file at the path, so the
            // FileOutputStream in copyDataBase has a place to write.
            this.getWritableDatabase();
            // Closes the helper's handle on the empty file before copyDataBase overwrites it.
            this.close();
            try {
            	Log.i(this.getClass().getSimpleName(),"Copy Database being called from createDB");
                copyDataBase();
            } catch (IOException e) {
        		throw new Error("Error copying database");
        	}
    	}
    }
 
    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase(){
    	// Uses the real database location from the Context rather than the hard-coded default.
    	DB_PATH = myContext.getDatabasePath(DB_NAME).getPath(); //gets the database in the device memory
    	SQLiteDatabase checkDB = null;
    	try{
    		// Any failure to open, whether the file is absent or unreadable as a database, is
    		// caught and leaves checkDB null, which createDataBase treats as "copy needed".
    		checkDB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READONLY);
    	} catch(SQLiteException e){
    		//database does't exist yet.
    	}
    	if(checkDB != null){
    		checkDB.close();
    	}
    	// True only when the read-only open succeeded; the probe handle is closed either way, so
    	// nothing stays open.
    	return checkDB != null;
    }
 
    /**
     * Copies your database from your local assets-folder to the device path just created so the system can treat it easily and see the tables content.
     * */
    private void copyDataBase() throws IOException
    {
		Log.i(this.getClass().getSimpleName(),"Inside copyDatabase");
    	//Open your local db as the input stream
    	InputStream myInput = myContext.getAssets().open(DB_NAME);
    	DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
    	//Open the empty db as the output stream
    	OutputStream myOutput = new FileOutputStream(DB_PATH);
    	//transfer bytes from the input file to the output file
    	byte[] buffer = new byte[1024];
    	int length;
    	// Copies in 1024-byte chunks until read returns -1 at end of stream; a 2500-byte asset is
    	// written as 1024, 1024 and 452 bytes.
    	while ((length = myInput.read(buffer))>0){
    		myOutput.write(buffer, 0, length);
    	}
    	//Close the streams
    	myOutput.flush();
    	myOutput.close();
    	myInput.close();
		Log.i(this.getClass().getSimpleName(),"Copy Database completed");
    }
    
    /**
     * Sets DB to a read-write handle on the copied file; it has to follow createDataBase so that
     * the file exists and holds the asset tables.
     */
    public void openDataBase() throws SQLException{
		Log.i(this.getClass().getSimpleName(),"Inside openDatabse DB being opened");
    	//Open the database
    	DB_PATH = myContext.getDatabasePath(DB_NAME).getPath();
        DB = SQLiteDatabase.openDatabase(DB_PATH, null, SQLiteDatabase.OPEN_READWRITE);
		Log.i(this.getClass().getSimpleName(),"DB opened");
    }
 
    @Override
    public synchronized void close() {
		Log.i(this.getClass().getSimpleName(), "Inside close, DB being closed");
    	if(DB != null) { 
    		DB.close();
    	}
    	super.close();
		Log.i(this.getClass().getSimpleName(), "Database Closed");
	}

	/**
	 * Global.spinner chooses the end being set: "S" fills the source fields and "D" the
	 * destination fields. The method finds the station row by name, keeps its coordinates, zone
	 * and map position, and collects the lines it lies on that are not excluded. When no row
	 * matches, the fields get empty strings and an empty line list; when spinner is neither value,
	 * nothing is written.
	 */
	public void spinnerStationSelect() {
		
		List<String> lines = new ArrayList<String>();
		String stn = ""; 
		String sname = ""; 
		String lat = "";
		String lon = "";
		String zone = "";
		String x = "";
		String y = "";
		
		if (Global.spinner.equals("S")) {
			sname = Global.sname;
		} 
		if (Global.spinner.equals("D")) {
			sname = Global.dname;
		} 
		
		// Doubles single quotes so the name fits inside the SQL literal; "Jin'anqiao" becomes
		// "Jin''anqiao".
		sname = sname.replace("'", "''");
		// Matches either the English or the Chinese name column, so a selection works whichever
		// language filled the spinner.
		String query = "SELECT * FROM stations where name = '" + sname + "' OR namezh = '" + sname + "'";
		Cursor c = DB.rawQuery(query, null);
		if (c != null) {
    		// Only the first matching row is used if more than one station has the name.
    		if (c.moveToFirst()) {
				stn = c.getString(c.getColumnIndex("stn"));
				lat = c.getString(c.getColumnIndex("latitude"));
				lon = c.getString(c.getColumnIndex("longitude"));
				zone = c.getString(c.getColumnIndex("zone"));
				x = c.getString(c.getColumnIndex("x"));
				y = c.getString(c.getColumnIndex("y"));
				// Each code in Global.linesAll is also a column of stations; a non-empty value
				// there is the station's number on that line, so a row with "5" under a1 puts a1
				// in the list.
				int size = Global.linesAll.size();
				for (int i = 0; i < size; i++) {
					String line = Global.linesAll.get(i);
					if (!c.getString(c.getColumnIndex(line)).equals("")) {
						// Excluded lines are left out here, so searchRoutes never starts or ends a
						// route on them.
						if (!Global.linesExcluded.contains(line)) {
							lines.add(line);
						}
					}
				}
			}
			c.close();
		} 

		// The list assigned is new on every call, so the S and D results never share a list
		// object.
		if (Global.spinner.equals("S")) {
			Global.sstn = stn;
			Global.sline = lines;
			Global.slat = lat;
			Global.slon = lon;
			Global.szone = zone;
			Global.sx = x;
			Global.sy = y;
		}
		if (Global.spinner.equals("D")) {
			Global.dstn = stn;
			Global.dline = lines;
			Global.dlat = lat;
			Global.dlon = lon;
			Global.dzone = zone;
			Global.dx = x;
			Global.dy = y;
		} 
	}
	
	/**
	 * Rows returned to the caller; every row carries keys "1" to "6" and "rL", with unused keys
	 * set to empty strings.
	 */
	ArrayList<HashMap<String, String>> mylist2; //contains the Route Completely
	HashMap<String, String> map;
	
	/**
	 * Builds temporary connection tables for the chosen lines, stores every direct route and then
	 * every one- and two-change route into routelist/routelistdet, and reads them back sorted. The
	 * result starts with a title row, followed by four kinds of rows per route: a numbered
	 * heading, one row per leg, a changes/stops row and an empty spacer row. Requires
	 * createEmptyRoutetables and spinnerStationSelect for both ends to have run first.
	 */
	public ArrayList<HashMap<String,String>> searchRoutes() { 
		mylist2 = new ArrayList<HashMap<String,String>>();
		map = new HashMap<String,String>();
		
		List<String> sline = new ArrayList<String>();
		List<String> dline = new ArrayList<String>();
		int ssize = 0;
		int dsize = 0;
		
		// Per-search global lists are replaced, so Global.routesLines afterwards holds only the
		// line codes used by legs stored in this search.
		Global.routesLines = new ArrayList<String>();
		Global.routesLinesExcl = new ArrayList<String>();
		Global.linefiltration = new ArrayList<HashMap<String,String>>();

		// A null line list counts as empty, which leaves the matching loops below with nothing to
		// do.
		if (!(Global.sline == null)) { 
			sline = Global.sline;
			ssize = sline.size();
		}
		if (!(Global.dline == null)) {
			dline = Global.dline;
			dsize = dline.size();
		}
		// Turns the list's toString form into an SQL IN list: "[c1, k1]" becomes "('c1, k1')",
		// then "('c1',' k1')", then "('c1','k1')" once spaces are removed; an empty list gives
		// "('')".
		String linesExcluded = Global.linesExcluded.toString();
		
		String lexcl = "(' ')";
		if (linesExcluded != null) {
			if(!linesExcluded.equals("")) {
				linesExcluded = linesExcluded.replace("[", "('");
				linesExcluded = linesExcluded.replace("]", "')");
				linesExcluded = linesExcluded.replace(",", "','");
				linesExcluded = linesExcluded.replace(" ", "");
				lexcl = linesExcluded;
			}
		}
		
		// The source lines go through the same rewrite, so [a1, j1] becomes ('a1','j1') for the
		// fline filter.
		String line1 = sline.toString();
		
		String lin1 = "(' ')";
		if (line1 != null) {
			if(!line1.equals("")) {
				line1 = line1.replace("[", "('");
				line1 = line1.replace("]", "')");
				line1 = line1.replace(",", "','");
				line1 = line1.replace(" ", "");
				lin1 = line1;
			}
		}
		
		// fconnections holds every connection leaving a source line, minus excluded lines;
		// indirectRoute later adds rows for replacement lines and joins it with tconnections for
		// two-change routes. CREATE TEMPORARY TABLE fails if the table already exists on this
		// connection.
		String sqlq11 = "CREATE TEMPORARY TABLE fconnections AS SELECT * FROM connections WHERE fline in " + lin1;
		sqlq11 = sqlq11 + " AND fline NOT IN " + lexcl + " AND tline NOT IN " + lexcl;
		DB.execSQL(sqlq11);

		String line2 = dline.toString();
		
		String lin2 = "(' ')";
		if (line2 != null) {
			if(!line2.equals("")) {
				line2 = line2.replace("[", "('");
				line2 = line2.replace("]", "')");
				line2 = line2.replace(",", "','");
				line2 = line2.replace(" ", "");
				lin2 = line2;
			}
		}

		// tconnections is the mirror set: connections arriving at any destination line, with the
		// same exclusions.
		String sqlq12 = "CREATE TEMPORARY TABLE tconnections AS SELECT * FROM connections WHERE tline in " + lin2;
		sqlq12 = sqlq12 + " AND fline NOT IN " + lexcl + " AND tline NOT IN " + lexcl;
		DB.execSQL(sqlq12);
		
		dirline = "";

		// First pass: each line shared by both ends gives a direct route, so direct routes take
		// the lowest counter values; with sline [a1, b1] and dline [b1], directRoute runs once
		// with b1.
		for (int i = 0; i < ssize; i++) {
			if (!((sline.get(i) == null) || sline.get(i).equals(""))) {
				for (int j = 0; j < dsize; j++) {
					if (!((dline.get(j) == null) || dline.get(j).equals(""))) {
						if ((sline.get(i).equals(dline.get(j)))) {
							dirline  = sline.get(i);
							if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "line: " + dirline); }		
							directRoute();
						}	
					}
				}
			}
		}

		// Second pass: each pair of different lines calls indirectRoute with fline and tline set;
		// with [a1, b1] and [b1] only the pair (a1, b1) runs, since b1 with b1 is the direct case.
		for (int a = 0; a < ssize; a++) {
			if (!((sline.get(a) == null) || sline.get(a).equals(""))){
				for (int b = 0; b < dsize; b++) {
					if (!((dline.get(b) == null) || dline.get(b).equals(""))) {
						fline = "";
						tline = "";
						if (!(sline.get(a).equals(dline.get(b)))) {
							fline = sline.get(a);
							tline = dline.get(b);
							if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Fline: " + fline + " Tline: " + tline); }
							indirectRoute();
						}
					}
				}	
			}
		}

		// Title row of localized column headings; the number and code keys are left empty.
		map = new HashMap<String,String>();
		map.put("1", this.myContext.getResources().getString(R.string.sRline));
		map.put("2", this.myContext.getResources().getString(R.string.sRfrom));
		map.put("3", this.myContext.getResources().getString(R.string.sRto));
		map.put("4", "");
		map.put("5", "");
		map.put("6", "");
		map.put("rL", "");
		mylist2.add(map);	
		
		// From here counter numbers the routes as shown, 1 to n, independent of the stored counter
		// column used as a key.
		counter = 0;
		String rqueryOrder = "";
		// Columns were created without types and values are inserted as quoted text, so the CASTs
		// give numeric order; as text "10" would sort before "9". Global.limit caps how many
		// routes are read.
		if (Global.sortByStops.equals("Y")) {
			rqueryOrder = "SELECT * FROM routelist ORDER BY CAST(stops AS INTEGER), CAST(changes AS INTEGER) LIMIT " + Global.limit;
		}

		// Checked after the stops order, so when both flags are "Y" sorting by changes wins.
		if (Global.sortByChanges.equals("Y")) {
			rqueryOrder = "SELECT * FROM routelist ORDER BY CAST(changes AS INTEGER), CAST(stops AS INTEGER) LIMIT " + Global.limit;
		}

		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Start read Routes from Temp table"); }		

		Cursor c1 = DB.rawQuery(rqueryOrder, null);
		if (c1 != null) {
    		while (c1.moveToNext()) {
    			counter++;
                // The stored key, used to fetch this route's legs; it can differ from the display
                // counter because of the sort.
                String  routecounter = c1.getString(c1.getColumnIndex("counter"));
                String  vChanges = c1.getString(c1.getColumnIndex("changes"));
                String  vStops = c1.getString(c1.getColumnIndex("stops"));
                String  rLines = c1.getString(c1.getColumnIndex("routeLines"));
                
        		map = new HashMap<String,String>();
    			map.put("1", "");
    			map.put("2", String.format(myContext.getResources().getString(R.string.sRCounter), counter));
    			map.put("3", "");
    			map.put("4", "");
    			map.put("5", "");
    			map.put("6", "");
    			map.put("rL", rLines);
        		mylist2.add(map);
    			
                // Fetches the legs for this route; the query has no ORDER BY, so leg order is
                // whatever order SQLite returns the stored rows in.
                String rquery2 = "SELECT * FROM routelistdet WHERE counter = '" + routecounter + "'";
        		Cursor c2 = DB.rawQuery(rquery2, null);
            	if (c2 != null) {
                	while (c2.moveToNext()) {
                         String linnam = c2.getString(c2.getColumnIndex("linnam"));
                         String sname = c2.getString(c2.getColumnIndex("sname"));
                         String dname = c2.getString(c2.getColumnIndex("dname"));
                         String sstnr = c2.getString(c2.getColumnIndex("sstnr"));
                         String dstnr = c2.getString(c2.getColumnIndex("dstnr"));
                         String line = c2.getString(c2.getColumnIndex("line"));

                         map = new HashMap<String,String>();
                         // Leg row layout: "1" line name, "2" and "3" start and end station names,
                         // "4" and "5" their numbers on the line, "6" the line code.
                         map.put("1", linnam);
                         map.put("2", sname);
                         map.put("3", dname);
                         map.put("4", sstnr);
                         map.put("5", dstnr);
                         map.put("6", line);
                         map.put("rL", rLines);
                 		 mylist2.add(map);                  		 
                	}
                	c2.close();
            	}

    			map = new HashMap<String,String>();
    			map.put("1", "");
    			// Summary row; the stored changes and stops strings fill the localized format
    			// strings.
    			map.put("2", String.format(myContext.getResources().getString(R.string.sRChanges), vChanges));
    			map.put("3", String.format(myContext.getResources().getString(R.string.sRStops),vStops));
    			map.put("4", "");
    			map.put("5", "");
    			map.put("6", "");
    			map.put("rL", rLines);
        		mylist2.add(map);
    			
    			// Empty spacer row between routes; it still carries rL so every row of a route
    			// knows its lines.
    			map = new HashMap<String,String>();
    			map.put("1", "");
    			map.put("2", "");
    			map.put("3", "");
    			map.put("4", "");
    			map.put("5", "");
    			map.put("6", "");
    			map.put("rL", rLines);
        		mylist2.add(map);
    		}
    		c1.close();
    	}
    		
		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "End of reading Routes from Temp table"); }		

		// Number of routes read back, at most Global.limit.
		Global.counter = Integer.toString(counter);
		return mylist2;
    }
	
	/**
	 * Tries to link source line fline to destination line tline with one or two changes. When an
	 * end line is one of the listed feeder codes, it first swaps that end for a fixed transfer
	 * station and its connecting line, and keeps the feeder ride as an extra leg with its own
	 * stops and change. It then finds one-change connections, and two-change ones through the
	 * fconnections/tconnections join when the limit allows, skips legs that pass an end or have no
	 * stops, and stores each new route. At the end the Global station fields and fline/tline,
	 * which the swaps overwrite, are restored from the saved copies.
	 */
	private void indirectRoute() {
		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Start Indirect Route class"); }		

		// When either line is in Global.underconsLines the method does nothing, not even the
		// restore at the end, because nothing was changed.
		if (!Global.underconsLines.contains(fline) && !Global.underconsLines.contains(tline)) {
		// Saved before the feeder swaps below overwrite Global.sname, Global.sstn and fline, and
		// restored as the last step.
		String ssname = Global.sname;
		String sestn = Global.sstn;
		String ffline = fline;

		// When the source line is a feeder line, the route first rides it to a transfer
		// station and continues from there on the connecting line.
		String linenamesppre = "";
		// Values for the extra source leg: label, source number on the feeder line, transfer
		// station number on it, original and transfer station names, the original code, a 0/1 flag
		// that adds one change, and the leg's stop count.
		String stn12nrpre = "";
		String stn13nrpre = "";
		String stnamepre = "";
		String stamespspre = "";
		String flinepre = "";
		int switchtransport = 0;
		int diffstnrspre = 0;
		
		// Reads the source row to get its number on the original fline before any swap.
		Cursor c7 = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "'", null);
		if (c7 != null) {
    		if (c7.moveToFirst()) {
	    		// Must be numeric whenever a swap happens, since the stop count below parses it.
	    		stn12nrpre = c7.getString(c7.getColumnIndex(fline));
				// Example: fline n1, tline a1, source numbered 3 on n1 gives diffstnrspre |3 - 7|
				// = 4, Global.sname "Xiju" (or the Chinese name), fline j1, Global.sstn "214" and
				// one extra change. No swap when tline is already j1, since the connecting line is
				// then the destination line.
				if (fline.equals("n1") && !tline.equals("j1")) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "14号线";
						stamespspre = "西局";
					} else {
						linenamesppre = "Line 14";
						stamespspre = "Xiju";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("7")));
					Global.sname = stamespspre;
					fline = "j1";
					Global.sstn = "214";
					stn13nrpre = "7";
					switchtransport = 1;  
				} 
				// These tests run in sequence on the updated fline, so one swap can feed a later
				// test: s1 with tline o1 becomes i1 in the s1 test and then matches the i1/o1
				// test, whose values replace the earlier ones.
				if (fline.equals("p1") && !tline.equals("d1")) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "16号线";
						stamespspre = "西苑";
					} else {
						linenamesppre = "Line 16";
						stamespspre = "Xiyuan";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("10")));
					Global.sname = stamespspre;
					fline = "d1";
					Global.sstn = "42";
					stn13nrpre = "10";
					switchtransport = 1;  
				} 
				if (fline.equals("q1") && !tline.equals("a1")) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "八通线";
						stamespspre = "四惠";
					} else {
						linenamesppre = "Ba Tong Line";
						stamespspre = "Si Hui";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("1")));
					Global.sname = stamespspre;
					fline = "a1";
					Global.sstn = "22";
					stn13nrpre = "1";
					switchtransport = 1;  
				}
				if (fline.equals("r1") && !tline.equals("h1")) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "昌平线";
						stamespspre = "朱辛庄";
					} else {
						linenamesppre = "Changping Line";
						stamespspre = "Zhuxinzhuang";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("10")));
					Global.sname = stamespspre;
					fline = "h1";
					Global.sstn = "149";
					stn13nrpre = "10";
					switchtransport = 1;  
				}
				if (fline.equals("s1") && !tline.equals("i1")) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "房山线";
						stamespspre = "郭公庄";
					} else {
						linenamesppre = "Fangshan Line";
						stamespspre = "Guogongzhuang";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("1")));
					Global.sname = stamespspre;
					fline = "i1";
					Global.sstn = "185";
					stn13nrpre = "1";
					switchtransport = 1;  
				}
				if (fline.equals("t1") && !tline.equals("s1")) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "燕房线";
						stamespspre = "阎村东";
					} else {
						linenamesppre = "Yanfang Line";
						stamespspre = "Yancun East";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("1")));
					Global.sname = stamespspre;
					fline = "s1";
					Global.sstn = "309";
					stn13nrpre = "1";
					switchtransport = 1;  
				}
				if (fline.equals("w1") && !tline.equals("j1")) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "大兴机场线";
						stamespspre = "草桥";
					} else {
						linenamesppre = "Daxing Airport Exp";
						stamespspre = "Caoqiao";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("1")));
					Global.sname = stamespspre;
					fline = "j1";
					Global.sstn = "209";
					stn13nrpre = "1";
					switchtransport = 1;  
				}
				if (fline.equals("x1") && !tline.equals("f1")) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "S1线";
						stamespspre = "金安桥";
					} else {
						linenamesppre = "S1 line";
						stamespspre = "Jin'anqiao";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("7")));
					Global.sname = stamespspre;
					fline = "f1";
					Global.sstn = "92";
					stn13nrpre = "7";
					switchtransport = 1;  
				}
				if (fline.equals("y1") && !tline.equals("j1")) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "西郊线";
						stamespspre = "巴沟站";
					} else {
						linenamesppre = "Xijiao line";
						stamespspre = "Bagou";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("6")));
					Global.sname = stamespspre;
					fline = "j1";
					Global.sstn = "186";
					stn13nrpre = "6";
					switchtransport = 1;  
				}
				// h2 is swapped only when tline is one of the listed codes; the route then
				// continues on g1 from the station set here.
				if ((fline.equals("h2") && (tline.equals("b1") || tline.equals("h1") || 
						tline.equals("m1") || tline.equals("r1") || tline.equals("u1") || tline.equals("v1") 
						|| tline.equals("s1") || tline.equals("t1")))) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "8号线";
						stamespspre = "珠市口";
					} else {
						linenamesppre = "Line 8";
						stamespspre = "Zhushikou";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("1")));
					Global.sname = stamespspre;
					fline = "g1";
					Global.sstn = "126";
					stn13nrpre = "1";
					switchtransport = 1;  
				}
				if ((fline.equals("i1") && (tline.equals("o1")))) {
					stnamepre = Global.sname; 
					if (Global.language.equals("zh")) {
						linenamesppre = "9号线";
						stamespspre = "北京西站";
					} else {
						linenamesppre = "Line 9";
						stamespspre = "Beijing West Railway Station";
					}
					flinepre = fline;
					diffstnrspre = (Math.abs(Integer.parseInt(stn12nrpre) - Integer.parseInt("5")));
					Global.sname = stamespspre;
					fline = "g1";
					Global.sstn = "121";
					stn13nrpre = "5";
					switchtransport = 1;  
				}
				
				// Same IN-list rewrite as in searchRoutes, repeated because this method keeps its
				// own local copy.
				String linesExcluded = Global.linesExcluded.toString();
				String lexcl = "(' ')";
				if (linesExcluded != null) {
					if(!linesExcluded.equals("")) {
						linesExcluded = linesExcluded.replace("[", "('");
						linesExcluded = linesExcluded.replace("]", "')");
						linesExcluded = linesExcluded.replace(",", "','");
						linesExcluded = linesExcluded.replace(" ", "");
						lexcl = linesExcluded;
					}
				}
				
				// The reference comparison works because linenamesppre is either the same ""
				// literal it started as or one of the name literals set above.
				if (linenamesppre != "") {
					// Adds connections leaving the replacement line, so the two-change join can
					// start from the transfer station; rows are added again on each call that
					// makes the same swap.
					String sqlq13 = "INSERT INTO fconnections SELECT * FROM connections WHERE fline = '" + fline + "' AND fline NOT IN " + lexcl + " AND tline NOT IN " + lexcl;
					DB.execSQL(sqlq13);
				}
	    	}
			c7.close();
    	}

		// Same for a feeder line at the destination: the route ends by riding it from the transfer station.
		String linenamesppost = "";
		String stn22nrpost = "";
		String stn23nrpost = "";
		String dnamepost = "";
		String stamespspost = "";
		String tlinepost = "";
		int switchtransportpost = 0;
		int diffstnrspost = 0;
		
		String dinam = Global.dname;
		String destn = Global.dstn;
		String tltmp = tline;
		
		// Reads the destination row to get its number on the original tline.
		Cursor c8 = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.dstn + "'", null);
		if (c8 != null) {
    		if (c8.moveToFirst()) {
				// The destination's number on the original tline, which the post stop counts are
				// measured from.
				stn22nrpost = c8.getString(c8.getColumnIndex(tline));

				// Same substitution at the destination end, testing tline instead. The feeder leg
				// becomes the last detail row, and diffstnrspost is its stop count.
				if (tline.equals("n1") && !fline.equals("j1")) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "14号线";
						stamespspost = "西局";
					} else {
						linenamesppost = "Line 14";
						stamespspost = "Xiju";
					}
					tlinepost = tline;
					// Example: tline n1, fline a1, destination numbered 12 on n1 gives
					// diffstnrspost |7 - 12| = 5, Global.dname "Xiju", tline j1 and Global.dstn
					// "214".
					diffstnrspost = (Math.abs(Integer.parseInt("7") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "j1";
					Global.dstn = "214";
					stn23nrpost = "7";
					switchtransportpost = 1;  
				} 
				if (tline.equals("p1") && !fline.equals("d1")) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "16号线";
						stamespspost = "西苑";
					} else {
						linenamesppost = "Line 16";
						stamespspost = "Xiyuan";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("10") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "d1";
					Global.dstn = "42";
					stn23nrpost = "10";
					switchtransportpost = 1;  
				} 
				if (tline.equals("q1") && !fline.equals("a1")) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "八通线";
						stamespspost = "四惠";
					} else {
						linenamesppost = "Ba Tong Line";
						stamespspost = "Si Hui";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("1") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "a1";
					Global.dstn = "22";
					stn23nrpost = "1";
					switchtransportpost = 1;  
				}
				if (tline.equals("r1") && !fline.equals("h1")) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "昌平线";
						stamespspost = "朱辛庄";
					} else {
						linenamesppost = "Changping Line";
						stamespspost = "Zhuxinzhuang";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("10") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "h1";
					Global.dstn = "149";
					stn23nrpost = "10";
					switchtransportpost = 1;  
				}
				if (tline.equals("s1") && !fline.equals("i1")) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "房山线";
						stamespspost = "郭公庄";
					} else {
						linenamesppost = "Fangshan Line";
						stamespspost = "Guogongzhuang";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("1") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "i1";
					Global.dstn = "185";
					stn23nrpost = "1";
					switchtransportpost = 1;  
				}
				if (tline.equals("t1") && !fline.equals("s1")) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "燕房线";
						stamespspost = "阎村东";
					} else {
						linenamesppost = "Yanfang Line";
						stamespspost = "Yancun East";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("1") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "s1";
					Global.dstn = "309";
					stn23nrpost = "1";
					switchtransportpost = 1;  
				}
				if (tline.equals("w1") && !fline.equals("j1")) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "大兴机场线";
						stamespspost = "草桥";
					} else {
						linenamesppost = "Daxing Airport Exp";
						stamespspost = "Caoqiao";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("1") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "j1";
					Global.dstn = "209";
					stn23nrpost = "1";
					switchtransportpost = 1;  
				}
				if (tline.equals("x1") && !fline.equals("f1")) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "S1线";
						stamespspost = "金安桥";
					} else {
						linenamesppost = "S1 line";
						stamespspost = "Jin'anqiao";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("7") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "f1";
					Global.dstn = "92";
					stn23nrpost = "7";
					switchtransportpost = 1;  
				}
				if (tline.equals("y1") && !fline.equals("j1")) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "西郊线";
						stamespspost = "巴沟站";
					} else {
						linenamesppost = "Xijiao line";
						stamespspost = "Bagou";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("6") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "j1";
					Global.dstn = "186";
					stn23nrpost = "6";	   
					switchtransportpost = 1;  
				}
				if ((tline.equals("h2") && (fline.equals("b1") || fline.equals("h1") || 
						fline.equals("m1") || fline.equals("r1") || fline.equals("u1") || fline.equals("v1") || 
						fline.equals("s1") || fline.equals("t1")))) {
					
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "8号线";
						stamespspost = "珠市口";
					} else {
						linenamesppost = "Line 8";
						stamespspost = "Zhushikou";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("1") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "g1";
					Global.dstn = "126";
					stn23nrpost = "1";
					switchtransportpost = 1;  
				}
				if ((tline.equals("i1") && (fline.equals("o1")))) {
					dnamepost = Global.dname; 
					if (Global.language.equals("zh")) {
						linenamesppost = "9号线";
						stamespspost = "北京西站";
					} else {
						linenamesppost = "Line 9";
						stamespspost = "Beijing West Railway Station";
					}
					tlinepost = tline;
					diffstnrspost = (Math.abs(Integer.parseInt("5") - Integer.parseInt(stn22nrpost)));
					Global.dname = stamespspost;
					tline = "g1";
					Global.dstn = "121";
					stn23nrpost = "5";	   	
					switchtransportpost = 1;  
				}
				
				String linesExcluded = Global.linesExcluded.toString();
				String lexcl = "(' ')";
				if (linesExcluded != null) {
					if(!linesExcluded.equals("")) {
						linesExcluded = linesExcluded.replace("[", "('");
						linesExcluded = linesExcluded.replace("]", "')");
						linesExcluded = linesExcluded.replace(",", "','");
						linesExcluded = linesExcluded.replace(" ", "");
						lexcl = linesExcluded;
					}
				}
				
				if (linenamesppost != "") {
					// Adds connections arriving at the replacement line, so the two-change join
					// can end at the transfer station.
					String sqlq14 = "INSERT INTO tconnections SELECT * FROM connections WHERE tline = '" + tline + "' AND fline NOT IN " + lexcl + " AND tline NOT IN " + lexcl;
					DB.execSQL(sqlq14);
				} 
	    	}
			c8.close();
    	}
		
		// After the swaps Global.sstn/dstn and fline/tline may be the transfer stations and
		// connecting lines, so all numbers below are measured on those.
		String stationsquery = 
				"SELECT * FROM stations where stn = '" + Global.sstn + "' OR stn = '" + Global.dstn + "'";
		
		// One query reads both stations. The *linenr values hold the source's and destination's
		// numbers on both lines; an empty value means the station is not on that line.
		Cursor c9 = DB.rawQuery(stationsquery, null);
		String sstnflinenr = "";
		String dstntlinenr = "";
		String sstntlinenr = "";
		String dstnflinenr = "";
		if (c9 != null) {
    		while (c9.moveToNext()) { 
                String stnx = c9.getString(c9.getColumnIndex("stn"));
                // A station equal to both ends fills all four numbers from the same row.
                if (stnx.equals(Global.sstn)) {
    		 		sstnflinenr = c9.getString(c9.getColumnIndex(fline));
                    sstntlinenr = c9.getString(c9.getColumnIndex(tline));
                }
                if (stnx.equals(Global.dstn)) {
                	dstntlinenr = c9.getString(c9.getColumnIndex(tline));          		
                	dstnflinenr = c9.getString(c9.getColumnIndex(fline));
                }
            } 
    		c9.close();
    	}

		String flinename = "";
		String tlinename = "";
			 
		// Line names in the current language; each stays empty if its code has no row.
		Cursor c10 = DB.rawQuery("SELECT * FROM lines where line = '" + fline + "' or line = '" + tline + "'", null);
		if (c10 != null) {
    		while (c10.moveToNext()) {         
	    		
    			String linecode =  c10.getString(c10.getColumnIndex("line"));
	            if (linecode.equals(fline)) {
	            	flinename = c10.getString(c10.getColumnIndex("name"));
	        		if (Global.language.equals("zh")) {
	        			flinename = c10.getString(c10.getColumnIndex("namezh"));
	        		}
	            }
	            if (linecode.equals(tline)) {
	            	tlinename = c10.getString(c10.getColumnIndex("name"));
	        		if (Global.language.equals("zh")) {
	        			tlinename = c10.getString(c10.getColumnIndex("namezh"));
	        		}
	            }	            
    		}
			c10.close();
		}

		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Reading One Change Connection"); }		

		String linesExcluded = Global.linesExcluded.toString();
		String lexcl = "(' ')";
		if (linesExcluded != null) {
			if(!linesExcluded.equals("")) {
				linesExcluded = linesExcluded.replace("[", "('");
				linesExcluded = linesExcluded.replace("]", "')");
				linesExcluded = linesExcluded.replace(",", "','");
				linesExcluded = linesExcluded.replace(" ", "");
				lexcl = linesExcluded;
			}
		}
						
		// One-change candidates: every connection row where fline meets tline, with constn the
		// station where they meet, minus excluded lines.
		String connectionsquery = "SELECT * FROM connections where fline = '" + fline + "' AND tline ='" + tline + "' AND fline NOT IN " + lexcl + " AND tline NOT IN " + lexcl;
		Cursor c11 = DB.rawQuery(connectionsquery, null); 
		if (c11 != null) {
			String constnflinenr = "";
			String constntlinenr = "";
			String constnname = "";
    		while (c11.moveToNext()) {
    			String constn = c11.getString(c11.getColumnIndex("constn"));    			

    			// A connection at either end is skipped, since it would make one leg empty.
    			if (!constn.equals(Global.sstn) 
    					&& !constn.equals(Global.dstn)) {
					String constnquery = 
							"SELECT * FROM stations where stn = '" + constn + "'";

					Cursor c12 = DB.rawQuery(constnquery, null);
    		 		if (c12 != null) {
    		    		if (c12.moveToFirst()) {
    		          		constnname = c12.getString(c12.getColumnIndex("name"));  
    		     			if (Global.language.equals("zh")) {
    		      				constnname = c12.getString(c12.getColumnIndex("namezh"));
    			     		}
    			            constnflinenr = c12.getString(c12.getColumnIndex(fline));
    			            constntlinenr = c12.getString(c12.getColumnIndex(tline));
    		    		}
    	  				c12.close();
    		    	}
    		 		
    		 		// skip when the destination lies on the first line between the source and the connection
    				if (!dstnflinenr.equals("")) { 
    					// Example: source 2 and connection 8 on fline with the destination at 5 on
    					// fline gives 2 < 5 < 8, so the route is skipped because the first leg
    					// already passes the destination.
    					int stn1nrint = Integer.parseInt(sstnflinenr);
    					int stn4nrint = Integer.parseInt(dstnflinenr);
	    	    	    int stn5nrint = Integer.parseInt(constnflinenr);
	    	    	    if (	(stn4nrint > stn1nrint && stn4nrint < stn5nrint) ||
	    	    	    		(stn4nrint > stn5nrint && stn4nrint < stn1nrint)    ) {
	    	    				if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline); }
	    	    				continue;
	    	    	    }
    				}

    		 		// skip when the source lies on the second line between the connection and the destination
    		 		if (!sstntlinenr.equals("")) { 
    					// Mirror of the test above on the second line: source 6, connection 2 and
    					// destination 9 on tline gives 2 < 6 < 9, so the route is skipped.
    					int stn6nrint = Integer.parseInt(sstntlinenr);
    					int stn7nrint = Integer.parseInt(dstntlinenr);
    					int stn8nrint = Integer.parseInt(constntlinenr);
    	    	    	if (
    	    	    			(stn6nrint > stn8nrint && stn6nrint < stn7nrint) ||
    	    	    			(stn6nrint > stn7nrint && stn6nrint < stn8nrint)    ) {
    	        		    		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Skip: " + fline + " - " + tline); }
    	        		    		continue;
    	    	    	}
    		 		}
    		 		
    		 		// Equal numbers on the same line mean a leg with no stops, so that candidate
    		 		// is dropped.
    		 		if (sstnflinenr.equals(constnflinenr) || 
    		 				dstntlinenr.equals(constntlinenr)
    		 				) {
    		 			continue;
    		 		} else {
    	    			      				
    	    			// Key of the first letters of both lines plus the connection station, so a
    	    			// pair found again, for example through a branch code with the same
    	    			// letter, is not stored twice.
    	    			String connection = fline.substring(0, 1) + tline.substring(0, 1) + constn;
    	    			if (!dupCheck.contains(connection)) {
							dupCheck.add(connection);
	    	    		} else {
	    	    			if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + tline +constn); }
	    	    			continue; 
	    	    		}		    	    			
    	    			
						// Raised only for routes that passed every check, so stored routes are
						// numbered without gaps.
						counter++;
						changes = 0;
						stops = 0;
						sname = Global.sname;
						dname = Global.dname;

						// A vialist entry for an end station on the leg's line replaces the
						// displayed name; the scan stops once both ends have matched.
						int size = Global.vialist.size();
						int matches = 0;
						for (int m = 0; m < size; m++) {
							HashMap<String, String> viamap = Global.vialist.get(m);

							if (viamap.get("stn").equals(Global.sstn) && viamap.get("line").equals(fline)) {
								sname = viamap.get("vianame");
								matches++;
							}

							if (viamap.get("stn").equals(Global.dstn) && viamap.get("line").equals(tline)) {
								dname = viamap.get("vianame");
								matches++;
							}
							if (matches == 2) {
								break;
							} 							
						}

						// The feeder leg row is written first so it comes before the main legs for
						// this counter.
						if (switchtransport != 0) {
							updateRouteListDet(Integer.toString(counter), linenamesppre, stnamepre, stamespspre, stn12nrpre, stn13nrpre, flinepre);
						}			
						updateRouteListDet(Integer.toString(counter), flinename, sname, constnname, sstnflinenr, constnflinenr, fline);
						if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + flinename + "', '" +  sname + "', '" + constnname + "', '" + sstnflinenr + "', '" + constnflinenr + "', '" + fline); }
						// One change at the connection plus one for each feeder swap; swaps at
						// both ends give 3.
						changes = changes + 1 + switchtransport + switchtransportpost;

						// The connection station's name on tline may also come from vialist, so
						// the second leg starts under that name.
						int size2 = Global.vialist.size();
						for (int mm = 0; mm < size2; mm++) {
							HashMap<String, String> viamap = Global.vialist.get(mm);
							if (viamap.get("stn").equals(constn) && viamap.get("line").equals(tline)) {
								constnname = viamap.get("vianame");
								break;
							}
						}
						
						updateRouteListDet(Integer.toString(counter), tlinename, constnname, dname, constntlinenr, dstntlinenr, tline);
						if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + tlinename + "', '" +  constnname + "', '" + dname + "', '" + constntlinenr + "', '" + dstntlinenr + "', '" + tline); }
						if (switchtransportpost != 0) {
							// The feeder leg at the destination is written last, from the transfer
							// station to the original destination.
							updateRouteListDet(Integer.toString(counter), linenamesppost, stamespspost, dnamepost, stn23nrpost, stn22nrpost, tlinepost);
						}			
						
						// Sum of both legs plus feeder legs: source 2 to connection 8 is 6,
						// connection 3 to destination 10 is 7, plus diffstnrspre 4 and
						// diffstnrspost 0 gives 17.
						stops = (Math.abs(Integer.parseInt(sstnflinenr) - Integer.parseInt(constnflinenr))) + 
								(Math.abs(Integer.parseInt(constntlinenr) - Integer.parseInt(dstntlinenr))) + 
								diffstnrspre + diffstnrspost;
						// circle lines: take the shorter way round
						if (fline.equals("b1") || tline.equals("b1")
								|| fline.equals("j1") || tline.equals("j1")
								) {
							// On a circle line a leg longer than half the stations is counted the
							// other way round: with circleL2count 18, a difference of 12 exceeds 9
							// and becomes 18 - 12 = 6.
							int stopdiff1 = Math.abs(Integer.parseInt(sstnflinenr) - Integer.parseInt(constnflinenr));
							int stopdiff2 = Math.abs(Integer.parseInt(constntlinenr) - Integer.parseInt(dstntlinenr));
							if (fline.equals("b1") && stopdiff1 > (Global.circleL2count / 2)) {
								stopdiff1 = Global.circleL2count - stopdiff1;
							}
							if (fline.equals("j1") && stopdiff1 > (Global.circleL10count / 2)) {
								stopdiff1 = Global.circleL10count - stopdiff1;
							}
							if (tline.equals("b1") && stopdiff2 > (Global.circleL2count / 2)) {
								stopdiff2 = Global.circleL2count - stopdiff2;
							}
							if (tline.equals("j1") && stopdiff2 > (Global.circleL10count / 2)) {
								stopdiff2 = Global.circleL10count - stopdiff2;
							}
							stops = stopdiff1 + stopdiff2 + diffstnrspre + diffstnrspost;
						}
						// Writes the route's summary row; it also empties routeLines for the next
						// route.
						updateRouteListHeader(Integer.toString(counter), changes, stops);
    	    		}
    			} else {
    				if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + tline + constn); }
    			}
    		}
    		c11.close();
    	} else {
    		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "No One Change Connection found"); }
    	}
	
		// The two-change search runs only when Global.limit is above 20 or fewer than 20 routes
		// have been stored so far; counter includes routes from earlier calls in this search.
		if (Global.limit > 20 || counter < 20) {
		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Reading Two Change Connections"); }		

		// Pairs a connection from fline to a middle line with a connection from that middle line
		// to tline; ftline is the middle line, and fconstn and tconstn are the two change
		// stations. SQLite lets the WHERE clause use the column aliases.
		String cc1 = "SELECT f.fline AS 'ffline', f.tline AS 'ftline', f.constn AS 'fconstn', t.fline AS 'tfline', t.tline AS 'ttline', t.constn AS 'tconstn' FROM fconnections AS f JOIN tconnections AS t ON f.tline = t.fline WHERE ffline = '" + fline + "' AND ttline = '" + tline + "'";
		Cursor c13 = DB.rawQuery(cc1, null); 
		if (c13 != null) {
			String fconstnnr = "";
			String tconstnnr = "";
			String fconstnname = "";
			String fconstnmidnr = "";
			String tconstnmidnr = "";
			String sstnmidnr = "";
			String tconstnname = "";
			String dstnmidnr = "";
			String linenamemid = "";
    		while (c13.moveToNext()) {    			

    			String fconstn =  c13.getString(c13.getColumnIndex("fconstn"));  
    			String ftline =  c13.getString(c13.getColumnIndex("ftline"));  
    			String tconstn =  c13.getString(c13.getColumnIndex("tconstn"));  
    			
    	        // Name of the middle line in the current language, for its leg row.
    	        Cursor c17 = DB.rawQuery("SELECT * FROM lines where line = '" + ftline + "'", null);
    	    	if (c17 != null) {
    	    		if (c17.moveToFirst()) {	   
	    	    		linenamemid = c17.getString(c17.getColumnIndex("name"));
	    	    		if (Global.language.equals("zh")) {
	    	    			linenamemid = c17.getString(c17.getColumnIndex("namezh"));	
	    	    		}
    	    		}
    	    		c17.close();
    	        }
    			
    			// Both change stations must differ from the ends and from each other, or some leg
    			// would be empty.
    			if (!fconstn.equals(Global.sstn) 
    					&& !fconstn.equals(Global.dstn)
    					&& !tconstn.equals(Global.sstn) 
    					&& !tconstn.equals(Global.dstn)
    					&& !fconstn.equals(tconstn)) {
    				 
    	            // One query reads the two change stations and both ends, so each station's
    	            // numbers on fline, the middle line and tline come from a single pass.
    	            stationsquery = "SELECT * FROM stations where stn = '" + fconstn + "' OR stn = '" + tconstn + "' " + "OR stn = '" + Global.sstn  + "' OR stn = '" + Global.dstn  + "'";
    	            Cursor c14 = DB.rawQuery(stationsquery, null);
    	            if (c14 != null) {
    	               while (c14.moveToNext()) {
    	                   String stnx = c14.getString(c14.getColumnIndex("stn"));
    	                   if (stnx.equals(fconstn)) {
    	                	   fconstnname = c14.getString(c14.getColumnIndex("name"));
       	                	   if (Global.language.equals("zh")) {
       	                		   fconstnname = c14.getString(c14.getColumnIndex("namezh"));
    	                	   }
       	                	   fconstnnr = c14.getString(c14.getColumnIndex(fline));
       	                	   fconstnmidnr = c14.getString(c14.getColumnIndex(ftline));
    	                   }
    	                   if (stnx.equals(tconstn)) {
    	                	   tconstnname = c14.getString(c14.getColumnIndex("name"));
       	                	   if (Global.language.equals("zh")) {
       	                		   tconstnname = c14.getString(c14.getColumnIndex("namezh"));
    	                	   }
       	                	   tconstnmidnr = c14.getString(c14.getColumnIndex(ftline));
       	                	   tconstnnr = c14.getString(c14.getColumnIndex(tline));
    	                   }
    	                   if (stnx.equals(Global.sstn)) {
       	                	   sstnmidnr = c14.getString(c14.getColumnIndex(ftline));
    	                   }
    	                   if (stnx.equals(Global.dstn)) {
       	                	   dstnmidnr = c14.getString(c14.getColumnIndex(ftline));
    	                   }
    	               }
    	               c14.close();
    	            }

    				// Skips when the first leg passes the destination, using the same between-test
    				// as the one-change case.
    				if (!dstnflinenr.equals("")) { 
    					int stn6nrint = Integer.parseInt(sstnflinenr);
    					int stn7nrint = Integer.parseInt(dstnflinenr);
    					int stn8nrint = Integer.parseInt(fconstnnr);
    	    	    	if (
    	    	    			(stn7nrint > stn6nrint && stn7nrint < stn8nrint) ||
    	    	    			(stn7nrint > stn8nrint && stn7nrint < stn6nrint)    ) {
    	        		    		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Skip: " + flinename + Global.sname + fconstnname + sstnflinenr + fconstnnr + fline); }
    	        		    		continue;
    	    	    	}
    		 		}

    				// Skips when the last leg passes the source.
    				if (!sstntlinenr.equals("")) { 
    					int stn10nrint = Integer.parseInt(sstntlinenr);
    					int stn11nrint = Integer.parseInt(dstntlinenr);
    					int stn12nrint = Integer.parseInt(tconstnnr);
    	    	    	if (
    	    	    			(stn10nrint > stn12nrint && stn10nrint < stn11nrint) ||
    	    	    			(stn10nrint > stn11nrint && stn10nrint < stn12nrint)    ) {
    	        		    		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Skip: " + tlinename + tconstnname + Global.dname + tconstnnr + dstntlinenr + tline); }
    	        		    		continue;
    	    	    	}
    		 		}
		
    				// Skips when the middle leg passes the source; sstnmidnr is non-empty only
    				// when the source also lies on the middle line.
    				if (!sstnmidnr.equals("")) { 
    					int stn17nrint = Integer.parseInt(fconstnmidnr);
    					int stn10nrint = Integer.parseInt(sstnmidnr);
    					int stn18nrint = Integer.parseInt(tconstnmidnr);
    	    	    	if (
    	    	    			(stn10nrint > stn17nrint && stn10nrint < stn18nrint) ||
    	    	    			(stn10nrint > stn18nrint && stn10nrint < stn17nrint)    ) {
		        		    	if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Skip: S " + linenamemid + fconstnname + tconstnname + fconstnmidnr + tconstnmidnr + ftline); } 		    	    	
		    	    	    	continue;
    	    	    	}
    		 		}
    		 		
    				// Skips when the middle leg passes the destination.
    				if (!dstnmidnr.equals("")) { 
    					int stn19nrint = Integer.parseInt(fconstnmidnr);
    					int stn3nrint = Integer.parseInt(dstnmidnr);
    					int stn20nrint = Integer.parseInt(tconstnmidnr);
    	    	    	if (
    	    	    			(stn3nrint > stn19nrint && stn3nrint < stn20nrint) ||
    	    	    			(stn3nrint > stn20nrint && stn3nrint < stn19nrint)    ) {
		        		    	if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Skip: D " + linenamemid + fconstnname + tconstnname + fconstnmidnr + tconstnmidnr + ftline); } 		    	    	
			    	    	continue;
				    	}
    				}
    				    				
    		 		// Any leg with equal start and end numbers has no stops, so the candidate is
    		 		// dropped.
    		 		if (sstnflinenr.equals(fconstnnr) || 
    		 				fconstnmidnr.equals(tconstnmidnr) || 
    		 				tconstnnr.equals(dstntlinenr)
    					) {
		    			continue;
    		 		} else {

    	    			// Key of the three line letters with both change stations, such as "a" +
    	    			// fconstn + "d" + tconstn + "j".
    	    			String connection = fline.substring(0, 1) + fconstn + ftline.substring(0, 1) + tconstn + tline.substring(0, 1);
    	    			if (!dupCheck.contains(connection)) {
    						dupCheck.add(connection);
    	    			} else {
    	    				if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Duplicate InDirect Route: " + fline + fconstn + ftline + tconstn + tline); }
    	    				continue; 
    	    			}
    	    			
					counter++;
					changes = 0;
					stops = 0;
					sname = Global.sname;
					dname = Global.dname;

					int size = Global.vialist.size();
					int matches = 0;
					for (int m = 0; m < size; m++) {
						HashMap<String, String> viamap = Global.vialist.get(m);

						if (viamap.get("stn").equals(Global.sstn) && viamap.get("line").equals(fline)) {
							sname = viamap.get("vianame");
							matches++;
						}

						if (viamap.get("stn").equals(Global.dstn) && viamap.get("line").equals(tline)) {
							dname = viamap.get("vianame");
							matches++;
						}
						if (matches == 2) {
							break;
						} 							
					}

					if (switchtransport != 0) {
						updateRouteListDet(Integer.toString(counter), linenamesppre, stnamepre, stamespspre, stn12nrpre, stn13nrpre, flinepre);
    				}			
					updateRouteListDet(Integer.toString(counter), flinename, sname, fconstnname, sstnflinenr, fconstnnr, fline);
					if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + flinename + "', '" +  sname + "', '" + fconstnname + "', '" + sstnflinenr + "', '" + fconstnnr + "', '" + fline); }
    				// Counts the first change plus feeder swaps; the increment after the middle
    				// leg adds the second change, giving 2 plus swaps.
    				changes = changes + 1 + switchtransport + switchtransportpost;

    				int size2 = Global.vialist.size();
					for (int mm = 0; mm < size2; mm++) {
						HashMap<String, String> viamap = Global.vialist.get(mm);
						if (viamap.get("stn").equals(fconstn) && viamap.get("line").equals(ftline)) {
							fconstnname = viamap.get("vianame");
							break;
						}
					}
					// The middle leg runs from the first change station to the second on ftline.
					updateRouteListDet(Integer.toString(counter), linenamemid, fconstnname, tconstnname, fconstnmidnr, tconstnmidnr, ftline);
    				if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + linenamemid + "', '" +  fconstnname + "', '" + tconstnname + "', '" + fconstnmidnr + "', '" + tconstnmidnr + "', '" + ftline); }

					changes++;    				
    				int size3 = Global.vialist.size();
					for (int mmm = 0; mmm < size3; mmm++) {
						HashMap<String, String> viamap = Global.vialist.get(mmm);
						if (viamap.get("stn").equals(tconstn) && viamap.get("line").equals(tline)) {
							tconstnname = viamap.get("vianame");
							break;
						}
					}
					updateRouteListDet(Integer.toString(counter), tlinename, tconstnname, dname, tconstnnr, dstntlinenr, tline);
					if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "InDir " + Integer.toString(counter) + "', '" + tlinename + "', '" +  tconstnname + "', '" + dname + "', '" + tconstnnr + "', '" + dstntlinenr + "', '" + tline); }

					if (switchtransportpost != 0) {
						updateRouteListDet(Integer.toString(counter), linenamesppost, stamespspost, dnamepost, stn23nrpost, stn22nrpost, tlinepost);
    				}		
						
					// Sum of three legs plus feeder legs; each leg on b1 or j1 is shortened below
					// the same way as in the one-change case.
					stops = (Math.abs(Integer.parseInt(sstnflinenr) - Integer.parseInt(fconstnnr))) + 
							(Math.abs(Integer.parseInt(fconstnmidnr) - Integer.parseInt(tconstnmidnr))) +
							(Math.abs(Integer.parseInt(tconstnnr) - Integer.parseInt(dstntlinenr))) + 
							diffstnrspre + diffstnrspost;
					// circle lines: take the shorter way round
					if (fline.equals("b1") || ftline.equals("b1") || tline.equals("b1")
							|| fline.equals("j1") || ftline.equals("j1") || tline.equals("j1")) {
						int stopdiff1 = Math.abs(Integer.parseInt(sstnflinenr) - Integer.parseInt(fconstnnr));
						int stopdiff2 = Math.abs(Integer.parseInt(fconstnmidnr) - Integer.parseInt(tconstnmidnr));
						int stopdiff3 = Math.abs(Integer.parseInt(tconstnnr) - Integer.parseInt(dstntlinenr));
						if (fline.equals("b1") && stopdiff1 > (Global.circleL2count / 2)) {
							stopdiff1 = Global.circleL2count - stopdiff1;
						}
						if (fline.equals("j1") && stopdiff1 > (Global.circleL10count / 2)) {
							stopdiff1 = Global.circleL10count - stopdiff1;
						}
						if (ftline.equals("b1") && stopdiff2 > (Global.circleL2count / 2)) {
							stopdiff2 = Global.circleL2count - stopdiff2;
						}
						if (ftline.equals("j1") && stopdiff2 > (Global.circleL10count / 2)) {
							stopdiff2 = Global.circleL10count - stopdiff2;
						}
						if (tline.equals("b1") && stopdiff3 > (Global.circleL2count / 2)) {
							stopdiff3 = Global.circleL2count - stopdiff3;
						}
						if (tline.equals("j1") && stopdiff3 > (Global.circleL10count / 2)) {
							stopdiff3 = Global.circleL10count - stopdiff3;
						}
						stops = stopdiff1 + stopdiff2 + stopdiff3 + diffstnrspre + diffstnrspost;
					}
					updateRouteListHeader(Integer.toString(counter), changes, stops);
    				}
    			} else {
    				if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Skipped: connection same as source/dest: " + fline + "-" + fconstn + "-" + ftline + "-" + tconstn + "-" + tline); }
    			}
    		}
    		c13.close();
    	}
		}
				
		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "End Indirect Route class"); }

		// Puts back the values saved at the start, so the next indirectRoute call and later
		// screens see the user's real ends and lines.
		Global.sname = ssname;
		Global.sstn = sestn;
		fline = ffline; 
		Global.dname = dinam;
		Global.dstn = destn;
		tline = tltmp;	
		}
	}
	
	/**
	 * Stores one leg under the given counter and records its line in routeLines and, once only, in
	 * Global.routesLines. Only the two station names have their quotes doubled; the other values
	 * go into the SQL as they are.
	 */
	private void updateRouteListDet(String counter, String linnam, String sname, String dname, String sstnr, String dstnr, String line) {
		String dbsname = sname.replace("'", "''");
		String dbdname = dname.replace("'", "''");
		String rDet = "INSERT INTO routelistdet VALUES ('" + counter + "', '" + linnam + "', '" + dbsname + "', '" + dbdname + "', '" + sstnr + "', '" + dstnr + "', '" + line + "' )";
		DB.execSQL(rDet);					
		routeLines = line + "," + routeLines;
		if (!Global.routesLines.contains(line)) {
			Global.routesLines.add(line); 
		}
	}
	/**
	 * Stores the route summary with the lines gathered by updateRouteListDet, then empties
	 * routeLines so the next route starts a fresh list.
	 */
	private void updateRouteListHeader(String counter, int changes, int stops) {
		DB.execSQL("INSERT INTO routelist VALUES ('" + counter + "', '" + changes + "', '" + stops + "', '" + routeLines + "' )");
		routeLines = "";
	}
	
	/**
	 * Stores the single-leg route on dirline between the source and destination. It is skipped for
	 * lines under construction and for a line letter already used, so shared branches with the
	 * same first letter give one direct route. Stops are the difference of the two station
	 * numbers, shortened on circle lines, and changes are 0.
	 */
	private void directRoute() {
		if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Start Direct Route class"); }		
		if (Global.underconsLines.contains(dirline)) {
			return;
		}
		if (dupCheck.contains(dirline.substring(0, 1))) {
			if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Duplicate Direct Route: " + dirline ); }
			return;
		}
		dupCheck.add(dirline.substring(0, 1));
		
		Cursor c3 = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.sstn + "'", null);
		if (c3 != null) {	
    		if (c3.moveToFirst()) {
	    		sstnr = c3.getString(c3.getColumnIndex(dirline));
	    	}
			c3.close();
    	} 
		
		Cursor c4 = DB.rawQuery("SELECT * FROM stations where stn = '" + Global.dstn + "'", null);
		if (c4 != null) {
    		if (c4.moveToFirst()) {
		   		dstnr = c4.getString(c4.getColumnIndex(dirline));  
		    }
			c4.close();
	    } 
		// Raised before the leg row is written, so the leg and its header share the new counter.
		counter++;
		
	        Cursor c5 = DB.rawQuery("SELECT name, namezh FROM lines where line = '" + dirline + "'", null);
	    	if (c5 != null) {
			if (c5.moveToFirst()) {
				dirlinnam = c5.getString(c5.getColumnIndex("name"));
				if (Global.language.equals("zh")) {
					dirlinnam = c5.getString(c5.getColumnIndex("namezh"));	
				}
	  		} 
			c5.close();
	    }

	    sname = Global.sname;
		dname = Global.dname;

		int size = Global.vialist.size();
		int matches = 0;
		for (int m = 0; m < size; m++) {
			HashMap<String, String> viamap = Global.vialist.get(m);

			if (viamap.get("stn").equals(Global.sstn) && viamap.get("line").equals(dirline)) {
				sname = viamap.get("vianame");
				matches++;
			}

			if (viamap.get("stn").equals(Global.dstn) && viamap.get("line").equals(dirline)) {
				dname = viamap.get("vianame");
				matches++;
			}
			
			if (matches == 2) {
				break;
			} 
		}

	    updateRouteListDet(Integer.toString(counter), dirlinnam, sname, dname, sstnr, dstnr, dirline);
	    if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "Dir " + Integer.toString(counter) + "', '" + dirlinnam + "', '" +  sname + "', '" + dname + "', '" + sstnr + "', '" + dstnr + "', '" + dirline + "' )"); }
    	changes = 0;
    	stops = 0;

        // Both numbers must be numeric; they are non-empty because dirline is on both ends' line
        // lists.
        stops = Math.abs(Integer.parseInt(sstnr) - Integer.parseInt(dstnr));

        // Example with circleL2count 18: stations 2 and 16 give 14, which exceeds 9, so stops
        // becomes 18 - 14 = 4.
        if (dirline.equals("b1")) {
        	if (stops > (Global.circleL2count / 2)) {
        		stops = (Global.circleL2count) - stops;
            }
        }        

		if (dirline.equals("j1")) {
        	if (stops > (Global.circleL10count / 2)) {
        		stops = (Global.circleL10count) - stops;
            }
        }        
        
    	updateRouteListHeader(Integer.toString(counter), changes, stops);
	    if (Global.log == 1) { Log.i(this.getClass().getSimpleName(), "End Direct Route class"); }

	} 

	/**
	 * Fills Global.stnlineslist with display rows and rebuilds Global.vialist, depending on
	 * Global.lineDetailsCallingActivity. "Main" lists the stations of Global.line in order, and
	 * "RouteList" lists only those between stnrf and stnrt, both after a header row.
	 * "MainSpinnerTouch" or "" lists the live stations and refills Global.stations for the
	 * spinner. Rows are appended to stnlineslist, and each call ends with an empty row.
	 */
	public void lineDetails() {
		Global.linemap = new HashMap<String,String>();
		
		if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList")) {
			// Header for one line: its name plus the names of its branfrom and branto stations,
			// found through two joins on stations; if there is no row the labels stay empty.
			String branselecline = "SELECT a.line AS 'line', a.name AS 'linename', a.namezh AS 'linenamezh', a.shortname AS 'lineshortname', a.branfrom AS 'branfrom', b.name AS 'branfromname', b.namezh AS 'branfromnamezh',  a.branto AS 'branto', c.name AS 'brantoname', c.namezh AS 'brantonamezh' FROM lines AS a INNER JOIN stations AS b ON b.stn = a.branfrom INNER JOIN stations AS c ON c.stn = a.branto WHERE a.line = '" + Global.line + "'";
			Cursor c18 = DB.rawQuery(branselecline, null);
			String linelabel = "";
			String branch1 = "";
			String branch2 = "";
			String finlabeltxt = "";
			
			if (c18 != null) {
				if (c18.moveToFirst()) {
					linelabel = c18.getString(c18.getColumnIndex("linename"));
					branch1 = c18.getString(c18.getColumnIndex("branfromname"));
					branch2 = c18.getString(c18.getColumnIndex("brantoname"));
					if (Global.language.equals("zh")) {
						linelabel = c18.getString(c18.getColumnIndex("linenamezh"));
						branch1 = c18.getString(c18.getColumnIndex("branfromnamezh"));
						branch2 = c18.getString(c18.getColumnIndex("brantonamezh"));
					} 
			  	} 
				c18.close();
		    } 
	    	
			// Any value other than "ASC" or empty reverses the arrow, giving "Line (B -> A)"
			// instead of "Line (A -> B)".
			if (!Global.ascdesc.equals("ASC") && !Global.ascdesc.equals("")) {
	    		finlabeltxt = linelabel + " (" + branch2 + " -> "  + branch1 + ")" ; 
	    	} else {
	    		finlabeltxt = linelabel + " (" + branch1 + " -> "  + branch2 + ")" ; 
	    	}
	    	Global.linenam = linelabel;
	    	Global.linemap.put("name", finlabeltxt);
	    	Global.linemap.put("lat", "");
	    	Global.linemap.put("lon", "");
	    	Global.stnlineslist.add(Global.linemap);
		}
		// Each entry says that station stn, on the given line, is shown under the viastn station's
		// name; the route methods use it for display names and this method uses it to hide
		// stations.
		Global.vialist = new ArrayList<HashMap<String,String>>();
		String viares = "SELECT a.stn, a.line, a.viastn, b.name AS 'vianame', b.namezh AS 'vianamezh' FROM viastn AS a JOIN stations AS b ON b.stn = a.viastn";
		Cursor c15 = DB.rawQuery(viares, null);
		if (c15 != null) {
    		while (c15.moveToNext()) {         
    			HashMap<String,String> viamap = new HashMap<String,String>();
            	viamap.put("stn", c15.getString(c15.getColumnIndex("stn")));
            	viamap.put("line", c15.getString(c15.getColumnIndex("line")));
            	viamap.put("vianame", c15.getString(c15.getColumnIndex("vianame")));
            	if (Global.language.equals("zh")) {
            		viamap.put("vianame", c15.getString(c15.getColumnIndex("vianamezh")));
            	}
            	Global.vialist.add(viamap);
    		}
    		c15.close();
		}
		
		String stnquery = "SELECT * FROM stations ";
		if (Global.lineDetailsCallingActivity.equals("Main")) {
			// Global.line names a stations column; non-empty values mark its stations, and the
			// CAST orders them by number, not as text.
			stnquery = "SELECT * FROM stations where " + Global.line + " <> ''  ORDER BY CAST(" + Global.line + " AS INTEGER) ";
		}
		
		if (Global.lineDetailsCallingActivity.equals("RouteList")) {
			// Inclusive range between the two station numbers, appended unquoted, so stnrf and
			// stnrt must be numeric, and Global.ascdesc is appended as the sort direction.
			stnquery = "SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) >= " + Global.stnrf + " AND CAST(" + Global.line + " AS INTEGER) <= " + Global.stnrt + " ORDER BY CAST(" + Global.line + " AS INTEGER) " + Global.ascdesc;
			// On circle lines the range can wrap past the end of the numbering; in DESC order from
			// and to are swapped so ofrom is always where travel starts.
			if (Global.line.equals("b1") || Global.line.equals("j1")) {
				int indiff = 0;
				int inclic = 0;
				int ofrom = Integer.parseInt(Global.stnrf);
				int tto = Integer.parseInt(Global.stnrt);
				String storfrom = Global.stnrf;
				String storto = Global.stnrt;
				if (Global.ascdesc.equals("DESC")) {
					ofrom = Integer.parseInt(Global.stnrt);
					tto = Integer.parseInt(Global.stnrf);
					storfrom = Global.stnrt;
					storto = Global.stnrf;
				}
				
				if (Global.line.equals("b1")) {
					inclic = Global.circleL2count;
				}
				if (Global.line.equals("j1")) {
					inclic = Global.circleL10count;
				}				
				
				// Example with 20 stations: ofrom 18 and tto 3 give 15, which exceeds 10, so the
				// list wraps instead of covering 3 to 18.
				indiff = Math.abs(ofrom - tto);
				
				// the shorter way round the circle passes the end of the numbering
				if (indiff > (inclic / 2)) {
					// "where 0" copies the stations columns with no rows; like the other temporary
					// tables, creating it fails if it already exists on this connection.
					String execq = "CREATE TEMPORARY TABLE circlestations AS SELECT * FROM stations where 0";
					DB.execSQL(execq);
					// For ofrom 18 and tto 3 this inserts 18, 19, 20 and then 1, 2, 3, and sets
					// ascdesc to ASC for later readers.
					if (ofrom > tto) {
						execq = "INSERT INTO circlestations SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) >= '" + storfrom + "' ORDER BY CAST(" + Global.line + " AS INTEGER) ASC";
						DB.execSQL(execq);
						execq = "INSERT INTO circlestations SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) <= '" + storto + "' ORDER BY CAST(" + Global.line + " AS INTEGER) ASC";
						DB.execSQL(execq);                
						Global.ascdesc = "ASC";
					} else {
						execq = "INSERT INTO circlestations SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) <= '" + storfrom + "' ORDER BY CAST(" + Global.line + " AS INTEGER) DESC";
						DB.execSQL(execq);
						execq = "INSERT INTO circlestations SELECT * FROM stations WHERE " + Global.line + " <> '' AND CAST(" + Global.line + " AS INTEGER) >= '" + storto + "' ORDER BY CAST(" + Global.line + " AS INTEGER) DESC";
						DB.execSQL(execq);                
						Global.ascdesc = "DESC";
					}
					stnquery = "SELECT * FROM circlestations";
				}
			}
		}

		// Spinner mode: live stations sorted by the name in the current language, with
		// Global.stations reset to a "select" placeholder followed by the names added below.
		if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
			stnquery = "SELECT * FROM stations where live = 'Y' order by name";
			if (Global.language.equals("zh")) {
				stnquery = "SELECT * FROM stations where live = 'Y' order by namezh";
    		}
			Global.stations.clear();
			Global.stations.add("select");
		}
		
		Cursor c = DB.rawQuery(stnquery, null);
    	if (c != null) {
    		stationloop: while (c.moveToNext()) {
    			Global.linemap = new HashMap<String,String>();
    			
    			Integer vialistsize = 0;
    			String skipstnflag = "";
            	String stnname = c.getString(c.getColumnIndex("name"));
            	if (Global.language.equals("zh")) {
            		stnname = c.getString(c.getColumnIndex("namezh"));
            	}
    			
    			// The station code, which is compared against vialist entries and stored in the
    			// row.
    			String stnnrx   = c.getString(c.getColumnIndex("stn"));
    			
    			// stations that are only passed via on this line are not listed
    			if (Global.lineDetailsCallingActivity.equals("Main") || Global.lineDetailsCallingActivity.equals("RouteList") ) {    			
    			vialistsize = Global.vialist.size();
    			vialoop: for (Integer vialiterator = 0; vialiterator < vialistsize; vialiterator++) {
					HashMap<String,String> viamap = Global.vialist.get(vialiterator);
					String viastn = viamap.get("stn");						
					String vialin = viamap.get("line");
					if (viastn.equals(stnnrx) && vialin.equals(Global.line) ){
						skipstnflag = "Y";
						break vialoop;
					}
				}
		    	if (skipstnflag.equals("Y")) {
					continue stationloop;
				}
    			}
    			Global.linemap.put("stn", stnnrx);
            	Global.linemap.put("name", stnname);

            	// Collects the first letters of every line the station lies on, so branches
            	// sharing a letter give one badge; istnflag becomes "Y" when at least one of those
            	// lines is not excluded.
            	int size = Global.linesAll.size();
    			String line = "";
            	List<String> lines = new ArrayList<String>();
        		String istnflag = "";
            	
            	for (int i = 0; i < size; i++) {
            		line = Global.linesAll.get(i);
            		if (!c.getString(c.getColumnIndex(line)).equals("")) {
            			lines.add(line.substring(0,1));
            			if (!Global.linesExcluded.contains(line)) {
            				istnflag = "Y";
                		}
	    			}
	    		}
            	
	            // One key per listed letter, holding its short name padded with spaces or an empty
	            // string; letters without a test here produce no key.
	            if (lines.contains("a")) {
	            	Global.linemap.put("A","  " + Global.shortnameMap.get("a") + "  ");
	            } else {
	            	Global.linemap.put("A","");
	            }
	            if (lines.contains("b")) {
	            	Global.linemap.put("B","  " + Global.shortnameMap.get("b") + "  ");
	            } else {
	            	Global.linemap.put("B","");
	            }
	            if (lines.contains("d")) {
	            	Global.linemap.put("D","  " + Global.shortnameMap.get("d") + "  ");
	            } else {
	            	Global.linemap.put("D","");
	            }
	            if (lines.contains("e")) {
	            	Global.linemap.put("E","  " + Global.shortnameMap.get("e") + "  ");
	            } else {
	            	Global.linemap.put("E","");
	            }
	            if (lines.contains("f")) {
	            	Global.linemap.put("F","  " + Global.shortnameMap.get("f") + "  ");
	            } else {
	            	Global.linemap.put("F","");
	            }
	            if (lines.contains("g")) {
	            	Global.linemap.put("G","  " + Global.shortnameMap.get("g") + "  ");
	            } else {
	            	Global.linemap.put("G","");
	            }
	            if (lines.contains("h")) {
	            	Global.linemap.put("H","  " + Global.shortnameMap.get("h") + "  ");
	            } else {
	            	Global.linemap.put("H","");
	            }
	            if (lines.contains("i")) {
	            	Global.linemap.put("I","  " + Global.shortnameMap.get("i") + "  ");
	            } else {
	            	Global.linemap.put("I","");
	            }
	            if (lines.contains("j")) {
	            	Global.linemap.put("J"," " + Global.shortnameMap.get("j") + " ");
	            } else {
	            	Global.linemap.put("J","");
	            }
	            if (lines.contains("m")) {
	            	Global.linemap.put("M"," " + Global.shortnameMap.get("m") + " ");
	            } else {
	            	Global.linemap.put("M","");
	            }
	            if (lines.contains("n")) {
	            	Global.linemap.put("N"," " + Global.shortnameMap.get("n") + " ");
	            } else {
	            	Global.linemap.put("N","");
	            }
	            if (lines.contains("o")) {
	            	Global.linemap.put("O"," " + Global.shortnameMap.get("o") + " ");
	            } else {
	            	Global.linemap.put("O","");
	            }
	            if (lines.contains("p")) {
	            	Global.linemap.put("P"," " + Global.shortnameMap.get("p") + " ");
	            } else {
	            	Global.linemap.put("P","");
	            }
	            if (lines.contains("q")) {
	            	Global.linemap.put("Q"," " + Global.shortnameMap.get("q") + " ");
	            } else {
	            	Global.linemap.put("Q","");
	            }
	            if (lines.contains("r")) {
	            	Global.linemap.put("R","  " + Global.shortnameMap.get("r") + "  ");
	            } else {
	            	Global.linemap.put("R","");
	            }
	            if (lines.contains("s")) {
	            	Global.linemap.put("S","  " + Global.shortnameMap.get("s") + "  ");
	            } else {
	            	Global.linemap.put("S","");
	            }
	            if (lines.contains("t")) {
	            	Global.linemap.put("T"," " + Global.shortnameMap.get("t") + " ");
	            } else {
	            	Global.linemap.put("T","");
	            }
	            if (lines.contains("u")) {
	            	Global.linemap.put("U"," " + Global.shortnameMap.get("u") + " ");
	            } else {
	            	Global.linemap.put("U","");
	            }
	            if (lines.contains("v")) {
	            	Global.linemap.put("V"," " + Global.shortnameMap.get("v") + " ");
	            } else {
	            	Global.linemap.put("V","");
	            }	            
	            if (lines.contains("w")) {
	            	Global.linemap.put("W"," " + Global.shortnameMap.get("w") + " ");
	            } else {
	            	Global.linemap.put("W","");
	            }
	            if (lines.contains("x")) {
	            	Global.linemap.put("X"," " + Global.shortnameMap.get("x") + " ");
	            } else {
	            	Global.linemap.put("X","");
	            }
	            if (lines.contains("y")) {
	            	Global.linemap.put("Y","  " + Global.shortnameMap.get("y") + "  ");
	            } else {
	            	Global.linemap.put("Y","");
	            }
	            
	            // Coordinates and map position are copied as strings for the list and map views.
	            Global.linemap.put("lat", c.getString(c.getColumnIndex("latitude")));
	            Global.linemap.put("lon", c.getString(c.getColumnIndex("longitude")));
	            Global.linemap.put("xcoord", c.getString(c.getColumnIndex("x")));
	            Global.linemap.put("ycoord", c.getString(c.getColumnIndex("y")));

	            Global.linemap.put("live", c.getString(c.getColumnIndex("live")));
	            
    			// In line modes every station not hidden by vialist is listed.
    			if (Global.lineDetailsCallingActivity.equals("RouteList") || Global.lineDetailsCallingActivity.equals("Main")) {
    				Global.stnlineslist.add(Global.linemap);
    	    	}
    			
    			// In spinner mode only stations with at least one included line are listed and
    			// offered in the spinner.
    			if (Global.lineDetailsCallingActivity.equals("MainSpinnerTouch") || Global.lineDetailsCallingActivity.equals("")) {
    				if (istnflag.equals("Y")) {
	    				Global.stnlineslist.add(Global.linemap);
	    				Global.stations.add(stnname);
    				}
    				continue;
    	    	}
            }	             
            // Trailing empty row added after the loop in every mode.
            Global.linemap = new HashMap<String,String>();
        	Global.linemap.put("name", "");
        	Global.linemap.put("lat", "");
        	Global.linemap.put("lon", "");
    		Global.stnlineslist.add(Global.linemap);
            c.close();
    	}
	}

	/**
	 * Finds the listed station closest to Global.lastKnownLat/Lon and puts its name in
	 * Global.nearbystation, leaving it unchanged when nothing qualifies. Only names present in
	 * Global.stations are considered, so the spinner list must have been built first.
	 */
	public void searchStationNearby() {
		final String createTemp = "CREATE TEMPORARY TABLE nearstation (name,diffsum REAL)";
		// Creating the temporary table fails if nearstation already exists on this connection.
		DB.execSQL(createTemp);

		Cursor c = DB.rawQuery("SELECT * FROM stations where live = 'Y'", null);
		if (c != null) {
    		if (c.moveToFirst()) {
    			do {
    				String stationName = c.getString(c.getColumnIndex("name"));
    				if (Global.language.equals("zh")) {
    					stationName = c.getString(c.getColumnIndex("namezh"));
    				}
					if (Global.stations.contains(stationName)) {
	    				double cLat = c.getDouble(c.getColumnIndex("latitude"));
	    				double cLon = c.getDouble(c.getColumnIndex("longitude"));
						// Distance is the sum of absolute latitude and longitude differences in
						// degrees, not metres: 39.90,116.40 against 39.92,116.37 gives 0.02 + 0.03
						// = 0.05.
						double cDiffSum = Math.abs(cLat - Global.lastKnownLat) + Math.abs(cLon - Global.lastKnownLon);
						// Quotes are doubled only for the SQL literal; the stored name has single
						// quotes again.
						stationName = stationName.replace("'", "''");
						// diffsum is inserted as quoted text, but the column's REAL affinity
						// stores it as a number, so ORDER BY sorts numerically.
						String vals = "INSERT into nearstation(name,diffsum) VALUES('" + stationName + "','" + cDiffSum + "')";
						DB.execSQL(vals);
					}
    			} while (c.moveToNext());
    		}
			c.close();
		} 
		// The first row after ascending sort is the smallest distance.
		Cursor e = DB.rawQuery("SELECT * FROM nearstation ORDER by diffsum", null);
		if (e != null) {
    		if (e.moveToFirst()) {
    			Global.nearbystation = e.getString(e.getColumnIndex("name"));		
    		}
			e.close();
		} 
	}

	/**
	 * Creates the untyped route tables that searchRoutes and its helpers write; their values stay
	 * text, which is why searchRoutes CASTs when sorting. Must run once before searchRoutes on a
	 * connection where the tables do not exist yet.
	 */
	public void createEmptyRoutetables() {
		String sqlq15 = "CREATE TEMPORARY TABLE routelist (counter, changes, stops, routeLines)";
		DB.execSQL(sqlq15);
		String sqlq16 = "CREATE TEMPORARY TABLE routelistdet (counter, linnam, sname, dname, sstnr, dstnr, line)";
		DB.execSQL(sqlq16);
	}
	
	public void saveUserSettings() {
		// Settings live in the copied database file under fixed ids 10 to 14, which
		// getUserSettings maps back to the same Global fields.
		DB.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");
		// INSERT OR REPLACE on the primary key overwrites the previous value for each id instead
		// of adding rows.
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (10,'" + Global.toggleVibration + "')");
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (11,'" + Global.toggleToast + "')");
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (12,'" + Global.langset + "')");
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (13,'" + Global.tooltip + "')");
		DB.execSQL("INSERT OR REPLACE INTO userparams VALUES (14,'" + Global.toggleEnhStationSearch + "')");
	}
	
	/**
	 * Restores the settings written by saveUserSettings; ids it does not know are ignored, and any
	 * setting without a row keeps its current Global value.
	 */
	public void getUserSettings() {
		// Creates the table when missing, so the read below returns no rows instead of failing.
		DB.execSQL("CREATE TABLE IF NOT EXISTS userparams (_id INTEGER PRIMARY KEY, value)");

		Cursor c = DB.rawQuery("SELECT * FROM userparams", null);
    	if (c != null) {
    		if (c.moveToFirst()) {
    			do {
    				int settingId = c.getInt(c.getColumnIndex("_id"));
    				if (settingId == 10) {
				  	   Global.toggleVibration = c.getString(c.getColumnIndex("value"));
				    }
				    if (settingId == 11) {
				  	   Global.toggleToast = c.getString(c.getColumnIndex("value"));
				    }
				    if (settingId == 12) {
				  	   Global.langset = c.getString(c.getColumnIndex("value"));
				    }
				    // The tooltip value is stored as text and parsed back to an int, but only when
				    // it is non-empty.
				    if (settingId == 13) {
				       String tooltipvalue = c.getString(c.getColumnIndex("value"));
				       if (tooltipvalue != null && !tooltipvalue.equals("")) {
				    	   Global.tooltip = Integer.parseInt(tooltipvalue);
				       }
				    }
				    if (settingId == 14) {
				  	   Global.toggleEnhStationSearch = c.getString(c.getColumnIndex("value"));
				    }
				} while (c.moveToNext());
    		}
			c.close();
		}
	}

	/**
	 * Returns one entry per line letter, using the name of the first row with that letter and the
	 * letter in upper case as "lincode"; rows with a letter already seen are skipped.
	 */
	public ArrayList<HashMap<String,String>> fetchLines() {
    	ArrayList<HashMap<String,String>> linemap = new ArrayList<HashMap<String,String>>();
    	HashMap<String,String> map = new HashMap<String,String>();
    	List<String> origlines = new ArrayList<String>();

		Cursor c = DB.rawQuery("SELECT * from lines", null);
    	if (c != null) {
    		while (c.moveToNext()) {
    		   	String linecode = c.getString(c.getColumnIndex("line"));
		    	String linelabel = c.getString(c.getColumnIndex("name"));
		    	if (Global.language.equals("zh")) {
		    		linelabel = c.getString(c.getColumnIndex("namezh"));
				}
		    	String linecodesgl = linecode.substring(0, 1);
		    	if (origlines.contains(linecodesgl)) {
		    		continue;
		    	}
		    	map = new HashMap<String,String>();
			    // Locale.UK keeps the upper-casing independent of the device locale, where some
			    // locales change how letters such as i are upper-cased.
			    map.put("lincode", linecodesgl.toUpperCase(Locale.UK));
			    map.put("name", linelabel);
			    linemap.add(map);
		    	origlines.add(linecodesgl);
		    }
		    c.close();
		}
		return linemap;
    }

	/**
	 * Builds Global.lineinclusion, one row per line with its name, branch ends, include value and
	 * an empty "changed" flag, and keeps the global line tables in step. Each code is appended to
	 * Global.linesAll, which this method does not clear. The inner joins leave out any line whose
	 * branfrom or branto has no stations row.
	 */
	public void fetchLineInclusion() {
    	ArrayList<HashMap<String,String>> linemap = new ArrayList<HashMap<String,String>>();
    	HashMap<String,String> map = new HashMap<String,String>();

		String query = "SELECT a.line AS 'line', a.name AS 'linename', a.namezh AS 'linenamezh', a.shortname AS 'lineshortname', a.branfrom AS 'branfrom', b.name AS 'branfromname', b.namezh AS 'branfromnamezh',  a.branto AS 'branto', c.name AS 'brantoname', c.namezh AS 'brantonamezh', a.include AS 'include' FROM lines AS a INNER JOIN stations AS b ON b.stn = a.branfrom INNER JOIN stations AS c ON c.stn = a.branto";
		Cursor c = DB.rawQuery(query, null);
    	if (c != null) {
    		while (c.moveToNext()) {
    			String linecode = c.getString(c.getColumnIndex("line"));
    			String linelabel = c.getString(c.getColumnIndex("linename"));
    			
    			String lineFrom = c.getString(c.getColumnIndex("branfromname"));
    			String lineTo = c.getString(c.getColumnIndex("brantoname"));
    			
		    	String include = c.getString(c.getColumnIndex("include"));
		    	String lineShortname = c.getString(c.getColumnIndex("lineshortname"));
		    
		    	if (Global.language.equals("zh")) {
		    		linelabel = c.getString(c.getColumnIndex("linenamezh"));
	    			lineFrom = c.getString(c.getColumnIndex("branfromnamezh"));
	    			lineTo = c.getString(c.getColumnIndex("brantonamezh"));
				}
		    	
		    	map = new HashMap<String,String>();
				map.put("line", linecode);
			    map.put("linename", linelabel);
			    map.put("branch", lineFrom + " -> " + lineTo);
			    map.put("include", include);
				map.put("changed", "");		    
			    linemap.add(map);
		    	Global.linesAll.add(linecode);
		    	// Short names are keyed by first letter, so a later row with the same letter
		    	// overwrites the earlier one.
		    	Global.shortnameMap.put(linecode.substring(0, 1), lineShortname);
		    	// "OFF" adds the line to the excluded list once and "ON" removes it; any other
		    	// value leaves the list unchanged.
		    	if (include.equals("OFF") && !Global.linesExcluded.contains(linecode)) {
		    		Global.linesExcluded.add(linecode);
		    	}
		    	if (include.equals("ON") && Global.linesExcluded.contains(linecode)) {
		    		Global.linesExcluded.remove(linecode);
		    	}
		    }
		    c.close();
		}
		Global.lineinclusion = linemap;
    }
	
	/**
	 * Writes back to the lines table only the entries whose "changed" flag is "Y", then clears the
	 * flag so the next call does not write them again.
	 */
	public void updateLineInclusion() {
		if (Global.lineinclusion != null) {
			if (Global.lineinclusion.size() > 0 ) {
				int size = Global.lineinclusion.size();
		    	for (int i = 0; i < size; i++) {
			    	HashMap<String,String> linemap = Global.lineinclusion.get(i);
			    	
			    	if (linemap.get("changed").equals("Y")) {
			    		String lineCode = linemap.get("line");
			    		String include = linemap.get("include");
						DB.execSQL("UPDATE lines SET include = '" + include + "' WHERE line = '" + lineCode + "'");
				    	linemap.put("changed", "");
			    	}
		    	}		
			}		
		}
	}
}
