/*
 * Holds the app's shared state as public static fields. Main sets inputs here before each DBOps
 * call and reads results from here after the call returns, instead of passing arguments; the
 * adapters and the details screen read the same fields. Nothing clears a field except code that
 * writes it, so values outlive an activity and carry into its next start in the same process.
 * Switch-like settings are the strings "ON" and "OFF".
 */
package com.norlarix.beijingsubway;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * State shared by the screens, the adapters and DBOps.
 */
public class Global {
	// settings
	public static String toggleVibration = "ON";
	/**
	 * Main's options menu flips this between "ON" and "OFF". The tests show that with "OFF",
	 * switching a line in the filter shows no hint toast.
	 */
	public static String toggleToast = "ON";
	public static String toggleEnhStationSearch = "ON";
	public static String langset = "";
	public static String language = "en";
	public static int tooltip = 0;
	/**
	 * The tests set this back to "" so that the line-filter hint can show again, which is how they
	 * make it show only once.
	 */
	public static String toastFilterOnce = "";
	public static int log = 0;

	// route search
	public static String spinner = "";
	/**
	 * The fields starting with s describe the From station and those starting with d the To
	 * station. Main runs spinnerStationSelect once with spinner "S" and once with "D" to cover
	 * both.
	 */
	public static String sname = "";
	public static String sstn = "";
	public static List<String> sline = new ArrayList<String>();
	public static String slat = "";
	public static String slon = "";
	public static String szone = "";
	public static String sx = "";
	public static String sy = "";
	public static String dname = "";
	public static String dstn = "";
	public static List<String> dline = new ArrayList<String>();
	public static String dlat = "";
	public static String dlon = "";
	public static String dzone = "";
	public static String dx = "";
	public static String dy = "";
	/**
	 * "Y" is the default here; no shown code changes it.
	 */
	public static String sortByStops = "Y";
	public static String sortByChanges = "";
	public static int limit = 20;
	public static String counter = "";
	public static int circleL2count = 18;
	public static int circleL10count = 45;
	public static List<String> routesLines = new ArrayList<String>();
	/**
	 * These are the line codes unticked in the route-line list. Main keeps only the routes whose
	 * "rL" codes share none of them, so an empty list keeps every route.
	 */
	public static List<String> routesLinesExcl = new ArrayList<String>();
	public static List<String> underconsLines = new ArrayList<String>();
	public static ArrayList<HashMap<String, String>> vialist = new ArrayList<HashMap<String, String>>();

	// lines
	public static List<String> linesAll = new ArrayList<String>();
	/**
	 * These are the codes of lines switched off in the line filter, for example ["y1"] after y1 is
	 * switched off. Switching the same line again empties it, and the tests see it restored after
	 * a restart once saved.
	 */
	public static List<String> linesExcluded = new ArrayList<String>();
	public static HashMap<String, String> shortnameMap = new HashMap<String, String>();
	public static ArrayList<HashMap<String, String>> lineinclusion = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> linefiltration = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> linenames = null;

	// station lists
	public static String lineDetailsCallingActivity = "";
	public static String SpAdapterCallingActivity = "";
	public static String line = "";
	public static String linenam = "";
	/**
	 * stnrf and stnrt are the lower and higher positions of a leg's two stations, stored as
	 * strings. ascdesc separately records the direction of travel.
	 */
	public static String stnrf = "";
	public static String stnrt = "";
	public static String ascdesc = "";
	public static HashMap<String, String> linemap = new HashMap<String, String>();
	public static ArrayList<HashMap<String, String>> stnlineslist = new ArrayList<HashMap<String, String>>();
	/**
	 * Entry 0 is the placeholder "select", followed by the station names in list order. Both
	 * spinners use this list, so indexOf on it gives a spinner position, and -1 means the name is
	 * not offered.
	 */
	public static List<String> stations = new ArrayList<String>();
	/**
	 * This is the row last tapped in the station list. Main sets it, together with station, just
	 * before starting StationDetails.
	 */
	public static HashMap<String, String> stationMap = null;
	public static String station = "";

	// nearby
	public static double lastKnownLat = 0;
	/**
	 * Main.nearby writes the last known position here before it calls searchStationNearby.
	 */
	public static double lastKnownLon = 0;
	public static String nearbystation = "";
}
