/*
 * Robolectric tests for the settings, help, report and notification screens and for the servers
 * list. Most tests start a fresh Device at the home screen and open a screen through the helpers
 * at the bottom. They then check the effects on settings.ini, the "versions" preference, AppState,
 * toasts and the intents started. The helpers look up views inside the fragment shown now, not
 * through the activity. openSettings returns the fragment itself so its fields can be read.
 */
package ru.gardaro.mordorlauncher;

import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import app.api.NetworkApiProvider;
import app.data.AppState;
import app.fragments.HelpAnswerFragment;
import app.fragments.HelpFragment;
import app.fragments.HomeFragment;
import app.fragments.LoadFragment;
import app.fragments.ReportFragment;
import app.fragments.SettingsFragment;
import app.fragments.SkinFragment;
import ru.gardaro.mordorlauncher.activity.MainActivity;
import ru.gardaro.mordorlauncher.activity.NotificationActivity;
import ru.gardaro.mordorlauncher.activity.SplashActivity;
import ru.gardaro.mordorlauncher.network.api.ServersApiService;
import ru.gardaro.mordorlauncher.network.models.ServersModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Settings, help, the notification screen and the servers list.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @After
    public void close() throws Exception {
        Device.closeLast();
    }

    @Test
    public void fpsChoiceIsWrittenToSettingsAndShownOnReopening() throws Exception {
        Device device = new Device();
        Device.write(Device.game("texdb/gta3.img"), "textures");
        File settings = Device.game("SAMP/settings.ini");
        // Stored fps limit 30 with debug off. The screen marks the matching button white and the
        // others black.
        Device.write(settings, "[client]\nname = Ann_A\nfpslimit = 30\n\n[debug]\ndebug_fps = false\n");
        MainActivity main = device.toHome();
        SettingsFragment screen = openSettings(device, main);
        // two_fps stands for the stored 30 and chetire_fps for 50, as the written fpslimit shows
        // after the click.
        assertEquals(Color.WHITE, color(main, R.id.two_fps));
        assertEquals(Color.BLACK, color(main, R.id.chetire_fps));

        // Both choices are written straight into settings.ini: fpslimit becomes 50 and debug_fps
        // becomes true.
        main.findViewById(R.id.chetire_fps).performClick();
        main.findViewById(R.id.fps_status).performClick();
        assertTrue(Device.read(settings).contains("fpslimit = 50"));
        assertTrue(Device.read(settings).contains("debug_fps = true"));

        view(main, R.id.back).performClick();
        device.waitFor("home", () -> LoadTest.screen(main) instanceof HomeFragment);
        // Reopening reads the file again, so the highlights swap and fpsDebugEnabled comes back
        // true.
        screen = openSettings(device, main);
        assertEquals(Color.WHITE, color(main, R.id.chetire_fps));
        assertEquals(Color.BLACK, color(main, R.id.two_fps));
        assertTrue(screen.fpsDebugEnabled);
    }

    @Test
    public void settingsNeedTheGameAndLoadingNeedsTheServer() throws Exception {
        Device device = new Device();
        // With no game files and the server down, fps choices show the install-the-game toast and
        // clear-and-reload shows the offline toast.
        Device.serverDown();
        MainActivity main = device.toHome();
        openSettings(device, main);
        main.findViewById(R.id.one_fps).performClick();
        assertEquals("Для изменения настроек, установите игру", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.fps_status).performClick();
        assertEquals("Для изменения настроек, установите игру", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.clear_file_load).performClick();
        assertEquals("Лаунчер работает в оффлайн режиме, данная функция ограничена", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearAndReloadRunsTheLoadScreenInMode4() throws Exception {
        Device device = new Device();
        MainActivity main = device.toHome();
        openSettings(device, main);
        main.findViewById(R.id.clear_file_load).performClick();
        // Confirms the clear-and-reload dialog. The load screen then runs in variant 4, and pause
        // stops the work.
        Device.tap(R.id.next);
        device.waitFor("load screen", () -> LoadTest.screen(main) instanceof LoadFragment);
        assertEquals(4, AppState.installVariant);
        main.findViewById(R.id.pause).performClick();
    }

    @Test
    public void versionSwitchRemovesTheGameAfterItsDialog() throws Exception {
        Device device = new Device();
        Device.write(Device.game("texdb/gta3.img"), "textures");
        // Climbs from the game folder three more levels up, to the folder that holds obb, and
        // plants the game package's obb there.
        File obb = new File(Device.game("x").getParentFile().getParentFile().getParentFile().getParentFile(), "obb/com.rockstargames.gtasa/main.8.com.rockstargames.gtasa.obb");
        Device.write(obb, "obb");
        MainActivity main = device.toHome();
        openSettings(device, main);
        // Choosing version 1 first shows a toast and a dialog. Cancel must keep version 2 and the
        // game files.
        main.findViewById(R.id.one_version).performClick();
        assertEquals("После удаления, не забудьте установить игру", ShadowToast.getTextOfLatestToast());
        Device.tap(R.id.cancel);
        assertEquals(2, main.getSharedPreferences("versions", 0).getInt("versions", 0));
        assertTrue(Device.game("texdb/gta3.img").exists());

        main.findViewById(R.id.one_version).performClick();
        // Confirming stores version 1, deletes the game files and the obb, asks to uninstall the
        // game package and finishes the activity.
        Device.tap(R.id.next);
        assertEquals(1, main.getSharedPreferences("versions", 0).getInt("versions", 0));
        assertEquals(1, AppState.version);
        assertFalse(AppState.gameInstalled);
        assertFalse(Device.game("texdb/gta3.img").exists());
        assertFalse(obb.exists());
        Intent uninstall = device.started("uninstall", intent -> Intent.ACTION_UNINSTALL_PACKAGE.equals(intent.getAction()));
        assertEquals("package:com.rockstargames.gtasa", uninstall.getDataString());
        assertTrue(main.isFinishing());
    }

    @Test
    public void deleteGameAndNotificationSettings() throws Exception {
        Device device = new Device();
        Device.write(Device.game("texdb/gta3.img"), "textures");
        MainActivity main = device.toHome();
        openSettings(device, main);
        // delete_game acts at once, with no dialog tap: files are deleted and the uninstall intent
        // is sent.
        main.findViewById(R.id.delete_game).performClick();
        assertFalse(AppState.gameInstalled);
        assertFalse(Device.game("texdb/gta3.img").exists());
        device.started("uninstall", intent -> Intent.ACTION_UNINSTALL_PACKAGE.equals(intent.getAction()));
        main.findViewById(R.id.call_notif).performClick();
        // The system notification settings open for this app's package, passed in
        // EXTRA_APP_PACKAGE.
        Intent settings = device.started("notification settings", intent -> Settings.ACTION_APP_NOTIFICATION_SETTINGS.equals(intent.getAction()));
        assertEquals(main.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void helpQuestionsOpenTheirAnswers() throws Exception {
        Device device = new Device();
        MainActivity main = device.toHome();
        openHelp(device, main);
        // Group 0, child 1 opens an answer whose text is the text2 string resource.
        question(main, 0, 1);
        device.waitFor("answer", () -> LoadTest.screen(main) instanceof HelpAnswerFragment);
        assertEquals(main.getString(R.string.text2), StartTest.text(main, R.id.text_list));
        view(main, R.id.back).performClick();
        device.waitFor("help", () -> LoadTest.screen(main) instanceof HelpFragment);
        // Group 2, child 4 answers with a link span and LinkMovementMethod, so the link is
        // tappable.
        question(main, 2, 4);
        device.waitFor("answer", () -> LoadTest.screen(main) instanceof HelpAnswerFragment);
        TextView answer = (TextView) view(main, R.id.text_list);
        assertEquals("Цены на автомобили указаны в автосалонах и на форуме.", answer.getText().toString());
        URLSpan[] links = ((Spanned) answer.getText()).getSpans(0, answer.length(), URLSpan.class);
        assertEquals("https://forum.example", links[0].getURL());
        assertTrue(answer.getMovementMethod() instanceof LinkMovementMethod);
        view(main, R.id.back).performClick();
        device.waitFor("help", () -> LoadTest.screen(main) instanceof HelpFragment);
        // Group 3, child 0 opens the skins screen instead of an answer, and back returns to help.
        question(main, 3, 0);
        device.waitFor("skins", () -> LoadTest.screen(main) instanceof SkinFragment);
        view(main, R.id.back).performClick();
        device.waitFor("help", () -> LoadTest.screen(main) instanceof HelpFragment);
    }

    @Test
    public void reportOpensTheTechnicalSupportLink() throws Exception {
        Device device = new Device();
        MainActivity main = device.toHome();
        openHelp(device, main);
        // Group 2, child 3 opens the report screen, whose button views the support page.
        question(main, 2, 3);
        device.waitFor("report", () -> LoadTest.screen(main) instanceof ReportFragment);
        main.findViewById(R.id.button).performClick();
        Intent link = device.started("link", intent -> Intent.ACTION_VIEW.equals(intent.getAction()));
        assertEquals(Device.URL + "support.html", link.getDataString());
    }

    @Test
    public void notificationScreenShowsItsMessageAndOpensTheLauncher() throws Exception {
        Device device = new Device();
        // The message comes only from the notif_message extra and is shown in text_list.
        Intent intent = new Intent(device.app, NotificationActivity.class).putExtra("notif_message", "Сервер перезапущен");
        NotificationActivity screen = device.start(NotificationActivity.class, intent);
        assertEquals("Сервер перезапущен", StartTest.text(screen, R.id.text_list));
        // start_bt opens the splash screen and finishes the notification screen.
        screen.findViewById(R.id.start_bt).performClick();
        device.started("splash", next -> SplashActivity.class.getName().equals(next.getComponent().getClassName()));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void serversListIsReadFromTheServer() throws Exception {
        new Device();
        // Points serverUrl at the test server before the service is created from the shared
        // Retrofit instance.
        AppState.serverUrl = Device.URL;
        ServersApiService servers = NetworkApiProvider.getInstance(RuntimeEnvironment.getApplication()).retrofit.create(ServersApiService.class);
        List<ServersModel> list = servers.getServers().execute().body();
        assertEquals(2, list.size());
        assertEquals("127.0.0.1", list.get(0).ip);
        // port is compared as an Integer object because the model field holds an Integer.
        assertEquals(Integer.valueOf(7778), list.get(1).port);
        assertEquals("fun", list.get(1).tag);
    }

    public static SettingsFragment openSettings(Device device, MainActivity main) throws InterruptedException {
        main.findViewById(R.id.settings_menu).performClick();
        device.waitFor("settings", () -> LoadTest.screen(main) instanceof SettingsFragment);
        return (SettingsFragment) LoadTest.screen(main);
    }

    public static void openHelp(Device device, MainActivity main) throws InterruptedException {
        main.findViewById(R.id.help_menu).performClick();
        device.waitFor("help", () -> LoadTest.screen(main) instanceof HelpFragment);
    }

    /** Taps a question of the help list, as its row is made for the list. */
    public static void question(MainActivity main, int group, int child) {
        ExpandableListView list = main.findViewById(R.id.exListView);
        // getChildView builds a fresh row with no convertView, so its button listener runs without
        // the group being expanded on screen.
        View row = list.getExpandableListAdapter().getChildView(group, child, false, null, list);
        row.findViewById(R.id.button).performClick();
    }

    /** A view of the screen shown now (the screens left may still be animating out). */
    public static View view(MainActivity main, int id) {
        return ((Fragment) LoadTest.screen(main)).getView().findViewById(id);
    }

    public static int color(MainActivity main, int id) {
        // The text colour is what the settings screen uses to mark the chosen option, white for
        // chosen and black for the rest.
        return ((Button) view(main, id)).getCurrentTextColor();
    }
}
