/*
 * Builds AdMob ad requests and loads a banner and interstitial ads for the app's screens. A static
 * AdType decides for every request whether initAd attaches the "npa" extra that asks for
 * non-personalized ads. showBannerAd needs the two-argument constructor, and loadInterstitial
 * needs newInterstitialAd to have run first; prepareAd runs both in order. The nested listener
 * calls prepareAd when an interstitial closes, so the field then holds a new ad that is loading.
 */
package haki.mcpe.minigames;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class Ad {
    /**
     * Static, so one value governs every Ad; only the exact string "1" makes initAd add the npa
     * extra, and any other string gives a plain request.
     */
    public static String AdType = "1";
    /*0 - personalized ad*/
    /*1 - non-personalized*/

    private InterstitialAd interstitialAd;
    private AdView adViewBanner;
    private Context currentContext;

    public static void setTypeAd(String type) {
        AdType = type;
    }

    public static String getAdType() {
        return AdType;
    }

    public Ad(Context context) {
        currentContext = context;
    }

    public Ad(AdView adView, Context context) {
        adViewBanner = adView;
        currentContext = context;
    }

    public AdRequest initAd() {
        AdRequest adRequest;

        if (getAdType().equals("1")) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            adRequest = new AdRequest.Builder().
                    addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        } else
            adRequest = new AdRequest.Builder()
                    .build();
        return adRequest;
    }

    /*returns true if the banner is requested*/
    boolean showBannerAd() {
        AdRequest adRequest = initAd();
        // Needs the two-argument constructor, because with the one-argument constructor
        // adViewBanner is null here.
        adViewBanner.loadAd(adRequest);
        return true;
    }

    /*returns generated interstitial ad*/
    InterstitialAd newInterstitialAd() {
        interstitialAd = new InterstitialAd(currentContext);
        interstitialAd.setAdUnitId(currentContext.getString(R.string.interstitial_id));
        // The listener holds this Ad, so a closed ad is replaced through this same object's
        // interstitialAd field.
        interstitialAd.setAdListener(new AdLs(this));
        return interstitialAd;
    }

    /*load generated ad*/
    void loadInterstitial() {
        AdRequest adRequest = initAd();
        interstitialAd.loadAd(adRequest);
    }

    void prepareAd() {
        newInterstitialAd();
        loadInterstitial();
    }

    public InterstitialAd getInterstitialAd() {
        // Each call replaces the held interstitial with a new one that is still loading, so
        // callers must check isLoaded before show.
        prepareAd();
        return interstitialAd;
    }

    /*AdListener that prepares a new interstitial once the current one is closed*/
    static public class AdLs extends AdListener {
        Ad adTools;

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdFailedToLoad(int i) {
        }


        @Override
        public void onAdClosed() {
            adTools.prepareAd();
        }

        public AdLs(Ad adTools) {
            this.adTools = adTools;
        }

    }

}
