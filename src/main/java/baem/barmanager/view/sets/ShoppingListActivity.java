/*
 * Builds a shopping list for one set from the intent's "set_id": it queries the ingredients the
 * set needs and draws them as table rows, with a bold headline wherever the list turns to "not
 * available" or "available" items. The same cursor is read again to compose the mail text when the
 * send-mail item is chosen. The database helper is opened in onCreate and closed in onDestroy
 * together with the cursor. The options menu also offers an info dialog and a home button that
 * finishes the activity.
 */
package baem.barmanager.view.sets;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.bo.Set;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.util.AdmobUtil;
import baem.barmanager.util.Conf;
import baem.barmanager.util.MailUtil;
import baem.barmanager.util.PreferenceUtil;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

public class ShoppingListActivity extends SherlockActivity {
	/**
	 * Same key that SetListFragment puts on the intent.
	 */
	public static final String SET_ID = "set_id";

	private static final String TAG = ShoppingListActivity.class
			.getSimpleName();

	private BarManagerDatabase barDb;
	private CursorFactory cursorFactory;
	private ModelFactory modelFactory;
	private Cursor necessaryIngredientsCursor;
	private long setId;
	private Set set;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shopping_list);

		barDb = new BarManagerDatabase(this);
		cursorFactory = new CursorFactory(barDb);
		modelFactory = new ModelFactory(barDb);

		final ActionBar bar = getSupportActionBar();
		bar.setIcon(android.R.drawable.ic_menu_agenda);
		bar.setDisplayUseLogoEnabled(true);
		bar.setDisplayShowHomeEnabled(true);
		bar.setDisplayHomeAsUpEnabled(true);
		bar.setDisplayShowTitleEnabled(true);

		bar.setTitle(R.string.shopping_list_title);

		// Must run after the helpers above are created, since it queries the database.
		initContent();
		initAdMob();
	}

	@Override
	public void startManagingCursor(Cursor c) {
		// At API 11 and above the cursor is not managed; onDestroy closes it instead.
		if (Build.VERSION.SDK_INT < 11) {
			super.startManagingCursor(c);
		}

	}

	private void initAdMob() {
		AdmobUtil admob = new AdmobUtil(this);
		admob.init();
		admob.setPadding(findViewById(R.id.layout));
	}

	private void initContent() {
		final Bundle extras = getIntent().getExtras();
		// Without the extra, no cursor is created and the table stays empty; the cursor stays
		// null, which getMailText and onDestroy check.
		if (extras != null && extras.containsKey(SET_ID)) {
			setId = extras.getLong(SET_ID);
			set = modelFactory.existingSetById(setId);

			createShoppingList();
		} else {
			Log.v(TAG, "ID not set");
		}
	}

	@Override
	public void onDestroy() {
		// Null when no set id was given.
		if (necessaryIngredientsCursor != null) {
			necessaryIngredientsCursor.close();
		}
		barDb.close();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		final MenuInflater menuInflater = getSupportMenuInflater();
		menuInflater.inflate(R.menu.shoppinglist_opt, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home :
				finish();
				break;

			case R.id.shoppinglist_opt_send_mail :
				MailUtil mail = new MailUtil(this);
				// The text is built from the cursor's current rows at the moment of sending.
				mail.setText(getMailText());
				mail.send();
				break;

			case R.id.shoppinglist_opt_info :
				final AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// Not cancelable, so only the OK button closes the dialog.
				builder.setMessage(getString(R.string.shopping_list_description))
						.setCancelable(false).setPositiveButton(
								getString(R.string.ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});
				AlertDialog alert = builder.create();
				alert.show();
				break;
		}

		return super.onOptionsItemSelected(item);
	}

	private String getMailText() {
		String mailText = "";
		String listAvailable = "";
		String listNotAvailable = "";

		// Without a set id (no cursor) or with no rows the mail text stays empty.
		if (necessaryIngredientsCursor == null || !necessaryIngredientsCursor.moveToFirst()) {

		} else {
			// Every row goes into one of two lists; the final text puts the "not available" list
			// before the "available" one, each under its heading.
			do {
				final String amountUnit = PreferenceUtil.getUnitByDefaultUnitSystem(this);

				final String strAvailable = necessaryIngredientsCursor
						.getString(necessaryIngredientsCursor
								.getColumnIndex("available"));

				// Example line: title "Gin" with amount "2.5" becomes "Gin (25.0 <unit>)", the
				// amount times ten. A non-numeric amount makes Float.valueOf throw
				// NumberFormatException.
				final String tempTxt = necessaryIngredientsCursor
						.getString(necessaryIngredientsCursor
								.getColumnIndex("title"))
						+ " "
						+ "("
						+ (Float
								.valueOf(necessaryIngredientsCursor
										.getString(necessaryIngredientsCursor
												.getColumnIndex("amount"))) * 10f)
						+ " " + amountUnit + ")" + "\n";

				// Only the exact string "1" counts as available; any other value, null included,
				// goes to the "not available" list.
				if ("1".equals(strAvailable)) {
					listAvailable += tempTxt;
				} else {
					listNotAvailable += tempTxt;
				}
			} while (necessaryIngredientsCursor.moveToNext());

			// erzeuge mail text
			mailText = getText(R.string.shopping_list_title) + "\n"
					+ "\n" + getText(R.string.shopping_list_notavailable)
					+ "\n" + listNotAvailable + "\n"
					+ getText(R.string.shopping_list_available) + "\n"
					+ listAvailable;
		}

		// Empty when there is no cursor or it has no rows.
		return mailText;
	}

	private void createShoppingList() {
		createNecessaryIngredientsCursor();
		boolean available;
		boolean previousWasAvailable = true;
		boolean isFirst = true;

		final TableLayout table = (TableLayout) findViewById(R.id.shoppinglist_table);

		final TableRow rowTitle = new TableRow(this);
		final TextView txtTitle = new TextView(this);

		// An empty result gives a single bold, centered no_recipes row spanning both columns.
		if (!necessaryIngredientsCursor.moveToFirst()) {
			TableRow.LayoutParams paramsTitle = new TableRow.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 17);
			paramsTitle.span = 2;
			paramsTitle.gravity = Gravity.CENTER;
			txtTitle.setLayoutParams(paramsTitle);
			txtTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			txtTitle.setTextSize(20);
			txtTitle.setText(R.string.no_recipes);
			rowTitle.addView(txtTitle);

			table.addView(rowTitle);
		} else {
			do {
				final String ingredientName = necessaryIngredientsCursor
						.getString(necessaryIngredientsCursor
								.getColumnIndex("title"));
				final float amountPerCocktail = Float.valueOf(necessaryIngredientsCursor
						.getString(necessaryIngredientsCursor
								.getColumnIndex("amount")));
				final String amountUnit = PreferenceUtil.getUnitByDefaultUnitSystem(this);
						
				// Same conversion as the mail text: amount "2.5" shows as "25.0" followed by the
				// unit.
				final String amount = (10f * amountPerCocktail) + " " + amountUnit;
				final String strAvailable = necessaryIngredientsCursor
						.getString(necessaryIngredientsCursor
								.getColumnIndex("available"));

				available = false;
				if ("1".equals(strAvailable)) {
					available = true;
				}

				// Rows start in the "not available" color and change only when available.
				int textColor = Color.parseColor(Conf.COLOR_TEXT_NOTAVAILABLE);

				if (available) {
					// blau für verfügbar
					textColor = Color.parseColor(Conf.COLOR_TEXT_AVAILABLE);

					// A headline appears before the first row and again only where an available
					// row follows an unavailable one. Example: rows N, N, A, A get "not available"
					// before row 1 and "available" before row 3; with A then N only the first
					// headline appears, so the grouping depends on the cursor's row order.
					if (!previousWasAvailable) {
						isFirst = true;
					}
				}

				if (isFirst) {
					// erzeuge headline für 'verfügbar' oder 'zu besorgen'
					TableRow rowHeadline = new TableRow(this);
					TextView txtHeadline = new TextView(this);
					TableRow.LayoutParams paramsHeadline = new TableRow.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 17);
					// Both headline and no_recipes rows span the two columns of name and amount.
					paramsHeadline.topMargin = 15;
					paramsHeadline.span = 2;
					txtHeadline.setLayoutParams(paramsHeadline);
					txtHeadline.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

					if (available) {
						txtHeadline.setText(R.string.shopping_list_available);
					} else {
						txtHeadline.setText(R.string.shopping_list_notavailable);
					}

					rowHeadline.addView(txtHeadline);
					table.addView(rowHeadline);
				}

				// Tabellenzeile zusammenbauen für Zutatenlistenelement
				TableRow newRow = new TableRow(this);

				final TextView txtIngredientName = new TextView(this);
				// Weights 3 and 5 split the row between name and amount.
				TableRow.LayoutParams paramsIngredientName = new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 3);
				paramsIngredientName.rightMargin = 15;
				txtIngredientName.setLayoutParams(paramsIngredientName);
				txtIngredientName.setTextColor(textColor);
				txtIngredientName.setText(ingredientName);

				final TextView txtAmount = new TextView(this);
				TableRow.LayoutParams paramsAmount = new TableRow.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 5);
				txtAmount.setLayoutParams(paramsAmount);
				txtAmount.setTextColor(textColor);
				txtAmount.setText(amount);

				newRow.addView(txtIngredientName);
				newRow.addView(txtAmount);

				table.addView(newRow);

				// From here on headlines depend only on the availability switch checked above.
				isFirst = false;

				if (available) {
					previousWasAvailable = true;
				} else {
					previousWasAvailable = false;
				}

			} while (necessaryIngredientsCursor.moveToNext());
		}
	}

	private void createNecessaryIngredientsCursor() {
		// Managed only below API 11 through the override above; onDestroy closes it in every case.
		necessaryIngredientsCursor = cursorFactory
				.createNecessaryIngredientsBySetCursor(setId);
		startManagingCursor(necessaryIngredientsCursor);
	}
}
