package ru.gardaro.mordorlauncher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.startup.AppInitializer;
import androidx.work.impl.WorkManagerImpl;

import com.liulishuo.filedownloader.FileDownloader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.data.AppState;
import app.fragments.HomeFragment;
import gameserver.GameServer;
import ru.gardaro.mordorlauncher.activity.MainActivity;
import ru.gardaro.mordorlauncher.activity.SplashActivity;
import ru.gardaro.mordorlauncher.work.LoadWork;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the device's part around the app under Robolectric: a fresh process (AppState as the class
 * loader first made it), the content providers created at process start, the storage permission
 * answered, the services the app starts created, the main looper run while background work goes
 * on, and the activities the app starts brought up. The game server is the stand-in in stubs/,
 * started here when GAME_SERVER_URL names this machine.
 */
public class Device {
    public static final String URL = System.getenv("GAME_SERVER_URL");
    public static GameServer server;
    public static Device last;
    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<?>> activities = new ArrayList<>();

    public Device() throws Exception {
        if (server == null && InetAddress.getByName(URI.create(URL).getHost()).isLoopbackAddress()) {
            server = new GameServer(Paths.get(System.getProperty("stubs.www", "stubs/www")).toAbsolutePath(), URL);
        }
        if (server != null) {
            server.replaced.clear();
        }
        last = this;
        freshProcess();
        ShadowChoreographer.setPaused(true);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.getContentResolver().acquireContentProviderClient("com.example.mordorlauncher.androidx-startup").close();
    }

    /** Serves variant 2's config with one text replaced. */
    public static void config(String text, String replacement) throws IOException {
        server.put("/version_2_00/info_config.json", read(new File(System.getProperty("stubs.www", "stubs/www"), "version_2_00/info_config.json")).replace(text, replacement));
    }

    /** Stops the server stand-in; the next Device starts it again. */
    public static void serverDown() {
        server.stop();
        server = null;
    }

    /** Statics live as long as the process: a new process starts with them as first set. */
    public static void freshProcess() throws Exception {
        for (Field field : AppState.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !field.getName().equals("gamePackage")) {
                field.set(null, field.getType().isPrimitive() ? field.getType() == boolean.class ? (Object) false : (Object) 0 : null);
            }
        }
        AppState.packageName = AppState.dataFolder = AppState.gamePackage;
        AppState.fileNames = AppState.fileUrls = AppState.filePaths = AppState.fileHashes = new String[0];
        clear(WorkManagerImpl.class, "sDelegatedInstance");
        clear(WorkManagerImpl.class, "sDefaultInstance");
        clear(AppInitializer.class, "sInstance");
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
    }

    public static void clear(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** The test's end: the process's activities are destroyed and its work ends with it. */
    public static void closeLast() throws Exception {
        if (last == null) {
            return;
        }
        for (int i = last.activities.size() - 1; i >= 0; i--) {
            last.activities.get(i).pause().stop().destroy();
        }
        WorkManagerImpl workManager = WorkManagerImpl.getInstance(last.app);
        workManager.cancelAllWork().getResult().get();
        long end = System.currentTimeMillis() + 5_000;
        while (workManager.getWorkInfosByTag(LoadWork.class.getName()).get().stream().anyMatch(info -> !info.getState().isFinished())
                && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        if (AppState.mainActivity != null) {
            FileDownloader.getImpl().pauseAll();
        }
        last = null;
    }

    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        allowStorage(controller.get());
        return controller.get();
    }

    /** Starts the app from its launcher intent, answering the storage request with allow. */
    public SplashActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(SplashActivity.class, launch);
    }

    public void allowStorage(Activity activity) {
        activity.onRequestPermissionsResult(200, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
    }

    /** Runs the main looper, the app's services and its background work until the condition holds. */
    public void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                try {
                    Class<? extends android.app.Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(android.app.Service.class);
                    Robolectric.buildService(type, service).create().startCommand(0, 1);
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
            Thread.sleep(20);
        }
    }

    /** Brings up the next activity the app started, as the system would. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T follow(Class<T> type) throws InterruptedException {
        Intent next = started(type.getSimpleName(), intent -> intent.getComponent() != null
                && intent.getComponent().getClassName().equals(type.getName()));
        return start(type, next);
    }

    /** A later run of the app (variant 2, notifications asked already) up to its home screen. */
    public MainActivity toHome() throws InterruptedException {
        app.getSharedPreferences("versions", 0).edit().putInt("versions", 2).commit();
        app.getSharedPreferences("notification_settings", 0).edit().putInt("notification", 1).commit();
        launch();
        MainActivity main = follow(MainActivity.class);
        waitFor("home screen", () -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_place) instanceof HomeFragment);
        return main;
    }

    /** The game's files, under external storage's Android/ folder. */
    public static File game(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), "Android/data/com.rockstargames.gtasa/files/" + path);
        file.getParentFile().mkdirs();
        return file;
    }

    public static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Waits for the app to start an activity matching the test, and gives its intent. */
    public Intent started(String what, java.util.function.Predicate<Intent> test) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(what, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null && test.test(next[0]));
        return next[0];
    }

    /** Taps a view of the dialog shown last. */
    public static void tap(int id) {
        View view = ShadowAlertDialog.getLatestAlertDialog().findViewById(id);
        view.performClick();
    }

    public static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
