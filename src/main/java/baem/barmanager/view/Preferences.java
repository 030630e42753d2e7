/*
 * Shows the preference screen from an XML resource and attaches an intent to four of its entries,
 * so tapping one opens another screen. The pro_link entry opens the pro package's store page,
 * using the market: scheme when some activity can handle it and the web store address otherwise.
 * The delete, export and import entries open the matching database activities.
 */
package baem.barmanager.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import baem.barmanager.R;
import baem.barmanager.model.db.DeleteRecipesActivity;
import baem.barmanager.model.db.ExporterActivity;
import baem.barmanager.model.db.ImporterActivity;

import java.util.List;

/**
 * View displays modifiable Preferences.
 */
public class Preferences extends PreferenceActivity {
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//Load preferences from XML
		addPreferencesFromResource(R.xml.preferences_recipes);
		
		//add Intent to show Market information on paid version
		Preference buy = findPreference("pro_link");
		
		
		Intent proVersionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=baem.barmanager.pro"));

	    // MATCH_DEFAULT_ONLY limits the query to activities that accept implicit intents, so an
	    // empty list means nothing would open the market: link.
	    List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(proVersionIntent, PackageManager.MATCH_DEFAULT_ONLY);
	    //if Google Play protocol is supported
	    if (resolveInfo.size() > 0) {
	        buy.setIntent(proVersionIntent);
	    } else {
	        buy.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=baem.barmanager.pro")));
	    }
	    
	    //delete DB Intent
	    Preference delete = findPreference("delete_db");
		// findPreference returns null when a key is absent from preferences_recipes, so these keys
		// must match the XML.
		Intent intentDelete = new Intent(this, DeleteRecipesActivity.class);
		delete.setIntent(intentDelete);
		
		//export DB Intent
		Preference export = findPreference("export_db");
		Intent intentExport = new Intent(this, ExporterActivity.class);
		export.setIntent(intentExport);
		
		//import DB Intent
		Preference importPre = findPreference("import_db");
		Intent intentImport = new Intent(this, ImporterActivity.class);
		importPre.setIntent(intentImport);
	}
	
	@Override
	public void onBackPressed()
	{
		// Back finishes this screen directly.
		this.finish();
	}

}
