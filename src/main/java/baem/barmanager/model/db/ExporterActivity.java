/*
 * Dumps every table of the bar database into one JSON object, writes it to a timestamped file in a
 * BarManager folder on external storage, and then offers to mail that file. All of the work runs
 * synchronously inside onCreate: the database helper and cursor factory are built first, initMaps
 * opens one cursor per table, createExportObjectJSON reads and closes those cursors, and
 * writeFileToSD serializes the result with Gson. The two maps share the same table-name keys,
 * which are matched against BarManagerDatabase.TABLE_NAMES. Only a successfully written file leads
 * to the info and send dialogs; a failed write shows an error dialog instead.
 */
package baem.barmanager.model.db;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import baem.barmanager.R;
import baem.barmanager.model.bo.interfaces.ICategory;
import baem.barmanager.model.bo.interfaces.IGlasses;
import baem.barmanager.model.bo.interfaces.IIngredient;
import baem.barmanager.model.bo.interfaces.IRecipe;
import baem.barmanager.model.bo.interfaces.IRecipesToIngredients;
import baem.barmanager.model.bo.interfaces.IRecipesToSets;
import baem.barmanager.model.bo.interfaces.ISet;
import baem.barmanager.model.bo.interfaces.IUnits;
import baem.barmanager.util.MailUtil;
import baem.barmanager.view.ActionBarActivity;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonIOException;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * Activity for exporting the contents of the DB to a Json-file.
 * 
 * @see CursorFactory
 * @see DBWrapper
 * 
 */
public class ExporterActivity extends Activity {

	private static final String TAG = ExporterActivity.class.getSimpleName();
	private BarManagerDatabase barDb;
	private CursorFactory cursorFactory;
	/**
	 * Column names to export per table, keyed by the same table names as mapTablesCursor; the JSON
	 * property names come from these arrays.
	 */
	private Map<String, String[]> mapTablesColumns;
	/**
	 * One open cursor per table, filled by initMaps and read and closed by createExportObjectJSON.
	 */
	private Map<String, Cursor> mapTablesCursor;
	private Gson gson;

	/**
	 * Must run after cursorFactory is set, because it opens all eight cursors at once, before any
	 * of them is read.
	 */
	private void initMaps() {
		this.mapTablesColumns = new HashMap<String, String[]>();
		this.mapTablesColumns.put("category", ICategory.COLUMN_NAMES);
		this.mapTablesColumns.put("glasses", IGlasses.COLUMN_NAMES);
		this.mapTablesColumns.put("ingredients", IIngredient.COLUMN_NAMES);
		this.mapTablesColumns.put("recipes", IRecipe.COLUMN_NAMES);
		this.mapTablesColumns.put("recipesToIngredients", IRecipesToIngredients.COLUMN_NAMES);
		this.mapTablesColumns.put("recipesToSets", IRecipesToSets.COLUMN_NAMES);
		this.mapTablesColumns.put("sets", ISet.COLUMN_NAMES);
		this.mapTablesColumns.put("units", IUnits.COLUMN_NAMES);

		this.mapTablesCursor = new HashMap<String, Cursor>();
		this.mapTablesCursor.put("category", this.cursorFactory.createAllCategoriesCursor());
		this.mapTablesCursor.put("glasses", this.cursorFactory.createAllGlassesCursor());
		this.mapTablesCursor.put("ingredients", this.cursorFactory.createAllIngredientsCursor());
		this.mapTablesCursor.put("recipes", this.cursorFactory.createAllRecipesCursor());
		this.mapTablesCursor.put("recipesToIngredients", this.cursorFactory.createAllRecipesToIngredientsCursor());
		this.mapTablesCursor.put("recipesToSets", this.cursorFactory.createAllRecipesToSetsCursor());
		this.mapTablesCursor.put("sets", this.cursorFactory.createAllSetsCursor());
		this.mapTablesCursor.put("units", this.cursorFactory.createAllUnitsCursor());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The helper is created first because both the cursor factory and the dbVersion lookup in
		// createExportObjectJSON go through it.
		this.barDb = new BarManagerDatabase(this);
		this.cursorFactory = new CursorFactory(barDb);

		this.gson = new Gson();
		this.initMaps();
		JsonObject exportObject = this.createExportObjectJSON();
		// writeFileToSD returns null after a failed write, so the dialogs below are only shown for
		// a file that was actually written.
		File exportFile = this.writeFileToSD(exportObject);
		if (exportFile != null) {
			this.sendOrGoBackToMainActivity(exportFile);
		}

	}

