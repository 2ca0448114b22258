package haki.mcpe.minigames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class CatalogActivity extends AppCompatActivity {

    private Ad ad;
    private InterstitialAd mInterstitialAd;
    private LinearLayout linearLayoutCatalog;

    String mapId;
    /**
     * Static, so it is shared by every instance. The delayed retry reads it, not the times
     * argument.
     */
    private static int counter;
    /**
     * Built on the main thread, so the retry also runs on the UI thread. It posts the retries, so
     * that onStop can drop the one still pending when the user leaves.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The theme is set before super.onCreate and setContentView so it applies to the inflated
        // layout.
        setTheme(R.style.SplashScreenTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        AdView mAdView = findViewById(R.id.bannerForeView);
        ad = new Ad(mAdView, this);
        mInterstitialAd = ad.newInterstitialAd();
        ad.loadInterstitial();

        linearLayoutCatalog = findViewById(R.id.catalog_main_layout);
        ad.showBannerAd();
    }

    public void goToMapInstallPage(View v) {
        // The tapped view's tag carries the map id, and a view without a tag throws here.
        String mapId = v.getTag().toString();
        setMapId(mapId);
        showInterstitial();
    }

    public void setMapId(String mapId) {
        this.mapId = mapId;
    }

    private void showInterstitial() {
        counter=1;
        showInterstitial(counter);
        // Hidden while the ad or next screen takes over. onStart shows it again on return.
        linearLayoutCatalog.setVisibility(View.GONE);
    }

    /*waits up to 10 seconds for the interstitial to load before moving on*/
    private void showInterstitial(int times) {
        // Calls with times 1 through 9 each wait 1000 ms, so with no loaded ad the fallback runs
        // about 9 s after the tap.
        counter = times+1;
        if (mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(counter < 10)
                            showInterstitial(counter);
                        else {
                            goToNextActivity();
                            mInterstitialAd = ad.getInterstitialAd();
                        }
                    }
                }, 1000);
            } else {
                // The next screen starts before show, so closing the ad lands on it. A new ad then
                // starts loading for the next tap.
                goToNextActivity();
                mInterstitialAd.show();
                mInterstitialAd = ad.getInterstitialAd();
            }
        } else{
            goToNextActivity();
        }
    }

    @Override
    protected void onStart() {
        if(linearLayoutCatalog.getVisibility()!=View.VISIBLE)
            linearLayoutCatalog.setVisibility(View.VISIBLE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Leaving ends the wait: the next screen does not open behind the user's back, and onStart
        // shows the layout again for a new tap.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    protected void goToNextActivity() {
        Intent intent = new Intent(this, MapInstallActivity.class);
        intent.putExtra("mapId", mapId);
        startActivity(intent);
    }
}
