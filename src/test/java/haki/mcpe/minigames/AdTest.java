/*
 * Checks two things about Ad. The requests it builds must carry the non-personalized-ads extra
 * only when the ad type is "1". Closing a shown interstitial must replace it with a new one that
 * loads. InterstitialAd posts each load result to the main looper, so every step that expects a
 * load idles that looper first.
 */
package haki.mcpe.minigames;

import android.os.Bundle;
import android.os.Looper;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdTest {

    @Test
    public void requestsCarryNpaExtrasOnlyForType1() {
        Ad ad = new Ad(RuntimeEnvironment.getApplication());

        // The type is set through a static call, so it holds for every Ad; initAd reads it when it
        // builds each request.
        Ad.setTypeAd("1");
        Bundle extras = ad.initAd().getNetworkExtrasBundle(AdMobAdapter.class);
        assertEquals("1", extras.getString("npa"));

        Ad.setTypeAd("0");
        // With "0" there is no bundle at all for that adapter, not a bundle with another npa
        // value.
        assertNull(ad.initAd().getNetworkExtrasBundle(AdMobAdapter.class));
    }

    @Test
    public void closedInterstitialLeavesAFreshOneLoading() throws Exception {
        Ad ad = new Ad(RuntimeEnvironment.getApplication());
        InterstitialAd first = ad.newInterstitialAd();
        ad.loadInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(first.isLoaded());

        // show on a loaded ad clears its loaded flag and calls onAdClosed at once; Ad's listener
        // is expected to make and start loading a replacement there.
        first.show();
        shadowOf(Looper.getMainLooper()).idle();

        // The current interstitial can only be reached through the private field interstitialAd,
        // so renaming that field breaks this test.
        Field held = Ad.class.getDeclaredField("interstitialAd");
        held.setAccessible(true);
        InterstitialAd fresh = (InterstitialAd) held.get(ad);
        assertFalse(first.isLoaded());
        assertNotSame(first, fresh);
        assertTrue(fresh.isLoaded());
    }
}
