/*
 * Shows the install instructions with a banner, and on a tap moves on to the catalog screen,
 * showing an interstitial first if one loads in time. onCreate makes one Ad bound to the banner
 * and starts loading an interstitial. A tap hides the layout and checks isLoaded once a second
 * through mHandler. If the ad is loaded, the catalog opens and the ad is shown; if the checks run
 * out, the catalog opens without it. Either way a new interstitial is requested. onStop drops any
 * pending check, and onStart shows the layout again.
 */
package haki.mcpe.minigames;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class HowInstallActivity extends AppCompatActivity {

    private Ad ad;
    private LinearLayout linearLayoutInfo;

    private InterstitialAd mInterstitialAd;

    /**
     * Static, so it is shared by every instance of this activity; it counts the checks for the
     * current tap.
     */
    private static int counter;
    /**
     * Posts the retries, so that onStop can drop the one still pending when the user leaves.
     */
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.SplashScreenTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_install_how);

        AdView mAdView = findViewById(R.id.bannerTwoView);

        TextView info = findViewById(R.id.information);
        info.setText(getString(R.string.info));

        ad = new Ad(mAdView, this);
        mInterstitialAd = ad.newInterstitialAd();
        ad.loadInterstitial();

        linearLayoutInfo = findViewById(R.id.info_main_layout);
        ad.showBannerAd();

    }


    public void goToMapInstallPage(View v) {
        showInterstitial();
    }

    private void showInterstitial() {
        counter = 1;
        // The first check runs before the layout is hidden, so the catalog may already be started
        // when the next line runs.
        showInterstitial(counter);
        linearLayoutInfo.setVisibility(View.GONE);
    }

    /*waits up to 10 seconds for the interstitial to load before moving on*/
    private void showInterstitial(int times) {
        // Trace: the tap passes 1 and counter becomes 2. Each delayed check passes counter back,
        // so calls run with 1 through 9. When the check after the ninth call finds counter at 10,
        // the catalog opens without an ad, about nine seconds after the tap.
        counter = times + 1;
        if (mInterstitialAd != null) {
            if (!mInterstitialAd.isLoaded()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (counter < 10)
                            showInterstitial(counter);
                        else {
                            goToNextActivity();
                            mInterstitialAd = ad.getInterstitialAd();
                        }
                    }
                }, 1000);
            } else {
                // Starts the catalog and shows the loaded ad; the next line swaps in a fresh,
                // loading ad for a later tap.
                goToNextActivity ();
                mInterstitialAd.show();
                mInterstitialAd = ad.getInterstitialAd();
            }
        } else
            goToNextActivity ();
    }

    @Override
    protected void onStart() {
        if (linearLayoutInfo.getVisibility() != View.VISIBLE)
            linearLayoutInfo.setVisibility(View.VISIBLE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Leaving ends the wait: the next screen does not open behind the user's back, and onStart
        // shows the layout again for a new tap.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Gets no extras, unlike the catalog's own next step.
     */
    protected void goToNextActivity () {
        Intent intent = new Intent(this, CatalogActivity.class);
        startActivity(intent);
    }
}
