/*
 * Runs the launcher's main screen and the game file check. onCreate sets up FileDownloader and
 * asks for storage access, and setupStartScreen runs once access is known: it creates a default
 * nickname.ini, records in AppState whether the game data exists, and picks HomeFragment or
 * LoadFragment from the "load" preference. checkSampFiles walks the AppState file arrays using the
 * shared fileIndex, MD5-hashing each entry; a missing or mismatched file is downloaded, and the
 * download listener calls checkSampFiles again, so checking and downloading alternate until the
 * game activity is launched. The dialog, nameView and sizeView fields link the dialog methods to
 * the download listener.
 */
package ru.gardaro.mordorlauncher.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import d.g.a.t;

import ui.notify.toast.ToastHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import org.ini4j.Wini;

import app.data.AppState;

import app.fragments.HomeFragment;
import app.fragments.LoadFragment;

import ru.gardaro.mordorlauncher.R;
import ru.gardaro.mordorlauncher.work.LoadWork;

public class MainActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        t.f(getApplication(), "YOUR_APP_ID");
        writeLog("\n\n\n\n\n\nМОЙ ОТЕЦ ОН: https://vk.example/author И СОЗДАЛ МЕНЯ ОН: https://vk.example/author");
        writeLog("Данное приложение принадлежит https://vk.example/author");
        writeLog("Старт лаунчера Mordor RolePlay");
        // FileDownloader must be configured before any task is created in createDownloadTask, so
        // this runs first.
        initDownloader();
        // On API 23 and later the answer arrives later in onRequestPermissionsResult, which builds
        // the start screen; below that, setupStartScreen runs from inside this call.
        requestStoragePermission();
        // Removes an installer left by an earlier launcher update and its partial .temp file;
        // deleteRecursively returns quietly when either is absent.
        deleteRecursively(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk"));
        deleteRecursively(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk.temp"));

        findViewById(R.id.activity_main);

        // Publishes this instance through AppState so code outside the activity can reach its
        // public methods such as checkSampFiles and finishGameInstall.
        AppState.mainActivity = this;
    }

    /* Обработка нажатия кнопки */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed here and routed to onBackPressed, so fragment navigation is unwound
        // before the activity closes.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /* Обработчик события нажатия "назад" - нужен для навигации по фрагментам */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        // One press pops one fragment transaction; with an empty back stack the activity finishes.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else
            this.finish();
    }

    //Обработчик разрешений
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 200 is the request code sent by requestStoragePermission, and only one permission is
        // requested, so only the first result is checked.
        if (requestCode == 200 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // Permission Granted
            AppState.storageGranted = true;
            setupStartScreen();
        } else {
            // Permission Denied
            if (AppState.storageGranted)
                return;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View dialogView = getLayoutInflater().inflate(R.layout.no_storage, null);
            builder.setView(dialogView);
            dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            // Not cancelable, so neither Back nor a tap outside closes this dialog.
            dialog.setCancelable(false);
            dialog.show();
        }
    }


    /**
     * Called once storage access is granted. It prepares local files and state, then places the
     * first fragment in fragment_place.
     */
    public void setupStartScreen() {

        /* Дополнительно на диалог уведомлений */
        SharedPreferences prefs = getSharedPreferences("notification_settings", MODE_PRIVATE);
        // showNotificationDialog stores 1 under this key, so the prompt appears only while the key
        // is missing or 0.
        if (!prefs.contains("notification") || prefs.getInt("notification", 0) == 0) {
            showNotificationDialog();
        }

        try {
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/nickname.ini");
            // The file is written only when missing, so a user's edited nicknames survive
            // restarts. The stream opens with append false, so the three placeholder entries
            // become the whole file under the [nickname] section.
            if (!file.exists()) {
                file.createNewFile();
                FileOutputStream ff_out = new FileOutputStream(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/nickname.ini"), false);
                String s_out = "[nickname]\n" +
                        "name_one = Name_Surname\n" +
                        "name_two = Name_Surname\n" +
                        "name_three = Name_Surname";
                ff_out.write(s_out.getBytes());
                ff_out.flush();
                ff_out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Проверяем, установлена ли игра или сама игра
        String obb_r = Environment.getExternalStorageDirectory() + "/Android/obb/com.rockstargames.gtasa/main.8.com.rockstargames.gtasa.obb";
        String gta3_r = Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/texdb/gta3.img";
        File ch_obb = new File(obb_r);
        File ch_gta3 = new File(gta3_r);

        // Either file alone counts as installed. The else-if matches whenever the first test
        // fails, so every other case sets false.
        if (ch_obb.exists() || ch_gta3.exists()) {
            AppState.gameInstalled = true;
        } else if (!ch_obb.exists() || !ch_gta3.exists()) {

            AppState.gameInstalled = false;
        }

        // The nicknames are reset to the placeholder on every start, whatever nickname.ini holds.
        AppState.nickOne = "Name_Surname";
        AppState.nickTwo = "Name_Surname";
        AppState.nickThree = "Name_Surname";

        
        // The "load" preference chooses the screen: missing or 0 shows HomeFragment; 1 to 4 stores
        // that number in AppState.installVariant before LoadFragment is created, so the fragment
        // can read it. finishGameInstall and finishLauncherUpdate set the preference back to 0.
        runOnUiThread(() -> {
            SharedPreferences prefs1 = getSharedPreferences("load", MODE_PRIVATE);
            if (!prefs1.contains("load")) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(R.id.fragment_place, new HomeFragment()).commit();
                return;
            }
            // For example, a stored 3 sets installVariant to 3 and shows LoadFragment without a
            // transition animation.
            switch (prefs1.getInt("load", 0)) {
                case 1: {

                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    AppState.installVariant = 1;
                    transaction.replace(R.id.fragment_place, new LoadFragment()).commit();
                    break;
                }

                case 2: {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    AppState.installVariant = 2;
                    transaction.replace(R.id.fragment_place, new LoadFragment()).commit();
                    break;
                }
                case 3: {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    AppState.installVariant = 3;
                    transaction.replace(R.id.fragment_place, new LoadFragment()).commit();
                    break;
                }

                case 4: {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    AppState.installVariant = 4;
                    transaction.replace(R.id.fragment_place, new LoadFragment()).commit();
                    break;
                }

                case 0: {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.fragment_place, new HomeFragment()).commit();
                    break;
                }

                // Values outside 0..4 leave the fragment container unchanged.
                default: {
                    break;
                }
            }
        });
    }

    public void setLoadFragmentVisible(boolean b) {
        //Получаем место для фрагмента
        FrameLayout fl = findViewById(R.id.load_fragment);
        // INVISIBLE hides the frame but keeps its layout space, unlike GONE.
        fl.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
    }

    // Показывает диалог с именем и размером загружаемого файла
    public void showStartDialog() {

        // The dialog built here is the one that shows download progress.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_start, null);

        // Both views are captured before the dialog is shown. createDownloadTask's listener writes
        // into them, so this dialog has to exist before any download starts.
        nameView = mView.findViewById(R.id.name_dialog_file);
        sizeView = mView.findViewById(R.id.size_dialog_file);

        // Creating and showing the dialog is posted to the UI thread, and it replaces the dialog
        // field, so dismissDialog and stopFileCheck act on this latest dialog.
        runOnUiThread(() -> {
            builder.setView(mView);
            dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            dialog.show();
        });
    }


    public void showNotificationDialog() {

        SharedPreferences sharedPref1 = getSharedPreferences("notification_settings", MODE_PRIVATE);
        SharedPreferences.Editor editor1 = sharedPref1.edit();
        // Stored before the dialog appears, so the prompt is not repeated even if the user leaves
        // without pressing either button.
        editor1.putInt("notification", 1);
        editor1.apply();


        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View mView = getLayoutInflater().inflate(R.layout.dialog_start_notification, null);
        Button cancel_bt = mView.findViewById(R.id.cancel);
        // Cancel closes the prompt and opens the system notification settings for this app. From
        // API 26 the package goes in the standard APP_PACKAGE extra; older versions read the
        // app_package and app_uid extras.
        cancel_bt.setOnClickListener(v -> {
            dialog.dismiss();
            ToastHelper.showWarning(this.getApplicationContext(), "Пожалуйста, активируйте все разрешения уведомлений", Toast.LENGTH_LONG).show();
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                intent.putExtra("android.provider.extra.APP_PACKAGE", this.getPackageName());
            } else {
                intent.putExtra("app_package", this.getPackageName());
                intent.putExtra("app_uid", this.getApplicationInfo().uid);
            }
            startActivity(intent);
        });
        Button next_bt = mView.findViewById(R.id.next);
        next_bt.setOnClickListener(v -> {
            dialog.dismiss();
        });

        runOnUiThread(() -> {
            builder.setView(mView);
            dialog = builder.create();
            Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    // Закрывает текущий диалог
    public void dismissDialog() {
        // Acts on whichever dialog was assigned last; the field starts as null, so a dialog must
        // have been shown first.
        dialog.dismiss();
    }

    // Прерывает проверку файлов: закрывает диалог и сообщает об ошибке.
    // Следующая проверка начнётся с первого файла.
    public void stopFileCheck(String message) {
        // Posted to the UI thread because it is called from the download error callback and from
        // the failure branches of checkSampFiles.
        runOnUiThread(() -> {
            dismissDialog();
            fileIndex = 0;
            ToastHelper.showError(getApplicationContext(), message, Toast.LENGTH_LONG).show();
        });
    }

    //-------------------------- Загрузка файлов по HTTP -----------------------------------
    public void startDownload(String url, String path, String fileName) {
        // Returns at once; the outcome arrives through the listener set in createDownloadTask.
        BaseDownloadTask task = createDownloadTask(url, path, fileName);
        task.start();
    }

    public final BaseDownloadTask createDownloadTask(String url, String path, String fileName) {
        BaseDownloadTask task = FileDownloader.getImpl().create(url);
        // false means path is the full file name to write, not a directory to put the file in.
        task.setPath(path, false);
        // The task reports progress up to 300 times, and its speed value is updated at most every
        // 400 ms.
        task.setCallbackProgressTimes(300);
        task.setMinIntervalUpdateSpeed(400);
        task.setListener(new FileDownloadSampleListener() {
                   @Override
                   public void completed(BaseDownloadTask task) {
                       super.completed(task);
                       // Отправляем информационное сообщение (по желанию). Можно также ничего не отправлять.

                       nameView.setText("Проверка файлов игры...");
                       sizeView.setText("");

                       checkSampFiles();
                   }


                   @Override
                   public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                       super.connected(task, etag, isContinue, soFarBytes, totalBytes);
                   }

                   @Override
                   public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                       super.progress(task, soFarBytes, totalBytes);
                       //вызываем прогресс
                       if (soFarBytes > 0 && totalBytes > 0) {
                           runOnUiThread(() -> {
                               nameView.setText("Восстановление " + fileName);
                               sizeView.setText(formatBytes(soFarBytes) + " из " + formatBytes(totalBytes));
                           });
                       }

                   }

                   @Override
                   public void pending(BaseDownloadTask task, int etag, int soFarBytes) {
                       super.pending(task, etag, soFarBytes);

                   }

                   @Override
                   public void warn(BaseDownloadTask task) {
                       super.warn(task);

                   }

                   @Override
                   public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                       super.paused(task, soFarBytes, totalBytes);
                   }

                   @Override
                   public void error(BaseDownloadTask task, Throwable e) {
                       super.error(task, e);
                       // A failed download ends the whole check and resets fileIndex, so no later
                       // entries are tried.
                       stopFileCheck("Ошибка загрузки " + fileName);
                   }
               }

        );

        return task;
    }

    /**
     * Filled by showStartDialog and written by the download listener.
     */
    public TextView nameView;
    public TextView sizeView;
    /**
     * The most recently created dialog. showStartDialog, showNotificationDialog and
     * onRequestPermissionsResult each overwrite it.
     */
    public AlertDialog dialog = null;
    //-------------------------------------------------------------------------------------------------





    /* ------------------------- Методы работы с загрузкой и проверкой MD5 --------------------- */
    public int fileIndex = 0;

    /**
     * Feeds the file to the digest in 1024-byte chunks. digest() then returns the hash and resets
     * md, and the bytes are turned into lowercase hex, two characters per byte.
     */
    public static String computeFileHash(MessageDigest md, File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        byte[] dataBytes = new byte[1024];

        int nread;
        while ((nread = fis.read(dataBytes)) != -1) {
            md.update(dataBytes, 0, nread);
        }

        fis.close();

        byte[] mdbytes = md.digest();
        StringBuilder sb = new StringBuilder();
        for (byte mdbyte : mdbytes) {
            // Adding 0x100 forces three hex digits, and substring(1) drops the leading one so
            // small bytes keep their zero: 0x0A gives 266, then "10a", then "0a".
            sb.append(Integer.toString((mdbyte & 0xff) + 0x100, 16).substring(1));
        }

        return sb.toString();
    }





    /* Проверка основной папки SAMP и соответсвий файлов */
    public void checkSampFiles() {
        try {
            // A matching file recurses at once, so a run of N matching entries nests N calls
            // before a download or the launch breaks the chain.
            if (fileIndex < AppState.fileCount) {

                // Entries in filePaths are relative to the Android folder of external storage.
                File file = new File(Environment.getExternalStorageDirectory() + "/Android/" + AppState.filePaths[fileIndex]);

                if (file.exists()) {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    String gethash = computeFileHash(md, file);

                    if (gethash.equals(AppState.fileHashes[fileIndex])) {
                        fileIndex++;

                        checkSampFiles();
                    } else if (gethash.equals(AppState.fileHashes[fileIndex])) {

                        return;
                    } else {

                        // On a mismatch the entry is logged with both hashes, deleted and then
                        // re-downloaded. The index is advanced before the download, so the
                        // completion callback moves on to the next entry.
                        writeLog("[CheckSampFile] HASH FILE: NO | " + AppState.fileNames[fileIndex] + " | " + gethash +  " | " + AppState.fileHashes[fileIndex]);
                        // Удаляем файл
                        file.delete();
                        fileIndex++;


                        // fileIndex - 1 is the entry just handled. A replaced samp.img also
                        // removes four files from the game's data folder, so they are regenerated
                        // alongside it.
                        if (AppState.fileNames[fileIndex - 1].equals("samp.img")) {

                            deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/CINFO.BIN"));
                            deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gta_sa.set"));
                            deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/GTASAMP10.b"));
                            deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gtasatelem.set"));

                        }
                        startDownload(AppState.fileUrls[fileIndex - 1],  Environment.getExternalStorageDirectory() + "/Android/" + AppState.filePaths[fileIndex - 1], AppState.fileNames[fileIndex - 1]);
                    }

                } else if (!file.exists()) {

                    // A missing file is downloaded the same way, with the index advanced first.
                    fileIndex++;
                    startDownload(AppState.fileUrls[fileIndex - 1], Environment.getExternalStorageDirectory() + "/Android/" + AppState.filePaths[fileIndex - 1], AppState.fileNames[fileIndex - 1]);
                }
            } else{
                // Every entry has been checked: the dialog is closed, the index is reset and the
                // game is started. unflattenFromString expands the leading dot, so package "a.b"
                // resolves to class a.b.GTASA.
                runOnUiThread(() -> {
                    dialog.hide();
                    dismissDialog();
                    fileIndex = 0;

                    try {
                        Intent intent = new Intent(AppState.gamePackage);
                        intent.setComponent(ComponentName.unflattenFromString(AppState.gamePackage + "/.GTASA"));
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intent);
                    } catch(Exception e) {
                        ToastHelper.showError(getApplicationContext(), "У вас не установлен сам клиент игры. Воспользуйтесь кнопкой 'Обновить клиент'", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (IOException e) {
            // Each failure branch logs its exception type to the launcher log and ends the check
            // through stopFileCheck.
            e.printStackTrace();

            StringBuilder sb = new StringBuilder();
            sb.append("[CheckSampFile] Ловлю исключение IOException: ");
            sb.append(e.toString());
            writeLog(sb.toString());
            stopFileCheck("Ошибка проверки файлов игры");

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("[CheckSampFile] Ловлю исключение NoSuchAlgorithmException: ");
            sb.append(e.toString());
            writeLog(sb.toString());
            stopFileCheck("Ошибка проверки файлов игры");
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("[CheckSampFile] Ловлю исключение Exception: ");
            sb.append(e.toString());
            writeLog(sb.toString());
            stopFileCheck("Ошибка проверки файлов игры");
        }

    }


    // Удаляет всё
    public void deleteRecursively(File fileOrDirectory) {
        // Children are deleted before their parent because File.delete removes only empty
        // directories.
        if (!fileOrDirectory.exists()) {
            return;
        }

        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursively(child);

        fileOrDirectory.delete();
    }


    /**
     * Finishes a game install. It marks the game installed, writes nickOne as the client nickname,
     * resets the "load" preference so the next start shows HomeFragment, clears the LoadWork
     * notification and opens the system installer.
     */
    public void finishGameInstall() {
        //установщик, нужно подтвердить
        Toast.makeText(this, "Нажмите кнопку 'Установить', далее 'Готово', для продолжения установки", Toast.LENGTH_LONG).show();
        AppState.gameInstalled = true;

        //Устанавливаем ник
        try {
            // Wini loads the existing settings.ini, put sets name in the [client] section, and
            // store writes it back. An IOException skips only the nickname step.
            Wini ini_f = new Wini(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini"));
            ini_f.put("client", "name", AppState.nickOne);
            ini_f.store();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (getApplicationContext() != null) {
            SharedPreferences.Editor editor = getSharedPreferences("load", MODE_PRIVATE).edit();
            editor.putInt("load", 0);
            editor.apply();
        }



        NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the notification posted under LoadWork.NOTIFICATION_ID.
        notificationManager.cancel(LoadWork.NOTIFICATION_ID);

        installGameApk();


    }

    public void finishLauncherUpdate() {
        // Null when that package has no launch intent, and then the restart step is skipped.
        Intent lc = getPackageManager().getLaunchIntentForPackage("com.example.mordorlauncher");
        if (lc != null) {
            lc.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(lc);
        }
        Toast.makeText(this, "Нажмите кнопку 'Установить', далее 'Готово', для продолжения установки", Toast.LENGTH_LONG).show();
        AppState.gameInstalled = true;
        if (getApplicationContext() != null) {
            SharedPreferences.Editor editor = getSharedPreferences("load", MODE_PRIVATE).edit();
            editor.putInt("load", 0);
            editor.apply();
        }


        // Same reset as finishGameInstall, with no nickname or notification step, then the
        // installer opens for launcher.apk.
        installLauncherApk();


    }


    public void requestStoragePermission() {
        // From API 23, storage needs a runtime request whose answer returns under code 200;
        // earlier versions grant it at install time, so the start screen is built directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(
                    new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"},
                    200);
        } else {
            AppState.storageGranted = true;
            setupStartScreen();
        }

    }


    /**
     * Picks the largest unit the value reaches and truncates by integer division, so 1572864 gives
     * "1 MB". Negative values fall through to the final branch, so -5 gives "-5 Bytes".
     */
    public final String formatBytes(long bytes) {
        if (bytes >= 0 && bytes <1024) {
            return (bytes + " B");
        } else if (bytes >= 1024 && bytes < 1024 * 1024) {
            return (bytes / 1024) + " KB";
        } else if (bytes >= 1024 * 1024 && bytes < 1024 * 1024 * 1024) {
            return (bytes / (1024 * 1024)) + " MB";
        } else if (bytes >= 1024 * 1024 * 1024 && bytes < 1024L * 1024 * 1024 * 1024) {
            return (bytes / (1024 * 1024 * 1024)) + " GB";
        } else if (bytes >= 1024L * 1024 * 1024 * 1024) {
            return (bytes / (1024L * 1024L * 1024L * 1024L)) + " TB";
        } else
            return bytes + " Bytes";
    }

    /* УСТАНОВКА НОВОЙ ВЕРСИИ ЛАУНЧЕРА */
    public void installLauncherApk()
    {
        // From API 24, file URIs cannot be passed to another app, so the APK is shared through the
        // FileProvider authority with a read grant and ACTION_INSTALL_PACKAGE. Older versions open
        // a file URI with the package-archive MIME type. Any exception, for example a path the
        // provider does not map, is shown in a toast.
        try{

            // установка apk файла
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher.apk");
            Intent intent;
            /* ПРОВЕРКА API */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this,
                        "com.example.mordorlauncher.provider", file);
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(contentUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Toast.makeText(MainActivity.this,
                        "INSTALL: Not found", Toast.LENGTH_LONG).show();
                return;
            } else {
                Uri inApk = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(inApk, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "INSTALL: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    /* УСТАНОВКА НОВОЙ ВЕРСИИ GTA SA */
    public void installGameApk()
    {

        // Same installer flow as installLauncherApk, for the game APK kept in the app's Downloads
        // folder.
        try{

            // установка apk файла
            File file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/Mordor.apk");
            Intent intent;
            /* ПРОВЕРКА API */
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(this,
                            "com.example.mordorlauncher.provider", file);
                intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                intent.setData(contentUri);
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }  else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Toast.makeText(MainActivity.this,
                            "INSTALL: Not found", Toast.LENGTH_LONG).show();
                return;
            } else {
                Uri inApk = Uri.fromFile(file);
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(inApk, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(MainActivity.this, "INSTALL: " + e.toString(), Toast.LENGTH_LONG).show();
        }
    }

    // Инициализация загрузчика файлов с таймаутами соединения
    public final void initDownloader() {

        // Starts configuring the downloader, sets 15-second connect and read timeouts on its URL
        // connections, and applies them with commit.
        DownloadMgrInitialParams.InitCustomMaker maker = FileDownloader.setupOnApplicationOnCreate(getApplication());
        FileDownloadUrlConnection.Configuration configuration = new FileDownloadUrlConnection.Configuration();
        configuration.connectTimeout(15_000); // Таймаут
        configuration.readTimeout(15_000); // Таймаут
        maker.connectionCreator(new FileDownloadUrlConnection.Creator(configuration));
        maker.commit();
    }

    //функция для записи в лог txt
    public void writeLog(String code) {
        // Date and time come from one Date, so the two parts of each entry always match.
        Date curDate = new Date();
        String Date = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(curDate);
        String Time = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(curDate);

        // Путь к лог файлу:
        File log = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/launcher_log.txt");
        // Each entry is one line of the form "[dd.MM.yyyy | HH:mm:ss] message", added to
        // launcher_log.txt in the app's external Downloads folder.
        String i = "[" + Date + " | " + Time + "] " + code + "\n";
        if(!log.exists()){
            try {
                log.createNewFile();
            } catch(IOException e){
                e.printStackTrace();
            }
        }
        try {
            //true = тоже самое что и mode.APPEND, мы тут добавляем просто на следующую строку (APPEND)
            FileWriter fileWriter = new FileWriter(log, true);
            BufferedWriter bufferWriter = new BufferedWriter(fileWriter);
            bufferWriter.write(i);
            bufferWriter.close();
        } catch (IOException e){
            // Ошибка записи лога не мешает работе лаунчера
        }
    }
}
