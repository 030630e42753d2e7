/*
 * Dialog base that keeps its constructor context for subclasses.
 */
package baem.barmanager.view.recipes;

import android.app.Dialog;
import android.content.Context;

public class TasteDialog extends Dialog {
    protected Context context;

    public TasteDialog(Context context) {
        super(context);
        this.context = context;
    }

}
