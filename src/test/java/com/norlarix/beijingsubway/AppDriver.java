package com.norlarix.beijingsubway;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** Drives Main as a user does; the test classes extend it. */
abstract class AppDriver {
	Main main;

	@Before
	public void resetSharedState() {
		// Global keeps its values from one test to the next.
		Global.toggleVibration = "ON";
		Global.toggleToast = "ON";
		Global.toastFilterOnce = "";
		Global.linenames = null;
	}

	ActivityController<Main> start() {
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup().visible();
		main = controller.get();
		return controller;
	}

	ListView list() {
		return main.findViewById(R.id.list);
	}

	@SuppressWarnings("unchecked")
	List<String> column(String key) {
		ListView list = list();
		List<String> values = new ArrayList<String>();
		for (int i = 0; i < list.getCount(); i++) {
			values.add(((HashMap<String, String>) list.getItemAtPosition(i)).get(key));
		}
		return values;
	}

	void tapRow(String key, String value) {
		int position = column(key).indexOf(value);
		list().performItemClick(null, position, position);
	}

	/** The row on screen, scrolled into view. */
	View rowView(String key, String value) {
		ListView list = list();
		int position = column(key).indexOf(value);
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** Taps a station in the list shown and opens the details screen it starts. */
	StationDetails openDetails(String station) {
		tapRow("name", station);
		return Robolectric.buildActivity(StationDetails.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Installs an app that takes geo: links. */
	void installMapApp() {
		ComponentName maps = new ComponentName("org.example.maps", "org.example.maps.MapActivity");
		IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
		geo.addCategory(Intent.CATEGORY_DEFAULT);
		geo.addDataScheme("geo");
		shadowOf(main.getPackageManager()).addActivityIfNotPresent(maps);
		shadowOf(main.getPackageManager()).addIntentFilterForActivity(maps, geo);
	}

	void select(int spinner, String station) {
		((Spinner) main.findViewById(spinner)).setSelection(Global.stations.indexOf(station));
	}

	void search(String from, String to) {
		select(R.id.from, from);
		select(R.id.to, to);
		main.findViewById(R.id.search).performClick();
	}

	/** The station filter publishes its result from a worker thread. */
	void idle() throws InterruptedException {
		for (int i = 0; i < 20; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
