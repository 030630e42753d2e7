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
import baem.barmanager.view.recipes.RecipeTaste;

/**
 * Each update picks one random recipe and shows its title, taste labels and rating on the widget;
 * tapping it opens that recipe.
 */
public class RandomWidgetProvider extends AppWidgetProvider {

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
        // Stored first because onClickIntent reads this field.
        this.context = context;

        /**
         Taste texts as the detail screen shows them
         **/
        RecipeTaste taste = new RecipeTaste(context);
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
        // Without any recipe the widget is left as it is.
        if (recipe == null) {
            return;
        }
        /**
         Set fields
         **/
        remoteViews.setTextViewText(R.id.widget_title, recipe.getTitle());
        // Taste values out of range, as on a recipe without taste, give no text.
        remoteViews.setTextViewText(R.id.widget_taste_basic_taste, taste.getBasicTaste((int) recipe.getBasicTaste()));
        remoteViews.setTextViewText(R.id.widget_taste_consistency, taste.getConsistency((int) recipe.getConsistency()));
        remoteViews.setTextViewText(R.id.widget_taste_alcohol_strength, taste.getAlcoholStrength((int) recipe.getAlcoholStrength()));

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
