/*
 * Fetches and installs what the chosen load mode needs, as a WorkManager worker. doWork picks a
 * list of .7z archives from AppState.installVariant. For each one it calls download, which blocks
 * on a latch until FileDownloader reports the end, and then unpack, which writes the entries under
 * external storage's Android folder; the APK is downloaded last. Every step reports through
 * setProgressAsync and showNotification, and all notifications use one id, so each message
 * replaces the one before. A stop is seen by polling isStopped, and onStopped removes the
 * notification.
 */
package ru.gardaro.mordorlauncher.work;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadSampleListener;
import com.liulishuo.filedownloader.FileDownloader;

import org.apache.commons.compress.archivers.sevenz.SevenZArchiveEntry;
import org.apache.commons.compress.archivers.sevenz.SevenZFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.data.AppState;

/**
 * Downloads what the load mode (AppState.installVariant) needs into the app's Downloads folder,
 * unpacks the .7z archives into external storage's Android/ folder and then asks LoadFragment to
 * install: "install_call_client" for the game (modes 1 to 4), "install_call_launcher" for the
 * launcher (mode 5). Progress goes to LoadFragment as progress Data and to notification 1002.
 */
public class LoadWork extends Worker {
    /**
     * One id for every message of the work, so progress, error and end replace each other in a
     * single notification instead of piling up.
     */
    public static final int NOTIFICATION_ID = 1002;
    public static final String CHANNEL = "load";

