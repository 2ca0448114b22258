/*
 * Drives GDPRPolicyActivity through each way its consent step can end. Every path must open
 * MainActivity, finish the consent screen and leave a given static ad type. The type is "0" only
 * after a choice of personalized ads, and "1" after a non-personalized choice, a dismissed form, a
 * failed lookup, a form that can't open, or a policy string that is no URL. Each test first sets
 * the opposite type, so a passing assertion shows that the screen wrote the type itself.
 */
package haki.mcpe.minigames;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * JUnit builds a new test instance for each test method, so each test gets its own activity;
     * create must run before start.
     */
    private final ActivityController<GDPRPolicyActivity> controller =
            Robolectric.buildActivity(GDPRPolicyActivity.class);

    /** Runs the consent screen's start and the answers that follow it. */
    private void start(String typeBefore) {
        Ad.setTypeAd(typeBefore);
        // ConsentInformation posts its lookup answer to the main looper, so idling lets the form
        // open or, on failure, the next screen start.
        controller.start();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the intent the consent screen started, the ad type it left and whether it finished
     * itself.
     */
    private void assertMainOpensWithType(String type) {
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(type, Ad.getAdType());
        assertTrue(controller.get().isFinishing());
    }

    private void choose(int button, String typeBefore) {
        controller.create();
        start(typeBefore);
        // ConsentForm shows a plain AlertDialog, so the latest tracked dialog is the form; it has
        // a positive button only when personalized ads were offered and a negative one only for
        // non-personalized.
        AlertDialog form = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(form.isShowing());
        // The click saves the chosen status and calls onConsentFormClosed; idling then runs
        // whatever that left queued.
        form.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void personalizedChoiceOpensMainWithType0() {
        choose(AlertDialog.BUTTON_POSITIVE, "1");
        assertMainOpensWithType("0");
    }

    @Test
    public void nonPersonalizedChoiceOpensMainWithType1() {
        choose(AlertDialog.BUTTON_NEGATIVE, "0");
        assertMainOpensWithType("1");
    }

    @Test
    public void dismissedFormOpensMainWithType1() {
        controller.create();
        start("0");
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertMainOpensWithType("1");
    }

    @Test
    public void failedLookupOpensMainWithType1() {
        Context app = RuntimeEnvironment.getApplication();
        // With no active network, the lookup calls onFailedToUpdateConsentInfo instead of giving a
        // status.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        controller.create();
        start("0");
        assertMainOpensWithType("1");
    }

    @Test
    public void formErrorOpensMainWithType1() {
        // The form can't open over a screen that is already finishing.
        controller.create().get().finish();
        start("0");
        assertMainOpensWithType("1");
    }

    @Test
    public void policyUrlThatIsNoUrlOpensMainWithType1() throws Exception {
        GDPRPolicyActivity activity = controller.create().get();
        // Answers "no url" only for R.string.admob_policy and hands every other id to the
        // activity's own resources; "no url" has no protocol, so new URL would throw
        // MalformedURLException on it.
        final Resources real = activity.getResources();
        final Resources badPolicy = new Resources(real.getAssets(), real.getDisplayMetrics(),
                real.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.admob_policy ? "no url" : real.getString(id);
            }
        };
        // The test expects the activity to look up the policy through its private field context,
        // so that field is swapped after create and before start.
        Field context = GDPRPolicyActivity.class.getDeclaredField("context");
        context.setAccessible(true);
        context.set(activity, new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return badPolicy;
            }
        });
        start("0");
        assertMainOpensWithType("1");
    }
}
