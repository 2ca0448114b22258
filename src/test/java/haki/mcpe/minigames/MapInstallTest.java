/*
 * Drives MapInstallActivity for map id "2" under Robolectric. The install button asks for
 * external-storage write permission, unpacks the map into the Minecraft worlds folder on a
 * background thread, and ends with a rate dialog or an error toast. The tests cover the picture,
 * the unpacked files and the views after install, a failed install, the rate dialog's answers and
 * its return after a recreate, each permission answer, the settings round trip, and starting the
 * game. Because the install runs off the main thread, helpers poll the main looper with short
 * sleeps until the expected dialog or toast appears.
 */
package haki.mcpe.minigames;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MapInstallTest {

    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * GRANTED and DENIED are the values of PackageManager.PERMISSION_GRANTED and
     * PERMISSION_DENIED; REQUEST is the code the activity is expected to request with, checked in
     * grantedRequestInstallsAndOtherAnswersDoNot.
     */
    private static final int GRANTED = 0, DENIED = -1, REQUEST = 200;

    /**
     * setup runs create, start and resume, so every test begins on a visible screen; the extra "2"
     * selects the picture mapimg2 and the world folder map2.
     */
    private final ActivityController<MapInstallActivity> controller = Robolectric.buildActivity(
            MapInstallActivity.class, new Intent().putExtra("mapId", "2")).setup();
    private final MapInstallActivity activity = controller.get();
    private final ShadowActivity shadow = shadowOf(activity);

    /**
     * Path of a file inside the world the install writes, under the external storage root;
     * world("") gives the map2 folder itself, since File drops the trailing separator.
     */
    private File world(String name) {
        return new File(Environment.getExternalStorageDirectory(),
                "games/com.mojang/minecraftWorlds/map2/" + name);
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tapInstall() {
        activity.findViewById(R.id.install_map).performClick();
        idle();
    }

    /** Waits for the install thread to end with the rate dialog, and gives that dialog. */
    private AlertDialog rateDialog() throws Exception {
        return dialog("dialogSuccessInstallTag");
    }

    private AlertDialog dialog(String tag) throws Exception {
        // Up to 1000 rounds of 10 ms, about ten seconds, before failing; each round idles first so
        // that a dialog posted from the install thread gets shown.
        for (int i = 0; i < 1000; i++) {
            idle();
            DialogFragment fragment = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            // A fragment that is added but whose dialog isn't created or showing yet counts as
            // absent, so the loop keeps waiting.
            if (fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing())
                return (AlertDialog) fragment.getDialog();
            Thread.sleep(10);
        }
        throw new AssertionError("no dialog " + tag);
    }

    private void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Hands a permission answer straight to the activity, one WRITE entry per result; with no
     * results both arrays are empty, which Android uses for a request that was interrupted.
     */
    private void answer(int requestCode, int... results) {
        String[] permissions = new String[results.length];
        Arrays.fill(permissions, WRITE);
        activity.onRequestPermissionsResult(requestCode, permissions, results);
        idle();
    }

    @Test
    public void showsTheMapPicture() {
        ImageView picture = activity.findViewById(R.id.mapimg);
        assertEquals(R.drawable.mapimg2, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void installUnpacksEveryEntryAndShowsTheResult() throws Exception {
        // Granting up front lets the tap install at once instead of asking the system first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        tapInstall();
        AlertDialog rate = rateDialog();

        // Both files are entries of the map 2 archive that the install is expected to unpack with
        // their exact contents.
        assertEquals("Map 2", read(world("levelname.txt")));
        assertEquals("world 2 data\n", read(world("db/level.dat")));
        ProgressBar bar = activity.findViewById(R.id.extractZip);
        // The bar's maximum is expected to equal the archive's entry count, 5 for map 2, and the
        // bar is hidden again once the install ends.
        assertEquals(5, bar.getMax());
        assertEquals(View.GONE, bar.getVisibility());
        Button install = activity.findViewById(R.id.install_map);
        // After success, the button is enabled again with its install label, and the installed
        // views are visible.
        assertTrue(install.isEnabled());
        assertEquals(activity.getString(R.string.install_map), install.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.install_process).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.installed_started).getVisibility());

        // No: a toast. Installing again overwrites what the world holds.
        click(rate, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.rate_negative), ShadowToast.getTextOfLatestToast());
        // The dialog from the first install was answered, so rateDialog returns only once the
        // second install shows a new one, and only then is the file read.
        Files.write(world("levelname.txt").toPath(), "changed by the player".getBytes());
        tapInstall();
        rateDialog();
        assertEquals("Map 2", read(world("levelname.txt")));
    }

    @Test
    public void failedInstallGivesTheButtonBackAndSaysSo() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // A plain file stands where the map's folder must go.
        world("").getParentFile().mkdirs();
        assertTrue(world("").createNewFile());
        tapInstall();
        // A failure shows no dialog, so this waits up to about ten seconds for any toast and then
        // checks that it is the error text.
        for (int i = 0; i < 1000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            idle();
        }

        assertEquals(activity.getString(R.string.install_error), ShadowToast.getTextOfLatestToast());
        Button install = activity.findViewById(R.id.install_map);
        assertTrue(install.isEnabled());
        assertEquals(activity.getString(R.string.install_map), install.getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.extractZip).getVisibility());
        // On failure, no rate dialog fragment may be added.
        assertNull(activity.getFragmentManager().findFragmentByTag("dialogSuccessInstallTag"));
    }

    @Test
    public void rateDialogKeepsItsTextAndAnswerAcrossARotation() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        tapInstall();
        rateDialog();

        // recreate destroys and rebuilds the activity as a configuration change does; the rate
        // dialog is expected back under the same tag, with its text, and its positive answer must
        // act through the new activity.
        MapInstallActivity rotated = controller.recreate().get();
        idle();
        AlertDialog rate = (AlertDialog) ((DialogFragment) rotated.getFragmentManager()
                .findFragmentByTag("dialogSuccessInstallTag")).getDialog();
        // The expected strings come from the old activity; both instances read the same resources.
        assertEquals(activity.getString(R.string.rate_msg), shadowOf(rate).getMessage().toString());
        assertEquals(activity.getString(R.string.rate_yes),
                rate.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(rate, AlertDialog.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=haki.mcpe.minigames"),
                shadowOf(rotated).getNextStartedActivity().getData());
    }

    @Test
    public void rateYesOpensTheStorePage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        tapInstall();

        click(rateDialog(), AlertDialog.BUTTON_POSITIVE);

        Intent store = shadow.getNextStartedActivity();
        // The store is opened with ACTION_VIEW on a market URI for this package, and a toast goes
        // with it.
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=haki.mcpe.minigames"), store.getData());
        assertEquals(activity.getString(R.string.rate_gp), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedRequestInstallsAndOtherAnswersDoNot() throws Exception {
        // Without the permission, the tap must request WRITE under REQUEST instead of installing.
        tapInstall();
        assertEquals(REQUEST, shadow.getLastRequestedPermission().requestCode);

        // A grant under another code and an empty answer under the right code must both be
        // ignored; the 200 ms sleep gives a wrongly started install time to write a file or toast.
        answer(REQUEST + 1, GRANTED);
        answer(REQUEST);
        Thread.sleep(200);
        idle();
        assertFalse(world("levelname.txt").exists());
        assertNull(ShadowToast.getLatestToast());

        // Only a grant under REQUEST starts the install.
        answer(REQUEST, GRANTED);
        rateDialog();
        assertTrue(world("db/level.dat").exists());
    }

    @Test
    public void denialWithRationaleToastsThenTheRationaleDialogAsksAgainOrToasts() throws Exception {
        // With the rationale flag set, a denial toasts, and the next tap is expected to show
        // permsDialog instead of asking the system again; the unchanged last request proves that
        // no new request went out.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(WRITE, true);
        tapInstall();
        answer(REQUEST, DENIED);
        assertEquals(activity.getString(R.string.denied_perms), ShadowToast.getTextOfLatestToast());

        ShadowActivity.PermissionsRequest asked = shadow.getLastRequestedPermission();
        tapInstall();
        assertSame(asked, shadow.getLastRequestedPermission());
        // Its positive answer asks the system again, which records a new request object.
        click(dialog("permsDialog"), AlertDialog.BUTTON_POSITIVE);
        assertNotSame(asked, shadow.getLastRequestedPermission());

        // Clearing the toasts ensures the assertion below sees only the toast from the negative
        // answer.
        ShadowToast.reset();
        tapInstall();
        click(dialog("permsDialog"), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(activity.getString(R.string.denied_perms), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void denialForGoodLeadsToSettingsAndTheReturnWithThePermissionInstalls() throws Exception {
        // Robolectric's rationale flag is false by default, so a denial counts as final and
        // permsDialog is expected to appear at once, without another tap.
        tapInstall();
        answer(REQUEST, DENIED);

        click(dialog("permsDialog"), AlertDialog.BUTTON_POSITIVE);
        // The positive answer opens this app's details page in system settings, for a result.
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals(Uri.parse("package:haki.mcpe.minigames"), settings.intent.getData());

        // The result code is ignored: on each return only the permission's current state matters.
        // So a return without it starts nothing, and the progress bar stays hidden, while a return
        // with it installs even though the code is still RESULT_CANCELED.
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(View.GONE, activity.findViewById(R.id.extractZip).getVisibility());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        shadow.receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        rateDialog();
        assertTrue(world("db/level.dat").exists());
    }

    @Test
    public void startGameStartsTheGameWhenInstalledElseToasts() {
        // With no game activity known to the package manager, the click toasts not_game and starts
        // nothing.
        View start = activity.findViewById(R.id.installed_started);
        start.performClick();
        assertEquals(activity.getString(R.string.not_game), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivity());

        ComponentName game = new ComponentName("com.mojang.minecraftpe",
                "com.mojang.minecraftpe.MainActivity");
        // Once the package manager knows the game's main activity, the same click must start that
        // exact component.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(game);
        start.performClick();
        assertEquals(game, shadow.getNextStartedActivity().getComponent());
    }
}
