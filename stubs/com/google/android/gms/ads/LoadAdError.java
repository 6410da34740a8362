// Stand-in for AdMob's LoadAdError (com.google.android.gms.ads): the stand-in's only answer, no ad.
package com.google.android.gms.ads;

public class LoadAdError {

    LoadAdError() {
    }
}
