/*
 * Builds and migrates the app's SQLite catalog of recipes, ingredients, units, categories, glasses
 * and recipe sets, filling it from semicolon-separated asset files chosen by device language. On a
 * fresh install SQLiteOpenHelper calls onCreate, which creates the tables, seeds two sets, loads
 * the base files through loadCSV and then applies every updateN step in ascending order. On an
 * existing install onUpgrade applies only the steps newer than the stored version, so both paths
 * end with the same content. Each CSV loader and each replace method opens one InsertHelper and
 * one transaction per table, with locking off for that span. Public methods let callers rebuild
 * everything, empty only the recipe tables, or overwrite rows by _id from a DBWrapper snapshot.
 */
package baem.barmanager.model.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;
import android.util.Log;

import baem.barmanager.R;
import baem.barmanager.model.impl.ValueObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Locale;

public class BarManagerDatabase extends SQLiteOpenHelper {
    private static final String TAG = BarManagerDatabase.class.getSimpleName();
    /**
     * Names of the catalog tables for callers; recipesToTags is created in onCreate but is not
     * listed here.
     */
    public static final String[] TABLE_NAMES = { "category", "glasses", "ingredients", "recipes", "recipesToIngredients", "recipesToSets", "sets", "units" };
    /**
     * The database file name is the same for both languages; only the asset files read during
     * creation and updates change with languagePostfix.
     */
    private static final String DB_NAME = "barmanager_de.db";
    /**
     * Milestone schema versions. onUpgrade compares the stored version against them to pick the
     * updateN steps that still have to run, and only a higher DB_VERSION_CURRENT makes
     * SQLiteOpenHelper call onUpgrade on existing installs.
     */
    private static final int DB_VERSION_GOLIVE = 68;
    private static final int DB_VERSION_UPDATE1 = 69;
    private static final int DB_VERSION_UPDATE3 = 70;
    private static final int DB_VERSION_BUGFIX1 = 72;
    private static final int DB_VERSION_UPDATE4 = 73;
    private static final int DB_VERSION_UPDATE5 = 76;
    private static final int DB_VERSION_UPDATE6 = 79;
    private static final int DB_VERSION_UPDATE7 = 82;
    private static final int DB_VERSION_UPDATE8 = 84;
    /**
     * A new content step needs a higher value here, a matching check in onUpgrade and a call at
     * the end of onCreate; otherwise fresh installs and upgraded installs end up with different
     * rows.
     */
    private static final int DB_VERSION_CURRENT = DB_VERSION_UPDATE8;
    /**
     * Source of the string resources, the shared preferences and the AssetManager that opens every
     * CSV file.
     */
    private Context myContext;
    /**
     * Holds either "de" or "en", set once by setLanguagePostfix. It selects the localized CSV
     * files and is the only condition in update5.
     */
    private String languagePostfix;

