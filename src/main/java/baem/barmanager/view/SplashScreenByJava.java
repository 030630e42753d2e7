/*
 * Shows a full-screen splash image, built in code, with the app's version name in the bottom-right
 * corner. A background thread waits about one second in 100 ms steps. It then finishes this
 * activity and opens the unit system selection when no unit system is stored yet, or the main
 * action bar screen otherwise. A touch ends the wait early by clearing the _active flag that the
 * thread polls.
 */
package baem.barmanager.view;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import baem.barmanager.R;

import org.apache.commons.lang.StringUtils;

public class SplashScreenByJava extends Activity {
	
	private static final String TAG = SplashScreenByJava.class.getSimpleName();
	
	// Set the duration of the splash screen
    protected boolean _active = true;
    /**
     * Milliseconds, counted in 100 ms ticks, so 1000 means ten sleeps.
     */
    protected int _splashTime = 1000;
    protected RelativeLayout mRelativeLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            this.mRelativeLayout = new RelativeLayout(this);
            
            ImageView imageView = new ImageView(this);
            imageView.setBackgroundColor(Color.BLACK);
            imageView.setImageResource(R.drawable.cocktail_neon);
            imageView.setAdjustViewBounds(true);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 3));
            // FIT_START keeps the aspect ratio and pins the image to the top-left, leaving black
            // background in any unused space.
            imageView.setScaleType(ImageView.ScaleType.FIT_START);
            
            this.mRelativeLayout.addView(imageView);

            try {
	            PackageInfo packageInfo;
	            String apiVersionInfo;
	            // If this package's info cannot be read, the version text is left out and the
	            // splash still shows.
	            packageInfo = this.getPackageManager().getPackageInfo(this.getPackageName(),0);
	            apiVersionInfo = "v" + packageInfo.versionName;
	            
	            TextView txtVersionInfo = new TextView(this);
	            txtVersionInfo.setTextColor(Color.WHITE);
	            txtVersionInfo.setText(apiVersionInfo);
	            
	            RelativeLayout.LayoutParams paramsForText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	            // RelativeLayout turns a parent-alignment rule on for any non-zero value; the
	            // image has no id set, so getId() returns NO_ID (-1), which still enables the
	            // rule.
	            paramsForText.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, imageView.getId());
	            paramsForText.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, imageView.getId());
	            txtVersionInfo.setLayoutParams(paramsForText);
	            
	            this.mRelativeLayout.addView(txtVersionInfo);
            } catch (PackageManager.NameNotFoundException e) {
            	Log.v(TAG, e.getMessage());
            }
            
            setContentView(this.mRelativeLayout);

            // The key is resolved here on the UI thread and captured as final for use inside the
            // thread below.
            final String unitSystemId = getString(R.string.unitsystem_select_key);

            // thread for displaying the SplashScreen
            final SplashScreenByJava splashScreen = this;
            // Waiting off the UI thread lets the splash draw and receive touches meanwhile.
            Thread splashTread = new Thread() {
                    @Override
                    public void run() {
                            try {
                                    int waited = 0;
                                    // Only ticks taken while active are counted, so ten 100 ms
                                    // sleeps reach 1000; once a touch clears _active, the loop
                                    // exits after the current sleep, within 100 ms.
                                    while (_active && (waited < _splashTime)) {
                                            sleep(100);
                                            if (_active) {
                                                    waited += 100;
                                            }
                                    }
                            } catch (InterruptedException e) {
                                    // do nothing
                            } finally {
                                    // The finally block runs whether the wait ended by time, touch
                                    // or interrupt; finish() only requests closing, so this
                                    // context can still start the next activity.
                                    finish();
                                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(splashScreen);
                                    String prefString = settings.getString(unitSystemId, null);
                                    // A null or empty stored unit system sends the user to choose
                                    // one first; otherwise ActionBarActivity starts with
                                    // ACTION_MAIN, which it treats as the main launch.
                                    if( StringUtils.isEmpty(prefString) ){
                                            startActivity(new Intent().setClass(splashScreen, UnitSystemSelection.class));
                                    }else{
                                    	startActivity(new Intent().setClass(splashScreen, ActionBarActivity.class).setAction(Intent.ACTION_MAIN));
                                    }
                                    
                            }
                            
                    }
            };

            splashTread.start();
            
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Only the press-down part of a touch ends the splash, and every touch event
                    // is reported as handled.
                    _active = false;
            }
            return true;
    }

}
