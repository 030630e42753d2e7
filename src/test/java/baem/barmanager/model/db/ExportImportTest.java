/*
 * Runs export and import through their activities under Robolectric, starting each from the
 * preference screen. Export writes a JSON file to the BarManager folder of external storage and
 * asks two dialog questions. The tests read that file back with Gson and compare it with the
 * database. Import lists files on a second screen. importAt carries the request through a Parcel
 * and passes the list's result back to the importer with receiveResult before answering the
 * confirmation.
 */
package baem.barmanager.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

import baem.barmanager.R;
import baem.barmanager.view.ActionBarActivity;
import baem.barmanager.view.Preferences;
import baem.barmanager.view.PreferencesTest;

@RunWith(RobolectricTestRunner.class)
public class ExportImportTest {

	private static File exportDir() {
		return new File(Environment.getExternalStorageDirectory(), "BarManager");
	}

	private static ExporterActivity export() {
		Preferences prefs = PreferencesTest.openPreferences();
		// Idling lets the export finish and its dialog appear.
		ExporterActivity exporter = Robolectric.buildActivity(ExporterActivity.class, PreferencesTest.clickAndFollow(prefs, "export_db")).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return exporter;
	}

	private static void press(int button) {
		// The newest dialog is always answered, so presses must follow the order in which the
		// dialogs open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	// The export file holds every table and the version; OK then "yes" hands it to a mail chooser
	@Test
	public void exportWritesAllTablesAndMailsTheFile() throws Exception {
		ExporterActivity exporter = export();
		File[] files = exportDir().listFiles();
		assertEquals(1, files.length);
		// A name such as barmanager_db-20200101000000.json passes: 14 digits after the dash.
		assertTrue(files[0].getName(), files[0].getName().matches("barmanager_db-\\d{14}\\.json"));
		assertTrue(message().endsWith(files[0].getPath()));

		JsonObject json = JsonParser.parseString(FileUtils.readFileToString(files[0], "UTF-8")).getAsJsonObject();
		SQLiteDatabase db = new BarManagerDatabase(exporter).getReadableDatabase();
		assertEquals(db.getVersion(), json.get("dbVersion").getAsInt());
		// Each table in TABLE_NAMES must be an array in the file with as many entries as it has
		// rows.
		for (String table : BarManagerDatabase.TABLE_NAMES) {
			assertEquals(table, DatabaseUtils.queryNumEntries(db, table), json.getAsJsonArray(table).size());
		}
		JsonObject recipe = json.getAsJsonArray("recipes").get(0).getAsJsonObject();
		assertEquals(DatabaseUtils.stringForQuery(db, "SELECT title FROM recipes WHERE _id = ?", new String[] { recipe.get("_id").getAsString() }),
				recipe.get("title").getAsString());

		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_POSITIVE);
		// The chooser wraps the send intent, whose stream extra must be the file's URI.
		Intent chooser = shadowOf(exporter).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(Uri.fromFile(files[0]), mail.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	// "no" on the mail question opens the main screen
	@Test
	public void exportWithoutMailOpensMainScreen() {
		ExporterActivity exporter = export();
		press(DialogInterface.BUTTON_POSITIVE);
		press(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(ActionBarActivity.class.getName(), shadowOf(exporter).getNextStartedActivity().getComponent().getClassName());
	}

	/** Starts the import from the preferences, checks the listed names, picks one and answers "yes". */
	private static ImporterActivity importAt(int position, String... expectedNames) {
		Preferences prefs = PreferencesTest.openPreferences();
		ImporterActivity importer = Robolectric.buildActivity(ImporterActivity.class, PreferencesTest.clickAndFollow(prefs, "import_db")).setup().get();
		Intent request = shadowOf(importer).getNextStartedActivity();
		// No expected names means no file, so the importer must not open the list screen.
		if (expectedNames.length == 0) {
			assertNull(request);
			return importer;
		}
		// the extras reach the list screen as a parcel, as between processes
		Parcel parcel = Parcel.obtain();
		request.writeToParcel(parcel, 0);
		// Rewinds the parcel before it is read back.
		parcel.setDataPosition(0);
		Intent listIntent = Intent.CREATOR.createFromParcel(parcel);
		// Without this loader the FileParcelable in the extras could not be created again.
		listIntent.setExtrasClassLoader(FileParcelable.class.getClassLoader());
		parcel.recycle();

		ListImportFilesActivity list = Robolectric.buildActivity(ListImportFilesActivity.class, listIntent).setup().get();
		ListView lv = list.getListView();
		assertEquals(expectedNames.length, lv.getAdapter().getCount());
		for (int i = 0; i < expectedNames.length; i++) {
			// Each adapter item is a map holding the file name under "importFileName".
			assertEquals(expectedNames[i], ((Map<?, ?>) lv.getAdapter().getItem(i)).get("importFileName"));
		}
		// No view is passed; the position alone picks the file, and the list stores its result.
		lv.performItemClick(null, position, position);
		shadowOf(importer).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
		// Answers "yes" to the import question.
		press(DialogInterface.BUTTON_POSITIVE);
		return importer;
	}

	// Two exports listed newest first; the picked one replaces the rows
	@Test
	public void importReplacesRowsFromThePickedFile() throws Exception {
		export();
		File newer = exportDir().listFiles()[0];
		JsonObject json = JsonParser.parseString(FileUtils.readFileToString(newer, "UTF-8")).getAsJsonObject();
		JsonArray recipes = json.getAsJsonArray("recipes");
		JsonObject recipe = recipes.get(recipes.size() - 1).getAsJsonObject();
		recipe.addProperty("title", "Imported Title");
		File older = new File(exportDir(), "barmanager_db-20200101000000.json");
		FileUtils.writeStringToFile(older, json.toString(), "UTF-8");
		// 86400000 ms is one day, so the copy is older and is listed second; position 1 then picks
		// it, and its changed title must arrive in the database.
		older.setLastModified(newer.lastModified() - 86400000L);

		ImporterActivity importer = importAt(1, newer.getName(), older.getName());
		SQLiteDatabase db = new BarManagerDatabase(importer).getReadableDatabase();
		assertEquals("Imported Title", DatabaseUtils.stringForQuery(db, "SELECT title FROM recipes WHERE _id = ?", new String[] { recipe.get("_id").getAsString() }));
		assertEquals(ActionBarActivity.class.getName(), shadowOf(importer).getNextStartedActivity().getComponent().getClassName());
	}

	// Back in the file list opens the preferences and leaves the list, so a second back does not return to it
	@Test
	public void backLeavesTheFileList() {
		export();
		Preferences prefs = PreferencesTest.openPreferences();
		ImporterActivity importer = Robolectric.buildActivity(ImporterActivity.class, PreferencesTest.clickAndFollow(prefs, "import_db")).setup().get();
		// The started intent is passed on directly, without the parcel round trip.
		ListImportFilesActivity list = Robolectric.buildActivity(ListImportFilesActivity.class, shadowOf(importer).getNextStartedActivity()).setup().get();
		list.onBackPressed();
		assertEquals(Preferences.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	// No file, an empty file and malformed JSON end in the error dialog, the data untouched
	@Test
	public void importErrorsEndInTheErrorDialog() throws Exception {
		// No export exists yet, so the "no file found" error is shown.
		ImporterActivity importer = importAt(0);
		assertEquals(importer.getString(R.string.db_import_msg_error_nofilefound), message());

		File file = new File(exportDir(), "barmanager_db-20200101000000.json");
		FileUtils.writeStringToFile(file, "", "UTF-8");
		importer = importAt(0, file.getName());
		assertEquals(importer.getString(R.string.db_import_msg_error_general), message());

		// The JSON breaks off inside the recipes array, although its category row comes first.
		FileUtils.writeStringToFile(file, "{\"category\":[{\"_id\":\"1\",\"title\":\"Broken\"}],\"recipes\":[{\"_id\":", "UTF-8");
		importer = importAt(0, file.getName());
		assertEquals(importer.getString(R.string.db_import_msg_error_general), message());
		SQLiteDatabase db = new BarManagerDatabase(importer).getReadableDatabase();
		// The category row from the broken file must not have been written.
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "category", "title = ?", new String[] { "Broken" }));
		// OK on the error dialog finishes the importer.
		press(DialogInterface.BUTTON_POSITIVE);
		assertTrue(importer.isFinishing());
	}
}
