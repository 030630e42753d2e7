package baem.barmanager.view.sets;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.SimpleCursorAdapter;

import baem.barmanager.R;

/**
 * SimpleCursorAdapter to alternate the items of the set list in different colors.
 * 
 */
public class SetCursorApapter extends SimpleCursorAdapter {

	public SetCursorApapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {

		super(context, layout, c, from, to);

	}

	@Override
	public void bindView(View v, Context context, Cursor c) {

		// alternating colors: even positions get altercolor2 and odd ones altercolor1, whichever
		// view is reused
		if ((c.getPosition() % 2) == 0) {
			v.setBackgroundResource(R.drawable.altercolor2);
		} else {
			v.setBackgroundResource(R.drawable.altercolor1);
		}
		super.bindView(v, context, c);

	}

}
