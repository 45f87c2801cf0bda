/*
 * Checks what the launcher shows from the bundled database: installed on first run, kept on later
 * starts and replaced when DBOps' version rises. It also checks the station list with its line
 * badges and the "select" placeholder in the spinners, the case-blind name filter, and Chinese
 * names on a Chinese locale. Finally it checks the details and map screens a tapped station opens,
 * with and without a network or a map app.
 */
package com.norlarix.beijingsubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/** The database, the station list, a station's details and its map. */
@RunWith(RobolectricTestRunner.class)
public class StationListTest extends AppDriver {

	@Test
	public void firstRunInstallsTheDatabaseAndARaisedVersionReplacesIt() throws Exception {
		start();
		String path = main.getDatabasePath("beijing").getPath();
		SQLiteDatabase db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		// This edits the installed copy directly. The next start still lacks Pingguoyuan, which
		// shows that an existing copy is not reinstalled.
		db.execSQL("DELETE FROM stations WHERE stn = '1'");
		db.close();
		start();
		assertFalse(column("name").contains("Pingguoyuan"));

		Field version = DBOps.class.getDeclaredField("DB_VERSION");
		version.setAccessible(true);
		// The private static version is raised by reflection, so the next start must replace the
		// copy. finally restores it because static fields outlive a test.
		version.setInt(null, 2);
		try {
			start();
		} finally {
			version.setInt(null, 1);
		}
		assertTrue(column("name").contains("Pingguoyuan"));
	}

	@Test
	public void listsLiveStationsWithTheirLineBadges() {
		start();
		List<String> names = column("name");
		assertEquals("Anheqiao North", names.get(0));
		// The list starts alphabetically and leaves out Universal Resort, which is not yet in
		// service.
		assertFalse(names.contains("Universal Resort"));
		int row = names.indexOf("Xizhimen");
		assertEquals(Arrays.asList("  2  ", "  4  ", " 13 ", "", "live Y"), Arrays.asList(column("B").get(row),
				column("D").get(row), column("M").get(row), column("A").get(row), "live " + column("live").get(row)));
		// The spinner list is "select" followed by the list's names, without the list's last row.
		assertEquals(Global.stations.subList(1, Global.stations.size()), names.subList(0, names.size() - 1));
		assertEquals("select", Global.stations.get(0));
	}

	@Test
	public void filterNarrowsByNameIgnoringCase() throws Exception {
		start();
		EditText filter = main.findViewById(R.id.filter);
		filter.setText("XI");
		// The filter result arrives from a worker thread, so the looper must be run before reading
		// the rows.
		idle();
		// "XI" matches anywhere in a name, in any case, as in Fuxingmen and Daxing Airport.
		assertEquals(Arrays.asList("Changping Xishankou", "Daxing Airport", "Fuxingmen", "Qinghuadonglu Xikou", "Xi'erqi",
				"Xiangshan", "Xiju", "Xiyuan", "Xizhimen", "Zhuxinzhuang"), column("name"));
		filter.setText("nowhere");
		idle();
		assertEquals(0, list().getCount());
		filter.setText("");
		idle();
		// An empty filter restores every row. The counts match because the list's extra last row
		// offsets the spinner list's extra "select".
		assertEquals(Global.stations.size(), list().getCount());
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aChineseDeviceGetsChineseNames() {
		start();
		assertEquals("zh", Global.language);
		assertTrue(column("name").contains("西直门"));
		assertFalse(column("name").contains("Xizhimen"));
	}

	@Test
	public void tappingAStationShowsItsLinesWithVia() {
		start();
		tapRow("name", "Si Hui East");
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(StationDetails.class.getName(), intent.getComponent().getClassName());
		assertEquals("Si Hui East", Global.station);

		StationDetails details = Robolectric.buildActivity(StationDetails.class, intent).setup().get();
		ListView lines = details.findViewById(R.id.listStationDetails);
		assertEquals(3, lines.getCount());
		// The heading row has only key "1", while line rows also carry "2" for the via station and
		// an empty "3".
		assertEquals(row("Lines at Si Hui East", null), lines.getItemAtPosition(0));
		assertEquals(row("Line 1", "via Si Hui"), lines.getItemAtPosition(1));
		assertEquals(row("Ba Tong Line", ""), lines.getItemAtPosition(2));
		assertEquals("Station: Si Hui East", details.getTitle().toString());
		// A live station opens with no toast, unlike Universal Resort.
		assertNull(ShadowToast.getLatestToast());
	}

	private static HashMap<String, String> row(String line, String via) {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("1", line);
		if (via != null) {
			m.put("2", via);
			m.put("3", "");
		}
		return m;
	}

	@Test
	public void mapButtonOpensTheStationOnAMapAndVibrates() {
		start();
		installMapApp();
		StationDetails details = openDetails("Fuxingmen");

		details.googMap(null);
		Intent map = shadowOf(details).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The geo URI carries the station's latitude and longitude, and the vibrator runs for 100
		// ms.
		assertEquals("geo:39.9072,116.3569", map.getDataString());
		Vibrator vibrator = (Vibrator) details.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(100, shadowOf(vibrator).getMilliseconds());
	}

	@Test
	public void mapButtonWithoutNetworkSaysSo() {
		start();
		installMapApp();
		StationDetails details = openDetails("Fuxingmen");
		// With no active network, the map is not opened and a toast says why.
		shadowOf((ConnectivityManager) details.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		details.googMap(null);
		assertNull(shadowOf(details).getNextStartedActivity());
		assertEquals("Internet OFF, Map cannot be shown", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapButtonWithoutAMapAppStartsNothing() {
		start();
		StationDetails details = openDetails("Fuxingmen");
		// Without any app taking geo: links, no activity is started.
		details.googMap(null);
		assertNull(shadowOf(details).getNextStartedActivity());
	}
}
