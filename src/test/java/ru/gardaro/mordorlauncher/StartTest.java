/*
 * Robolectric tests of how the app starts: the splash screen, then MainActivity with the config
 * and online data served by the test server. They also cover the branches for a stored version, a
 * server that is down, a broken or silent online list and a stored load mode. Each test seeds
 * shared preferences or the test server before launching, then follows the started activity and
 * waits for its fragment. The text helper reads a TextView by id and is also used by ScreensTest.
 */
package ru.gardaro.mordorlauncher;

import android.os.Environment;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.data.AppState;
import app.fragments.HomeFragment;
import app.fragments.LoadFragment;
import app.fragments.SettingsFragment;
import ru.gardaro.mordorlauncher.activity.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The start, as a user starts the app: first run to the home screen with the served data, and the
 * branches it rests on. The first test is also the README's start command: it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void close() throws Exception {
        Device.closeLast();
    }

    @Test
    public void firstRunLoadsTheServerDataAndShowsTheHomeScreen() throws Exception {
        Device device = new Device();
        device.launch();
        // With no stored version, the first run asks for a variant, and the install tap picks it.
        // Version 2 and "SAMPLE 2.00" follow.
        Device.tap(R.id.install);
        MainActivity main = device.follow(MainActivity.class);
        device.waitFor("home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof HomeFragment);
        Device.tap(R.id.next);

        String version = text(main, R.id.text_version);
        String nick = text(main, R.id.nicktexthome);
        String roleplay = text(main, R.id.roleplay_players);
        String fun = text(main, R.id.fun_players);
        String total = text(main, R.id.all_online_text);
        File log = new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "launcher_log.txt");
        // Prints the shown home values and the log path to standard output.
        System.out.println("Home screen:\n  " + version + "\n  " + nick + "\n  " + roleplay + "\n  " + fun + "\n  " + total
                + "\nLog: " + log.getAbsolutePath());
        // offlineMode 0 means the config was loaded from the server.
        assertEquals(0, AppState.offlineMode);
        assertEquals(2, AppState.version);
        assertEquals(Device.URL + "support.html", AppState.vkTechnicalUrl);
        assertEquals(Device.URL + "files/samp-cache-full.7z", AppState.urlFull);
        assertEquals(13, AppState.versionLauncher);
        assertArrayEquals(new String[]{"samp.img", "main.scm"}, AppState.fileNames);
        assertEquals("866841450278d2e2c02d10156d10d1bf", AppState.fileHashes[0]);
        assertEquals(2, AppState.fileCount);
        assertEquals(20, AppState.totalMin);
        assertEquals(180, AppState.totalMax);

        assertEquals("SAMPLE 2.00", version);
        assertEquals("Name_Surname", nick);
        assertEquals("Онлайн: 12 / 100", roleplay);
        assertEquals("Онлайн: 5 / 50", fun);
        // The total line shows totalMin and totalMax, 20 and 180, not the sums of the two server
        // lines, 12+5 and 100+50.
        assertEquals("20 / 180", total);
        assertTrue(log.exists());
        assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "nickname.ini").exists());
    }

    @Test
    public void laterRunLoadsTheStoredVariantWithoutTheDialog() throws Exception {
        Device device = new Device();
        // A stored version skips the variant dialog. Version 1 shows "SAMPLE 1.08" and sets
        // urlLite.
        device.app.getSharedPreferences("versions", 0).edit().putInt("versions", 1).commit();
        device.launch();
        MainActivity main = device.follow(MainActivity.class);
        device.waitFor("home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof HomeFragment);
        assertEquals("SAMPLE 1.08", text(main, R.id.text_version));
        assertEquals(Device.URL + "files/samp-cache-lite.7z", AppState.urlLite);
    }

    @Test
    public void serverDownStartsInOfflineMode() throws Exception {
        Device device = new Device();
        Device.serverDown();
        device.app.getSharedPreferences("versions", 0).edit().putInt("versions", 2).commit();
        device.launch();
        device.follow(MainActivity.class);
        assertEquals(1, AppState.offlineMode);
        // The offline toast arrives later than the activity start, so the test waits for it before
        // reading it.
        device.waitFor("toast", () -> ShadowToast.getLatestToast() != null);
        assertEquals("Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void brokenOnlineListShowsItsErrorAndOpensTheLauncher() throws Exception {
        Device device = new Device();
        // Truncated JSON for the online list: the config still loads, so the mode stays online,
        // but the online error toast is shown.
        Device.server.put("/monitoring/online.json", "[{\"tag\": \"roleplay\", \"min\": ");
        device.app.getSharedPreferences("versions", 0).edit().putInt("versions", 2).commit();
        device.launch();
        device.follow(MainActivity.class);
        assertEquals(0, AppState.offlineMode);
        assertEquals("Внутренняя ошибка загрузки онлайна", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anOnlineListThatNeverAnswersTimesOutIntoTheLauncher() throws Exception {
        Device device = new Device();
        // A handler that never answers makes the online request time out, and the same error toast
        // is expected.
        Device.server.http.createContext("/monitoring/online.json", exchange -> { });
        try {
            device.app.getSharedPreferences("versions", 0).edit().putInt("versions", 2).commit();
            device.launch();
            device.follow(MainActivity.class);
            assertEquals("Внутренняя ошибка загрузки онлайна", ShadowToast.getTextOfLatestToast());
        } finally {
            // Runs even when an assertion fails, so the server is brought down whatever happens.
            Device.serverDown();
        }
    }

    @Test
    public void storedLoadModeResumesTheLoadScreenAndBackNavigates() throws Exception {
        Device device = new Device();
        // A stored load mode of 3 makes MainActivity open straight on the load screen with variant
        // 3.
        device.app.getSharedPreferences("load", 0).edit().putInt("load", 3).commit();
        MainActivity main = device.start(MainActivity.class, null);
        device.waitFor("load screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof LoadFragment);
        assertEquals(3, AppState.installVariant);
        main.findViewById(R.id.pause).performClick();
        device.waitFor("home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof HomeFragment);

        main.findViewById(R.id.settings_menu).performClick();
        device.waitFor("settings", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof SettingsFragment);
        // Back from settings returns home without finishing. Back on home finishes the activity.
        main.onBackPressed();
        device.waitFor("home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof HomeFragment);
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    public static String text(android.app.Activity activity, int id) {
        // Throws ClassCastException if the id is not a TextView, and a NullPointerException if it
        // is absent.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