    /**
     * The super call only records name and version; onCreate or onUpgrade run on the first
     * getReadableDatabase or getWritableDatabase call, by which time languagePostfix has already
     * been set below.
     */
    public BarManagerDatabase(Context context) {
        super(context, DB_NAME, null, DB_VERSION_CURRENT);
        this.myContext = context;
        setLanguagePostfix();
    }
    /**
     * Returns the Context given at construction; updateRecipesToIngredients reads the unit-system
     * preference through it.
     */
    public Context getContext(){
        return myContext;
    }
    /**
     * Erstellen der Barmanager Exklusiv App Datenbank
     *
     * @param db
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
//        DATABASE TABLES
        db.execSQL(
                "CREATE TABLE recipes (_id INTEGER PRIMARY KEY AUTOINCREMENT,  title TEXT NOT NULL,  description TEXT,  category INTEGER, rating NUMERIC, basic_taste INTEGER, alcohol_strength INTEGER, consistency INTEGER, glass INTEGER, views INTEGER, last_view INTEGER, modifier TEXT, modified INTEGER DEFAULT 0, creator TEXT, created INTEGER DEFAULT 0 );");
        // Columns with DEFAULT 0 (available, deleted, modified, created) are not bound by the CSV
        // loaders, while alcoholic is always bound from the file despite its default of 1.
        db.execSQL(
                "CREATE TABLE ingredients ( _id INTEGER PRIMARY KEY AUTOINCREMENT,  title TEXT NOT NULL,  alcoholic INTEGER DEFAULT 1,  available INTEGER DEFAULT 0 ,  modifier TEXT,  modified INTEGER DEFAULT 0,  creator TEXT,  created INTEGER DEFAULT 0,  deleted INTEGER DEFAULT 0 );");
        db.execSQL(
                "CREATE TABLE sets (_id INTEGER PRIMARY KEY AUTOINCREMENT,  title TEXT NOT NULL,  modifier TEXT, modified INTEGER DEFAULT 0, creator TEXT, created INTEGER DEFAULT 0 );");
        // UNIQUE(id_recipe, id_ingredient) allows each ingredient only once per recipe; any insert
        // or update that repeats a pair fails.
        db.execSQL(
                "CREATE TABLE recipesToIngredients(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_recipe INTEGER, id_ingredient INTEGER, amount NUMERIC, unit INTEGER, UNIQUE(id_recipe, id_ingredient));");
        // UNIQUE(id_recipe, id_set) lets a recipe belong to several sets but only once per set.
        // Recipe 9 can therefore sit in both set 1 and set 2 below, while repeating a pair in the
        // same set makes execSQL throw SQLException.
        db.execSQL(
                "CREATE TABLE recipesToSets(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_recipe INTEGER, id_set INTEGER,UNIQUE(id_recipe, id_set));");
        // No method of this class inserts into this table; deleteDB and deleteRecipes drop it.
        db.execSQL(
                "CREATE TABLE recipesToTags(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_recipe INTEGER, id_tag INTEGER);");
        // factor has no default; updateUnits leaves it unbound for rows with only two fields.
        db.execSQL(
                "CREATE TABLE units(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, factor NUMERIC);");
        db.execSQL(
                "CREATE TABLE category(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT );");
        // drawable receives the third CSV field from updateGlasses as plain text.
        db.execSQL(
                "CREATE TABLE glasses(_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, drawable TEXT);");

//      PreDefined Sets and Rows
        db.execSQL("INSERT INTO sets (_id, title, creator) VALUES (1, ?, 'bmSystem')", new Object[]{ myContext.getString(R.string.set_title_exclusiv) });
        // Both system sets use fixed _id values 1 and 2 so the recipe lists below and update4 can
        // point at them. Their titles come from string resources, so they follow the device
        // language at creation time and no method here changes them later.
        db.execSQL("INSERT INTO sets (_id, title, creator) VALUES (2, ?, 'bmSystem')", new Object[]{ myContext.getString(R.string.set_title_empfehlung) });

        //    Programmierte Rezepte in Set1
        int[] setExclusiv = {9, 14, 20, 26, 42, 50, 67, 73, 74, 76, 79, 80, 81, 82, 127, 128, 159, 191, 214, 249, 292, 297, 342, 343, 344, 345, 346, 347, 403, 404, 405};
        //    Empfohlene Rezepte in Set2
        int[] setEmpfehlung = {9, 12, 30, 52, 69, 83, 166, 249, 344, 345};
        // These memberships are written before loadCSV inserts any recipe. No foreign keys are
        // declared, so the order is accepted, and the IDs match recipes only once the CSV rows
        // with those _id values exist.
        for (int i : setExclusiv) {
            db.execSQL("INSERT INTO recipesToSets (id_recipe, id_set) VALUES (" + i + ", 1)");
        }
        // Recipes 9, 249, 344 and 345 are also in setExclusiv; that is allowed because the unique
        // pair includes the set id.
        for (int i : setEmpfehlung) {
            db.execSQL("INSERT INTO recipesToSets (id_recipe, id_set) VALUES (" + i + ", 2)");
        }
//        DATABASE RECIPES
        loadCSV(db);
        // Every migration step follows the base data in the same order as in onUpgrade, so a fresh
        // install ends with the rows that an install upgraded step by step would hold.
        update1(db);
        update3(db);
        update4(db);
        update5(db);
        update6(db);
        update7(db);
        update8(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Each check stands alone, so an install several versions behind runs every newer step in
        // ascending order. For example a stored version of 72 skips update1 and update3 and runs
        // update4 through update8.
        if(oldVersion < DB_VERSION_UPDATE1) update1(db);
        // update3 is gated by DB_VERSION_BUGFIX1 (72), not by DB_VERSION_UPDATE3 (70), so installs
        // stored at 70 or 71 also run it.
        if(oldVersion < DB_VERSION_BUGFIX1) update3(db);
        if(oldVersion < DB_VERSION_UPDATE4) update4(db);
        if(oldVersion < DB_VERSION_UPDATE5) update5(db);
        if(oldVersion < DB_VERSION_UPDATE6) update6(db);
        if(oldVersion < DB_VERSION_UPDATE7) update7(db);
        if(oldVersion < DB_VERSION_UPDATE8) update8(db);
    }

    /**
     * Appends the rows shipped for step 8 through the shared loaders: ingredients and recipes
     * first, then the links pointing at them, then sets before their memberships. The loaders use
     * prepareForInsert, not prepareForReplace, so existing rows are not overwritten by this step.
     */
    private void update8(SQLiteDatabase db) {
        String filename_ingredients = "ingredients_u8_" + languagePostfix + ".csv";
        String filename_recipes = "recipes_u8_" + languagePostfix + ".csv";
        // The link files hold only numeric IDs, so one _de file is read for both languages.
        String filename_recipesToIngredients = "recipesToIngredients_u8_de.csv";
        String filename_sets = "sets_u8_" + languagePostfix + ".csv";
        String filename_recipesToSets = "recipesToSets_u8_de.csv";
        AssetManager assetManager = myContext.getAssets();
        Log.v("BarManagerDatabase", "Load Zutaten Update 8");
        updateIngredients(db, ";", filename_ingredients, assetManager);
        Log.v("BarManagerDatabase", "Load Rezepte Update 8");
        updateRecipes(db, ";", filename_recipes, assetManager);
        Log.v("BarManagerDatabase", "Load RecipesToIngredients Update 8");
        updateRecipesToIngredients(db, ";", filename_recipesToIngredients, assetManager);
        Log.v("BarManagerDatabase", "Load Sets Update 8");
        updateSets(db, ";", filename_sets, assetManager);
        Log.v("BarManagerDatabase", "Load RecipesToSets Update 8");
        updateRecipesToSets(db, ";", filename_recipesToSets, assetManager);
    }

    /**
     * Step 7 also adds rows to units, categories and glasses, tables that otherwise only loadCSV
     * fills. After the usual five loaders it renames unit 9 directly.
     */
    private void update7(SQLiteDatabase db) {
        String filename_units = "units_u7_" + languagePostfix + ".csv";
        String filename_categories = "categories_u7_" + languagePostfix + ".csv";
        String filename_glasses = "glasses_u7_" + languagePostfix + ".csv";
        String filename_ingredients = "ingredients_u7_" + languagePostfix + ".csv";
        String filename_recipes = "recipes_u7_" + languagePostfix + ".csv";
        String filename_recipesToIngredients = "recipesToIngredients_u7_de.csv";
        String filename_sets = "sets_u7_" + languagePostfix + ".csv";
        String filename_recipesToSets = "recipesToSets_u7_de.csv";
        AssetManager assetManager = myContext.getAssets();

        Log.v(TAG, "loading units Update 7");
        updateUnits(db, ";", filename_units, assetManager);
        Log.v(TAG, "loading categories Update 7");
        updateCategories(db, ";", filename_categories, assetManager);
        Log.v(TAG, "loading glasses Update 7");
        updateGlasses(db, ";", filename_glasses, assetManager);
        Log.v("BarManagerDatabase", "Load Zutaten Update 7");
        updateIngredients(db, ";", filename_ingredients, assetManager);
        Log.v("BarManagerDatabase", "Load Rezepte Update 7");
        updateRecipes(db, ";", filename_recipes, assetManager);
        Log.v("BarManagerDatabase", "Load RecipesToIngredients Update 7");
        updateRecipesToIngredients(db, ";", filename_recipesToIngredients, assetManager);
        Log.v("BarManagerDatabase", "Load Sets Update 7");
        updateSets(db, ";", filename_sets, assetManager);
        Log.v("BarManagerDatabase", "Load RecipesToSets Update 7");
        updateRecipesToSets(db, ";", filename_recipesToSets, assetManager);
        // Unit 9 gets the title 'fl.oz'
        try {
            // Wrapped in try/catch so a failed update is logged at info level and does not abort
            // the upgrade.
            db.execSQL("UPDATE units SET title = 'fl.oz' WHERE _id = 9");
        } catch (SQLException e){
            Log.i("BarManagerDatabase", "Error on updating unit 'oz'", e);
        }

    }

