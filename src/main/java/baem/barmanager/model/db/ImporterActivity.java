/*
 * Restores the database from a JSON export chosen by the user, through a chain of activities and
 * dialogs. onCreate lists the matching files in the BarManager folder on external storage, newest
 * first, and hands them to ListImportFilesActivity for a result; onActivityResult reads the chosen
 * path back from the FILE_PATH extra and asks for confirmation. On confirmation startImporting
 * reads the file as text, lets Gson map it onto DBWrapper, passes that to
 * BarManagerDatabase.importAllData and opens ActionBarActivity. No files, a vanished file, blank
 * or unreadable content and malformed JSON each end in an alert dialog whose OK button closes this
 * layout-less activity.
 */
package baem.barmanager.model.db;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import baem.barmanager.R;
import baem.barmanager.view.ActionBarActivity;
import baem.barmanager.view.Preferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

public class ImporterActivity extends Activity {

	/**
	 * Extra key shared with ListImportFilesActivity, which puts the selected file's path under it
	 * in the result intent.
	 */
	protected static final String FILE_PATH = "fileName";
	private static final String TAG = ImporterActivity.class.getSimpleName();
	private BarManagerDatabase barDb;
	private Gson gson;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.barDb = new BarManagerDatabase(ImporterActivity.this);

		this.gson = new Gson();

