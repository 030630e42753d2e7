/*
 * Checks the launch path from the first start onwards: the splash screen, the one-time unit-system
 * choice, the tabbed main screen, the tutorial, the rate dialog shown after repeated exits, and
 * the ad banner. All tests share the application's default SharedPreferences, and some of them
 * read or write it through PreferenceUtil. Each test therefore sets up its own counters and flags,
 * and drains the started-activity queue before it checks what started next. The JVM default locale
 * is saved when the instance is made and restored after each test, because the German tutorial
 * test changes it.
 */
package baem.barmanager.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.util.PreferenceUtil;

import com.actionbarsherlock.app.ActionBar;
import com.google.ads.AdView;

@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the instance is created, before any test body runs, so restoreLocale puts back
	 * the value that was in force before the test.
	 */
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	/** Idles the main looper until an activity start is recorded (the splash starts from its own thread). */
	private Intent nextStarted() throws InterruptedException {
		// Polls up to 50 times with a 100 ms sleep, about five seconds in all, because the splash
		// starts the next screen from its own thread. Returns null if no start is recorded by
		// then.
		for (int wait = 0; wait < 50; wait++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/**
	 * Builds the activity through the whole lifecycle to resumed, then idles the looper so work
	 * posted in onCreate or onResume has run.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private ActionBarActivity startMain() {
		return start(ActionBarActivity.class, new Intent(app, ActionBarActivity.class).setAction(Intent.ACTION_MAIN));
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sends a full down/up pair, so handlers that react on either the press or the release both
	 * see it.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Depth-first search through the view tree for a TextView whose text matches exactly;
	 * substrings do not count.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private Intent splash() throws Exception {
		// Resolves the launcher activity in this package, rather than naming the class, so the
		// test follows whatever the manifest marks as the launcher; the first match is taken.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
		launcher.setClassName(app, found.get(0).activityInfo.name);
		Activity splash = start(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);
		assertTrue(splash instanceof SplashScreenByJava);
		// The splash must show "v" followed by the package's versionName.
		String version = "v" + app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
		assertTrue(hasText(splash.getWindow().getDecorView(), version));
		Intent next = nextStarted();
		// The splash must finish itself once it has handed off, so back does not return to it.
		assertTrue(splash.isFinishing());
		return next;
	}

	@Test
	public void firstStartAsksUnitSystemThenShowsTabs() throws Exception {
		Intent next = splash();
		assertEquals(UnitSystemSelection.class.getName(), next.getComponent().getClassName());
		UnitSystemSelection selection = start(UnitSystemSelection.class, next);
		Spinner spinner = (Spinner) selection.findViewById(R.id.unitsystem_select_spinner);
		// Selects by key rather than position, so a change in the order of the array does not
		// break the test; the selection alone saves the choice and starts the main screen, with no
		// separate confirm step.
		spinner.setSelection(Arrays.asList(app.getResources().getStringArray(R.array.unitsystems_keys)).indexOf("unitsystem_us"));
		next = nextStarted();
		assertEquals("unitsystem_us", prefs().getString(app.getString(R.string.unitsystem_select_key), null));
		assertEquals(ActionBarActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, next.getAction());
		assertTrue(selection.isFinishing());

		ActionBarActivity main = start(ActionBarActivity.class, next);
		ActionBar bar = main.getSupportActionBar();
		// Tab order is recipes, ingredients, sets, which the TAB_* indices elsewhere rely on.
		assertEquals(3, bar.getTabCount());
		assertEquals(app.getString(R.string.tab_recipes), bar.getTabAt(0).getText());
		assertEquals(app.getString(R.string.tab_ingredients), bar.getTabAt(1).getText());
		assertEquals(app.getString(R.string.tab_sets), bar.getTabAt(2).getText());
		assertNotNull(main.getSupportFragmentManager().findFragmentByTag(ActionBarActivity.LIST_FRAGMENT_TAG));

		// a later start goes straight to the main screen
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		// The unit system is now stored, so the splash must skip the selection screen and start
		// the main screen with ACTION_MAIN.
		next = splash();
		assertEquals(ActionBarActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(Intent.ACTION_MAIN, next.getAction());
	}

	@Test
	public void tutorialOnFirstMainStartUntilSkipped() throws Exception {
		startMain();
		// On a fresh install the main screen starts the tutorial by itself.
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(Tutorial.class.getName(), next.getComponent().getClassName());
		Tutorial tutorial = start(Tutorial.class, next);
		WebView webView = (WebView) tutorial.findViewById(R.id.webview);
		// The asset path carries the language folder; the default test locale gives "en".
		assertEquals("file:///android_asset/tutorial/en/index.html", shadowOf(webView).getLastLoadedUrl());
		assertFalse(((CheckBox) tutorial.findViewById(R.id.skipcheck)).isChecked());
		tutorial.findViewById(R.id.skipbutton).performClick();
		assertTrue(tutorial.isFinishing());
		// Skip with the box left unchecked turns the tutorial off, so the next main start below
		// records no activity.
		assertFalse(new PreferenceUtil(app).getShowTutorial());

		startMain();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void tutorialShowsTheGermanPageOnAGermanDevice() {
		// The Config qualifier sets the resource locale, and this sets the JVM default too, in
		// case the tutorial reads the language from Locale.getDefault(); restoreLocale undoes it.
		Locale.setDefault(Locale.GERMANY);
		Tutorial tutorial = start(Tutorial.class, new Intent(app, Tutorial.class));
		WebView webView = (WebView) tutorial.findViewById(R.id.webview);
		assertEquals("file:///android_asset/tutorial/de/index.html", shadowOf(webView).getLastLoadedUrl());
		// a checked box keeps the tutorial on
		((CheckBox) tutorial.findViewById(R.id.skipcheck)).setChecked(true);
		tutorial.findViewById(R.id.skipbutton).performClick();
		assertTrue(new PreferenceUtil(app).getShowTutorial());
	}

	@Test
	public void rateDialogAfterFiveExitsYesOpensStore() {
		for (int exit = 1; exit <= 5; exit++) {
			ActionBarActivity main = startMain();
			back(main);
			assertTrue(main.isFinishing());
			// Each back exit bumps the counter stored as a string: after exits 1..5 it holds
			// "1".."5".
			assertEquals(String.valueOf(exit), prefs().getString(PreferenceUtil.RATE_DIALOG, null));
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ActionBarActivity main = startMain();
		back(main);
		// With the counter at "5", this back shows the dialog and the activity stays open.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(main.isFinishing());
		// Clears earlier starts so the next queued intent is the store link from the positive
		// button.
		while (shadowOf(app).getNextStartedActivity() != null) {
		}
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("yes", prefs().getString(PreferenceUtil.RATE_DIALOG, null));
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The positive answer stores "yes", which ends counting, and opens the app's store page.
		assertTrue(store.getDataString().endsWith("details?id=baem.barmanager"));

		// answered: back just leaves
		back(main);
		assertTrue(main.isFinishing());
		// After a "yes" the value stays "yes"; back no longer shows the dialog and does not count.
		assertEquals("yes", prefs().getString(PreferenceUtil.RATE_DIALOG, null));
	}

	@Test
	public void rateDialogNoFinishesAndStopsCounting() {
		// Starting from "5" means the very first back shows the dialog.
		new PreferenceUtil(app).setRateDialog("5");
		ActionBarActivity main = startMain();
		back(main);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("no", prefs().getString(PreferenceUtil.RATE_DIALOG, null));
		assertTrue(main.isFinishing());

		main = startMain();
		back(main);
		assertTrue(main.isFinishing());
		assertEquals("no", prefs().getString(PreferenceUtil.RATE_DIALOG, null));
	}

	@Test
	public void rateCounterRule() {
		PreferenceUtil settings = new PreferenceUtil(app);
		// No stored value reads as 0.
		assertEquals(Integer.valueOf(0), settings.getRateDialogInteger());
		for (int i = 1; i <= 6; i++) {
			settings.incRateDialog();
			// Only the fifth increment turns the dialog on: for i = 1..6 the flag is true just at
			// i = 5, so the counter has to sit at exactly 5.
			assertEquals(i == 5, settings.getDoRateDialog());
		}
		settings.setRateDialog("no");
		// Once the value is "no", increment leaves it as it is.
		settings.incRateDialog();
		assertEquals("no", settings.getRateDialog());
		assertFalse(settings.getDoRateDialog());
		settings.setRateDialog("x");
		// A value that is neither a number nor a known answer reads back as -1.
		assertEquals(Integer.valueOf(-1), settings.getRateDialogInteger());
	}

	@Test
	public void adBannerAndPaddingOnMainScreen() {
		ActionBarActivity main = startMain();
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.relativeLayout);
		boolean hasAd = false;
		for (int i = 0; i < layout.getChildCount(); i++) {
			hasAd |= layout.getChildAt(i) instanceof AdView;
		}
		assertTrue(hasAd);
		// The bottom padding must equal 50 dp in pixels, rounded: at density 1.0 that is 50, and
		// at 1.5 it is (int)(75 + 0.5) = 75.
		int padding = (int) (50 * app.getResources().getDisplayMetrics().density + 0.5f);
		assertEquals(padding, main.findViewById(R.id.fragment_container).getPaddingBottom());
	}
}
