/*
 * Adds an AdMob banner to the bottom of a RelativeLayout and, once an ad arrives, pads a content
 * view by the banner height so the banner does not cover it. Construct first, then call setPadding
 * before the first ad arrives, then call init. The listener callbacks other than onReceiveAd do
 * nothing.
 */
package baem.barmanager.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import baem.barmanager.R;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

public class AdmobUtil implements AdListener {

    private static final String ADMOB_ID = "YOUR_ADMOB_PUBLISHER_ID";
    private static final AdSize AD_SIZE = AdSize.BANNER;
    private static final String[] TEST_DEVICES = {};
    
    private Context context;
    AdRequest request;
    private RelativeLayout layout;
    private AdView adView;
    private View contentView;
    
    public AdmobUtil(Context cxt) {
        this.context = cxt;
        // The cast needs cxt to be an Activity, and findViewById returns null if the activity's
        // current content has no view with this id.
        layout = (RelativeLayout) ((Activity) context).findViewById(R.id.relativeLayout);
    }
    
    public AdmobUtil(Context cxt, RelativeLayout relLayout) {
        this.context = cxt;
        layout = relLayout;
    }


    public void init() {
        
        // For the pro package name nothing is added and adView stays null, so no callbacks ever
        // arrive.
        if (!context.getPackageName().equals("baem.barmanager.pro")) {
            adView = new AdView((Activity) context, AD_SIZE, ADMOB_ID);
            layout.addView(adView, getLayoutParams());

            request =  new AdRequest();
            setTesting();
            adView.loadAd(request);
            adView.setAdListener(this);
        }
    }

    /**
     * Set the testing mode with tests devices or emulators
     */
    private void setTesting() {
        // Every request is marked as a test request, and with TEST_DEVICES empty the loop adds no
        // device ids.
        request.setTesting(true);
        for(String device : TEST_DEVICES) {
            request.addTestDevice(device);
        }
    }
    
    private RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                                            RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner sits at the parent's bottom edge, which is why onReceiveAd pads only the
        // bottom.
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        return lp;
    }

    /**
     * Only stores the view; the padding itself is applied in onReceiveAd.
     */
    public void setPadding(View view) {
        contentView = view;        
    }

    @Override
    public void onDismissScreen(Ad ad) {
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
    }

    @Override
    public void onLeaveApplication(Ad ad) {
    }

    @Override
    public void onPresentScreen(Ad ad) {
    }

    @Override
    public void onReceiveAd(Ad ad) {
        if(contentView != null) {
            // when an ad is received, set a bottom padding of the ad height on the content view
            int padding_in_dp = AD_SIZE.getHeight();
            final float scale = context.getResources().getDisplayMetrics().density;
            // Converts dp to pixels and rounds to the nearest pixel; a 50 dp height at density 1.5
            // gives 75.5, which truncates to 75 px. Left, top and right padding are reset to 0.
            int padding_in_px = (int) (padding_in_dp * scale + 0.5f);
            contentView.setPadding(0, 0, 0, padding_in_px);
        }        
    }

    
}
