/*
 * Runs the launcher's startup screen: it gets a server URL from a native library, asks for storage
 * permission, picks a config version, loads the configuration and file list, then fetches online
 * counts and opens MainActivity. Control runs from onCreate, through the permission result, to
 * checkVersion, then to loadConfigAndFiles on a worker thread, and finally to fetchOnlineList,
 * whose callbacks run on the main thread. All loaded data is published through static fields of
 * AppState, which later screens read. For versions 1 and 2, loading ends by starting MainActivity
 * and finishing this activity, whether the requests succeed or throw.
 */
package ru.gardaro.mordorlauncher.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import ui.notify.toast.ToastHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import app.data.AppState;

import app.api.NetworkApiProvider;

import ru.gardaro.mordorlauncher.R;
import ru.gardaro.mordorlauncher.network.api.OnlineApiService;
import ru.gardaro.mordorlauncher.network.models.ConfigModel;
import ru.gardaro.mordorlauncher.network.models.ConfigModelTwo;
import ru.gardaro.mordorlauncher.network.models.FileGame;
import ru.gardaro.mordorlauncher.network.models.FileGameTwo;
import ru.gardaro.mordorlauncher.network.models.FileModel;
import ru.gardaro.mordorlauncher.network.models.FileModelTwo;
import ru.gardaro.mordorlauncher.network.models.OnlineModel;

public class SplashActivity extends AppCompatActivity {
    /**
     * Holds whichever dialog was shown last, either the version notice or the no-storage notice,
     * so that the install button and onDestroy can dismiss it.
     */
    public AlertDialog dialog = null;
    public NetworkApiProvider apiClient;

    /**
     * Static accessor that the anonymous Thread in loadConfigAndFiles uses to reach the provider
     * built in onCreate.
     */
    public static NetworkApiProvider getApiClient(SplashActivity instance) {
        return instance.apiClient;
    }

    static {
        // Must run before any call to the native method unzip_G, so it is placed in a static
        // initializer that runs when the class loads.
        System.loadLibrary("UnZipFile");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_splash);
        // The native string is stored as the server URL before the provider is built;
        // fetchOnlineList calls unzip_G again and uses the result as its Retrofit base URL.
        AppState.serverUrl = unzip_G();
        // This provider supplies the config and file-list services that loadConfigAndFiles uses
        // for versions 1 and 2.
        this.apiClient = NetworkApiProvider.getInstance(this);

