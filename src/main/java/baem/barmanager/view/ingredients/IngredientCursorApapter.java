/*
 * A cursor adapter for the ingredient list that gives even and odd rows different backgrounds. It
 * also puts a remembered check mark back onto recycled row views. The list fragment creates
 * checkedStates, with one slot per cursor row, before any row is drawn.
 */
package baem.barmanager.view.ingredients;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.SimpleCursorAdapter;

import baem.barmanager.R;

/**
 * SimpleCursorAdapter to alternate the List items in different colors and to
 * handle the state of the checkboxes
 * 
 */

public class IngredientCursorApapter extends SimpleCursorAdapter
{

    /**
     * Indexed by list position, and a null slot means the state has not yet been read from the
     * cursor. It must be allocated with at least the cursor's row count before getView gets a
     * recycled view.
     */
    public Boolean[] checkedStates;

    public IngredientCursorApapter(Context context, int layout, Cursor c,
            String[] from, int[] to) {

        super(context, layout, c, from, to);

    }

    @Override
    public void bindView(View v, Context context, Cursor c) {

        // Row 0 gets altercolor2, row 1 gets altercolor1, row 2 gets altercolor2 again, and so on.
        if ((c.getPosition() % 2) == 0) {
            v.setBackgroundResource(R.drawable.altercolor2);
        } else {
            v.setBackgroundResource(R.drawable.altercolor1);
        }
        super.bindView(v, context, c);

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Check for converted View to avoid null Reference
        if (convertView != null) {
            // Only a recycled view can still show another row's check mark, so only those views
            // are reset. The cast assumes the row's root view is a CheckedTextView.
            if (checkedStates[position] != null) {
                CheckedTextView textview = (CheckedTextView) convertView;
                textview.setChecked(checkedStates[position]);
            }
        }

        return super.getView(position, convertView, parent);

    }

}
