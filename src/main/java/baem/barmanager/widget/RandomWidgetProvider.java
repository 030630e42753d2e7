package baem.barmanager.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import baem.barmanager.R;
import baem.barmanager.model.bo.ModelFactory;
import baem.barmanager.model.bo.Recipe;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.view.recipes.RecipeDetailActivity;

/**
 * Each update picks one random recipe and shows its title, taste labels and rating on the widget;
 * tapping it opens that recipe.
 */
public class RandomWidgetProvider extends AppWidgetProvider {

    /**
     Strings
     **/
    protected String[] arrayBasicTaste;
    protected String[] arrayAlcoholStrength;
    protected String[] arrayConsistency;

    /**
     Database
     **/
    private BarManagerDatabase barDb;

    /**
     Context
     **/
    Context context;

    /**
     RemoteViews
     **/
    private RemoteViews remoteViews;

    /**
     Recipe
     **/
    private Recipe recipe;

    /**
     ModelFactory
     **/
    private ModelFactory modelFactory;

    /**
     Load string arrays from view values
     **/
    private void loadTasteArrays() {
        // The order of each array must match the stored values: basic taste and consistency are
        // read at value minus one, alcohol strength at the value itself.
        arrayBasicTaste = new String[]{context.getString(R.string.basic_taste_sweet),
                context.getString(R.string.basic_taste_bitter), context.getString(R.string.basic_taste_sour)};
        arrayAlcoholStrength = new String[]{context.getString(R.string.alcohol_strength_none),
                context.getString(R.string.alcohol_strength_weak), context.getString(R.string.alcohol_strength_regular),
                context.getString(R.string.alcohol_strength_strong)};
        arrayConsistency = new String[]{context.getString(R.string.consistency_fruity),
                context.getString(R.string.consistency_creamy)};
    }

    private void resetRating() {
        remoteViews.setImageViewResource(R.id.widget_rating_1, R.drawable.asterisk_grey);
        remoteViews.setImageViewResource(R.id.widget_rating_2, R.drawable.asterisk_grey);
        remoteViews.setImageViewResource(R.id.widget_rating_3, R.drawable.asterisk_grey);
        remoteViews.setImageViewResource(R.id.widget_rating_4, R.drawable.asterisk_grey);
        remoteViews.setImageViewResource(R.id.widget_rating_5, R.drawable.asterisk_grey);
    }

    /**
     * Rating the recipe by its rating en changing the asterisk picture in yellow
     */
    private void builtRating(float rating) {
        // Every asterisk is greyed first so that only those set below show as filled or half.
        resetRating();
        int i;
        // For a rating of 3.5 the loop fills asterisks 1 to 3 and ends with i at 4, so the half
        // asterisk goes on the fourth.
        for (i = 1; i <= rating; i++) {
            switch (i) {
                case 1:
                    remoteViews.setImageViewResource(R.id.widget_rating_1, R.drawable.asterisk_yellow);
                    break;
                case 2:
                    remoteViews.setImageViewResource(R.id.widget_rating_2, R.drawable.asterisk_yellow);
                    break;
                case 3:
                    remoteViews.setImageViewResource(R.id.widget_rating_3, R.drawable.asterisk_yellow);
                    break;
                case 4:
                    remoteViews.setImageViewResource(R.id.widget_rating_4, R.drawable.asterisk_yellow);
                    break;
                case 5:
                    remoteViews.setImageViewResource(R.id.widget_rating_5, R.drawable.asterisk_yellow);
                    break;
            }
        }
        // i - 1 is the number of full asterisks; the half one follows them
        if (rating % 1F > 0F) {
            switch (i - 1) {
                case 0:
                    remoteViews.setImageViewResource(R.id.widget_rating_1, R.drawable.asterisk_half);
                    break;
                case 1:
                    remoteViews.setImageViewResource(R.id.widget_rating_2, R.drawable.asterisk_half);
                    break;
                case 2:
                    remoteViews.setImageViewResource(R.id.widget_rating_3, R.drawable.asterisk_half);
                    break;
                case 3:
                    remoteViews.setImageViewResource(R.id.widget_rating_4, R.drawable.asterisk_half);
                    break;
                case 4:
                    remoteViews.setImageViewResource(R.id.widget_rating_5, R.drawable.asterisk_half);
                    break;
            }
        }
    }

    /**
     Update method from android to build the widget view
     **/
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Stored first because loadTasteArrays and onClickIntent read this field.
        this.context = context;

        /**
         Load strings arrays
         **/
        loadTasteArrays();
        /**
         Remote view for the widget
         **/
        remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_random);
        /**
         Database and model factory
         **/
        barDb = new BarManagerDatabase(context);
        modelFactory = new ModelFactory(barDb);
        /**
         Get a random recipe from ModelFactory
         **/
        recipe = modelFactory.randomRecipe();
        /**
         Set fields
         **/
        remoteViews.setTextViewText(R.id.widget_title, recipe.getTitle());
        // Basic taste is 1-based here, so only 1 to 3 give an index in the array.
        remoteViews.setTextViewText(R.id.widget_taste_basic_taste, arrayBasicTaste[(int) recipe.getBasicTaste() - 1]);
        // Consistency must be 1 or 2.
        remoteViews.setTextViewText(R.id.widget_taste_consistency, arrayConsistency[(int) recipe.getConsistency() - 1]);
        int valueOfAlcoholStrength = (int) recipe.getAlcoholStrength();
        // A negative strength is shown as the first label; values above 3 have no label.
        if (valueOfAlcoholStrength < 0) {
            valueOfAlcoholStrength = 0;
        }
        remoteViews.setTextViewText(R.id.widget_taste_alcohol_strength, arrayAlcoholStrength[valueOfAlcoholStrength]);

        builtRating(recipe.getRating());
        /**
         Set onClick on widget
         **/
        onClickIntent();
        /**
         Update widget
         **/
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     OnClick method from the widget item
     **/
    public void onClickIntent() {
        Intent intent = new Intent(context, RecipeDetailActivity.class);
        intent.putExtra("recipe_id", recipe.getId());
        // With request code 0 and FLAG_UPDATE_CURRENT the same PendingIntent is reused, and each
        // update replaces its recipe_id with the new recipe.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.widget_linearLayout, pendingIntent);
    }

}