    /**
     * Runs the same five-loader sequence as update3 and update8 for step 6, followed by one
     * hard-coded set membership.
     */
    private void update6(SQLiteDatabase db) {
        String filename_ingredients = "ingredients_u6_" + languagePostfix + ".csv";
        String filename_recipes = "recipes_u6_" + languagePostfix + ".csv";
        String filename_recipesToIngredients = "recipesToIngredients_u6_de.csv";
        String filename_sets = "sets_u6_" + languagePostfix + ".csv";
        String filename_recipesToSets = "recipesToSets_u6_de.csv";
        AssetManager assetManager = myContext.getAssets();
        Log.v("BarManagerDatabase", "Load Zutaten Update 6");
        updateIngredients(db, ";", filename_ingredients, assetManager);
        Log.v("BarManagerDatabase", "Load Rezepte Update 6");
        updateRecipes(db, ";", filename_recipes, assetManager);
        Log.v("BarManagerDatabase", "Load Verbindungen Update 6");
        updateRecipesToIngredients(db, ";", filename_recipesToIngredients, assetManager);
        Log.v("BarManagerDatabase", "Load Sets Update 6");
        updateSets(db, ";", filename_sets, assetManager);
        Log.v("BarManagerDatabase", "Load RecipesToSets Update 6");
        updateRecipesToSets(db, ";", filename_recipesToSets, assetManager);
        // Recipe 4005 into set 3000
        try {
            // The pair (4005, 3000) violates UNIQUE(id_recipe, id_set) if it is already present.
            // Catching SQLException keeps that case from aborting the step.
            db.execSQL("INSERT INTO recipesToSets (id_recipe, id_set) VALUES (4005, 3000)");
        } catch (SQLException e){
            Log.i("BarManagerDatabase", "Error on inserting recipe into sets", e);
        }

    }

    /**
     * Only the English catalog gets these two category titles rewritten; with "de" the step does
     * nothing beyond logging.
     */
    private void update5(SQLiteDatabase db) {
        /**
         * Update Categories as Strings
         */
        Log.v("BarManagerDatabase", "Update Recipes Update5");
        // setLanguagePostfix sets only "de" or "en", so this plain equals check covers every case.
        if(languagePostfix.equals("en")){
            db.execSQL("UPDATE category SET title = 'Frozen Drink' WHERE _id = 4;");
            db.execSQL("UPDATE category SET title = 'Longdrink' WHERE _id = 6;");
        }
    }

    /**
     * Corrects seeded rows in place. The title updates also require modifier IS null, so a recipe
     * whose modifier column has been set keeps its current title.
     */
    private void update4(SQLiteDatabase db) {
        /**
         * Update Recipe #226 Name - Brandy Alexander
         */
        Log.v("BarManagerDatabase", "Update Recipes Update4");
        db.execSQL("UPDATE recipes SET title = 'Brandy Alexander' WHERE _id = 226 AND modifier IS null;");
        db.execSQL("UPDATE recipes SET title = 'Whiskey Sour' WHERE _id = 331 AND modifier IS null;");

        /**
         * Update Recipe Ingredients Connection
         */
        db.execSQL("UPDATE recipesToIngredients SET id_ingredient = 214 " +
                "WHERE id_recipe = 331 " +
                "AND id_ingredient = 194;"
        );
        // Two updates change recipe 427: this one replaces ingredient 190 with 189, the next
        // replaces 214 with 192. If recipe 427 already links the new ingredient, UNIQUE(id_recipe,
        // id_ingredient) makes the update throw SQLException, and no try/catch surrounds it.
        db.execSQL("UPDATE recipesToIngredients SET id_ingredient = 189 " +
                "WHERE id_recipe = 427 " +
                "AND id_ingredient = 190;"
        );
        db.execSQL("UPDATE recipesToIngredients SET id_ingredient = 192 " +
                "WHERE id_recipe = 427 " +
                "AND id_ingredient = 214;"
        );

        /**
         * Update Recipe #72 and #47 Name
         */
        db.execSQL("UPDATE recipes SET title = 'Mai Tai' WHERE _id = 72 AND modifier IS null;");
        // Each rename matches a single _id and is skipped for recipes whose modifier is not null.
        db.execSQL("UPDATE recipes SET title = 'Mai Tai III' WHERE _id = 47 AND modifier IS null;");

        /**
         * Update Recipe #72 Connection Exclusive
         */
        db.execSQL("INSERT INTO recipesToSets (id_recipe, id_set) VALUES (72, 3000);");

        /**
         * Remove broken Connection
         */
        db.execSQL("DELETE FROM recipesToSets WHERE _id = 3176;");

        /**
         * Self created Recipes into Set 1
         */
        int[] setSelfCreated = {422, 423, 426, 3006};
        // Adds these four recipes to set 1 with plain execSQL. A pair already in recipesToSets
        // throws SQLException and stops the rest of the step.
        for(int idRecipe : setSelfCreated) {
            db.execSQL("INSERT INTO recipesToSets (id_recipe, id_set) VALUES (" + idRecipe + ", 1)");
        }
    }

    /**
     * Loads step 3 content in dependency order: ingredients and recipes, their links, then sets
     * and memberships. A missing asset file is only reported on stderr by its loader, so the
     * remaining files are still loaded.
     */
    private void update3(SQLiteDatabase db) {
        String filename_ingredients = "ingredients_u3_" + languagePostfix + ".csv";
        String filename_recipes = "recipes_u3_" + languagePostfix + ".csv";
        String filename_recipesToIngredients = "recipesToIngredients_u3_de.csv";
        String filename_sets = "sets_u3_" + languagePostfix + ".csv";
        String filename_recipesToSets = "recipesToSets_u3_de.csv";

        AssetManager assetManager = myContext.getAssets();
        Log.v("BarManagerDatabase", "Load Zutaten Update 3");
        updateIngredients(db, ";", filename_ingredients, assetManager);
        Log.v("BarManagerDatabase", "Load Rezepte Update 3");
        updateRecipes(db, ";", filename_recipes, assetManager);
        Log.v("BarManagerDatabase", "Load Verbindungen Update 3");
        updateRecipesToIngredients(db, ";", filename_recipesToIngredients, assetManager);
        Log.v("BarManagerDatabase", "Load Sets Update 3");
        updateSets(db, ";", filename_sets, assetManager);
        Log.v("BarManagerDatabase", "Load RecipesToSets Update 3");
        updateRecipesToSets(db, ";", filename_recipesToSets, assetManager);
    }

