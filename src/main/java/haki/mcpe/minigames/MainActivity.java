/*
 * Home screen with a banner, where a tap handled by nextInfoMap leads to the install-instructions
 * screen, with an interstitial first if one loads in time. nextInfoMap stores the target class and
 * starts the check sequence, which hides the layout and checks isLoaded once a second through
 * mHandler. If the ad is loaded, the target opens and the ad is shown; otherwise the target opens
 * once the checks run out. A new interstitial is then requested. onStop cancels a pending check,
 * and onStart makes the layout visible again.
 */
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

public class MainActivity extends AppCompatActivity {

    private static boolean firstStartApp = true;

    private Ad ad;
    private InterstitialAd mInterstitialAd;
    /**
     * Must be set before showInterstitial, because goToNextActivity builds its intent from it.
     */
    private Class nextActivity;

    private LinearLayout linearLayoutMain;
    /**
     * Static and shared across instances; it holds the check count for the tap in progress.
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
        setContentView(R.layout.activity_main);

        AdView mAdView = findViewById(R.id.bannerView);
        ad = new Ad(mAdView, this);
        mInterstitialAd = ad.newInterstitialAd();
        ad.loadInterstitial();

        linearLayoutMain = findViewById(R.id.main_layout);

        ad.showBannerAd();

    }

    public void nextInfoMap(View v) {
        nextActivity = HowInstallActivity.class;
        showInterstitial();
    }

    private void showInterstitial() {
        counter=1;
        showInterstitial(counter);
        // Hidden after the first check, which may already have started the next screen; onStart
        // restores it on return.
        linearLayoutMain.setVisibility(View.GONE);
    }

    /*waits up to 10 seconds for the interstitial to load before moving on*/
    private void showInterstitial (int times) {
        // With a first argument of 1, checks repeat with 2 through 9, and the target opens when
        // counter reaches 10, about nine seconds in.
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
                            // After the wait runs out, the old unloaded ad is dropped and a fresh
                            // one starts loading for the next tap.
                            mInterstitialAd = ad.getInterstitialAd();
                        }
                    }
                }, 1000);
            } else {
                goToNextActivity();
                mInterstitialAd.show();
                mInterstitialAd = ad.getInterstitialAd();
            }
        } else {
            goToNextActivity();
        }
    }

    protected void goToNextActivity() {
        Intent intent = new Intent(this, nextActivity);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        if(linearLayoutMain.getVisibility()!=View.VISIBLE)
            linearLayoutMain.setVisibility(View.VISIBLE);
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Leaving ends the wait: the next screen does not open behind the user's back, and onStart
        // shows the layout again for a new tap.
        mHandler.removeCallbacksAndMessages(null);
        super.onStop();
    }
}
