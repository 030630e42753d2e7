/*
 * Checks how BarManagerDatabase seeds, converts and upgrades its data by opening it under
 * Robolectric and reading the tables with plain SQL. Seeding is checked for the default English
 * and a German locale. The US unit system is written to the default shared preferences before the
 * first open. The private conversion method is reached by reflection. The upgrade tests strip a
 * freshly seeded database back, lower its stored version and open it again so onUpgrade runs. The
 * JVM default locale is restored after each test.
 */
package baem.barmanager.model.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import baem.barmanager.R;
import baem.barmanager.model.impl.ValueObject;

@RunWith(RobolectricTestRunner.class)
public class BarManagerDatabaseTest {

	/**
	 * JUnit makes a new instance per test, so this holds the default from before the test changed
	 * it.
	 */
	private final Locale locale = Locale.getDefault();
	private final Context ctx = RuntimeEnvironment.getApplication();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Opens the database as the app does (a new helper, then a query) and returns what it wrote to stderr. */
	private String open(SQLiteDatabase[] db) {
		// The real stream is kept so the finally block puts it back even when opening throws.
		PrintStream err = System.err;
		Thread self = Thread.currentThread();
		// leaks of earlier tests are reported on the finalizer thread; only this thread's output counts
		ByteArrayOutputStream out = new ByteArrayOutputStream() {
			@Override
			public synchronized void write(byte[] b, int off, int len) {
				if (Thread.currentThread() == self) {
					super.write(b, off, len);
				}
			}
		};
		// Autoflush passes each write straight into the buffer.
		System.setErr(new PrintStream(out, true));
		try {
			// The database goes back through the one-element array because the return value is the
			// captured output.
			db[0] = new BarManagerDatabase(ctx).getReadableDatabase();
		} finally {
			System.setErr(err);
		}
		// An empty string means opening printed nothing, which the tests require.
		return out.toString();
	}

	private static String text(SQLiteDatabase db, String sql) {
		return DatabaseUtils.stringForQuery(db, sql, null);
	}

	private static long count(SQLiteDatabase db, String sql) {
		return DatabaseUtils.longForQuery(db, sql, null);
	}

	/** Number of existing recipes linked to the set. */
	private static long recipesInSet(SQLiteDatabase db, int set) {
		// The JOIN drops links whose recipe row is missing, so only links to existing recipes are
		// counted.
		return count(db, "SELECT COUNT(*) FROM recipesToSets s JOIN recipes r ON r._id = s.id_recipe WHERE s.id_set = " + set);
	}

	@Test
	public void freshEnglishDatabaseIsSeededWithEveryStep() {
		SQLiteDatabase[] db = new SQLiteDatabase[1];
		assertEquals("", open(db));
		assertEquals("Exclusive cocktails", text(db[0], "SELECT title FROM sets WHERE _id = 1"));
		assertEquals("Our recommendations", text(db[0], "SELECT title FROM sets WHERE _id = 2"));
		assertEquals("Christmas Cocktails", text(db[0], "SELECT title FROM sets WHERE _id = 1001"));
		assertEquals("Tiki Classics", text(db[0], "SELECT title FROM sets WHERE _id = 3000"));
		assertEquals(35, recipesInSet(db[0], 1));
		assertEquals(10, recipesInSet(db[0], 2));
		assertEquals(3, recipesInSet(db[0], 1001));
		assertEquals(4, recipesInSet(db[0], 3000));
		assertEquals("Mojito", text(db[0], "SELECT title FROM recipes WHERE _id = 9"));
		assertEquals("Brandy Alexander", text(db[0], "SELECT title FROM recipes WHERE _id = 226"));
		assertEquals("Frozen Drink", text(db[0], "SELECT title FROM category WHERE _id = 4"));
		assertEquals("fl.oz", text(db[0], "SELECT title FROM units WHERE _id = 9"));
		assertEquals(53, count(db[0], "SELECT COUNT(*) FROM recipes"));
		// metric: amounts stay as in the CSV
		assertEquals("5|1", text(db[0], "SELECT amount || '|' || unit FROM recipesToIngredients WHERE id_recipe = 9 AND id_ingredient = 1"));
		assertEquals("10|4", text(db[0], "SELECT amount || '|' || unit FROM recipesToIngredients WHERE id_recipe = 9 AND id_ingredient = 53"));
		// every recipe's category exists
		assertEquals(0, count(db[0], "SELECT COUNT(*) FROM recipes WHERE category NOT IN (SELECT _id FROM category)"));
	}

	@Test
	@Config(qualifiers = "de-rDE")
	public void freshGermanDatabaseLoadsTheGermanFiles() {
		// Sets the JVM default too, which the @Config qualifiers leave unchanged; restoreLocale
		// undoes it.
		Locale.setDefault(Locale.GERMANY);
		SQLiteDatabase[] db = new SQLiteDatabase[1];
		assertEquals("", open(db));
		assertEquals("Exklusive Cocktails", text(db[0], "SELECT title FROM sets WHERE _id = 1"));
		assertEquals("Tiki-Klassiker", text(db[0], "SELECT title FROM sets WHERE _id = 3000"));
		assertEquals("Weißer Rum", text(db[0], "SELECT title FROM ingredients WHERE _id = 1"));
		assertEquals("Heißgetränk", text(db[0], "SELECT title FROM category WHERE _id = 5"));
		assertEquals(3, recipesInSet(db[0], 1001));
		assertEquals(4, recipesInSet(db[0], 3000));
	}