    /**
     * Creates set 1001 with a fixed English title, whatever languagePostfix holds, and links three
     * recipes to it. Inserting _id 1001 a second time fails on the primary key, so the step can
     * run at most once per database; the version check in onUpgrade ensures this.
     */
    private void update1(SQLiteDatabase db) {
        /**
         * SET1 Christmas Recipes
         */
        db.execSQL("INSERT INTO sets (_id, title, creator) VALUES (1001, 'Christmas Cocktails', 'bmSystem')");

//        ID Rezept fuer CHRISTMAS SET
        int[] setChristmas = {242, 342, 94};
        for (int i : setChristmas) {
            db.execSQL("INSERT INTO recipesToSets (id_recipe, id_set) VALUES (" + i + ", 1001)");
        }
    }

    /**
     * Loads the base catalog during onCreate only. No references between tables are enforced, so
     * running units and categories after recipes still inserts the same rows.
     */
    private void loadCSV(SQLiteDatabase db) {
        String filename_ingredients = "ingredients_" + languagePostfix + ".csv";
        String filename_recipes = "recipes_" + languagePostfix + ".csv";
        String filename_recipesToIngredients = "recipesToIngredients_de.csv";
        String filename_units = "units_" + languagePostfix + ".csv";
        String filename_categories = "categories_" + languagePostfix + ".csv";
        String filename_glasses = "glasses_" + languagePostfix + ".csv";

        AssetManager assetManager = myContext.getAssets();

        Log.v(TAG, "loading ingredients");
        updateIngredients(db, ";", filename_ingredients, assetManager);
        Log.v(TAG, "loading recipes");
        updateRecipes(db, ";", filename_recipes, assetManager);
        Log.v(TAG, "loading units");
        updateUnits(db, ";", filename_units, assetManager);
        Log.v(TAG, "loading recipesToIngredients");
        updateRecipesToIngredients(db, ";", filename_recipesToIngredients, assetManager);
        Log.v(TAG, "loading categories");
        updateCategories(db, ";", filename_categories, assetManager);
        Log.v(TAG, "loading glasses");
        updateGlasses(db, ";", filename_glasses, assetManager);
    }

    /**
     * Reads one ingredient per line as id;title;alcoholic and inserts it with creator bmSystem,
     * binding nothing for available, deleted, modifier, modified or created. The whole file goes
     * in one transaction, so its rows are kept together or, if an exception leaves the loop, not
     * at all.
     */
    private void updateIngredients(SQLiteDatabase db, String seperator, String filename_ingredients, AssetManager assetManager) {
        BufferedReader in;
        // If the asset cannot be opened, the IOException jumps straight to the catch below before
        // any transaction has started.
        try {
            in = new BufferedReader(new InputStreamReader(assetManager.open(filename_ingredients)));

            //                Ingredients
            DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "ingredients");
            final int indId = iHelper.getColumnIndex("_id");
            final int indTitle = iHelper.getColumnIndex("title");
            final int indAlcoholic = iHelper.getColumnIndex("alcoholic");
            final int indCreator = iHelper.getColumnIndex("creator");
            try {
                // Locking is switched off only for this bulk insert and switched back on in the
                // finally block, whether the loop finished or not.
                db.setLockingEnabled(false);
                db.beginTransaction();
                String line;
                while ((line = in.readLine()) != null) {
                    // String.split drops trailing empty fields, so "12;x;" yields two elements and
                    // an empty line yields one. Reading rowData[2] then throws
                    // ArrayIndexOutOfBoundsException, which the IOException handler does not
                    // catch; the finally block still ends the transaction unmarked, so no row from
                    // the file is kept.
                    String[] rowData = line.split(seperator);
                    // prepareForInsert clears the previous row's bindings, so no value carries
                    // over from one line to the next.
                    iHelper.prepareForInsert();
                    iHelper.bind(indId, rowData[0]);
                    iHelper.bind(indTitle, rowData[1]);
                    iHelper.bind(indAlcoholic, rowData[2]);
                    iHelper.bind(indCreator, "bmSystem");
                    iHelper.execute();
                }
                // Marked successful only after every line has been inserted. endTransaction in the
                // finally block then commits, otherwise it rolls back.
                db.setTransactionSuccessful();
            } finally {
                in.close();
                db.endTransaction();
                db.setLockingEnabled(true);
                iHelper.close();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Laden von " + filename_ingredients);
        }
    }

    /**
     * Field 0 is the title, 1 the category, 2 the _id, 3 the description, and fields 5 to 8 are
     * basic taste, alcohol strength, consistency and glass. A line with fewer than nine fields
     * throws before execute and rolls back the whole file.
     */
    private void updateRecipes(SQLiteDatabase db, String seperator, String filename_recipes, AssetManager assetManager) {
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(assetManager.open(filename_recipes)));

