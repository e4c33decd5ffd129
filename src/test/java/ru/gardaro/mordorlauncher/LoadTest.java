/*
 * Robolectric tests drive MainActivity through the full install, the update and the launcher
 * update, and check the files, preferences and AppState flags that each one leaves behind. Each
 * test builds a Device and then clicks views. It polls with waitFor until the expected fragment or
 * flag appears, because the load work and the dialogs arrive asynchronously. The "load" preference
 * holds the load mode that is running, and the tests read it before and after each step. Free
 * space is faked through ShadowStatFs, and WorkManager state is read through the LoadWork
 * class-name tag. ScreensTest reuses the screen helper from here.
 */
package ru.gardaro.mordorlauncher;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.util.List;

import app.data.AppState;
import app.fragments.HomeFragment;
import app.fragments.LoadFragment;
import app.fragments.SelectFragment;
import ru.gardaro.mordorlauncher.activity.MainActivity;
import ru.gardaro.mordorlauncher.activity.SplashActivity;
import ru.gardaro.mordorlauncher.receiver.InstallReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Install, update and launcher update through the load screen: LoadWork downloads and unpacks, the
 * install dialogs hand the APKs to the installer.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadTest {

    @After
    public void close() throws Exception {
        // Runs after every test, including failing ones, so the next test never starts with the
        // previous Device still open.
        Device.closeLast();
    }

    @Test
    public void fullInstallUnpacksTheGameAndHandsMordorApkToTheInstaller() throws Exception {
        Device device = new Device();
        // 6000 MB is above the 5500 MB that the full variant asks for, so no space dialog
        // interrupts the flow.
        freeMegabytes(6000);
        MainActivity main = device.toHome();
        main.findViewById(R.id.install).performClick();
        // Install on the home screen leads to the variant selection, and next with the default
        // choice starts the full install.
        device.waitFor("select screen", () -> screen(main) instanceof SelectFragment);
        main.findViewById(R.id.next).performClick();
        // Waits until installing turns true, the point where the install dialog is up after the
        // download and unpacking.
        device.waitFor("install dialog", () -> AppState.installing);
        // The load mode is 2 for a full install. An update stores 3, as
        // leavingTheLoadScreenCleansUp shows.
        assertEquals(2, main.getSharedPreferences("load", 0).getInt("load", -1));

        // The texture file from the full archive must be unpacked into the game folder with its
        // exact content.
        assertEquals("gta3 full textures\n", Device.read(Device.game("texdb/gta3.img")));
        // samp.img is checked against the first server hash, because fileNames lists samp.img
        // first and main.scm second.
        assertEquals(AppState.fileHashes[0], HomeScreenTest.md5(Device.game("SAMP/samp.img")));
        File downloads = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Both archives are gone after unpacking, while Mordor.apk stays for the installer.
        assertFalse(new File(downloads, "samp-cache-full.7z").exists());
        assertFalse(new File(downloads, "samp-extras.7z").exists());
        assertTrue(new File(downloads, "Mordor.apk").exists());

        // The install tap alone leaves the game not installed and the load mode still at 2.
        Device.tap(R.id.install);
        assertFalse(AppState.gameInstalled);
        assertEquals(2, main.getSharedPreferences("load", 0).getInt("load", -1));
        // After cancel, the test expects the installer intent, the nickname in settings.ini, load
        // mode 0 and gameInstalled set.
        Device.tap(R.id.cancel);
        Intent install = device.started("installer", intent -> Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction()));
        // The APK goes to the installer as a content URI under the provider's downloads path, not
        // as a file path.
        assertEquals(Uri.parse("content://com.example.mordorlauncher.provider/downloads/Mordor.apk"), install.getData());
        assertTrue(Device.read(Device.game("SAMP/settings.ini")).contains("name = Name_Surname"));
        assertEquals(0, main.getSharedPreferences("load", 0).getInt("load", -1));
        assertTrue(AppState.gameInstalled);

        // Fakes the system broadcast for the game package being added, which should start the
        // splash screen and clear installing.
        main.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + AppState.gamePackage)));
        device.started("splash", intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(SplashActivity.class.getName()));
        assertFalse(AppState.installing);

        // The final next tap deletes Mordor.apk and starts the splash screen again.
        Device.tap(R.id.next);
        assertFalse(new File(downloads, "Mordor.apk").exists());
        device.started("splash", intent -> intent.getComponent() != null && intent.getComponent().getClassName().equals(SplashActivity.class.getName()));
    }

    @Test
    public void updateLoadsTheNewExtras() throws Exception {
        Device device = new Device();
        // The texture file makes the game count as installed, so home offers an update. gta_sa.set
        // is an old file that the update must delete.
        Device.write(Device.game("texdb/gta3.img"), "textures");
        Device.write(Device.game("gta_sa.set"), "old");
        MainActivity main = device.toHome();
        main.findViewById(R.id.update).performClick();
        device.waitFor("install dialog", () -> AppState.installing);
        // Variant 3 is the update mode.
        assertEquals(3, AppState.installVariant);
        assertFalse(Device.game("gta_sa.set").exists());
        // main.scm from the new extras must match the second server hash.
        assertEquals(AppState.fileHashes[1], HomeScreenTest.md5(Device.game("data/script/main.scm")));
    }

    @Test
    public void launcherUpdateHandsLauncherApkToTheInstaller() throws Exception {
        Device device = new Device();
        // Raises the served launcher version from 13, the version StartTest expects, to 14, so a
        // launcher update is offered.
        Device.config("\"version_launcher\": 13", "\"version_launcher\": 14");
        MainActivity main = device.toHome();
        // The first install tap starts the launcher load. The second tap, once installing is set,
        // sends the installer intent for launcher.apk.
        Device.tap(R.id.install);
        device.waitFor("install dialog", () -> AppState.installing);
        Device.tap(R.id.install);
        Intent install = device.started("installer", intent -> Intent.ACTION_INSTALL_PACKAGE.equals(intent.getAction()));
        assertEquals(Uri.parse("content://com.example.mordorlauncher.provider/downloads/launcher.apk"), install.getData());
        assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "launcher.apk").exists());
    }

    @Test
    public void tooLittleSpaceIsSaidForEachVariantAndLiteWarnsFirst() throws Exception {
        Device device = new Device();
        // 1500 MB is below both needs: 5500 MB for full and 2000 MB for lite, and each dialog
        // names its own figure.
        freeMegabytes(1500);
        MainActivity main = device.toHome();
        main.findViewById(R.id.install).performClick();
        device.waitFor("select screen", () -> screen(main) instanceof SelectFragment);
        main.findViewById(R.id.next).performClick();
        assertEquals("Для установки нужно 5500 МБ свободного места, а свободно 1500 МБ.", spaceDialog().getContentView().getText().toString());
        main.findViewById(R.id.lite).performClick();
        main.findViewById(R.id.next).performClick();
        assertEquals("Для установки нужно 2000 МБ свободного места, а свободно 1500 МБ.", spaceDialog().getContentView().getText().toString());
        assertEquals("Недостаточно места", spaceDialog().getTitleView().getText().toString());

        // 3000 MB covers lite's 2000, so next now shows the lite warning instead. Cancel keeps the
        // select screen, and next confirms and starts variant 1.
        freeMegabytes(3000);
        main.findViewById(R.id.next).performClick();
        Device.tap(R.id.cancel);
        assertTrue(screen(main) instanceof SelectFragment);
        main.findViewById(R.id.next).performClick();
        Device.tap(R.id.next);
        device.waitFor("load screen", () -> screen(main) instanceof LoadFragment);
        assertEquals(1, AppState.installVariant);
        // Pausing stops the started work so it does not keep running past the test.
        main.findViewById(R.id.pause).performClick();
    }

    @Test
    public void pauseStopsTheWorkAndReturnsHome() throws Exception {
        Device device = new Device();
        MainActivity main = device.toHome();
        main.findViewById(R.id.update).performClick();
        device.waitFor("load screen", () -> screen(main) instanceof LoadFragment);
        main.findViewById(R.id.pause).performClick();
        device.waitFor("home screen", () -> screen(main) instanceof HomeFragment);
        // Every LoadWork entry must reach CANCELLED, and the progress notification must be gone,
        // leaving 0 notifications.
        device.waitFor("work cancelled", () -> works(main).stream().allMatch(info -> info.getState() == WorkInfo.State.CANCELLED));
        assertFalse(AppState.loading);
        assertEquals(0, shadowOf(main.getSystemService(NotificationManager.class)).size());
    }

    @Test
    public void leavingTheLoadScreenCleansUp() throws Exception {
        Device device = new Device();
        MainActivity main = device.toHome();
        main.findViewById(R.id.update).performClick();
        device.waitFor("load screen", () -> screen(main) instanceof LoadFragment);
        File downloads = main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // Plants a partial download and an APK to prove that leaving the load screen deletes both.
        Device.write(new File(downloads, "new-extras.7z.temp"), "part");
        Device.write(new File(downloads, "Mordor.apk"), "apk");
        assertEquals(3, main.getSharedPreferences("load", 0).getInt("load", -1));
        // Exactly one InstallReceiver is registered while the load screen is shown.
        assertEquals(1, installReceivers(device));
        // Removes the fragment directly, and commitNow runs the removal at once, so unregistering,
        // resetting load to 0 and deleting the files must happen in its teardown.
        main.getSupportFragmentManager().beginTransaction().remove((LoadFragment) screen(main)).commitNow();
        assertEquals(0, installReceivers(device));
        assertEquals(0, main.getSharedPreferences("load", 0).getInt("load", -1));
        assertFalse(new File(downloads, "new-extras.7z.temp").exists());
        assertFalse(new File(downloads, "Mordor.apk").exists());
    }

    @Test
    public void aFailedDownloadFailsTheWork() throws Exception {
        Device device = new Device();
        // Points the extras URL at a file the server lacks, so the download fails.
        Device.config("files/new-extras.7z", "files/missing.7z");
        MainActivity main = device.toHome();
        main.findViewById(R.id.update).performClick();
        device.waitFor("work failed", () -> works(main).stream().anyMatch(info -> info.getState() == WorkInfo.State.FAILED));
        // Notification 1002 carries the error, and its text starts with the error prefix plus the
        // archive name.
        String text = shadowOf(shadowOf(main.getSystemService(NotificationManager.class)).getNotification(1002)).getContentText().toString();
        assertTrue(text, text.startsWith("Ошибка загрузки new-extras.7z"));
        main.findViewById(R.id.pause).performClick();
    }

    public static void freeMegabytes(int megabytes) {
        // Robolectric's StatFs blocks are 4096 bytes, so 256 blocks make one MB. For example, 6000
        // MB gives 1,536,000 total, free and available blocks.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), megabytes * 256, megabytes * 256, megabytes * 256);
    }

    public static Object screen(MainActivity main) {
        // Returns the fragment now in fragment_place, or null. It is typed Object so callers just
        // test it with instanceof.
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_place);
    }

    public static long installReceivers(Device device) {
        // Counts the app's registered receivers that are InstallReceiver instances, to check
        // registration and unregistration.
        return shadowOf(device.app).getRegisteredReceivers().stream().filter(wrapper -> wrapper.broadcastReceiver instanceof InstallReceiver).count();
    }

    public static MaterialDialog spaceDialog() {
        // Takes the latest dialog shown. The cast throws if that dialog is not a MaterialDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (MaterialDialog) dialog;
    }

    public static List<WorkInfo> works(MainActivity main) {
        try {
            // get blocks on the WorkManager future. Any checked exception becomes an
            // AssertionError, so callers inside lambdas need no throws and a failure fails the
            // test.
            return WorkManager.getInstance(main).getWorkInfosByTag(ru.gardaro.mordorlauncher.work.LoadWork.class.getName()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