	/**
	 * Chains two dialogs: the send question appears only after the user confirms the path message.
	 * This activity is not finished here; either choice starts a new screen on top of it.
	 */
	private void sendOrGoBackToMainActivity(File attachment) {
		// show export info dialog
		AlertDialog.Builder exportInfo = new AlertDialog.Builder(ExporterActivity.this);
		exportInfo.setMessage(new StringBuilder(this.getString(R.string.db_export_msg_destination_path)).append(" ").append(attachment).toString());
		exportInfo.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// show send mail dialog
				AlertDialog.Builder sendConfirmation = new AlertDialog.Builder(ExporterActivity.this);
				sendConfirmation.setIcon(android.R.drawable.ic_dialog_alert);
				sendConfirmation.setTitle(R.string.db_send_title);
				sendConfirmation.setMessage(R.string.db_send_msg);
				// Yes builds a mail with a fixed subject and body and the export file as
				// attachment, then hands it to MailUtil.send.
				sendConfirmation.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						MailUtil mail = new MailUtil(ExporterActivity.this);
						mail.setSubject(ExporterActivity.this.getString(R.string.db_send_mail_subject));
						mail.setText(ExporterActivity.this.getString(R.string.db_send_mail_body));
						mail.addAttachment(attachment);
						mail.send();
					}
				});
				// No skips mailing and opens the main ActionBarActivity.
				sendConfirmation.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ExporterActivity.this.startActivity(new Intent().setClass(ExporterActivity.this, ActionBarActivity.class));
					}
				});
				sendConfirmation.show();
			}
		});
		exportInfo.show();
	}

	/**
	 * Builds {"dbVersion": n, "<table>": [row, ...], ...}, with one JSON object per cursor row and
	 * one property per listed column.
	 */
	private JsonObject createExportObjectJSON() {
		JsonObject exportObject = new JsonObject();

		// add version of DB
		exportObject.addProperty("dbVersion", this.barDb.getReadableDatabase().getVersion());

		// add data of each table to the export object
		for (String tableName : BarManagerDatabase.TABLE_NAMES) {
			// A table name without a cursor yields null and is skipped entirely, so it gets no key
			// in the export.
			Cursor cursor = this.mapTablesCursor.get(tableName);
			this.startManagingCursor(cursor);
			if (cursor != null) {
				JsonArray jsonArray = new JsonArray();
				JsonObject jsonObject;
				// An empty table still gets an empty array, because the array is added after this
				// block whether or not any row was read.
				if (cursor.moveToFirst()) {
					do {
						jsonObject = new JsonObject();
						// Every listed column must exist in the cursor, since its index is looked
						// up by name for each row.
						for (String columnName : this.mapTablesColumns.get(tableName)) {
							// FLOATs
							if (StringUtils.equals("rating", columnName)
									|| StringUtils.equals("amount", columnName)
									|| StringUtils.equals("factor", columnName)) {
								// Any column called rating, amount or factor is written as a JSON
								// number, whichever table it belongs to, e.g. an amount of 2.5
								// becomes "amount": 2.5.
								jsonObject.addProperty(columnName, cursor.getFloat(cursor.getColumnIndex(columnName)));
								// STRINGs
							} else {
								// All other columns, ids included, are written as strings, so a
								// numeric id 7 becomes "7", and a NULL cell becomes a JSON null
								// property.
								jsonObject.addProperty(columnName, cursor.getString(cursor.getColumnIndex(columnName)));
							}
						}
						jsonArray.add(jsonObject);
					} while (cursor.moveToNext());
				}
				exportObject.add(tableName, jsonArray);
				// The cursor is closed once its table is written, so each cursor from initMaps is
				// read only once.
				cursor.close();
			}
		}

		return exportObject;
	}


	/**
	 * Writes data to file on SDCard.
	 * 
	 * @param data the JSON object to write
	 * @return the written file, or null if writing failed
	 */
	private File writeFileToSD(JsonObject data) {

		Date now = new Date();
		// The 14-digit stamp runs from year down to second, so two exports within the same second
		// get the same name and the later one replaces the earlier file.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateForFileName = sdf.format(now);
		String filePath = new StringBuilder(Environment.getExternalStorageDirectory().toString()).append(File.separator).append("BarManager").toString();
		File dir = new File(filePath);
		// The result is ignored; if the folder cannot be created, opening the FileWriter fails and
		// the error path below handles it.
		dir.mkdirs();
		// The barmanager_db- prefix and .json suffix must match the filename filter in
		// ImporterActivity, or the file will not be offered for import.
		String fileName = "barmanager_db-" + dateForFileName + ".json";
		File file = new File(filePath, fileName);

		// FileWriter uses the platform default charset and truncates an existing file;
		// try-with-resources closes the writer even when Gson throws.
		try (Writer output = new BufferedWriter(new FileWriter(file))) {
			JsonWriter jsonWriter = new JsonWriter(output);
			// Gson reports a failed write as its unchecked JsonIOException.
			this.gson.toJson(data, jsonWriter);
			// Pushes the buffered JSON to the file before the writer is closed.
			output.flush();
		} catch (IOException | JsonIOException e) {
			// Nulling the file is what tells onCreate that the export failed.
			file = null;
			String errorMsg = new StringBuilder(ExporterActivity.this.getString(R.string.db_export_msg_error)).append(" ")
					.append(filePath)
					.append(File.separator)
					.append(fileName).toString();
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.alert_title)
					.setMessage(errorMsg)
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
			// The exception is logged together with the full target path shown in the dialog.
			Log.e(ExporterActivity.TAG, errorMsg, e);

		}

		return file;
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
