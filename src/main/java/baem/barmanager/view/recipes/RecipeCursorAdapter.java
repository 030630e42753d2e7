/*
 * Renders recipe rows from a cursor that must hold "title", "rating" and "alcohol_strength"
 * columns, with "barfilter" optional. newView inflates the stored layout and sets the title once.
 * bindView then runs on every row, new or recycled, and fills in the background, the stars, the
 * optional percentage, the title and the non-alcoholic marker. builtRating always draws five star
 * slots for ratings from 0 to 5.
 */
package baem.barmanager.view.recipes;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import baem.barmanager.R;

public class RecipeCursorAdapter extends SimpleCursorAdapter implements Filterable {

	private Context context;
	/**
	 * Kept so newView can inflate the row itself instead of relying on the superclass.
	 */
	private int layout;
	
	public RecipeCursorAdapter(Context context, int layout, Cursor c, String[] from,
			int[] to) {
		super(context, layout, c, from, to);
		this.context = context;
		this.layout = layout;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(context);

		View v = inflater.inflate(layout, parent, false);
		int nameCol = cursor.getColumnIndex("title");
		String name = cursor.getString(nameCol);
		
		TextView name_text = (TextView) v.findViewById(android.R.id.text1);
		if (name_text != null) {
			name_text.setText(name);
		}

		return v;
	}

	@Override
	public void bindView(View v, Context context, Cursor cursor) {

		// alternating colors
		if (cursor.getPosition() % 2 == 0) {
			// Even positions (0, 2, …) get altercolor2 and odd ones altercolor1; both branches set
			// a resource so recycled rows never keep a stale color.
			v.setBackgroundResource(R.drawable.altercolor2);
		} else {
			v.setBackgroundResource(R.drawable.altercolor1);
		}

		// get columns
		int nameCol = cursor.getColumnIndex("title");
		int ratingCol = cursor.getColumnIndex("rating");
		
		String name = cursor.getString(nameCol);
		Float rating = cursor.getFloat(ratingCol);
		
		// add stars for rating
		builtRating(rating, v);
		
		// create barfilter field
		Float barfilter = 0F;
		int barfilterCol = cursor.getColumnIndex("barfilter");
		// getColumnIndex returns -1 when the cursor lacks this column, and the percentage view is
		// then left as inflated.
		if (barfilterCol != -1) {
			barfilter = cursor.getFloat( cursor.getColumnIndex("barfilter") );
			TextView barfilterView = (TextView) v.findViewById(R.id.recipe_list_barfilter);
			// The value is a fraction; 0.756 becomes Math.round(75.6) = 76, shown as "76%".
			barfilterView.setText(Math.round(barfilter * 100) + "%");
		}
		
		// create name field
		TextView name_text = (TextView) v.findViewById(android.R.id.text1);
		if (name_text != null) {
			name_text.setText(name);
		}
		
		// check if drink is non alcoholic
		ImageView nonAlcImg = (ImageView) v.findViewById(R.id.recipe_list_no_alc);
		int alcStrength = cursor.getInt(cursor.getColumnIndex("alcohol_strength"));
		// A strength of -1 marks a non-alcoholic drink; INVISIBLE rather than GONE keeps the
		// icon's space so rows stay aligned, and the else branch resets recycled rows.
		if (alcStrength == -1) {
			nonAlcImg.setVisibility(View.VISIBLE);
		} else {
			nonAlcImg.setVisibility(View.INVISIBLE);
		}
		
	}
	
	/**
	 * Add stars to the rating layout according to the given rating.
	 * @param rating - The rating.
	 * @param v - @see {@link RecipeCursorAdapter#bindView(View, Context, Cursor)}
	 */
	private void builtRating(float rating, View v) {
		
		// the layout
		LinearLayout ratingWrapper = (LinearLayout) v.findViewById(R.id.recipe_list_rating_wrapper);
		// Recycled rows still hold the previous row's stars, which would otherwise pile up.
		ratingWrapper.removeAllViewsInLayout();

		// full stars
	    int i = 1;
	    // For 3.5, i runs 1 to 3, adding three full stars and leaving i at 4.
	    while (i <= rating) {
	    	ImageView imgView = new ImageView(context);
	    	imgView.setImageResource(R.drawable.asterisk_yellow);
	    	ratingWrapper.addView(imgView);
	    	i++;
	    }
	    
	    // half stars
	    float rest = rating % 1;
	    // rest is the fractional part; 3.5 gives 0.5 and adds one half star.
	    if (rest > 0) {
	    	ImageView imgView = new ImageView(context);
	    	imgView.setImageResource(R.drawable.asterisk_half);
	    	ratingWrapper.addView(imgView);
	    }
	    
	    // grey stars (added to 5)
	    while (i <= 5 - rest) {
	    	// Continuing 3.5, the loop runs while i <= 4.5, adding one grey star for five in
	    	// total; a rating of 3.0 adds two grey stars instead.
	    	ImageView imgView = new ImageView(context);
	    	imgView.setImageResource(R.drawable.asterisk_grey);
	    	ratingWrapper.addView(imgView);
	    	i++;
	    }
	}

}
