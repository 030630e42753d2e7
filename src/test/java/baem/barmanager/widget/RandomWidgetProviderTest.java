/*
 * Checks the random-recipe home-screen widget: the title, taste labels and rating stars it shows,
 * and that tapping it opens the recipe's detail screen. setUp trims the database to one recipe so
 * the random choice is fixed. It then finds the provider class from the app's update receiver and
 * creates one widget through Robolectric's AppWidgetManager shadow. The helpers write recipe 9's
 * rating and read star drawables and texts from the view the shadow holds. Later tests call
 * onUpdate on the host's provider directly to redraw after changing data.
 */
package baem.barmanager.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import baem.barmanager.R;
import baem.barmanager.model.db.BarManagerDatabase;
import baem.barmanager.view.recipes.RecipeDetailActivity;
import baem.barmanager.view.recipes.RecipeTaste;

@RunWith(RobolectricTestRunner.class)
public class RandomWidgetProviderTest {

	/**
	 * Star image ids from the first to the fifth; stars() reads them in this order.
	 */
	private static final int[] STARS = { R.id.widget_rating_1, R.id.widget_rating_2, R.id.widget_rating_3,
			R.id.widget_rating_4, R.id.widget_rating_5 };
	/**
	 * Drawable ids for a full, half and empty star, used to spell out expected star rows.
	 */
	private static final int Y = R.drawable.asterisk_yellow, H = R.drawable.asterisk_half, G = R.drawable.asterisk_grey;

	private Application app;
	private ShadowAppWidgetManager widgetHost;
	private int widgetId;

	/** The seeded Mojito (id 9: sour, regular, fruity) is left as the only recipe, so the random pick is known. */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		BarManagerDatabase barDb = new BarManagerDatabase(app);
		// Keeps only recipe 9, so any random pick must return it.
		barDb.getWritableDatabase().execSQL("DELETE FROM recipes WHERE _id <> ?", new Object[] { 9 });
		barDb.close();
		// the provider class as the manifest registers it for widget updates
		List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(
				new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setPackage(app.getPackageName()), 0);
		// The first receiver of ACTION_APPWIDGET_UPDATE in the app's package is taken as the
		// provider, loaded by name and cast to an AppWidgetProvider subclass.
		Class<? extends AppWidgetProvider> provider = Class.forName(receivers.get(0).activityInfo.name)
				.asSubclass(AppWidgetProvider.class);
		widgetHost = shadowOf(AppWidgetManager.getInstance(app));
		// The rating is written before the widget is created, so the first update already shows
		// 3.5 stars.
		setRating(3.5f);
		// Creating the widget runs the provider's update and inflates widget_random, since the
		// first test reads the texts without calling onUpdate.
		widgetId = widgetHost.createWidget(provider, R.layout.widget_random);
	}

	private void setRating(float rating) {
		BarManagerDatabase barDb = new BarManagerDatabase(app);
		// Changes only recipe 9's rating, opening and closing a fresh helper on each write.
		barDb.getWritableDatabase().execSQL("UPDATE recipes SET rating = ? WHERE _id = ?", new Object[] { rating, 9 });
		barDb.close();
	}

	private int[] stars() {
		int[] stars = new int[5];
		for (int i = 0; i < 5; i++) {
			ImageView star = (ImageView) widgetHost.getViewFor(widgetId).findViewById(STARS[i]);
			// Records the drawable each star was created from, so each entry is Y, H or G.
			stars[i] = shadowOf(star.getDrawable()).getCreatedFromResId();
		}
		return stars;
	}

	private String text(int id) {
		return ((TextView) widgetHost.getViewFor(widgetId).findViewById(id)).getText().toString();
	}

	@Test
	public void updateShowsRandomRecipeAndClickOpensIt() {
		assertEquals("Mojito", text(R.id.widget_title));
		assertEquals(app.getString(R.string.basic_taste_sour), text(R.id.widget_taste_basic_taste));
		assertEquals(app.getString(R.string.alcohol_strength_regular), text(R.id.widget_taste_alcohol_strength));
		assertEquals(app.getString(R.string.consistency_fruity), text(R.id.widget_taste_consistency));
		// Rating 3.5 gives three full stars, a half star and one grey star.
		assertArrayEquals(new int[] { Y, Y, Y, H, G }, stars());

		// Tapping the widget's root layout starts RecipeDetailActivity from the application, and
		// that screen opens on the same recipe.
		widgetHost.getViewFor(widgetId).findViewById(R.id.widget_linearLayout).performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(RecipeDetailActivity.class.getName(), started.getComponent().getClassName());
		RecipeDetailActivity detail = Robolectric.buildActivity(RecipeDetailActivity.class, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mojito", ((TextView) detail.findViewById(R.id.recipe_detail_title)).getText().toString());
	}

	/** A recipe made in the app has no taste values; with no recipe at all the widget stays as it was. */
	@Test
	public void recipeWithoutTasteAndNoRecipeAtAll() {
		BarManagerDatabase barDb = new BarManagerDatabase(app);
		// as the edit screen stores it: title and category, no taste
		barDb.getWritableDatabase().execSQL("INSERT INTO recipes (title, category) VALUES (?, ?)", new Object[] { "Own Drink", 1 });
		barDb.getWritableDatabase().execSQL("DELETE FROM recipes WHERE _id = ?", new Object[] { 9 });
		// This is the provider instance the host created, so calling onUpdate on it redraws the
		// view that text() reads.
		AppWidgetProvider provider = widgetHost.getAppWidgetProviderFor(widgetId);
		provider.onUpdate(app, AppWidgetManager.getInstance(app), new int[] { widgetId });
		RecipeTaste taste = new RecipeTaste(app);
		assertEquals("Own Drink", text(R.id.widget_title));
		// basic taste and consistency 0 have no text, alcohol strength 0 is "none"
		assertEquals("|" + taste.getAlcoholStrength(0) + "|", text(R.id.widget_taste_basic_taste) + "|"
				+ text(R.id.widget_taste_alcohol_strength) + "|" + text(R.id.widget_taste_consistency));

		barDb.getWritableDatabase().execSQL("DELETE FROM recipes");
		barDb.close();
		provider.onUpdate(app, AppWidgetManager.getInstance(app), new int[] { widgetId });
		assertEquals("Own Drink", text(R.id.widget_title));
	}

	/** Full stars up to the rating, a half star after them for a fraction, grey for the rest. */
	@Test
	public void starsFollowRating() {
		float[] ratings = { 0f, 0.5f, 1f, 2.5f, 4.5f, 5f };
		// Each rating is paired with its expected row: the whole part gives full stars, any
		// fraction adds one half star, and the rest are grey. For 2.5 that means two full stars, a
		// half star in third place and two grey.
		int[][] expected = { { G, G, G, G, G }, { H, G, G, G, G }, { Y, G, G, G, G }, { Y, Y, H, G, G },
				{ Y, Y, Y, Y, H }, { Y, Y, Y, Y, Y } };
		AppWidgetProvider provider = widgetHost.getAppWidgetProviderFor(widgetId);
		for (int i = 0; i < ratings.length; i++) {
			setRating(ratings[i]);
			// Each rating is written before a direct onUpdate, so every pass redraws from the
			// stored value.
			provider.onUpdate(app, AppWidgetManager.getInstance(app), new int[] { widgetId });
			assertArrayEquals("rating " + ratings[i], expected[i], stars());
		}
	}
}
