/*
 * Checks the line filter end to end through Main. Switching a line off and saving drops its
 * stations from the list, the spinners and later searches, and the change lasts across a restart;
 * switching the line back on before saving stores nothing. It also checks that the hint toast
 * shows once, that a line's station list greys out a station not in service, and that menu
 * settings persist and keep the map button from vibrating.
 */
package com.norlarix.beijingsubway;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.Menu;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The line filter, a whole line and the settings. */
@RunWith(RobolectricTestRunner.class)
public class LineFilterTest extends AppDriver {

	private void switchLine(String line) {
		// The row is scrolled into view first, since only visible rows have a view. Each click
		// flips the line, so two clicks restore it.
		rowView("line", line).findViewById(R.id.onoff).performClick();
	}

	@Test
	public void aLineSwitchedOffAndSavedLeavesItsStationsOutAcrossRestarts() {
		start();
		main.findViewById(R.id.lines).performClick();
		// Row 13 is a branch with its own code, p1, and its direction in "branch", listed next to
		// the main lines.
		assertEquals(23, list().getCount());
		assertEquals(Arrays.asList("Line 16", "p1", "Bei'anhe -> Xiyuan", "ON"), Arrays.asList(column("linename").get(13),
				column("line").get(13), column("branch").get(13), column("include").get(13)));
		switchLine("y1");
		assertEquals(Arrays.asList("y1"), Global.linesExcluded);
		assertEquals("Line filter changed. Press Save to keep it.", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.save).performClick();
		// Xiangshan leaves with y1 while Bagou stays, showing that only some stations go.
		assertFalse(column("name").contains("Xiangshan"));
		assertTrue(column("name").contains("Bagou"));
		assertFalse(Global.stations.contains("Xiangshan"));

		// Global.linesExcluded survives into this second start in memory. The station list,
		// rebuilt from the database, is what shows the exclusion was stored.
		start();
		assertFalse(column("name").contains("Xiangshan"));
		assertEquals(Arrays.asList("y1"), Global.linesExcluded);
	}

	@Test
	public void switchingALineBackOnBeforeSaveChangesNothingStored() {
		start();
		main.findViewById(R.id.lines).performClick();
		switchLine("y1");
		// The second switch undoes the first, so the list of excluded lines is empty before Save.
		switchLine("y1");
		assertTrue(Global.linesExcluded.isEmpty());
		main.findViewById(R.id.save).performClick();
		start();
		assertTrue(column("name").contains("Xiangshan"));
	}

	@Test
	public void aSearchLeavesOutTheRoutesOfALineSwitchedOff() {
		start();
		main.findViewById(R.id.lines).performClick();
		switchLine("b1");
		main.findViewById(R.id.save).performClick();
		search("Pingguoyuan", "Yonghegong");
		assertEquals(Arrays.asList("Line", "", "Line 1", "Line 10", "Line 5", "", ""), column("1"));
	}

	@Test
	public void theHintShowsOnceAndNotWithToastsOff() {
		start();
		main.findViewById(R.id.lines).performClick();
		switchLine("y1");
		switchLine("x1");
		assertEquals(1, ShadowToast.shownToastCount());

		// Clearing this re-arms the hint, so only toasts being off keeps the count at 1 after the
		// next switch.
		Global.toastFilterOnce = "";
		shadowOf(main).clickMenuItem(2);
		assertEquals("OFF", Global.toggleToast);
		switchLine("w1");
		assertEquals(1, ShadowToast.shownToastCount());
	}

	@Test
	public void tappingALineListsItsStationsInOrder() {
		start();
		main.findViewById(R.id.lines).performClick();
		tapRow("line", "g1");
		// The heading names the line and its two ends, and an empty spacer closes the list.
		// Universal Resort, not yet in service, is drawn light grey, unlike Huazhuang.
		assertEquals(Arrays.asList("Line 7 (Beijing West Railway Station -> Huazhuang)", "Beijing West Railway Station", "Zhushikou",
				"Huazhuang", "Universal Resort", ""), column("name"));
		assertEquals(Color.LTGRAY, ((TextView) rowView("name", "Universal Resort").findViewById(R.id.nam)).getCurrentTextColor());
		assertTrue(Color.LTGRAY != ((TextView) rowView("name", "Huazhuang").findViewById(R.id.nam)).getCurrentTextColor());

		openDetails("Universal Resort");
		assertEquals("This station is not yet in service", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuSettingsLastAcrossRestartsAndVibrationOffKeepsTheMapQuiet() {
		ActivityController<Main> first = start();
		shadowOf(main).clickMenuItem(1);
		assertEquals("OFF", Global.toggleVibration);
		// stop triggers Main's onStop, which saves the settings. Forcing the value back to "ON"
		// means the next start can only show "OFF" by reading it from the database.
		first.pause().stop();
		Global.toggleVibration = "ON";
		start();
		assertEquals("OFF", Global.toggleVibration);
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		assertFalse(menu.findItem(1).isChecked());
		assertTrue(menu.findItem(2).isChecked());

		installMapApp();
		StationDetails details = openDetails("Fuxingmen");
		details.googMap(null);
		// The map still opens with vibration off, but the vibrator stays idle.
		assertNotNull(shadowOf(details).getNextStartedActivity());
		assertFalse(shadowOf((Vibrator) details.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}
}
