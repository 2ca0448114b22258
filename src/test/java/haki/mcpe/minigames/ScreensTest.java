/*
 * Walks the screen chain from MainActivity through HowInstallActivity and CatalogActivity to
 * MapInstallActivity, checking which screen each button opens and how it waits on the interstitial
 * ad. With Robolectric's default network the ad loads, and showing it closes it at once. With the
 * network removed the ad fails, and the tests advance looper time to check when the fallback fires
 * and that leaving a screen cancels a pending move. Helpers take each layout's last child as its
 * button and assert the class of the next started activity.
 */
package haki.mcpe.minigames;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    /** The button that ends the layout. */
    private static View button(Activity activity, int layout) {
        // Depends on the layout putting its button last; an empty layout gives index -1, for which
        // getChildAt returns null.
        ViewGroup group = activity.findViewById(layout);
        return group.getChildAt(group.getChildCount() - 1);
    }

    private static Intent next(Activity activity, Class<?> expected) {
        // getNextStartedActivity removes the intent it returns, so each call sees the next one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void mainButtonShowsTheLoadedAdAndOpensHowInstall() throws Exception {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The ad is held in the private field mInterstitialAd; setup has already idled the looper,
        // so its posted load has finished before the click.
        Field held = MainActivity.class.getDeclaredField("mInterstitialAd");
        held.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) held.get(main);
        assertTrue(ad.isLoaded());

        button(main, R.id.main_layout).performClick();

        next(main, HowInstallActivity.class);
        // Showing cleared the loaded flag and closed the ad at once, and that close is where
        // HowInstallActivity was opened; the main layout is then hidden until the screen returns
        // to the front.
        assertFalse(ad.isLoaded());
        assertEquals(View.GONE, main.findViewById(R.id.main_layout).getVisibility());

        controller.pause().stop().restart().start().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_layout).getVisibility());
    }

    @Test
    public void howInstallShowsInfoAndOpensCatalog() {
        HowInstallActivity how = Robolectric.setupActivity(HowInstallActivity.class);
        assertEquals(how.getString(R.string.info),
                ((TextView) how.findViewById(R.id.information)).getText().toString());

        button(how, R.id.info_main_layout).performClick();

        next(how, CatalogActivity.class);
    }

    @Test
    public void catalogEntryOpensMapInstallWithItsId() {
        CatalogActivity catalog = Robolectric.setupActivity(CatalogActivity.class);

        // Each catalog entry is found by its tag, the map id as a string, and the intent must
        // carry that same id as mapId.
        catalog.findViewById(R.id.catalog_main_layout).findViewWithTag("2").performClick();

        assertEquals("2", next(catalog, MapInstallActivity.class).getStringExtra("mapId"));
    }

    @Test
    public void withNoAdLoadedTheNextScreenOpensAfterThePolling() {
        // Without an active network every interstitial load fails, so the button can only move on
        // through its fallback.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        HowInstallActivity how = Robolectric.setupActivity(HowInstallActivity.class);

        button(how, R.id.info_main_layout).performClick();
        // Nothing has started after 8 seconds of looper time, and the catalog has started by 9, so
        // the screen is expected to wait between 8 and 9 seconds for an ad before moving on
        // without one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(shadowOf(how).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next(how, CatalogActivity.class);
    }

    @Test
    public void leavingWhileTheAdLoadsCancelsTheWaitAndATapOnReturnOpensTheNextScreenOnce() {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        leaveAndReturn(MainActivity.class, R.id.main_layout, HowInstallActivity.class);
        leaveAndReturn(HowInstallActivity.class, R.id.info_main_layout, CatalogActivity.class);
        leaveAndReturn(CatalogActivity.class, R.id.catalog_main_layout, MapInstallActivity.class);
    }

    private static void leaveAndReturn(Class<? extends Activity> screen, int layout, Class<?> expected) {
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
        Activity activity = controller.get();
        button(activity, layout).performClick();
        // Stopping the screen while it waits must cancel the wait: 20 seconds of looper time, well
        // past the fallback, starts nothing.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertNull(shadowOf(activity).getNextStartedActivity());

        controller.restart().start().resume();
        // After the return, one tap must start the expected screen exactly once, so the wait
        // cancelled by the stop must not fire as well.
        button(activity, layout).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        next(activity, expected);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
