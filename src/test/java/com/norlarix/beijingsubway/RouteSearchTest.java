/*
 * Checks route search through Main's buttons: the rows a search shows, the order of routes by
 * changes and stops, a tapped leg's stations in travel order, the route-line filter, and choosing
 * the nearest station as From. The two helpers read the columns "1", "2" and "3" that showRoutes
 * binds and turn them into short strings to compare.
 */
package com.norlarix.beijingsubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Route search, a leg's stations, route lines and the nearest station. */
@RunWith(RobolectricTestRunner.class)
public class RouteSearchTest extends AppDriver {

	/** Each row as "line | from | to". */
	private List<String> shownRows() {
		List<String> rows = new ArrayList<String>();
		List<String> line = column("1");
		List<String> from = column("2");
		List<String> to = column("3");
		for (int i = 0; i < line.size(); i++) {
			// The header reads "Line | From | To" and a spacer reads " |  | ", because empty
			// columns join to nothing.
			rows.add(line.get(i) + " | " + from.get(i) + " | " + to.get(i));
		}
		return rows;
	}

	/** The summary rows, "changes/stops" of each route in the order shown. */
	private List<String> summaries() {
		List<String> summaries = new ArrayList<String>();
		for (String row : shownRows()) {
			if (row.contains("Changes: ")) {
				// For example, " | Changes: 2 | Stops: 25" matches in full and becomes "2/25".
				// Rows without "Changes: " are skipped.
				summaries.add(row.replaceAll(" \\| Changes: (\\d+) \\| Stops: (\\d+)", "$1/$2"));
			}
		}
		return summaries;
	}

	@Test
	public void searchShowsNumberedRoutesWithLegsChangesAndStops() {
		start();
		search("Fuxingmen", "Guomao");
		assertEquals(Arrays.asList("Line | From | To", " | Route 1 | ", "Line 1 | Fuxingmen | Guomao", " | Changes: 0 | Stops: 8",
				" |  | ", " | Route 2 | ", "Line 2 | Fuxingmen | Yonghegong", "Line 5 | Yonghegong | Songjiazhuang",
				"Line 10 | Songjiazhuang | Guomao", " | Changes: 2 | Stops: 25", " |  | "), shownRows());

		search("Fuxingmen", "select");
		// The placeholder as To gives no route, only the header.
		assertEquals(Arrays.asList("Line | From | To"), shownRows());
	}

	@Test
	public void routeRules() {
		start();
		// one change, the Line 2 leg the short way round
		search("Pingguoyuan", "Yonghegong");
		// subList(2, …) skips the header and the "Route 1" heading to reach the first route's
		// legs.
		assertEquals(Arrays.asList("Line 1 | Pingguoyuan | Fuxingmen", "Line 2 | Fuxingmen | Yonghegong"), shownRows().subList(2, 4));
		assertEquals(Arrays.asList("1/18", "2/37"), summaries());
		// two changes
		search("Pingguoyuan", "Xi'erqi");
		assertEquals(Arrays.asList("Line 1 | Pingguoyuan | Fuxingmen", "Line 2 | Fuxingmen | Xizhimen", "Line 13 | Xizhimen | Xi'erqi"),
				shownRows().subList(2, 5));
		// Routes come out in rising number of changes, and for equal changes in rising stops, so
		// 2/19 comes before 2/29 and then 3/33.
		assertEquals(Arrays.asList("2/19", "2/29", "3/33"), summaries());
		// a feeder line first, ordered by stops although found after a longer route
		search("Yancun East", "Fuxingmen");
		assertEquals(Arrays.asList("Fangshan Line | Yancun East | Guogongzhuang", "Line 9 | Guogongzhuang | Military Museum",
				"Line 1 | Military Museum | Fuxingmen"), shownRows().subList(2, 5));
		assertEquals(Arrays.asList("2/23", "3/23", "3/28"), summaries());
		// a direct route round the end of Line 2's numbering
		search("Chegongzhuang", "Gulou Dajie");
		assertEquals(Arrays.asList("0/3"), summaries());
		// a station reached through another on a line shows that one's name
		search("Si Hui East", "Guomao");
		assertEquals("Line 1 | Si Hui | Guomao", shownRows().get(2));
	}

	@Test
	public void tappingALegListsItsStationsInTravelOrder() {
		start();
		search("Pingguoyuan", "Yonghegong");
		tapRow("6", "b1");
		assertEquals(Arrays.asList("Line 2 (Chegongzhuang -> Xizhimen)", "Fuxingmen", "Chegongzhuang", "Xizhimen", "Gulou Dajie",
				"Yonghegong", ""), column("name"));

		search("Yancun East", "Fuxingmen");
		tapRow("6", "i1");
		assertEquals(Arrays.asList("Line 9 (Guogongzhuang -> National Library)", "Guogongzhuang", "Beijing West Railway Station",
				"Military Museum", ""), column("name"));
	}

	@Test
	public void routeLinesLeaveOutTheRoutesOfAnUntickedLine() {
		start();
		search("Fuxingmen", "Guomao");
		main.findViewById(R.id.routeLines).performClick();
		// The list holds the four lines the two routes use, all "ON" since nothing is unticked
		// yet.
		assertEquals(Arrays.asList("Line 1", "Line 2", "Line 5", "Line 10"), column("linename"));
		assertEquals(Arrays.asList("ON", "ON", "ON", "ON"), column("include"));

		rowView("line", "e1").findViewById(R.id.checkBox).performClick();
		rowView("line", "b1").findViewById(R.id.checkBox).performClick();
		// Clicking b1 twice leaves it on, so e1 alone is excluded. The second press of routeLines
		// then drops Route 2, which uses e1.
		rowView("line", "b1").findViewById(R.id.checkBox).performClick();
		assertEquals(Arrays.asList("e1"), Global.routesLinesExcl);
		main.findViewById(R.id.routeLines).performClick();
		assertEquals(Arrays.asList("Line | From | To", " | Route 1 | ", "Line 1 | Fuxingmen | Guomao", " | Changes: 0 | Stops: 8",
				" |  | "), shownRows());
	}

	@Test
	public void nearbySelectsTheClosestStationAsFrom() {
		start();
		Spinner from = main.findViewById(R.id.from);
		main.findViewById(R.id.nearby).performClick();
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		// The first press only requests permission, so From keeps "select".
		assertEquals("select", from.getSelectedItem());

		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		main.findViewById(R.id.nearby).performClick();
		// With permission granted but no known location from either provider, the selection still
		// does not change.
		assertEquals("select", from.getSelectedItem());

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.9070);
		here.setLongitude(116.3560);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		main.findViewById(R.id.nearby).performClick();
		// This point lies next to Fuxingmen's coordinates, 39.9072 and 116.3569, as the map test
		// shows.
		assertEquals("Fuxingmen", from.getSelectedItem());

		here.setLatitude(39.9406);
		here.setLongitude(116.3553);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		main.findViewById(R.id.nearby).performClick();
		assertEquals("Xizhimen", from.getSelectedItem());
	}
}
