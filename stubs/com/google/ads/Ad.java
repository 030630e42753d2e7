// Stand-in for the legacy AdMob SDK (com.google.ads), which no registry serves. Not an ad service:
// it only lets the app's ad code run. Holds the members the app calls, nothing more.
package com.google.ads;

public interface Ad {
}
