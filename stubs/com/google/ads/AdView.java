// Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves. Not an ad service:
// it loads nothing over the network. It is a plain view of the banner's size; loadAd answers the
// listener with onReceiveAd later on the main thread, as the SDK does once its request returns.
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View implements Ad {

    private final AdSize adSize;
    private AdListener adListener;

    public AdView(Activity activity, AdSize adSize, String adUnitId) {
        super(activity);
        this.adSize = adSize;
        setBackgroundColor(Color.DKGRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension((int) (adSize.getWidth() * density + 0.5f),
                (int) (adSize.getHeight() * density + 0.5f));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (adListener != null) {
                    adListener.onReceiveAd(AdView.this);
                }
            }
        });
    }
}
