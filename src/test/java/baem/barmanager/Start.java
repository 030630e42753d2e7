/*
 * Drives the app screen by screen under Robolectric. It finds the launcher activity through the
 * package manager, then builds and sets up each activity, saves a PNG of its window, and waits for
 * the next activity the app starts, following that intent until none comes. When a screen has the
 * unit system spinner, the key chosen by the "unitsystem" property is selected there, and that
 * selection can start the next screen. Screens are numbered from 1 in the order they appear.
 */
package baem.barmanager;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

/**
 * Starts the app as Android does, with Robolectric as the host: the launcher activity comes from
 * the manifest, and each activity it starts is followed. Each screen is written to target/screens.
 * Run: mvn test -Dtest=Start [-Dunitsystem=us]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
		// The first launcher match is taken; with no match, get(0) throws
		// IndexOutOfBoundsException.
		intent.setClassName(app, launchers.get(0).activityInfo.name);
		// With no property this is "unitsystem_metric", and with -Dunitsystem=us it is
		// "unitsystem_us", which is looked up in the unitsystems_keys array.
		String unitSystem = "unitsystem_" + System.getProperty("unitsystem", "metric");
		for (int screen = 1; intent != null; screen++) {
			// The class is loaded by the name in the intent's component, and setup() takes it
			// through create, start and resume to visible.
			Activity activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			System.out.println(screen + ": " + activity.getClass().getName());
			// Runs the tasks posted to the main looper so posted view work is done before drawing.
			shadowOf(Looper.getMainLooper()).idle();
			screenshot(activity, new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png"));
			Spinner spinner = (Spinner) activity.findViewById(R.id.unitsystem_select_spinner);
			if (spinner != null) {
				// A key missing from the array gives an index of -1.
				spinner.setSelection(Arrays.asList(activity.getResources().getStringArray(R.array.unitsystems_keys)).indexOf(unitSystem));
			}
			intent = null;
			// Polls up to 50 times with 100 ms sleeps, about 5 seconds, because the start can be
			// posted later by other work.
			for (int wait = 0; intent == null && wait < 50; wait++) {
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
				if (intent == null) {
					Thread.sleep(100);
				}
			}
			while (shadowOf(app).getNextStartedActivity() != null) {
				// the spinner may report one choice twice under Robolectric: follow it once
			}
		}
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		View view = activity.getWindow().getDecorView();
		// The size is at least 1 by 1 because createBitmap rejects a width or height of 0, which a
		// window without a layout has.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// Creates target/screens on first use.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 does not change the file.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
