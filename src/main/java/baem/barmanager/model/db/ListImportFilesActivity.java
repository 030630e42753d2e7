/*
 * Shows the export files passed in by ImporterActivity as a list of names and last-modified times,
 * and returns the tapped file's path. onCreate unpacks the FileParcelable extra, buildData turns
 * each file into a map with name, formatted date and full path, and a SimpleAdapter shows the
 * first two. A tap puts the path into the result intent under ImporterActivity.FILE_PATH and
 * finishes, while Back leaves for Preferences without a result.
 */
package baem.barmanager.model.db;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import baem.barmanager.R;
import baem.barmanager.view.Preferences;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ListImportFilesActivity extends ListActivity {

	protected static final String KEY_IMPORT_FILES = "importFiles";
	private static final String TAG = ListImportFilesActivity.class.getSimpleName();
	private static final String ADAPTER_KEY_FILENAME = "importFileName";
	private static final String ADAPTER_KEY_MODIFIEDDATE = "importFileModified";
	/**
	 * Holds the full path; it is stored in each row map but not shown, and it is read back on a
	 * tap.
	 */
	private static final String ADAPTER_KEY_PATH = "importFilePath";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// Without the file extra, no adapter or click listener is set and the list stays empty.
		if (extras != null && extras.containsKey(ListImportFilesActivity.KEY_IMPORT_FILES)) {
			FileParcelable fileParcelable = extras.getParcelable(ListImportFilesActivity.KEY_IMPORT_FILES);

			ListView lv = this.getListView();
			lv.setTextFilterEnabled(true);

			this.setTitle(R.string.db_import_selectfile_title);

			// The keys in from are bound by position to the view ids given in the next argument.
			String[] from = new String[] {ListImportFilesActivity.ADAPTER_KEY_FILENAME, ListImportFilesActivity.ADAPTER_KEY_MODIFIEDDATE };
			setListAdapter(new SimpleAdapter(this,
					this.buildData(fileParcelable),
					R.layout.import_files_list,
					from,
					new int[] {R.id.importFileName, R.id.importFileModified }));

			lv.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
					// build map with selected file
					@SuppressWarnings("unchecked")
					Map<String, String> item = (HashMap<String, String>) getListAdapter().getItem(position);
					// set intent with file and call importer activity with result
					Intent intent = new Intent(ListImportFilesActivity.this, ImporterActivity.class);
					// ImporterActivity.onActivityResult reads only this extra from the returned
					// intent.
					intent.putExtra(ImporterActivity.FILE_PATH, item.get(ListImportFilesActivity.ADAPTER_KEY_PATH));

					// set result and close this activity to return to importer - with result intent - if RESULT_OK
					setResult(RESULT_OK, intent);
					finish();
				}
			});
		}
	}

	@Override
	public void onBackPressed() {
		// Back opens Preferences and finishes this list. It sets no result, so ImporterActivity
		// receives a cancelled result without an intent.
		Intent intent = new Intent(this, Preferences.class);
		this.startActivity(intent);
		this.finish();
	}

	private ArrayList<Map<String, String>> buildData(FileParcelable parcelable) {
		ArrayList<Map<String, String>> listOfData = new ArrayList<Map<String, String>>();
		// Rows keep the order in which the parcelable returns its files.
		for (File file : parcelable.getFiles()) {
			listOfData.add(this.putData(file));
		}
		return listOfData;
	}

	private HashMap<String, String> putData(File file) {
		HashMap<String, String> item = new HashMap<String, String>();
		item.put(ListImportFilesActivity.ADAPTER_KEY_FILENAME, file.getName());
		item.put(ListImportFilesActivity.ADAPTER_KEY_MODIFIEDDATE, this.getDateString(file.lastModified()));
		// getPath keeps the full path, so the importer can open the file directly.
		item.put(ListImportFilesActivity.ADAPTER_KEY_PATH, file.getPath());
		return item;
	}

	@SuppressLint("SimpleDateFormat")
	private String getDateString(long millis) {
		Date dateToFormat = new Date(millis);
		String localizedDatePattern = "dd.MM.yyyy HH:mm:ss";
		// Only exact matches for en_US, en_CA and fr_CA get the 12-hour pattern, e.g. 14:05:09
		// shows as 02:05:09 PM there and as 14:05:09 day-first elsewhere.
		if (Locale.getDefault().equals(Locale.US)
				|| Locale.getDefault().equals(Locale.CANADA)
				|| Locale.getDefault().equals(Locale.CANADA_FRENCH)) {
			localizedDatePattern = "yyyy/MM/dd hh:mm:ss a";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(localizedDatePattern, Locale.getDefault());
		return sdf.format(dateToFormat);
	}

}
