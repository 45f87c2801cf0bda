package com.norlarix.beijingsubway;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * Starts the app as a user does (not a test: run it with mvn -q test -Dtest=Start): launches
 * Main, prints the rows its list shows and saves a picture of the screen as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {
	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().visible().get();
		ListView list = main.findViewById(R.id.list);
		for (int i = 0; i < list.getCount(); i++) {
			HashMap<String, String> row = (HashMap<String, String>) list.getItemAtPosition(i);
			StringBuilder lines = new StringBuilder();
			for (char c : "ABDEFGHIJMNOPQRSTUVWXY".toCharArray()) {
				String badge = row.get(String.valueOf(c));
				if (badge != null && !badge.equals("")) {
					lines.append(" [").append(badge.trim()).append("]");
				}
			}
			System.out.println(row.get("name") + lines);
		}
		View screen = main.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/screen.png");
	}
}
