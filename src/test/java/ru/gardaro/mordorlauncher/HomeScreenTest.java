/*
 * Robolectric tests of the home screen. Each test runs in a fresh Device and reaches
 * MainActivity's home through toHome. The tests put game files under external storage, change what
 * the server serves, click views and then check the started intents, toasts, dialog state and file
 * contents. closeLast runs after every test and tears down the activities and the work, so no
 * state carries into the next test.
 */
package ru.gardaro.mordorlauncher;

import android.content.Intent;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

import app.data.AppState;
import app.fragments.LoadFragment;
import ru.gardaro.mordorlauncher.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * What the home screen does: start the game (file check and restore), edit the nickname, the links and
 * the launcher-update prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Without this, a download worker from one test could keep running into the next test, whose
     * Device resets AppState underneath it.
     */
    @After
    public void close() throws Exception {
        Device.closeLast();
    }
    /**
     * The game's package; the launched activity's class is this name plus .GTASA.
     */
    public static final String GAME = "com.rockstargames.gtasa";

    @Test
    public void startGameRestoresBadAndMissingFilesThenStartsTheGame() throws Exception {
        Device device = new Device();
        Device.write(Device.game("texdb/gta3.img"), "textures");
        // samp.img holds wrong content and main.scm is missing, so both entries of the served list
        // must be fetched again before the game starts.
        Device.write(Device.game("SAMP/samp.img"), "broken");
        Device.write(Device.game("CINFO.BIN"), "cache");
        MainActivity main = device.toHome();

        main.findViewById(R.id.startBt).performClick();
        Intent game = device.started("game", intent -> intent.getComponent() != null && GAME.equals(intent.getComponent().getPackageName()));
        assertEquals(GAME + ".GTASA", game.getComponent().getClassName());
        // The hashes follow the served list: entry 0 is SAMP/samp.img and entry 1 is
        // data/script/main.scm.
        assertEquals(AppState.fileHashes[0], md5(Device.game("SAMP/samp.img")));
        assertEquals(AppState.fileHashes[1], md5(Device.game("data/script/main.scm")));
        // CINFO.BIN is gone here, where samp.img was replaced; compare aBadLastFileIsRestoredToo,
        // where it stays.
        assertFalse(Device.game("CINFO.BIN").exists());
        assertFalse(main.dialog.isShowing());
    }

    @Test
    public void aBadLastFileIsRestoredToo() throws Exception {
        Device device = new Device();
        Device.write(Device.game("texdb/gta3.img"), "textures");
        // samp.img already has the served content, so only the last entry, main.scm, differs.
        Device.write(Device.game("SAMP/samp.img"), "samp image 2.00\n");
        Device.write(Device.game("data/script/main.scm"), "old script");
        Device.write(Device.game("CINFO.BIN"), "cache");
        MainActivity main = device.toHome();

        main.findViewById(R.id.startBt).performClick();
        device.started("game", intent -> intent.getComponent() != null && GAME.equals(intent.getComponent().getPackageName()));
        assertEquals(AppState.fileHashes[1], md5(Device.game("data/script/main.scm")));
        // CINFO.BIN stays because samp.img was not restored.
        assertTrue(Device.game("CINFO.BIN").exists());
    }

    @Test
    public void aFailedRestoreEndsTheCheckAndSaysSo() throws Exception {
        Device device = new Device();
        Device.write(Device.game("texdb/gta3.img"), "textures");
        // main.scm's URL is changed to a file the server doesn't have, so its restore download
        // fails.
        Device.server.put("/version_2_00/check_file.json", Device.read(new File(System.getProperty("stubs.www", "stubs/www"), "version_2_00/check_file.json")).replace("files/main.scm", "files/missing.scm"));
        MainActivity main = device.toHome();

        main.findViewById(R.id.startBt).performClick();
        device.waitFor("check ended", () -> !main.dialog.isShowing());
        // The toast uses the file's name, not its URL, and fileIndex is back at 0.
        assertEquals("Ошибка загрузки main.scm", ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.fileIndex);
    }

    @Test
    public void startNeedsTheGameAndOfflineStartsItDirectly() throws Exception {
        Device device = new Device();
        // The server is stopped before launch, so the app runs offline.
        Device.serverDown();
        MainActivity main = device.toHome();
        main.findViewById(R.id.startBt).performClick();
        // Each action is first refused with a toast: the game is not installed, and install is
        // limited while offline.
        assertEquals("Для запуска, установите игру", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.edit_nick).performClick();
        assertEquals("Для изменения ника, установите игру", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.install).performClick();
        assertEquals("Лаунчер работает в оффлайн режиме, данная функция ограничена", ShadowToast.getTextOfLatestToast());

        // Once the game is marked as installed, start launches it directly; main.dialog stays null
        // because no check dialog is ever made.
        AppState.gameInstalled = true;
        main.findViewById(R.id.startBt).performClick();
        Intent game = device.started("game", intent -> intent.getComponent() != null);
        assertEquals(GAME + ".GTASA", game.getComponent().getClassName());
        assertNull(main.dialog);
    }

    @Test
    public void savedNicknameGoesFirstInTheHistoryAndIntoSettings() throws Exception {
        Device device = new Device();
        File history = new File(device.app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "nickname.ini");
        // The history lives in the app's Downloads folder as three entries; the game's current
        // name comes from SAMP/settings.ini.
        Device.write(history, "[nickname]\nname_one = Ann_A\nname_two = Bob_B\nname_three = Cid_C\n");
        Device.write(Device.game("texdb/gta3.img"), "textures");
        File settings = Device.game("SAMP/settings.ini");
        Device.write(settings, "[client]\nname = Old_Name\n");
        MainActivity main = device.toHome();
        // toHome saves the notification answer, so no dialog appears before the nickname dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("Old_Name", StartTest.text(main, R.id.nicktexthome));

        main.findViewById(R.id.edit_nick).performClick();
        EditText edit = Device.dialog().findViewById(R.id.edit_nick);
        assertEquals("Old_Name", edit.getText().toString());
        assertEquals("Bob_B", ((Button) Device.dialog().findViewById(R.id.bt2)).getText().toString());
        // Tapping a history entry writes it to settings at once, without reordering the history.
        Device.tap(R.id.bt2);
        assertTrue(Device.read(settings).contains("name = Bob_B"));
        edit.setText("Dan_D");
        Device.tap(R.id.okey_edit);
        // The new name goes first and the rest shift down: Dan_D, Ann_A, Bob_B, and Cid_C is
        // dropped. \r and the trailing whitespace are removed, so line endings don't matter.
        assertEquals("[nickname]\nname_one = Dan_D\nname_two = Ann_A\nname_three = Bob_B", Device.read(history).replace("\r", "").trim());
        assertTrue(Device.read(settings).contains("name = Dan_D"));
        assertEquals("Dan_D", StartTest.text(main, R.id.nicktexthome));
        Device.tap(R.id.save_bt);
        assertFalse(Device.dialog().isShowing());
    }

    @Test
    public void withoutAHistoryTheDialogKeepsTheGameName() throws Exception {
        Device device = new Device();
        Device.write(Device.game("texdb/gta3.img"), "textures");
        File settings = Device.game("SAMP/settings.ini");
        Device.write(settings, "[client]\nname = Old_Name\n");
        MainActivity main = device.toHome();
        // The history is deleted after the home screen loads, so the dialog must fall back to
        // settings.ini.
        assertTrue(new File(main.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "nickname.ini").delete());

        main.findViewById(R.id.edit_nick).performClick();
        assertEquals("Old_Name", ((EditText) Device.dialog().findViewById(R.id.edit_nick)).getText().toString());
        // Opening the dialog alone leaves settings.ini unchanged.
        assertTrue(Device.read(settings).contains("name = Old_Name"));
    }

    @Test
    public void linksOpenTheServedAddresses() throws Exception {
        Device device = new Device();
        MainActivity main = device.toHome();
        main.findViewById(R.id.vk_menu).performClick();
        // Both addresses come from the served config.
        assertEquals(Device.URL + "vk.html", device.started("vk", intent -> Intent.ACTION_VIEW.equals(intent.getAction())).getDataString());
        main.findViewById(R.id.donate_menu).performClick();
        assertEquals(Device.URL + "donate.html", device.started("donate", intent -> Intent.ACTION_VIEW.equals(intent.getAction())).getDataString());
    }

    @Test
    public void aNewerLauncherIsOfferedAboveVersion13Only() throws Exception {
        Device device = new Device();
        // Raising version_launcher from 13 to 14 in the served config makes the update prompt
        // appear.
        Device.config("\"version_launcher\": 13", "\"version_launcher\": 14");
        MainActivity main = device.toHome();
        // The prompt can't be dismissed, only followed.
        assertFalse(isCancelable());
        Device.tap(R.id.install);
        device.waitFor("load screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof LoadFragment);
        // Mode 5 is LoadWork's launcher download.
        assertEquals(5, AppState.installVariant);
        main.findViewById(R.id.pause).performClick();
    }

    public static boolean isCancelable() throws Exception {
        // Read by reflection from the dialog shown last.
        java.lang.reflect.Field field = android.app.Dialog.class.getDeclaredField("mCancelable");
        field.setAccessible(true);
        return field.getBoolean(Device.dialog());
    }

    public static String md5(File file) throws Exception {
        // Uses the app's own hash routine with MD5, so the text compared has the same form as the
        // app's.
        return MainActivity.computeFileHash(MessageDigest.getInstance("MD5"), file);
    }
}