	@Test
	public void usUnitSystemConvertsSeededAmounts() {
		// commit() writes synchronously, so the preference is in place before the database is
		// created and seeded.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit()
				.putString(ctx.getString(R.string.unitsystem_select_key), "unitsystem_us").commit();
		SQLiteDatabase[] db = new SQLiteDatabase[1];
		assertEquals("", open(db));
		// 5 cl -> 1.69 -> 1.5 fl.oz; 10 g -> 0.36 -> 0.5 oz; 100 g -> 3.57 -> 3.5 oz
		assertEquals("1.5|9", text(db[0], "SELECT amount || '|' || unit FROM recipesToIngredients WHERE id_recipe = 9 AND id_ingredient = 1"));
		assertEquals("0.5|14", text(db[0], "SELECT amount || '|' || unit FROM recipesToIngredients WHERE id_recipe = 9 AND id_ingredient = 53"));
		assertEquals("3.5|14", text(db[0], "SELECT amount || '|' || unit FROM recipesToIngredients WHERE id_recipe = 159 AND id_ingredient = 60"));
		// After conversion, no seeded row is left in unit 1 or 4.
		assertEquals(0, count(db[0], "SELECT COUNT(*) FROM recipesToIngredients WHERE unit IN (1, 4)"));
	}

	@Test
	public void conversionRoundsAsDocumented() throws Exception {
		BarManagerDatabase barDb = new BarManagerDatabase(ctx);
		// The method is private, so it is looked up by name and opened with setAccessible.
		Method convert = BarManagerDatabase.class.getDeclaredMethod("convertValueIntoTargetUnit", ValueObject.class, String.class);
		convert.setAccessible(true);
		// For example, 30 in unit 1 becomes 10 in unit 9, 0.1 in unit 14 becomes 0 in unit 4, and
		// 7 keeps its value both from unit 2 to 2 and from unit 1 to 14.
		float[][] cases = {
				// value, source unit, target unit, expected
				{ 30, 1, 9, 10f }, { 1.5f, 9, 1, 4f }, { 100, 4, 14, 3.5f }, { 3.5f, 14, 4, 100f },
				{ 0.1f, 14, 4, 0f }, { 7, 2, 2, 7f }, { 7, 1, 14, 7f } };
		for (float[] c : cases) {
			ValueObject result = (ValueObject) convert.invoke(barDb,
					new ValueObject(c[0], String.valueOf((int) c[1])), String.valueOf((int) c[2]));
			// A delta of 0 requires the exact float, so the rounding must land on these values.
			assertEquals(c[0] + " " + (int) c[1] + "->" + (int) c[2], c[3], result.getValue(), 0f);
			// Every case, even one whose value does not change, must come back with the target
			// unit.
			assertEquals(String.valueOf((int) c[2]), result.getUnit());
		}
	}

	/** Makes a fresh database look like one of an older version, then opens it again so onUpgrade runs. */
	private SQLiteDatabase upgradeFrom(int version) {
		SQLiteDatabase db = new BarManagerDatabase(ctx).getWritableDatabase();
		// Leaves only sets 1 and 2, and drops the links of recipes 422, 423, 426 and 3006, so the
		// upgrade steps have to add them back.
		db.execSQL("DELETE FROM sets WHERE _id NOT IN (1, 2)");
		db.execSQL("DELETE FROM recipesToSets WHERE id_set NOT IN (1, 2) OR id_recipe IN (422, 423, 426, 3006)");
		// Reverts the titles that later steps rename, so each step's effect shows.
		db.execSQL("UPDATE category SET title = 'Frozen' WHERE _id = 4");
		db.execSQL("UPDATE units SET title = 'oz' WHERE _id = 9");
		// The version is lowered and the database closed, so a new helper sees the old version on
		// open.
		db.setVersion(version);
		db.close();
		db = new BarManagerDatabase(ctx).getWritableDatabase();
		// Reopening must take the database up to version 84.
		assertEquals(84, db.getVersion());
		return db;
	}

	@Test
	public void upgradeFrom68RunsEveryStep() {
		SQLiteDatabase db = upgradeFrom(68);
		assertEquals(3, recipesInSet(db, 1001));
		assertEquals("Tiki Classics", text(db, "SELECT title FROM sets WHERE _id = 3000"));
		assertEquals(4, recipesInSet(db, 3000));
		// This link was deleted in upgradeFrom and has to come back.
		assertEquals(1, count(db, "SELECT COUNT(*) FROM recipesToSets WHERE id_recipe = 3006 AND id_set = 1"));
		assertEquals("Frozen Drink", text(db, "SELECT title FROM category WHERE _id = 4"));
		assertEquals("fl.oz", text(db, "SELECT title FROM units WHERE _id = 9"));
		assertEquals(3, count(db, "SELECT COUNT(*) FROM sets WHERE _id BETWEEN 2001 AND 2003"));
	}

	@Test
	public void upgradeFrom76RunsOnlyTheLaterSteps() {
		SQLiteDatabase db = upgradeFrom(76);
		// update1, 3, 4 and 5 are skipped
		assertEquals(0, count(db, "SELECT COUNT(*) FROM sets WHERE _id IN (1001, 3000)"));
		assertEquals(0, count(db, "SELECT COUNT(*) FROM recipesToSets WHERE id_recipe = 72 AND id_set = 3000"));
		assertEquals(0, count(db, "SELECT COUNT(*) FROM recipesToSets WHERE id_recipe = 3006 AND id_set = 1"));
		// The title stays reverted because the step that renames it is skipped.
		assertEquals("Frozen", text(db, "SELECT title FROM category WHERE _id = 4"));
		// update6, 7 and 8 run
		assertEquals(1, count(db, "SELECT COUNT(*) FROM recipesToSets WHERE id_recipe = 4005 AND id_set = 3000"));
		assertEquals("fl.oz", text(db, "SELECT title FROM units WHERE _id = 9"));
		assertEquals(3, count(db, "SELECT COUNT(*) FROM sets WHERE _id BETWEEN 2001 AND 2003"));
	}
}