        // On API 23 and later the permission is asked for at runtime, and the answer arrives in
        // onRequestPermissionsResult with request code 200. Earlier releases grant it at install
        // time, so loading starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            this.requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
        else {
            AppState.storageGranted = true;
            checkVersion();
        }
    }

    public native String unzip_G();


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving its activity window, which Android
        // would otherwise report as a leaked window.
        if (this.dialog != null) this.dialog.dismiss();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Android may deliver an empty grantResults when a request is interrupted, so the length
        // check comes before reading index 0.
        if (requestCode == 200 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            AppState.storageGranted = true;
            checkVersion();
        } else if (!AppState.storageGranted) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View v = this.getLayoutInflater().inflate(R.layout.no_storage, null);
            builder.setView(v);
            dialog = builder.create();
            // requireNonNull throws if the dialog has no window. The transparent background lets
            // the custom layout draw its own background.
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // Not cancelable, so the back key and taps outside do not close it; only onDestroy
            // dismisses it here.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Appends one line per call to launcher_log.txt in the app's external Downloads directory. For
     * example, writeLog("Start Load") adds a line shaped like "[dd.MM.yyyy | HH:mm:ss] Start
     * Load". It is called from both the main thread and the loading thread.
     */
    public void writeLog(String m) {
        Date currentDate = new Date();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        String dateString = simpleDateFormat.format(currentDate);
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        String timeString = timeFormat.format(currentDate);
        File logFile = new File(this.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher_log.txt");
        String logString = "[" + dateString + " | " + timeString + "] " + m + "\n";

        // FileWriter in append mode also creates a missing file, so this step only makes creation
        // explicit; a failure here is printed and the write is still attempted.
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Write errors are swallowed, so logging never interrupts startup.
        try {
            FileWriter fileWriter = new FileWriter(logFile, true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

            bufferedWriter.write(logString);
            bufferedWriter.close();

        } catch (IOException e) {
        }

    }

    /**
     * The "versions" key chooses the config flavor. On the first run no key exists, so old game
     * files are deleted, a version is saved, and loading waits for the user's tap. On later runs
     * the saved value is used and loading starts at once.
     */
    public void checkVersion() {
        this.writeLog("Start Load");

        SharedPreferences sPref = getSharedPreferences("versions", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        if (sPref.contains("versions")) {
            this.writeLog("Pref Yes;");
            // The default of 0 is never used, because the key was just found. Only 1 or 2 are
            // written below; any other stored value falls through to the error toast in
            // loadConfigAndFiles.
            AppState.version = sPref.getInt("versions", 0);

            this.loadConfigAndFiles();
        } else {
            // These four files under Android/data/<packageName> are removed only on a first run,
            // before any version has been saved.
            this.deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + AppState.packageName + "/CINFO.BIN"));
            this.deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + AppState.packageName + "/GTASAMP10.b"));
            this.deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + AppState.packageName + "/gta_sa.set"));
            this.deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/" + AppState.packageName + "/gtasatelem.set"));
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view;
            // The choice depends only on the OS: API 24 (Nougat) and above gives version 2 with
            // its own notice layout, and anything lower gives version 1.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                editor.putInt("versions", 2);
                // apply() saves asynchronously, but AppState.version is set directly on the next
                // line, so loading does not depend on the save finishing.
                editor.apply();
                AppState.version = 2;
                this.writeLog("Load Version - 2; " + android.os.Build.VERSION.SDK_INT + " | " + AppState.version);
                view = this.getLayoutInflater().inflate(R.layout.dialog_notification_v2, null);
            } else {
                editor.putInt("versions", 1);
                editor.apply();
                AppState.version = 1;
                this.writeLog("Load Version - 1; " + Build.VERSION.SDK_INT + " | " + AppState.version);
                view = this.getLayoutInflater().inflate(R.layout.dialog_notification, null);
            }

            Button button = view.findViewById(R.id.install);
            // Loading begins only from this button, and the dialog is dismissed first so it does
            // not stay over the splash screen.
            button.setOnClickListener(view1 -> {
                dialog.dismiss();
                this.loadConfigAndFiles();
            });
            builder.setView(view);
            dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // The notice cannot be closed with the back key or an outside tap, so the install
            // button is the only way forward.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Builds its own client with the 7-second timeouts and queues the online-list request
     * asynchronously. Because callbackExecutor is the main executor, both callbacks run on the UI
     * thread even though this method is called from the loading thread.
     */
    public void fetchOnlineList() {
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(SplashActivity.CONNECT_TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(SplashActivity.READ_TIMEOUT, TimeUnit.MILLISECONDS).build();
        final Retrofit retrofit = new Retrofit.Builder().baseUrl(this.unzip_G()).client(client).addConverterFactory(GsonConverterFactory.create()).callbackExecutor(ContextCompat.getMainExecutor(this)).build();
        final OnlineApiService apiService = retrofit.create(OnlineApiService.class);
        final Call<List<OnlineModel>> call = apiService.getOnline();
        call.enqueue(new Callback<List<OnlineModel>>() {
            public void onResponse(final Call<List<OnlineModel>> call, final Response<List<OnlineModel>> response) {
                try {
                    // The three arrays are sized to the response list and filled by the same
                    // index, so tags[i], minValues[i] and maxValues[i] describe one entry. A null
                    // body throws here and is handled by the catch below.
                    AppState.tags = new String[response.body().size()];
                    AppState.minValues = new Integer[response.body().size()];
                    AppState.maxValues = new Integer[response.body().size()];
                    // The sums are reset before accumulating, so a repeated fetch does not add
                    // onto old totals.
                    AppState.roleplayMax = 0;
                    AppState.roleplayMin = 0;
                    AppState.funMax = 0;
                    AppState.funMin = 0;
                    AppState.totalMax = 0;
                    AppState.totalMin = 0;
                    for (int i = 0; i < response.body().size(); ++i) {
                        AppState.tags[i] = response.body().get(i).getTag();
                        AppState.minValues[i] = response.body().get(i).getMin();
                        AppState.maxValues[i] = response.body().get(i).getMax();
                        // Per-tag sums plus a grand total. For example, the entries roleplay (10,
                        // 100), fun (5, 50) and another tag (2, 20), given as (min, max), give
                        // roleplayMax 100, funMax 50, totalMin 17 and totalMax 170. A null tag, or
                        // a null min or max unboxed into the sums, throws into the catch.
                        if (AppState.tags[i].equals("roleplay")) {
                            AppState.roleplayMax += AppState.maxValues[i];
                            AppState.roleplayMin += AppState.minValues[i];
                        } else if (AppState.tags[i].equals("fun")) {
                            AppState.funMax += AppState.maxValues[i];
                            AppState.funMin += AppState.minValues[i];
                        }
                        AppState.totalMax += AppState.maxValues[i];
                        AppState.totalMin += AppState.minValues[i];
                    }
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    SplashActivity.this.writeLog("Error LoadOnline Catch: " + e.toString());
                    ToastHelper.showError(getApplicationContext(), "Внутренняя ошибка загрузки онлайна", Toast.LENGTH_LONG).show();
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashActivity.this.finish();
                }
            }

            // Network failure or timeout: the failure is logged, an error toast is shown, and the
            // user continues to MainActivity.
            public void onFailure(final Call<List<OnlineModel>> call, final Throwable t) {
                SplashActivity.this.writeLog("Error LoadOnline OnFailure: " + t.toString());
                ToastHelper.showError(getApplicationContext(), "Внутренняя ошибка загрузки онлайна", Toast.LENGTH_LONG).show();
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                SplashActivity.this.finish();
            }
        });
    }

    public void loadConfigAndFiles() {
        // A separate thread is used because execute() blocks, and Android forbids network calls on
        // the main thread. The two cases differ only in which service and model classes they use;
        // both fill the same AppState fields.
        new Thread() {
            @Override
            public void run() {
                try {
                    switch (AppState.version) {
                        case 1: {
                            SplashActivity.this.writeLog("Start Loadjjj");
                            ConfigModel configModel = SplashActivity.getApiClient(SplashActivity.this).getConfigApiService().getConfig().execute().body();
                            AppState.donateUrl = configModel.getDonateUrl();
                            AppState.vkUrl = configModel.getVkUrl();
                            AppState.vkTechnicalUrl = configModel.getVkTechnicalUrl();
                            AppState.urlApk = configModel.getUrlApk();
                            AppState.urlLauncher = configModel.getUrlLauncher();
                            AppState.urlFull = configModel.getUrlFull();
                            AppState.urlFullS1 = configModel.getUrlFullS1();
                            AppState.urlFullS2 = configModel.getUrlFullS2();
                            AppState.urlLite = configModel.getUrlLite();
                            AppState.urlData = configModel.getUrlData();
                            AppState.urlUpdate = configModel.getUrlUpdate();
                            AppState.urlMonitoring = configModel.getUrlMonitoring();
                            AppState.urlCheckFile = configModel.getUrlCheckFile();
                            AppState.versionLauncher = configModel.getVersionLauncher();

                            // The four file arrays run in parallel by index. A list of 3 files
                            // gives four arrays of length 3, and fileCount is 3; entry i's name,
                            // path, hash and url sit at index i in each array.
                            final FileModel fileModel = SplashActivity.getApiClient(SplashActivity.this).getFileApiService().getFileList().execute().body();
                            AppState.fileNames = new String[fileModel.getFiles().size()];
                            AppState.fileUrls = new String[fileModel.getFiles().size()];
                            AppState.filePaths = new String[fileModel.getFiles().size()];
                            AppState.fileHashes = new String[fileModel.getFiles().size()];
                            AppState.fileCount = fileModel.getFiles().size();
                            int i = 0;
                            for (FileGame fileGame : fileModel.getFiles()) {
                                AppState.fileNames[i] = fileGame.getName();
                                AppState.filePaths[i] = fileGame.getPath();
                                AppState.fileHashes[i] = fileGame.getHash();
                                AppState.fileUrls[i] = fileGame.getUrl();
                                ++i;
                            }

                            // Called only after both the config and the file list are stored, so
                            // MainActivity opens with that data present.
                            SplashActivity.this.fetchOnlineList();
                            break;
                        }
                        case 2: {
                            SplashActivity.this.writeLog("Start Loadkkkkk");
                            ConfigModelTwo configModelTwo = SplashActivity.getApiClient(SplashActivity.this).getConfigApiServiceTwo().getConfig().execute().body();
                            AppState.donateUrl = configModelTwo.getDonateUrl();
                            AppState.vkUrl = configModelTwo.getVkUrl();
                            AppState.vkTechnicalUrl = configModelTwo.getVkTechnicalUrl();
                            AppState.urlApk = configModelTwo.getUrlApk();
                            AppState.urlLauncher = configModelTwo.getUrlLauncher();
                            AppState.urlFull = configModelTwo.getUrlFull();
                            AppState.urlFullS1 = configModelTwo.getUrlFullS1();
                            AppState.urlFullS2 = configModelTwo.getUrlFullS2();
                            AppState.urlLite = configModelTwo.getUrlLite();
                            AppState.urlData = configModelTwo.getUrlData();
                            AppState.urlUpdate = configModelTwo.getUrlUpdate();
                            AppState.urlMonitoring = configModelTwo.getUrlMonitoring();
                            AppState.urlCheckFile = configModelTwo.getUrlCheckFile();
                            AppState.versionLauncher = configModelTwo.getVersionLauncher();

                            FileModelTwo fileModel = SplashActivity.getApiClient(SplashActivity.this).getFileApiServiceTwo().getFileList().execute().body();
                            AppState.fileNames = new String[fileModel.getFiles().size()];
                            AppState.fileUrls = new String[fileModel.getFiles().size()];
                            AppState.filePaths = new String[fileModel.getFiles().size()];
                            AppState.fileHashes = new String[fileModel.getFiles().size()];
                            AppState.fileCount = fileModel.getFiles().size();
                            int i = 0;
                            for (FileGameTwo fileGameTwo : fileModel.getFiles()) {
                                AppState.fileNames[i] = fileGameTwo.getName();
                                AppState.filePaths[i] = fileGameTwo.getPath();
                                AppState.fileHashes[i] = fileGameTwo.getHash();
                                AppState.fileUrls[i] = fileGameTwo.getUrl();
                                ++i;
                            }

                            SplashActivity.this.fetchOnlineList();
                            break;
                        }
                        // Reached when the saved version is neither 1 nor 2. The toast is posted
                        // to the UI thread, and no activity is started, so the splash screen stays
                        // open.
                        default: {
                            SplashActivity.this.runOnUiThread(() -> {
                                ToastHelper.showError(getApplicationContext(), "Внутренняя ошибка", Toast.LENGTH_LONG).show();
                            });
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    SplashActivity.this.writeLog("[Splash] Ловлю исключение Exception: " + e.toString());
                    AppState.offlineMode = 1;
                    SplashActivity.this.runOnUiThread(() -> {
                        ToastHelper.showWarning(getApplicationContext(), "Отсутствует соединение с сервером, лаунчер работает в ограниченном режиме", Toast.LENGTH_LONG).show();
                    });
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashActivity.this.finish();
                }
            }
        }.start();
    }

    /**
     * Depth-first: children are deleted before their parent, because File.delete removes only
     * empty directories. The return values of delete are ignored, so partial failures go
     * unreported.
     */
    public void deleteRecursively(File file) {
        if (!file.exists()) return;

        if (file.isDirectory()) {
            for (File child : file.listFiles()) {
                this.deleteRecursively(child);
            }
        }
        file.delete();
    }

    static {
        // Java allows a blank static final to be assigned by simple name before its declaration,
        // but not read there. Both values are passed with TimeUnit.MILLISECONDS, so each one means 7
        // seconds.
        CONNECT_TIMEOUT = 7000;
        READ_TIMEOUT = 7000;
    }

    /**
     * Used only by fetchOnlineList's OkHttp builder, for both the connect and read timeouts.
     */
    private static final int CONNECT_TIMEOUT;
    private static final int READ_TIMEOUT;
}
