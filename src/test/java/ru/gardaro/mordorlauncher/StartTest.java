package ru.gardaro.mordorlauncher;

import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import app.data.AppState;
import app.fragments.HomeFragment;
import ru.gardaro.mordorlauncher.activity.MainActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start, as a user starts the app: first run to the home screen with the served data.
 * Also the README's start command: it prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunLoadsTheServerDataAndShowsTheHomeScreen() throws Exception {
        Device device = new Device();
        device.launch();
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
        System.out.println("Home screen:\n  " + version + "\n  " + nick + "\n  " + roleplay + "\n  " + fun + "\n  " + total
                + "\nLog: " + log.getAbsolutePath());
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
        assertEquals("20 / 180", total);
        assertTrue(log.exists());
        assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "nickname.ini").exists());
    }

    public static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
