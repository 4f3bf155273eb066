/*
 * Builds the launcher's deals activity on its own, waits for its list and images, prints the title
 * and each deal row, then draws the whole window into a bitmap and saves it as a PNG. NATIVE
 * graphics mode lets the window be drawn into real pixels. The qualifiers fix the window at 360 by
 * 640 dp at xhdpi density, so the picture always has the same layout.
 */
package com.seldanix.grouponclone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): launches the launcher screen as Android would, against the
 * backend replacement, prints what it shows and writes a picture of its window to
 * target/alldeals.png. Run it by name: mvn -q test -Dtest=StartApp
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestCase {

	@Test
	public void start() throws Exception {
		// Native graphics used first on AQuery's image threads can abort the JVM ("JniConstants:
		// Class not found: java/nio/DoubleBuffer"), so use them once here on the main thread.
		Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888).copyPixelsToBuffer(ByteBuffer.allocate(4));
		AllDealsActivity activity = Robolectric.buildActivity(AllDealsActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.listview_alldeals_dealslist);
		// More than one child means deal rows have been laid out, not just a single first row.
		waitUntil(() -> list.getChildCount() > 1);
		// time for the deal images, which AQuery loads on its own threads
		long end = System.currentTimeMillis() + 3000;
		// Calls waitUntil with a condition that is always met, again and again until three seconds
		// have passed, instead of sleeping.
		while (System.currentTimeMillis() < end) {
			waitUntil(() -> true);
		}

		System.out.println("Title: " + activity.getSupportActionBar().getTitle());
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.moreptext);
			// Rows without the name view are left out of the printout.
			if (name != null) {
				System.out.println(name.getText() + " | "
						+ ((TextView) row.findViewById(R.id.strikepcost)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.morepcost)).getText() + " | "
						+ ((TextView) row.findViewById(R.id.morebought)).getText());
			}
		}

		View window = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the picture covers the full window.
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/alldeals.png")) {
			// PNG is lossless, so the quality of 100 has no effect; the try block closes the
			// stream, and the target directory must already exist or FileOutputStream throws.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture of the window: target/alldeals.png");
	}
}