            //                Recipes
            DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "recipes");
            final int indId = iHelper.getColumnIndex("_id");
            final int indTitle = iHelper.getColumnIndex("title");
            final int indDescription = iHelper.getColumnIndex("description");
            final int indRating = iHelper.getColumnIndex("rating");
            final int indBasicTaste = iHelper.getColumnIndex("basic_taste");
            final int indAlcoholStrength = iHelper.getColumnIndex("alcohol_strength");
            final int indConsistency = iHelper.getColumnIndex("consistency");
            final int indCategory = iHelper.getColumnIndex("category");
            final int indGlass = iHelper.getColumnIndex("glass");
            final int indCreator = iHelper.getColumnIndex("creator");
            try {
                db.setLockingEnabled(false);
                db.beginTransaction();
                String line;
                while ((line = in.readLine()) != null) {
                    String[] rowData = line.split(seperator);
                    iHelper.prepareForInsert();
//                Insert Values into Table
                    iHelper.bind(indId, rowData[2]);
                    iHelper.bind(indTitle, rowData[0]);
                    iHelper.bind(indDescription, rowData[3]);
                    // Every loaded recipe starts with rating 0, whatever the file contains.
                    iHelper.bind(indRating, 0);
                    iHelper.bind(indBasicTaste, rowData[5]);
                    // Wenn Category = 1 muss AlcoholStrength -1 sein
                    if (rowData[1].equals("1")) {
                        iHelper.bind(indAlcoholStrength, -1);
                    } else {
                        iHelper.bind(indAlcoholStrength, rowData[6]);
                    }
                    iHelper.bind(indConsistency, rowData[7]);
                    iHelper.bind(indCategory, rowData[1]);
                    iHelper.bind(indGlass, rowData[8]);
                    iHelper.bind(indCreator, "bmSystem");
                    iHelper.execute();
                }
                db.setTransactionSuccessful();
            } finally {
                in.close();
                db.endTransaction();
                db.setLockingEnabled(true);
                iHelper.close();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Laden von " + filename_recipes);
        }
    }

    /**
     * Loads recipe-ingredient amounts. When the stored unit-system preference equals
     * unitsystem_us, each amount is converted into its paired unit before inserting; otherwise it
     * is stored as in the file. Conversion happens only at load time, so rows already loaded keep
     * their units if the preference changes later.
     */
    private void updateRecipesToIngredients(SQLiteDatabase db, String seperator, String filename_recipesToIngredients, AssetManager assetManager) {
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(assetManager.open(filename_recipesToIngredients)));

            //                RecipesToIngredients
            String unitSystemId = getContext().getString(R.string.unitsystem_select_key);

            final SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Without a stored preference this is null, which fails the equals check below, so
            // amounts stay in their source unit.
            String unitsystemValue = settings.getString(unitSystemId, null);

            DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "recipesToIngredients");
            final int indId = iHelper.getColumnIndex("_id");
            final int indIdRecipe = iHelper.getColumnIndex("id_recipe");
            final int indIdIngredient = iHelper.getColumnIndex("id_ingredient");
            final int indAmount = iHelper.getColumnIndex("amount");
            final int indUnit = iHelper.getColumnIndex("unit");

            try {
                db.setLockingEnabled(false);
                db.beginTransaction();
                String line;
                while ((line = in.readLine()) != null) {
                    String[] rowData = line.split(seperator);
                    iHelper.prepareForInsert();
                    iHelper.bind(indId, rowData[0]);
                    iHelper.bind(indIdRecipe, rowData[1]);
                    iHelper.bind(indIdIngredient, rowData[2]);
                    // getConversionUnit swaps only the four convertible units. Any other unit maps
                    // to itself, and convertValueIntoTargetUnit then returns the amount unchanged.
                    String targetUnit = rowData[4];
                    if ("unitsystem_us".equals(unitsystemValue)){
                        targetUnit = getConversionUnit(rowData[4]);
                    }
                    // Field 3 is the amount and field 4 the unit. Float.valueOf throws
                    // NumberFormatException on a non-numeric amount, which, like a short row,
                    // escapes the IOException handler and leaves the file's transaction unmarked.
                    final ValueObject sourceValue = new ValueObject(Float.valueOf(rowData[3]), rowData[4]);
                    final ValueObject targetValue = convertValueIntoTargetUnit(sourceValue, targetUnit);
                    iHelper.bind(indAmount, targetValue.getValue());
                    // The unit written is the target unit, so each row keeps its amount and unit
                    // consistent after conversion.
                    iHelper.bind(indUnit, targetValue.getUnit());
                    iHelper.execute();
                }
                db.setTransactionSuccessful();
            } finally {
                in.close();
                db.endTransaction();
                db.setLockingEnabled(true);
                iHelper.close();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Laden von " + filename_recipesToIngredients);
        }
    }

    /**
     * Inserts id;title rows as sets with creator bmSystem; modifier, modified and created are not
     * bound.
     */
    private void updateSets(SQLiteDatabase db, String seperator, String filename_sets, AssetManager assetManager) {
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(assetManager.open(filename_sets)));

            //                Sets
            DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "sets");
            final int indId = iHelper.getColumnIndex("_id");
            final int indTitle = iHelper.getColumnIndex("title");
            final int indCreator = iHelper.getColumnIndex("creator");
            try {
                db.setLockingEnabled(false);
                db.beginTransaction();
                String line;
                while ((line = in.readLine()) != null) {
                    String[] rowData = line.split(seperator);
                    iHelper.prepareForInsert();
                    iHelper.bind(indId, rowData[0]);
                    iHelper.bind(indTitle, rowData[1]);
                    iHelper.bind(indCreator, "bmSystem");
                    iHelper.execute();
                }
                db.setTransactionSuccessful();
            } finally {
                in.close();
                db.endTransaction();
                db.setLockingEnabled(true);
                iHelper.close();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Laden von " + filename_sets);
        }
    }

    /**
     * Each row carries an explicit _id in field 0 besides the recipe and set IDs, and a recipe/set
     * pair that is already present violates the UNIQUE constraint. No creator is bound because the
     * table has no such column.
     */
    private void updateRecipesToSets(SQLiteDatabase db, String seperator, String filename_recipesToSets, AssetManager assetManager) {
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(assetManager.open(filename_recipesToSets)));

            //                RecipesToSets
            DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "recipesToSets");
            final int indId = iHelper.getColumnIndex("_id");
            final int indIdRecipe = iHelper.getColumnIndex("id_recipe");
            final int indIdSet = iHelper.getColumnIndex("id_set");
            try {
                db.setLockingEnabled(false);
                db.beginTransaction();
                String line;
                while ((line = in.readLine()) != null) {
                    String[] rowData = line.split(seperator);
                    iHelper.prepareForInsert();
                    iHelper.bind(indId, rowData[0]);
                    iHelper.bind(indIdRecipe, rowData[1]);
                    iHelper.bind(indIdSet, rowData[2]);
                    iHelper.execute();
                }
                db.setTransactionSuccessful();
            } finally {
                in.close();
                db.endTransaction();
                db.setLockingEnabled(true);
                iHelper.close();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Laden von " + filename_recipesToSets);
        }
    }

    /**
     * Reads id;title pairs into the category table, which has only those two columns.
     */
    private void updateCategories(SQLiteDatabase db, String seperator, String filename_categories, AssetManager assetManager) {
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(assetManager.open(filename_categories)));

            //                Categories
            DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "category");
            final int indId = iHelper.getColumnIndex("_id");
            final int indTitle = iHelper.getColumnIndex("title");
            try {
                db.setLockingEnabled(false);
                db.beginTransaction();
                String line;
                while ((line = in.readLine()) != null) {
                    String[] rowData = line.split(seperator);
                    iHelper.prepareForInsert();
                    iHelper.bind(indId, rowData[0]);
                    iHelper.bind(indTitle, rowData[1]);
                    iHelper.execute();
                }
                db.setTransactionSuccessful();
            } finally {
                in.close();
                db.endTransaction();
                db.setLockingEnabled(true);
                iHelper.close();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Laden von " + filename_categories);
        }
    }

    /**
     * Reads id;title;drawable rows; a row with fewer than three fields throws and rolls back the
     * file.
     */
    private void updateGlasses(SQLiteDatabase db, String seperator, String filename_glasses, AssetManager assetManager) {
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(assetManager.open(filename_glasses)));

            //                Glasses
            DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "glasses");
            final int indId = iHelper.getColumnIndex("_id");
            final int indTitle = iHelper.getColumnIndex("title");
            final int indDrawable = iHelper.getColumnIndex("drawable");
            try {
                db.setLockingEnabled(false);
                db.beginTransaction();
                String line;
                while ((line = in.readLine()) != null) {
                    String[] rowData = line.split(seperator);
                    iHelper.prepareForInsert();
                    iHelper.bind(indId, rowData[0]);
                    iHelper.bind(indTitle, rowData[1]);
                    iHelper.bind(indDrawable, rowData[2]);
                    iHelper.execute();
                }
                db.setTransactionSuccessful();
            } finally {
                in.close();
                db.endTransaction();
                db.setLockingEnabled(true);
                iHelper.close();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Laden von " + filename_glasses);
        }
    }

    /**
     * Reads id;title rows with an optional third factor field.
     */
    private void updateUnits(SQLiteDatabase db, String seperator, String filename_units, AssetManager assetManager) {
        BufferedReader in;
        try {
            in = new BufferedReader(new InputStreamReader(assetManager.open(filename_units)));

            //                Units
            DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "units");
            final int indId = iHelper.getColumnIndex("_id");
            final int indTitle = iHelper.getColumnIndex("title");
            final int indFactor = iHelper.getColumnIndex("factor");
            try {
                db.setLockingEnabled(false);
                db.beginTransaction();
                String line;
                while ((line = in.readLine()) != null) {
                    String[] rowData = line.split(seperator);
                    iHelper.prepareForInsert();
                    iHelper.bind(indId, rowData[0]);
                    iHelper.bind(indTitle, rowData[1]);
                    // Because split drops trailing empty fields, both "5;x" and "5;x;" give two
                    // elements and leave factor unbound, while "5;x;1.5" binds it.
                    if(rowData.length >= 3){
                        iHelper.bind(indFactor, rowData[2]);
                    }
                    iHelper.execute();
                }
                db.setTransactionSuccessful();
            } finally {
                in.close();
                db.endTransaction();
                db.setLockingEnabled(true);
                iHelper.close();
            }
        } catch (IOException e) {
            System.err.println("Fehler beim Laden von " + filename_units);
        }
    }

    /**
     * Drops every table onCreate creates, plus a tags table that onCreate does not create. IF
     * EXISTS keeps each drop from failing when its table is absent.
     */
    private void deleteDB(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS recipes");
        db.execSQL("DROP TABLE IF EXISTS recipesToIngredients");
        db.execSQL("DROP TABLE IF EXISTS recipesToSets");
        db.execSQL("DROP TABLE IF EXISTS recipesToTags");
        db.execSQL("DROP TABLE IF EXISTS ingredients");
        db.execSQL("DROP TABLE IF EXISTS sets");
        db.execSQL("DROP TABLE IF EXISTS tags");
        db.execSQL("DROP TABLE IF EXISTS units");
        db.execSQL("DROP TABLE IF EXISTS category");
        db.execSQL("DROP TABLE IF EXISTS glasses");
    }

    /**
     * Drops recipes and the three link tables and recreates them empty with the same definitions
     * as onCreate. Ingredients, sets, units, categories and glasses keep their rows, so set
     * memberships are lost but the sets themselves remain.
     */
    private void deleteRecipes(SQLiteDatabase db){
        db.execSQL("DROP TABLE IF EXISTS recipes");
        db.execSQL("DROP TABLE IF EXISTS recipesToIngredients");
        db.execSQL("DROP TABLE IF EXISTS recipesToSets");
        db.execSQL("DROP TABLE IF EXISTS recipesToTags");
        db.execSQL(
                "CREATE TABLE recipes (_id INTEGER PRIMARY KEY AUTOINCREMENT,  title TEXT NOT NULL,  description TEXT,  category INTEGER, rating NUMERIC, basic_taste INTEGER, alcohol_strength INTEGER, consistency INTEGER, glass INTEGER, views INTEGER, last_view INTEGER, modifier TEXT, modified INTEGER DEFAULT 0, creator TEXT, created INTEGER DEFAULT 0 );");
        db.execSQL(
                "CREATE TABLE recipesToIngredients(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_recipe INTEGER, id_ingredient INTEGER, amount NUMERIC, unit INTEGER, UNIQUE(id_recipe, id_ingredient));");
        db.execSQL(
                "CREATE TABLE recipesToSets(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_recipe INTEGER, id_set INTEGER,UNIQUE(id_recipe, id_set));");
        db.execSQL(
                "CREATE TABLE recipesToTags(_id INTEGER PRIMARY KEY AUTOINCREMENT, id_recipe INTEGER, id_tag INTEGER);");
    }

    /**
     * Drops everything and rebuilds through onCreate, so the database ends up as on a fresh
     * install: all local changes are gone and every update step runs again. The stored schema
     * version is left as it is.
     */
    private void resetDB(SQLiteDatabase db) {
        deleteDB(db);
        onCreate(db);
    }

    /**
     * getWritableDatabase may first run onCreate or onUpgrade if the file is new or older, before
     * the reset drops those tables again.
     */
    public void resetDB() {
        resetDB(this.getWritableDatabase());
    }
    /**
     * Only the recipe side is emptied; see deleteRecipes for which tables keep their rows.
     */
    public void deleteRecipesDB(){
        deleteRecipes(this.getWritableDatabase());
    }

    /**
     * Overwrites catalog rows table by table from a DBWrapper snapshot; a null wrapper does
     * nothing. Each replace method commits its own transaction, so an exception in a later table
     * leaves the earlier tables already replaced. Rows missing from the snapshot stay in the
     * database, because nothing is deleted first.
     */
    public void importAllData(DBWrapper dbWrapper){
        if(dbWrapper != null) {
            SQLiteDatabase db = this.getWritableDatabase();
            replaceCategories(db, dbWrapper.getCategory());
            replaceGlasses(db, dbWrapper.getGlasses());
            replaceUnits(db, dbWrapper.getUnits());
            replaceIngredients(db, dbWrapper.getIngredients());
            replaceRecipes(db, dbWrapper.getRecipes());
            replaceRecipesToIngredients(db, dbWrapper.getRecipesToIngredients());
            replaceSets(db, dbWrapper.getSets());
            replaceRecipesToSets(db, dbWrapper.getRecipesToSets());
        }
    }

    /**
     * prepareForReplace makes each execute an INSERT OR REPLACE, so a category whose _id already
     * exists overwrites that row and a new _id adds one.
     */
    private void replaceCategories(SQLiteDatabase db, List<DBWrapper.WrappedCategory> categories) {
        DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "category");
        final int indId = iHelper.getColumnIndex("_id");
        final int indTitle = iHelper.getColumnIndex("title");
        try {
            db.setLockingEnabled(false);
            db.beginTransaction();
            // A null list throws NullPointerException here, after beginTransaction, so the finally
            // block ends the transaction without committing.
            for (DBWrapper.WrappedCategory category: categories) {
                iHelper.prepareForReplace();
                iHelper.bind(indId, category.get_id());
                iHelper.bind(indTitle, category.getTitle());
                iHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            iHelper.close();
        }
    }

    /**
     * Replaces glasses by _id, including the drawable text, with the same per-row semantics as
     * replaceCategories.
     */
    private void replaceGlasses(SQLiteDatabase db, List<DBWrapper.WrappedGlasses> glasses) {
        DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "glasses");
        final int indId = iHelper.getColumnIndex("_id");
        final int indTitle = iHelper.getColumnIndex("title");
        final int indDrawable = iHelper.getColumnIndex("drawable");
        try {
            db.setLockingEnabled(false);
            db.beginTransaction();
            for (DBWrapper.WrappedGlasses glass: glasses) {
                iHelper.prepareForReplace();
                iHelper.bind(indId, glass.get_id());
                iHelper.bind(indTitle, glass.getTitle());
                iHelper.bind(indDrawable, glass.getDrawable());
                iHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            iHelper.close();
        }
    }

    /**
     * Unlike updateIngredients, every column is taken from the snapshot, including available,
     * deleted, modifier and the created and modified values.
     */
    private void replaceIngredients(SQLiteDatabase db, List<DBWrapper.WrappedIngredient> ingredients) {
        DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "ingredients");
        final int indId = iHelper.getColumnIndex("_id");
        final int indTitle = iHelper.getColumnIndex("title");
        final int indAlcoholic = iHelper.getColumnIndex("alcoholic");
        final int indAvailable = iHelper.getColumnIndex("available");
        final int indDeleted = iHelper.getColumnIndex("deleted");
        final int indModifier = iHelper.getColumnIndex("modifier");
        final int indModified = iHelper.getColumnIndex("modified");
        final int indCreator = iHelper.getColumnIndex("creator");
        final int indCreated = iHelper.getColumnIndex("created");
        try {
            db.setLockingEnabled(false);
            db.beginTransaction();
            for (DBWrapper.WrappedIngredient ingredient: ingredients) {
                iHelper.prepareForReplace();
                iHelper.bind(indId, ingredient.get_id());
                iHelper.bind(indTitle, ingredient.getTitle());
                iHelper.bind(indAlcoholic, ingredient.getAlcoholic());
                iHelper.bind(indAvailable, ingredient.getAvailable());
                iHelper.bind(indDeleted, ingredient.getDeleted());
                iHelper.bind(indModifier, ingredient.getModifier());
                iHelper.bind(indModified, ingredient.getModified());
                iHelper.bind(indCreator, ingredient.getCreator());
                iHelper.bind(indCreated, ingredient.getCreated());
                iHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            iHelper.close();
        }
    }

    /**
     * Binds all fifteen recipe columns, so rating, views and last_view come from the snapshot
     * rather than the 0 rating that updateRecipes writes.
     */
    private void replaceRecipes(SQLiteDatabase db, List<DBWrapper.WrappedRecipe> recipes) {
        DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "recipes");
        final int indId = iHelper.getColumnIndex("_id");
        final int indTitle = iHelper.getColumnIndex("title");
        final int indDescription = iHelper.getColumnIndex("description");
        final int indCategory = iHelper.getColumnIndex("category");
        final int indRating = iHelper.getColumnIndex("rating");
        final int indBasicTaste = iHelper.getColumnIndex("basic_taste");
        final int indAlcoholStrength = iHelper.getColumnIndex("alcohol_strength");
        final int indConsistency = iHelper.getColumnIndex("consistency");
        final int indGlass = iHelper.getColumnIndex("glass");
        final int indViews = iHelper.getColumnIndex("views");
        final int indLastViews = iHelper.getColumnIndex("last_view");
        final int indModifier = iHelper.getColumnIndex("modifier");
        final int indModified = iHelper.getColumnIndex("modified");
        final int indCreator = iHelper.getColumnIndex("creator");
        final int indCreated = iHelper.getColumnIndex("created");
        try {
            db.setLockingEnabled(false);
            db.beginTransaction();
            for (DBWrapper.WrappedRecipe recipe: recipes) {
                iHelper.prepareForReplace();
                iHelper.bind(indId, recipe.get_id());
                iHelper.bind(indTitle, recipe.getTitle());
                iHelper.bind(indDescription, recipe.getDescription());
                iHelper.bind(indCategory, recipe.getCategory());
                iHelper.bind(indRating, recipe.getRating());
                iHelper.bind(indBasicTaste, recipe.getBasic_taste());
                iHelper.bind(indAlcoholStrength, recipe.getAlcohol_strength());
                iHelper.bind(indConsistency, recipe.getConsistency());
                iHelper.bind(indGlass, recipe.getGlass());
                iHelper.bind(indViews, recipe.getViews());
                iHelper.bind(indLastViews, recipe.getLast_view());
                iHelper.bind(indModifier, recipe.getModifier());
                iHelper.bind(indModified, recipe.getModified());
                iHelper.bind(indCreator, recipe.getCreator());
                iHelper.bind(indCreated, recipe.getCreated());
                iHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            iHelper.close();
        }
    }

    /**
     * A row whose (id_recipe, id_ingredient) pair matches an existing row with a different _id
     * also triggers the REPLACE: SQLite deletes the conflicting row before inserting, so one row
     * per pair remains.
     */
    private void replaceRecipesToIngredients(SQLiteDatabase db, List<DBWrapper.WrappedRecipesToIngredients> recipesToIngredients) {
        DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "recipesToIngredients");
        final int indId = iHelper.getColumnIndex("_id");
        final int indIdRecipe = iHelper.getColumnIndex("id_recipe");
        final int indIdIngredient = iHelper.getColumnIndex("id_ingredient");
        final int indAmount = iHelper.getColumnIndex("amount");
        final int indUnit = iHelper.getColumnIndex("unit");
        try {
            db.setLockingEnabled(false);
            db.beginTransaction();
            for (DBWrapper.WrappedRecipesToIngredients recipeToIngredient: recipesToIngredients) {
                iHelper.prepareForReplace();
                iHelper.bind(indId, recipeToIngredient.get_id());
                iHelper.bind(indIdRecipe, recipeToIngredient.getId_recipe());
                iHelper.bind(indIdIngredient, recipeToIngredient.getId_ingredient());
                iHelper.bind(indAmount, recipeToIngredient.getAmount());
                iHelper.bind(indUnit, recipeToIngredient.getUnit());
                iHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            iHelper.close();
        }
    }

    /**
     * The UNIQUE(id_recipe, id_set) pair behaves the same way here: a snapshot row whose pair
     * exists under another _id deletes that row before it is inserted.
     */
    private void replaceRecipesToSets(SQLiteDatabase db, List<DBWrapper.WrappedRecipesToSets> recipesToSets) {
        DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "recipesToSets");
        final int indId = iHelper.getColumnIndex("_id");
        final int indIdRecipe = iHelper.getColumnIndex("id_recipe");
        final int indIdSet = iHelper.getColumnIndex("id_set");
        try {
            db.setLockingEnabled(false);
            db.beginTransaction();
            for (DBWrapper.WrappedRecipesToSets recipeToSet: recipesToSets) {
                iHelper.prepareForReplace();
                iHelper.bind(indId, recipeToSet.get_id());
                iHelper.bind(indIdRecipe, recipeToSet.getId_recipe());
                iHelper.bind(indIdSet, recipeToSet.getId_set());
                iHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            iHelper.close();
        }
    }

    /**
     * Sets are replaced by _id with their modifier, creator and timestamp columns, so system sets
     * 1 and 2 can be overwritten if the snapshot holds those IDs.
     */
    private void replaceSets(SQLiteDatabase db, List<DBWrapper.WrappedSet> sets) {
        DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "sets");
        final int indId = iHelper.getColumnIndex("_id");
        final int indTitle = iHelper.getColumnIndex("title");
        final int indModifier = iHelper.getColumnIndex("modifier");
        final int indModified = iHelper.getColumnIndex("modified");
        final int indCreator = iHelper.getColumnIndex("creator");
        final int indCreated = iHelper.getColumnIndex("created");
        try {
            db.setLockingEnabled(false);
            db.beginTransaction();
            for (DBWrapper.WrappedSet set: sets) {
                iHelper.prepareForReplace();
                iHelper.bind(indId, set.get_id());
                iHelper.bind(indTitle, set.getTitle());
                iHelper.bind(indModifier, set.getModifier());
                iHelper.bind(indModified, set.getModified());
                iHelper.bind(indCreator, set.getCreator());
                iHelper.bind(indCreated, set.getCreated());
                iHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            iHelper.close();
        }
    }

    /**
     * factor is always bound from the wrapper here, unlike updateUnits, where it depends on the
     * field count.
     */
    private void replaceUnits(SQLiteDatabase db, List<DBWrapper.WrappedUnits> units) {
        DatabaseUtils.InsertHelper iHelper = new DatabaseUtils.InsertHelper(db, "units");
        final int indId = iHelper.getColumnIndex("_id");
        final int indTitle = iHelper.getColumnIndex("title");
        final int indFactor = iHelper.getColumnIndex("factor");
        try {
            db.setLockingEnabled(false);
            db.beginTransaction();
            for (DBWrapper.WrappedUnits unit: units) {
                iHelper.prepareForReplace();
                iHelper.bind(indId, unit.get_id());
                iHelper.bind(indTitle, unit.getTitle());
                iHelper.bind(indFactor, unit.getFactor());
                iHelper.execute();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
            db.setLockingEnabled(true);
            iHelper.close();
        }
    }

    /**
     * getDisplayLanguage names the language in the default locale's own language, so any German
     * locale yields "Deutsch". Every other language falls back to "en", and the choice is fixed
     * for the lifetime of this helper.
     */
    private void setLanguagePostfix(){
        if(Locale.getDefault().getDisplayLanguage().contains("Deutsch")){
            languagePostfix = "de";
        } else {
            languagePostfix = "en";
        }
    }
    /**
     * Only the four source/target pairs below change the amount. Any other combination, including
     * identical source and target units, returns the original value paired with targetUnit.
     */
    private ValueObject convertValueIntoTargetUnit(ValueObject valueObject, String targetUnit) {
        final float sourceValue = valueObject.getValue();
        final String sourceUnit = valueObject.getUnit();
        float convertedValue = sourceValue;
        if(ValueObject.CL.equals(sourceUnit) && ValueObject.OZ.equals(targetUnit)){
            // Einheit 1 -> 9: durch 2.96, auf 0.5 runden
            convertedValue = roundToPoint5(sourceValue/ValueObject.CL_TO_OZ);
        } else if(ValueObject.OZ.equals(sourceUnit) && ValueObject.CL.equals(targetUnit)){
            // Einheit 9 -> 1: mal 2.96, ganzzahlig runden
            convertedValue = round(sourceValue * ValueObject.CL_TO_OZ);
        }else if(ValueObject.G.equals(sourceUnit) && ValueObject.OZ_SOLID.equals(targetUnit)){
            // Einheit 4 -> 14: durch 28, auf 0.5 runden
            convertedValue = roundToPoint5(sourceValue/ValueObject.G_TO_OZ_SOLID);
        } else if(ValueObject.OZ_SOLID.equals(sourceUnit) && ValueObject.G.equals(targetUnit)){
            // Einheit 14 -> 4: mal 28, auf 10 runden
            convertedValue = roundTo10(sourceValue * ValueObject.G_TO_OZ_SOLID);
        }
        return new ValueObject(convertedValue, targetUnit);
    }
    /**
     * Maps each convertible unit to its counterpart in both directions, so applying it twice gives
     * back the original unit; all other units pass through unchanged.
     */
    private String getConversionUnit(String unit){
        String conversionUnit = unit;
        if(ValueObject.CL.equals(unit)) {
            conversionUnit = ValueObject.OZ;
        } else if (ValueObject.OZ.equals(unit)){
            conversionUnit = ValueObject.CL;
        } else if (ValueObject.G.equals(unit)) {
            conversionUnit = ValueObject.OZ_SOLID;
        } else if (ValueObject.OZ_SOLID.equals(unit)){
            conversionUnit = ValueObject.G;
        }
        return conversionUnit;
    }
    /**
     * Rounds to the nearest half by doubling, rounding and halving: 1.3 becomes 2.6, then 3, then
     * 1.5, and 1.25 becomes 2.5, then 3, then 1.5. The float cast comes before the division
     * because dividing the int by 2 would drop the half.
     */
    private float roundToPoint5(float valueToRound){
        return (float)Math.round(valueToRound * 2) / 2;
    }
    /**
     * Math.round(float) returns an int that is widened back to float, so 5.92 becomes 6.0.
     */
    private float round(float valueToRound){
        return Math.round(valueToRound);
    }
    /**
     * Rounds to the nearest ten: 57 gives 5.7, rounded to 6, times 10 is 60, and 45 gives 4.5,
     * rounded up to 5, which yields 50.
     */
    private float roundTo10(float valueToRound){
        return (float)Math.round(valueToRound / 10) * 10;
    }
}
