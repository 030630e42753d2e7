// Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves. Not an ad service:
// it only lets the app's ad code run. Holds the members the app calls, nothing more.
package com.google.ads;

public interface AdListener {

    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
