package baem.barmanager.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import baem.barmanager.R;
import baem.barmanager.util.PreferenceUtil;

import java.util.Locale;

/**
 * Implement tutorial page
 */
public class Tutorial extends Activity {
	
	WebView mWebView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial);
		
		// Button
		Button button = (Button) findViewById(R.id.skipbutton);
		button.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				
				//check if checkbox is checked
				CheckBox skipCheck = (CheckBox) findViewById(R.id.skipcheck);
				// Leaving the box unchecked stores setShowTutorial(false); only a checked box
				// keeps the tutorial on.
				if (!skipCheck.isChecked())
				{ 
					//read from SharedPreferences
					PreferenceUtil settings = new PreferenceUtil(getApplicationContext());

					// set "do not show again"
					settings.setShowTutorial(false);

				}
				finish();
			
		    }
		});
		
		/* ---------------------------------------- Tutorial 
		 * Javascript enabled
		 * 
		 * language problem:
		 * Deutsch oder Englisch
		 * */
		
		mWebView = (WebView) findViewById(R.id.webview);
        // JavaScript is enabled for the bundled asset pages.
        mWebView.getSettings().setJavaScriptEnabled(true);
        
		// The display name depends on the current locale. Only "Deutsch" selects the German pages;
		// every other value gets English.
		if (Locale.getDefault().getDisplayLanguage().equals("Deutsch")) {	
			// German tutorial
			mWebView.loadUrl("file:///android_asset/tutorial/de/index.html");
		} else {
			// English tutorial otherwise
			mWebView.loadUrl("file:///android_asset/tutorial/en/index.html");
			
		}
	}

}