		this.showFileSelection();

	}

	/**
	 * requestCode and resultCode are not checked; the outcome depends only on the returned intent
	 * and its extras.
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// no result intent is delivered when the selection was cancelled; this activity has no
		// layout, so it closes too
		if (intent == null) {
			this.finish();
			return;
		}
		Bundle extras = intent.getExtras();
		// A result intent without the path extra is ignored, leaving this activity open with no
		// dialog.
		if (extras != null && extras.containsKey(ImporterActivity.FILE_PATH)) {
			String filepath = extras.getString(ImporterActivity.FILE_PATH);
			final File fileToImport = new File(filepath);
			// The file is checked again here because it may have been removed while the selection
			// list was showing.
			if (fileToImport.exists()) {
				this.showImportConfirmationDialog(fileToImport);
			} else {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.alert_title)
						.setMessage(R.string.db_import_msg_error_general)
						.setPositiveButton(R.string.ok, new OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						}).show();
			}
		}
	}


	/**
	 * Yes starts the import; No opens Preferences without finishing this activity.
	 */
	private void showImportConfirmationDialog(final File fileToImport) {
		// show confirmation dialog
		AlertDialog.Builder importConfirmation = new AlertDialog.Builder(this);
		importConfirmation.setIcon(android.R.drawable.ic_dialog_alert);
		importConfirmation.setTitle(R.string.db_import_title);
		importConfirmation.setMessage(R.string.db_import_confirmation_msg);
		importConfirmation.setPositiveButton(R.string.yes, new OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ImporterActivity.this.startImporting(fileToImport);
			}
		});

		importConfirmation.setNegativeButton(R.string.no, new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ImporterActivity.this.startActivity(new Intent(ImporterActivity.this, Preferences.class));
			}
		});
		importConfirmation.show();
	}


	private void showFileSelection() {
		List<File> listOfAllFiles = this.getListOfJsonExportFiles();
		// With no export files there is nothing to choose, so the user gets an error dialog
		// instead of an empty list.
		if (!listOfAllFiles.isEmpty()) {
			FileParcelable fileParcel = new FileParcelable();
			fileParcel.addAllFiles(listOfAllFiles);
			Intent intent = new Intent(ImporterActivity.this, ListImportFilesActivity.class);
			// pass the found files to the selection list
			intent.putExtra(ListImportFilesActivity.KEY_IMPORT_FILES, fileParcel);
			// The result comes back in onActivityResult.
			startActivityForResult(intent, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		} else {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.alert_title)
					.setMessage(R.string.db_import_msg_error_nofilefound)
					.setPositiveButton(R.string.ok, new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ImporterActivity.this.finish();
						}
					}).show();
		}

	}


	/**
	 * readFileContent returns null for a missing or unreadable file, which fails the isNotBlank
	 * check and shows the general error dialog.
	 */
	private void startImporting(File fileToImport) {
		String jsonString = this.readFileContent(fileToImport);
		try {
			if (StringUtils.isNotBlank(jsonString)) {
				// Gson maps the JSON onto DBWrapper, so the export's keys have to match its field
				// names; malformed JSON throws the JsonSyntaxException caught below.
				DBWrapper dbWrapper = this.gson.fromJson(jsonString, DBWrapper.class);

				// import all data to DB
				this.barDb.importAllData(dbWrapper);

				Toast.makeText(ImporterActivity.this, ImporterActivity.this.getText(R.string.db_import_msg_completed), Toast.LENGTH_LONG).show();
				ImporterActivity.this.startActivity(new Intent().setClass(ImporterActivity.this, ActionBarActivity.class));
			} else {
				new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(R.string.alert_title)
						.setMessage(R.string.db_import_msg_error_general)
						.setPositiveButton(R.string.ok, new OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								ImporterActivity.this.finish();
							}
						}).show();
			}
		} catch (JsonSyntaxException e) {
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.alert_title)
					.setMessage(R.string.db_import_msg_error_general)
					.setPositiveButton(R.string.ok, new OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ImporterActivity.this.finish();
						}
					}).show();
		}
	}

	/**
	 * Returns the export files ordered newest first, or an empty list when the folder is missing
	 * or unreadable.
	 */
	private List<File> getListOfJsonExportFiles() {

		List<File> listOfFilesSortedByCreationDateDesc = new ArrayList<File>();
		File[] files = this.getJsonFilesFromSDExportDir();
		for (File currentFile : files) {
			listOfFilesSortedByCreationDateDesc.add(currentFile);
		}

		// sort File list desc by last modified date time
		Collections.sort(listOfFilesSortedByCreationDateDesc, new Comparator<File>() {
			@Override
			public int compare(File file1, File file2) {
				// Equal timestamps and null entries both give 0 and keep their relative order.
				int orderBy = 0;
				if (file1 != null && file2 != null) {
					// Reversed comparison gives newest first: file1 at 1000 ms and file2 at 2000
					// ms returns 1, so file2 is placed before file1.
					if (file1.lastModified() < file2.lastModified()) {
						orderBy = 1;
					} else if (file1.lastModified() > file2.lastModified()) {
						orderBy = -1;
					}
				}
				return orderBy;
			}
		});


		return listOfFilesSortedByCreationDateDesc;
	}

	private File[] getJsonFilesFromSDExportDir() {
		String filePath = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append(File.separator).append("BarManager").toString();
		File directory = new File(filePath);
		// Starts as an empty array, so callers never receive null.
		File[] jsonExportFiles = new File[0];
		if (directory.isDirectory()) {
			// get only files that were exported by this app - check start and end of filename
			File[] listedFiles = directory.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					// Matches the name pattern that ExporterActivity writes.
					return name.startsWith("barmanager_db-") && name.endsWith(".json");
				}
			});
			// listFiles returns null if the directory can't be read
			if (listedFiles != null) {
				jsonExportFiles = listedFiles;
			}
		}

		return jsonExportFiles;
	}

	private String readFileContent(File fileToRead) {

		// Stays null when the file is missing or reading fails, which startImporting treats like
		// empty content.
		String inputString = null;
		if (fileToRead != null && fileToRead.exists()) {
			try {
				// This single-argument form decodes with the platform default charset, matching
				// the FileWriter used by the exporter.
				inputString = FileUtils.readFileToString(fileToRead);
			} catch (IOException e) {
				Log.e(TAG, "Could not import file: " + fileToRead.getName());
			}
		}
		return inputString;
	}

	// startManagingCursor is deprecated since API 11, so only delegate to it on older versions
	@TargetApi(11)
	@Override
	public void startManagingCursor(Cursor c) {
		if (Build.VERSION.SDK_INT < 11) {
			super.startManagingCursor(c);
		}
	}

}
