/*
 * Shows one stored recipe: title, category, rating, an ingredient table with availability colours
 * and a total volume, the description, three taste texts and a glass image. onStart creates the
 * database and factories, takes the recipe id from the host activity's intent, and calls
 * showDetail. showDetail loads the recipe, counts a view, saves it, opens the ingredients cursor
 * and fills the views. That cursor is a field shared by loadIngredientsTable, getMailText and
 * onResume; it is closed after onStart and after getMailText, and reopened on resume. Flings on
 * the scroll view switch recipes or open the taste dialog, and the options menu offers similar,
 * add-to-set, edit, mail and delete.
 */
package baem.barmanager.view.recipes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.bo.Recipe;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.model.db.CursorFactory;
import baem.barmanager.model.impl.ValueObject;
import baem.barmanager.util.BrowseUtil;
import baem.barmanager.util.Conf;
import baem.barmanager.util.GlassesUtil;
import baem.barmanager.util.MailUtil;
import baem.barmanager.util.PreferenceUtil;
import baem.barmanager.view.ActionBarActivity;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.text.DecimalFormat;

/***
 * shows a recipe with all details
 * 
 */
public class RecipeDetailFragment extends SherlockFragment implements View.OnTouchListener,
		GestureDetector.OnGestureListener {
	/**
	 * Log tag, the simple class name.
	 */
	private static final String TAG = RecipeDetailFragment.class
			.getSimpleName();

	/**
	 * Intent extra key for the recipe id as a long; read in onStart and passed on to
	 * RecipeEditActivity.
	 */
	public static final String RECIPE_ID = "recipe_id";

	/**
	 * Both factories are built over the same barDb in onStart; modelFactory yields Recipe objects
	 * and cursorFactory raw cursors.
	 */
	private ModelFactory modelFactory;
	private CursorFactory cursorFactory;

	private BarManagerDatabase barDb;

	/**
	 * Recipe currently shown; replaced by every showDetail call and read by the mail text and the
	 * "show similar" action.
	 */
	private Recipe recipe;

	/**
	 * Set only by loadIngredientsTable, so onResume treats null as "no table built yet".
	 */
	private TableLayout ingredientsContainer;
	/**
	 * Ingredient rows of recipeId, replaced by createCursorIngredients; loadIngredientsTable and
	 * getMailText both walk it from the first row.
	 */
	private Cursor ingredientsCursor;

	/**
	 * 0 means no recipe chosen; showDetail then loads the first recipe and stores its id here.
	 */
	private long recipeId;

	/** Gesturen */
	// Gesturen vorbereiten (swipe)
	private GestureDetector gestureDetector;
	View.OnTouchListener gestureListener;

	/**
	 * Gives next and previous recipe ids for swipes; rebuilt from recipeId whenever the shown
	 * recipe changes.
	 */
	private BrowseUtil browser;

	/**
	 * A fling must travel more than this many pixels along its axis.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	/**
	 * Fling speed along the axis, in pixels per second, must also exceed this.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Needed so onCreateOptionsMenu is called for this fragment.
		setHasOptionsMenu(true);

		View view;

		view = inflater.inflate(R.layout.recipe_detail, container, false);
		Context context = view.getContext();

		// Touches on the scroll view are passed to this detector in onTouch, which calls back
		// onFling.
		gestureDetector = new GestureDetector(context, this);
		view.findViewById(R.id.ScrollView01).setOnTouchListener(this);

		return view;
	}

	@Override
	public void onStart(){
		// Database and factories are created on each start, before showDetail needs them.
		barDb = new BarManagerDatabase(getActivity());
		cursorFactory = new CursorFactory(barDb);
		modelFactory = new ModelFactory(barDb);

		// The id comes from the host activity's intent, not from fragment arguments.
		Bundle extras = getActivity().getIntent().getExtras();
			
		if ((extras != null) && extras.containsKey(RECIPE_ID)) {
			recipeId = extras.getLong(RECIPE_ID);
			showDetail();
		} else {
			// no recipe id given
			showDetail();
			Log.v(TAG, "ID FEHLT");
        }

		// Must follow showDetail, which may have replaced 0 with the first recipe's id.
		browser = BrowseUtil.getInstance(recipeId);
		
		// The table is already built, so the cursor is closed here; onResume reopens it.
		ingredientsCursor.close();
		super.onStart();
	}

	/***
	 * change current content (recipe) without creating a new instance of this
	 * fragment
	 * 
	 * @param newRecipeId
	 */
	public void updateFragment(long newRecipeId) {
		// The id must be set before showDetail, which loads by it; the browser is then rebuilt
		// around the new id.
		recipeId = newRecipeId;
		showDetail();
		browser = BrowseUtil.getInstance(recipeId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// ingredientsContainer is only set by loadIngredientsTable, so this reloads only after a
		// table has already been built once. Right after onStart, which has shown the recipe and
		// closed its cursor, only the cursor is opened again, so an opening counts one view.
		if (ingredientsContainer != null) {
			if (ingredientsCursor.isClosed()) {
				createCursorIngredients();
			} else {
				ingredientsContainer.removeAllViews();
				showDetail();
			}
		}
		super.onResume();
	}

	public long getRecipeId() {
		return recipeId;
	}

	/**
	 * Each call counts a view and saves the recipe, opens a fresh ingredients cursor and fills
	 * views found through the activity, so the layout must already be attached.
	 */
	private void showDetail() {
		// get recipe from db
		if (recipeId == 0) {
			recipe = modelFactory.firstRecipe();
			recipeId = recipe.getId();
		} else {
			recipe = modelFactory.existingRecipeById(recipeId);
		}

		// update recency information
		recipe.incViews();
		// View count and last-view time are written in one save.
		recipe.setLastView();
		recipe.save();

		// get ingredients from db
		createCursorIngredients();

		// showing title
		TextView title = (TextView) getActivity()
				.findViewById(R.id.recipe_detail_title);
		title.setText(recipe.getTitle());

		// show category
		TextView subtitle = (TextView) getActivity().findViewById(
				R.id.recipe_detail_category);
		subtitle.setText(recipe.getCategoryTitle());

		RatingBar ratingBar = (RatingBar) getActivity().findViewById(
				R.id.recipe_detail_rating_bar);
		float rating = recipe.getRating();
		ratingBar.setRating(rating);

		// listen and update rating
		ratingBar.setOnRatingBarChangeListener(new RatingListener());

		// details
		loadIngredientsTable();

		// show description
		TextView descTxt = (TextView) getActivity().findViewById(
				R.id.recipe_detail_description);
		descTxt.setText(recipe.getDescription());

		// show taste
		RecipeTaste st = new RecipeTaste(getActivity());
		TextView taste_basic = (TextView) getActivity().findViewById(
				R.id.recipe_detail_taste_basic);
		// Taste values are stored as numbers and cast to int to pick the matching text from
		// RecipeTaste.
		taste_basic.setText(st.getBasicTaste((int) recipe.getBasicTaste()));

		TextView taste_strengt = (TextView) getActivity().findViewById(
				R.id.recipe_detail_taste_alcohol_strengt);
		taste_strengt.setText(st.getAlcoholStrength((int) recipe
				.getAlcoholStrength()));

		TextView taste_consistency = (TextView) getActivity().findViewById(
				R.id.recipe_detail_taste_consistency);
		taste_consistency.setText(st.getConsistency((int) recipe
				.getConsistency()));

		ImageView glass = (ImageView) getActivity().findViewById(
				R.id.recipe_detail_glass);
		glass.setImageResource(GlassesUtil.getRessource((int) recipe.getGlass()));
	}

	/***
	 * build table of ingredients
	 */
	private void loadIngredientsTable(){
		String unit, strAmount, strUnit, unitId;
		// Sum of amounts in the display unit chosen below; stays 0 when no amount is numeric.
		float totalAmount = 0;
		Integer isAvailable = 0;
		Integer highlightIt, barfilterPercent;
		TableRow tempRow;
		TextView tempText, tempAmount;

		// define tableLayout
		ingredientsContainer = (TableLayout) getActivity().findViewById(
				R.id.recipe_detail_ingredients_table);
		// Cleared first so a rebuild replaces the rows instead of appending to them.
		ingredientsContainer.removeAllViews();

		// The preferred unit decides which conversion factor each non-cl/oz amount is multiplied
		// by.
		unit = PreferenceUtil.getUnitByDefaultUnitSystem(getActivity());

		// With no ingredient rows, neither rows nor the percentage line are added, but the total
		// still shows "0.0".
		if (ingredientsCursor.moveToFirst()) {
			do {
				// 3 marks a row as not available; it becomes 1 when the row's available column is
				// 1.
				highlightIt = 3;
				tempRow = new TableRow(getActivity());
				tempText = new TextView(getActivity());

				strAmount = ingredientsCursor.getString(ingredientsCursor
						.getColumnIndexOrThrow("amount"));
				strUnit = ingredientsCursor.getString(ingredientsCursor
						.getColumnIndexOrThrow("unit"));
				unitId = ingredientsCursor.getString(ingredientsCursor
						.getColumnIndexOrThrow("unitId"));

				try {
					// cl and oz amounts are added as stored without conversion; bl, el, liter and
					// bottle amounts are multiplied by the factor for the display unit, e.g. 2 el
					// in cl adds 2 * CL_TO_EL, and other unit ids add nothing.
					if (ValueObject.CL.equals(unitId) || ValueObject.OZ.equals(unitId)) {
						totalAmount += Float.parseFloat(strAmount);
					} else if (ValueObject.BL.equals(unitId)) {
						if(ValueObject.WORDING_SHORT_OZ.equals(unit)){
							totalAmount += ValueObject.OZ_TO_BL * Float.parseFloat(strAmount);
						} else {
							totalAmount += ValueObject.CL_TO_BL * Float.parseFloat(strAmount);	
						}
					} else if (ValueObject.EL.equals(unitId)) {
						if(ValueObject.WORDING_SHORT_OZ.equals(unit)){
							totalAmount += ValueObject.OZ_TO_EL * Float.parseFloat(strAmount);
						} else {		
							totalAmount += ValueObject.CL_TO_EL * Float.parseFloat(strAmount);
						}
					} else if (ValueObject.LITER.equals(unitId)) {
						if(ValueObject.WORDING_SHORT_OZ.equals(unit)){
							totalAmount += ValueObject.OZ_TO_LITER * Float.parseFloat(strAmount);
						} else {		
							totalAmount += ValueObject.CL_TO_LITER * Float.parseFloat(strAmount);
						}
					} else if (ValueObject.BOTTLE.equals(unitId)) {
						if(ValueObject.WORDING_SHORT_OZ.equals(unit)){
							totalAmount += ValueObject.OZ_TO_BOTTLE * Float.parseFloat(strAmount);
						} else {		
							totalAmount += ValueObject.CL_TO_BOTTLE * Float.parseFloat(strAmount);
						}
					}

				} catch (NumberFormatException e) {
					// amount is not numeric
					// so amount is not added to total amount
					Log.v(TAG, "Amount kein Integer - wird nicht für die Mengenberechnung berücksichtigt!");
				}

				
				// Counts available ingredients for the percentage line.
				if ((ingredientsCursor.getShort(ingredientsCursor
						.getColumnIndexOrThrow("available")) == 1)) {
					isAvailable++;
					highlightIt = 1;
				}

				
				if (highlightIt == 1) {
					tempText.setTextColor(Color.parseColor(Conf.COLOR_TEXT_AVAILABLE));
				} else {
					tempText.setTextColor(Color.parseColor(Conf.COLOR_TEXT_NOTAVAILABLE));
				}


				// Each row reads "amount unit title", e.g. "4 cl Rum", whether or not the amount
				// was numeric.
				tempText.setText(strAmount + " " + strUnit + " "
						+ ingredientsCursor.getString(ingredientsCursor
								.getColumnIndexOrThrow("title")));
				tempRow.addView(tempText);
				ingredientsContainer.addView(tempRow);
			} while (ingredientsCursor.moveToNext());

			// Share of available ingredients, e.g. 3 of 4 rows gives round(0.75 * 100) = 75; the
			// count is at least 1 here because moveToFirst succeeded.
			barfilterPercent = Math
					.round(((float) (isAvailable) / (float) (ingredientsCursor
							.getCount())) * 100);

			tempRow = new TableRow(getActivity());
			tempText = new TextView(getActivity());
			tempText.setText(barfilterPercent
					+ getString(baem.barmanager.R.string.recipe_detail_barfilter));
			tempText.setTypeface(null, Typeface.ITALIC);
			tempRow.setPadding(0, 3, 0, 0);
			tempRow.addView(tempText);
			ingredientsContainer.addView(tempRow);
		}

		// show total amount
		tempAmount = (TextView) getActivity().findViewById(
				R.id.recipe_detail_totalamount);
		// One decimal place, e.g. 12.34 shows as "12.3" and 0 as "0.0".
		DecimalFormat df = new DecimalFormat("0.0");

		tempAmount.setText(getString(baem.barmanager.R.string.amount) + ": "
				+ df.format(totalAmount) + " " + unit);
	}

	private void createCursorIngredients() {
		// The activity manages the cursor's lifecycle from here on.
		ingredientsCursor = cursorFactory.createIngredientsByRecipeCursor(recipeId);
		getActivity().startManagingCursor(ingredientsCursor);
	}

	public void showTaste() {
		// The dialog is given only the id.
		Dialog tasteShowDialog = new TasteShowDialog(getActivity(), recipeId);
		tasteShowDialog.show();
	}

	/**
	 * Builds "title, category, blank line, one line per ingredient, blank line, description" from
	 * the ingredients cursor, then closes that cursor.
	 */
	private String getMailText() {
		// title and category
		String txt = recipe.getTitle() + "\n" + recipe.getCategoryTitle()
				+ "\n\n";

		if (ingredientsCursor.moveToFirst()) {
			do {
				txt += ingredientsCursor.getString(ingredientsCursor
						.getColumnIndexOrThrow("amount"))
						+ " "
						+ ingredientsCursor.getString(ingredientsCursor
								.getColumnIndexOrThrow("unit"))
						+ " "
						+ ingredientsCursor.getString(ingredientsCursor
								.getColumnIndexOrThrow("title"))
						+ "\n";

			} while (ingredientsCursor.moveToNext());
		}
		// Once closed, the next onResume reopens the cursor because isClosed is true.
		ingredientsCursor.close();

		txt += "\n" + recipe.getDescription();
		return txt;
	}

	/**************************
	 * Options
	 */

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.recipe_detail_opt, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item, handled or not, ends with the superclass result.
		switch (item.getItemId()) {
		case R.id.recipe_detail_opt_showsimilar:
			// open recipe creation with current taste settings
			Intent goToRecipeActivity = new Intent();
			goToRecipeActivity.setClass(getActivity(), ActionBarActivity.class);

			// set taste settings to find similar recipes
			goToRecipeActivity.putExtra("action", "showSimilarTaste");
			goToRecipeActivity.putExtra("basic_taste", recipe.getBasicTaste());
			goToRecipeActivity.putExtra("alcohol_strength", recipe.getAlcoholStrength());
			goToRecipeActivity.putExtra("consistency", recipe.getConsistency());
			startActivity(goToRecipeActivity);
			break;

		case R.id.recipe_detail_opt_add_to_set:
			// Only _id and title are fetched; the dialog labels its items by the "title" column.
			final Cursor setsCursor = cursorFactory.createAllSetsCursor(new String[] {
					"_id", "title" }, null, null);

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(R.string.setselectset);

			builder.setCursor(setsCursor, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					// move cursor to selected item
					setsCursor.moveToPosition(item);

					Toast.makeText(
							getActivity().getApplicationContext(),
							getActivity().getApplicationContext().getText(
									R.string.recipe_to_set_notification),
							Toast.LENGTH_SHORT).show();

					// Toast first, then the recipe is added to the set whose _id is at the
					// selected position.
					modelFactory.existingSetById(setsCursor.getLong(setsCursor
							.getColumnIndex("_id")))
							.addRecipe(recipeId);
				}
			}, "title");

			AlertDialog alert = builder.create();
			// The sets cursor is only read by the dialog, so it is closed with it.
			alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
				public void onDismiss(DialogInterface dialog) {
					setsCursor.close();
				}
			});
			alert.show();
			break;

		case R.id.recipe_detail_opt_edit:
			Intent goToRevipeEditActivity = new Intent();
			goToRevipeEditActivity.setClass(getActivity(),
					RecipeEditActivity.class);
			goToRevipeEditActivity.putExtra(RECIPE_ID, recipeId);
			startActivity(goToRevipeEditActivity);
			break;

		case R.id.recipe_detail_opt_send_mail:
			// open mail client and prepare for sending
			MailUtil mail = new MailUtil(getActivity());
			mail.setText(getMailText());
			mail.send();
			break;

		case R.id.recipe_detail_opt_delete:
			AlertDialog.Builder deleteConfirmation = new AlertDialog.Builder(
					getActivity());
			deleteConfirmation.setIcon(android.R.drawable.ic_dialog_alert);
			deleteConfirmation.setTitle(R.string.recipe_delete);
			deleteConfirmation.setMessage(R.string.msg_really_delete_recipe);
			deleteConfirmation.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {

							// delete() returns how many recipes were removed; 1 is the expected
							// case.
							int countOfDeletedRecipes = modelFactory
									.existingRecipeById(recipeId).delete();

							if (countOfDeletedRecipes == 1) {
								Toast.makeText(
										getActivity(),
										getString(R.string.recipe_deleted),
										Toast.LENGTH_SHORT).show();
							} else if (countOfDeletedRecipes < 1) {
								Toast.makeText(
										getActivity(),
										getString(R.string.recipe_not_deleted),
										Toast.LENGTH_SHORT).show();
							} else {
								// multiple recipes deleted
								Log.v(TAG, "more than one recipe deleted!");
							}

							// finish / close activity
							getActivity().finish();
						}
					});

			deleteConfirmation.setNegativeButton(R.string.no, null);

			deleteConfirmation.show();
			break;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/***********************
	 * Touch Listener
	 */
	public boolean onDown(MotionEvent e) {
		// Returning false lets an unhandled touch fall through to the scroll view so it still
		// scrolls.
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		try {
			// right to left swipe
			if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				updateFragment(browser.getNextId());
			} else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				updateFragment(browser.getPrevId());
			} else if (e1.getY() - e2.getY() > SWIPE_MIN_DISTANCE
					&& Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
				showTaste();
			}
		} catch (Exception e) {
			// ignore failed gestures
		}
		return true;
	}

	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// True only when a detector callback returns true, as onFling does; otherwise the scroll
		// view handles the event itself.
		return gestureDetector.onTouchEvent(event);
	}

	/***
	 * updates rating if it changes
	 * 
	 */
	private class RatingListener implements RatingBar.OnRatingBarChangeListener {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating,
				boolean fromUser) {
			// The recipe is loaded again by id and saved on its own, separately from the recipe
			// field.
			Recipe r = modelFactory.existingRecipeById(recipeId);
			r.setRating(rating);
			r.save();
		}
	}
}
