/*
 * Wraps one interstitial ad kept in mInterstitialAd, built with the application context.
 * createWallAd must run before the other methods, since each of them dereferences the field it
 * assigns.
 */
package com.milelia.salmodia;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class InterstitialAdShow {

    public Context context;
    public InterstitialAd mInterstitialAd;

    public InterstitialAdShow(Application application) {
        this.context = application;
    }

    public void createWallAd() {
        // Each call replaces the previous ad object along with anything it had loaded.
        mInterstitialAd = new InterstitialAd(context);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    }

    public void requestNewInterstitial() {
        AdRequest requestAd = new AdRequest.Builder()
                .build();

        mInterstitialAd.loadAd(requestAd);
    }

    public boolean isAdLoaded() {
        return mInterstitialAd.isLoaded();
    }

    public void displayLoadedAd() {
        mInterstitialAd.show();
    }

}