    public LoadWork(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        File downloads = getApplicationContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        File android = new File(Environment.getExternalStorageDirectory(), "Android");
        // Read once, so a later change of installVariant does not affect a run already started.
        int mode = AppState.installVariant;
        String[][] archives;
        // Each row is a file name in the Downloads folder and its URL. Modes 1 and 2 fetch a cache
        // and the extras, 3 only the update and 4 only the extras. Mode 5 and any other value
        // fetch no archive, so only the APK is downloaded.
        if (mode == 1) {
            archives = new String[][]{{"samp-cache-lite.7z", AppState.urlLite}, {"samp-extras.7z", AppState.urlData}};
        } else if (mode == 2) {
            archives = new String[][]{{"samp-cache-full.7z", AppState.urlFull}, {"samp-extras.7z", AppState.urlData}};
        } else if (mode == 3) {
            archives = new String[][]{{"new-extras.7z", AppState.urlUpdate}};
        } else if (mode == 4) {
            archives = new String[][]{{"samp-extras.7z", AppState.urlData}};
        } else {
            archives = new String[0][];
        }
        // Mode 5 fetches the launcher's APK from urlLauncher; every other mode, 0 included,
        // fetches Mordor.apk from urlApk.
        String apk = mode == 5 ? "launcher.apk" : "Mordor.apk";
        // current names the file being worked on, so the error message can say which step failed;
        // it is set back to the APK before the last download.
        String current = apk;
        try {
            // Archives go one after another, each unpacked before the next download starts, so a
            // failure halts the run with the earlier archives already unpacked.
            for (String[] archive : archives) {
                current = archive[0];
                File file = new File(downloads, archive[0]);
                download(archive[1], file);
                unpack(file, android);
            }
            current = apk;
            download(mode == 5 ? AppState.urlLauncher : AppState.urlApk, new File(downloads, apk));
        } catch (InterruptedException e) {
            return Result.failure();
        } catch (Exception e) {
            // Any other failure, in a download or an unpack, is shown with the file's name and the
            // cause, for example naming samp-extras.7z.
            String message = "Ошибка загрузки " + current + ": " + e.getMessage();
            setProgressAsync(new Data.Builder().putString("message", message).build());
            showNotification(message, 0);
            return Result.failure();
        }

        // The install key tells LoadFragment which installer to start, and only one of the two is
        // set.
        setProgressAsync(new Data.Builder()
                .putInt("progress", 100)
                .putString("message", "Загрузка завершена")
                .putInt(mode == 5 ? "install_call_launcher" : "install_call_client", 1)
                .build());
        showNotification("Загрузка завершена", 100);
        // Progress is seen only while the work runs: wait until the screen has taken it.
        while (!AppState.installing && !isStopped()) {
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                break;
            }
        }
        return Result.success();
    }

    /**
     * Downloads url into file with FileDownloader, which keeps the partial file as file.temp.
     */
    public void download(String url, File file) throws IOException, InterruptedException {
        // The latch is released by one of completed, error or warn. failure carries the cause out
        // of the callback, and null there means success.
        String name = file.getName();
        CountDownLatch done = new CountDownLatch(1);
        Throwable[] failure = new Throwable[1];
        // setPath with false takes the path as the file itself, not as a folder, and progress is
        // reported at most 300 times per download.
        BaseDownloadTask task = FileDownloader.getImpl().create(url)
                .setPath(file.getPath(), false)
                .setSyncCallback(true)
                .setCallbackProgressTimes(300)
                .setMinIntervalUpdateSpeed(400)
                .setListener(new FileDownloadSampleListener() {
                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // Computed in long so that large files don't overflow: 1,500,000,000 of
                        // 2,000,000,000 bytes gives 150,000,000,000 / 2,000,000,000 = 75. An
                        // unknown or zero total gives 0.
                        int percent = totalBytes > 0 ? (int) (soFarBytes * 100L / totalBytes) : 0;
                        setProgressAsync(new Data.Builder()
                                .putInt("progress", percent)
                                .putString("message", "Загрузка " + name)
                                .putString("megabyte", AppState.mainActivity.formatBytes(soFarBytes) + " из " + AppState.mainActivity.formatBytes(totalBytes))
                                .build());
                        showNotification("Загрузка " + name, percent);
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        done.countDown();
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        failure[0] = e;
                        done.countDown();
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {
                        // FileDownloader warns when the same task is already running. Treating
                        // that as a failure releases the latch instead of waiting forever.
                        failure[0] = new IOException("уже загружается");
                        done.countDown();
                    }
                });
        setProgressAsync(new Data.Builder().putInt("progress", 0).putString("message", "Загрузка " + name).build());
        showNotification("Загрузка " + name, 0);
        task.start();
        // Waits in 200 ms slices so that a stop is noticed. The task is then paused, and the
        // InterruptedException makes doWork return failure without a message.
        while (!done.await(200, TimeUnit.MILLISECONDS)) {
            if (isStopped()) {
                task.pause();
                throw new InterruptedException("stopped");
            }
        }
        if (failure[0] != null) {
            // Wrapped as an IOException, so doWork's general catch reports it with the original
            // message.
            throw new IOException(failure[0].getMessage(), failure[0]);
        }
    }

    /**
     * Unpacks a .7z archive into folder, keeping the archive's paths.
     */
    public void unpack(File archive, File folder) throws IOException {
        String message = "Распаковка " + archive.getName();
        // progress_unzip marks the unpacking phase; no percent is sent while the entries are
        // written.
        setProgressAsync(new Data.Builder().putInt("progress_unzip", 1).putString("message", message).build());
        showNotification(message, 0);
        try (SevenZFile sevenZ = SevenZFile.builder().setFile(archive).get()) {
            byte[] buffer = new byte[8192];
            SevenZArchiveEntry entry;
            // Entries come in archive order. An entry named a/b.txt becomes folder/a/b.txt, and a
            // file already there is overwritten.
            while ((entry = sevenZ.getNextEntry()) != null) {
                File out = new File(folder, entry.getName());
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                // The parent folders are created because a file entry can come before its
                // directory entry, or without one.
                out.getParentFile().mkdirs();
                try (OutputStream stream = new FileOutputStream(out)) {
                    int read;
                    // read returns only the current entry's bytes and gives -1 at its end, so each
                    // output file gets the content of one entry.
                    while ((read = sevenZ.read(buffer)) != -1) {
                        stream.write(buffer, 0, read);
                    }
                }
            }
        }
    }

    /**
     * A stopped work takes its notification with it.
     */
    @Override
    public synchronized void onStopped() {
        // Removes the last progress or error notice when the work is cancelled.
        NotificationManagerCompat.from(getApplicationContext()).cancel(NOTIFICATION_ID);
    }

    /**
     * Shows the work's state as notification 1002, while the work runs.
     */
    public synchronized void showNotification(String text, int percent) {
        // Progress callbacks can still arrive after a stop; this check keeps them from posting the
        // notification again after onStopped has cancelled it.
        if (isStopped()) {
            return;
        }
        Context context = getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            // Creating a channel that already exists with the same settings does nothing, so doing
            // this on every update only matters the first time.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Загрузка", NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle("Загрузка игры")
                .setContentText(text)
                .setOnlyAlertOnce(true)
                .setProgress(100, percent, false);
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}
