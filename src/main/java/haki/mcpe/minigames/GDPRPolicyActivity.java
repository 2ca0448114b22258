/*
 * Decides at startup whether ads may be personalized, then opens the main screen. Each onStart
 * runs initTestGDPR, which builds a consent form around the privacy URL and asks the consent SDK
 * for the status of the app's publisher id. If the SDK reports the user's location as neither in
 * the EEA nor unknown, personalized ads are chosen at once. Otherwise the form is loaded and shows
 * itself when ready, and the user's answer decides. Every path ends in startMainActivity, which
 * stores the choice in Ad's static type and finishes this activity; errors choose non-personalized
 * ads.
 */
package haki.mcpe.minigames;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import java.net.MalformedURLException;
import java.net.URL;

public class GDPRPolicyActivity extends AppCompatActivity {

    private Context context;
    ConsentInformation consentInformation;

    /**
     * Values for Ad.setTypeAd; "1" is the string that Ad.initAd turns into the npa extra.
     */
    private static final String PERSONAL_AD = "0",
            NON_PERSONAL_AD = "1";

    private ConsentForm formGDPR;
    private URL privacyUrl = null;
    private String[] publisherIds;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setTheme(R.style.SplashScreenTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gdpr_policy);
        context = this;
        // The consent status is requested for this single publisher id.
        publisherIds = new String[]{context.getResources().getString(R.string.admob_id)};
        consentInformation = ConsentInformation.getInstance(context);
    }

    void initTestGDPR() {
        try {
            /* The privacy policy page shown in the consent form */
            privacyUrl = new URL(context.getResources().getString(R.string.admob_policy));
            // The form must exist before testGdpr runs, because the update callback may call
            // formGDPR.load().
            createDialogGDPR();
            testGdpr();
        } catch (MalformedURLException e) {
            // A bad policy URL, or any other exception from building the form or starting the
            // request, falls back to non-personalized ads.
            startMainActivity(NON_PERSONAL_AD);
        } catch (Exception e) {
            startMainActivity(NON_PERSONAL_AD);
        }
    }

    void createDialogGDPR() throws Exception {
        // Only builds the form; nothing is fetched until testGdpr calls load, and
        // onConsentFormLoaded then shows it.
        formGDPR = new ConsentForm.Builder(context, privacyUrl)
                .withListener(new ConsentFormListener() {
                    @Override
                    public void onConsentFormLoaded() {
                        //after load dialog
                        formGDPR.show();
                    }

                    @Override
                    public void onConsentFormOpened() {
                    }

                    @Override
                    public void onConsentFormClosed(
                            ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        // Only an explicit PERSONALIZED choice gives personalized ads.
                        // Every other status, an unknown one too, leads to non-personalized ads.
                        if (consentStatus.equals(ConsentStatus.PERSONALIZED))
                            startMainActivity(PERSONAL_AD);
                        else
                            startMainActivity(NON_PERSONAL_AD);
                    }

                    @Override
                    public void onConsentFormError(String errorDescription) {
                        startMainActivity(NON_PERSONAL_AD);
                    }
                })
                .withPersonalizedAdsOption()
                .withNonPersonalizedAdsOption()
                .build();
    }

    void testGdpr() {

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // A NON_PERSONALIZED status skips the form only when the location is known to be
                // outside the EEA. A location in the EEA or unknown falls through to the check
                // below, which loads the form again.
                if (consentStatus.equals(ConsentStatus.NON_PERSONALIZED)) {
                    if (ConsentInformation.getInstance(context)
                            .isRequestLocationInEeaOrUnknown())
                        ;//just in case
                    else {
                        /*non-gdpr users*/
                        startMainActivity(PERSONAL_AD);
                        return;
                    }
                }

                if (ConsentInformation.getInstance(context)
                        .isRequestLocationInEeaOrUnknown()) {
                    // From here the main screen opens only from the form's close or error
                    // callback.
                    formGDPR.load();
                } else
                    startMainActivity(PERSONAL_AD);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                startMainActivity(NON_PERSONAL_AD);
            }
        });
    }


    /**
     * Stores the choice globally before MainActivity starts, so the Ad objects there build their
     * first requests with it; finish keeps this screen out of the back stack.
     */
    void startMainActivity(String isNonPersonalAd) {
        Ad.setTypeAd(isNonPersonalAd);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs after onCreate has set context, publisherIds and consentInformation, all of which
        // the check uses.
        initTestGDPR();
    }
}
