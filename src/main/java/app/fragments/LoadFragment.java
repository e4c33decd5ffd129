/*
 * Runs one download pass of LoadWork and mirrors it on screen. onCreateView registers an
 * InstallReceiver, stores AppState.installVariant under the "load" preference, starts a timer that
 * rotates a hint text, enqueues the work and observes its progress Data to drive the bar and
 * labels. The progress keys install_call_client and install_call_launcher move AppState from
 * loading to installing and open a non-cancelable dialog whose buttons hand control to
 * MainActivity or restart at SplashActivity. The pause button cancels the work and swaps in
 * HomeFragment, which destroys this fragment so that onDestroy does its cleanup.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.FragmentTransaction;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.akexorcist.roundcornerprogressbar.indeterminate.IndeterminateCenteredRoundCornerProgressBar;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import app.data.AppState;

import ru.gardaro.mordorlauncher.R;
import ru.gardaro.mordorlauncher.activity.MainActivity;
import ru.gardaro.mordorlauncher.activity.SplashActivity;
import ru.gardaro.mordorlauncher.receiver.InstallReceiver;
import ru.gardaro.mordorlauncher.work.LoadWork;

/**
 * Screen that runs LoadWork, mirrors its progress in the views and opens install dialogs when the
 * work asks for them. Its views and the "load" preference are reset in onDestroy, which also deletes
 * every downloaded archive and its ".temp" partial.
 */
public class LoadFragment extends Fragment {

    /**
     * Created in onCreateView and cancelled in onDestroy; its task runs on the timer's own thread
     * and passes each text change to the UI thread.
     */
    public Timer timer                 = null;

    /**
     * Holds whichever dialog is on screen; the button listeners dismiss through this field, so it
     * must point at the current dialog when they fire.
     */
    public AlertDialog dialog                                  = null;
    /** Registered with each view of this screen and unregistered when the view goes. */
    public InstallReceiver installReceiver                     = null;
    public RoundCornerProgressBar progressBar                  = null;
    public TextView statusText                                 = null;
    public TextView percentText                                = null;
    public TextView megabyteText                               = null;
    /**
     * Index of the next hint text, cycling 0 to 4; it is only touched inside runOnUiThread, and it
     * is not reset in onCreateView, so a recreated view resumes the cycle.
     */
    public int step                                            = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_load, container, false);

        // Package broadcasts carry a package: URI as their data, so the filter matches them only
        // because the "package" scheme is added.
        IntentFilter iff = new IntentFilter();
        iff.addAction("android.intent.action.PACKAGE_ADDED");
        iff.addAction("android.intent.action.PACKAGE_INSTALL");
        iff.addAction("android.intent.action.PACKAGE_REPLACED");
        iff.addDataScheme("package");
        getActivity().registerReceiver(installReceiver = new InstallReceiver(), iff);

        statusText = view.findViewById(R.id.status);
        percentText = view.findViewById(R.id.perc);
        megabyteText = view.findViewById(R.id.mb);
        progressBar = view.findViewById(R.id.progress);
        IndeterminateCenteredRoundCornerProgressBar progressBarUnzip = view.findViewById(R.id.progressBarUnzip);
        Button pauseButton = view.findViewById(R.id.pause);
        TextView sampText = view.findViewById(R.id.samtext);

        // Holds the thread running onCreateView for one second before the preference write, the
        // timer and the work are set up.
        try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
        // The stored variant is skipped when getContext() returns null. onDestroy writes 0 back under the same
        // key.
        if(getContext() != null){
            SharedPreferences.Editor e = getActivity().getSharedPreferences("load", Context.MODE_PRIVATE).edit();
            e.putInt("load", AppState.installVariant);
            e.apply();
        }

        timer = new Timer();
        // First tick at delay 0 and then every 8000 ms: text_load_1 at 0 s, text_load_2 at 8 s,
        // text_load_3 at 16 s, text_load_4 at 24 s, text_load at 32 s and text_load_1 again at 40
        // s.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                getActivity().runOnUiThread(() -> {
                    if(step == 0){
                        sampText.setText(R.string.text_load_1);
                        step = 1;
                    } else if(step == 1){
                        sampText.setText(R.string.text_load_2);
                        step = 2;
                    } else if(step == 2){
                        sampText.setText(R.string.text_load_3);
                        step = 3;
                    } else if(step == 3){
                        sampText.setText(R.string.text_load_4);
                        step = 4;
                    } else if(step == 4){
                        sampText.setText(getString(R.string.text_load));
                        step = 0;
                    }
                });
            }
        }, 0, 8000);

        // Set before enqueueing; within this class only the pause button and the two install
        // branches below change these flags again.
        AppState.loading = true;
        AppState.installing = false;
        // A fresh request without input Data is built and enqueued each time the view is created,
        // and the observer follows only this request's id.
        WorkRequest uploadWorkRequest = new OneTimeWorkRequest.Builder(LoadWork.class).build();
        WorkManager.getInstance(getContext()).enqueue(uploadWorkRequest);
        // Bound to the view lifecycle, so no updates arrive after the view and its bound TextViews
        // are gone.
        WorkManager.getInstance(getContext()).getWorkInfoByIdLiveData(uploadWorkRequest.getId()).observe(getViewLifecycleOwner(), workInfo -> {
            if(workInfo != null){
                Data progress = workInfo.getProgress();
                // Missing keys read as 0 or null, so an update carrying only a message shows "0%"
                // and an empty size label.
                int value = progress.getInt("progress", 0);
                String message = progress.getString("message");
                String mb = progress.getString("megabyte");

                int unzipValue = progress.getInt("progress_unzip", 0);
                int install = progress.getInt("install_call_client", 0);
                int installLauncher = progress.getInt("install_call_launcher", 0);

                // Any nonzero progress_unzip hides the bar and clears the percent and size labels;
                // otherwise, for example, progress 37 sets the bar to 37 and the label to "37%".
                // Nothing in this class makes the bar visible again.
                if(unzipValue != 0){
                    progressBar.setVisibility(View.INVISIBLE);
                    statusText.setText(message);
                    percentText.setText("");
                    megabyteText.setText("");
                } else {
                    progressBar.setProgress(value);
                    statusText.setText(message);
                    megabyteText.setText(mb);
                    percentText.setText(value+"%");
                }

                // A nonzero "install_call_client" deletes the four finished archives before the
                // install dialog opens. Their ".temp" partials stay until onDestroy.
                if(install != 0){
                    deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z"));
                    deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z"));
                    deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z"));
                    deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z"));
                    getActivity().runOnUiThread(this::showInstallDialog);
                    AppState.installing = true;
                    AppState.loading = false;
                }

                // Opens the launcher dialog instead of the client one; the flags change exactly as
                // in the client branch.
                if(installLauncher != 0){
                    getActivity().runOnUiThread(this::showInstallErrorDialog);
                    AppState.installing = true;
                    AppState.loading = false;
                }
            }
        });

        // Cancelling by id stops only this request; replace without addToBackStack removes this
        // fragment, so onDestroy then resets the preference and deletes the downloads.
        pauseButton.setOnClickListener(v -> {
            WorkManager.getInstance(getContext()).cancelWorkById(uploadWorkRequest.getId());
            AppState.installing = false;
            AppState.loading = false;
            NotificationManagerCompat.from(getContext()).cancelAll();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            transaction.replace(R.id.fragment_place, new HomeFragment());
            transaction.commit();
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(installReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops further hint ticks; a tick already running may still finish.
        if(timer != null) timer.cancel();

        if(getContext() != null){
            SharedPreferences.Editor e = getActivity().getSharedPreferences("load", Context.MODE_PRIVATE).edit();
            e.putInt("load", 0);
            e.apply();
        }

        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z"));
        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z"));
        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z"));
        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z"));
        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-lite.7z.temp"));
        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-cache-full.7z.temp"));
        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/samp-extras.7z.temp"));
        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/new-extras.7z.temp"));

        // Mordor.apk and its partial go too; deleteFile returns at once for any path that does not
        // exist.
        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/Mordor.apk"));
        deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)+"/Mordor.apk.temp"));
    }

    /**
     * Two steps: install dismisses the first dialog and shows dialog_install_next, whose next
     * deletes Mordor.apk and starts SplashActivity, while cancel calls
     * MainActivity.finishGameInstall. Both are non-cancelable, so back and outside taps do not
     * close them.
     */
    public void showInstallDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View v = getLayoutInflater().inflate(R.layout.dialog_install, null);
        Button button = v.findViewById(R.id.install);
        button.setOnClickListener(v12 -> {
            // Still the first dialog here; the field is reassigned to the second one below, which
            // is the one next later dismisses.
            dialog.dismiss();
            AlertDialog.Builder builderNext = new AlertDialog.Builder(getContext());
            View dialogV = getLayoutInflater().inflate(R.layout.dialog_install_next, null);
            Button next = dialogV.findViewById(R.id.next);
            Button cancel = dialogV.findViewById(R.id.cancel);

            next.setOnClickListener(v1 -> {
                dialog.dismiss();
                deleteFile(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/Mordor.apk"));
                Intent intent = new Intent(getContext(), SplashActivity.class);
                // If SplashActivity is already in the task, CLEAR_TOP closes the activities above
                // it instead of stacking a new copy.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getActivity().startActivity(intent);
            });

            cancel.setOnClickListener(v13 -> ((MainActivity)getActivity()).finishGameInstall());
            builderNext.setView(dialogV);
            dialog = builderNext.create();
            dialog.setCancelable(false);
            // A transparent window background leaves only the inflated layout's own drawing
            // visible.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        });

        builder.setView(v);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Reuses the dialog_install layout; its button calls MainActivity.finishLauncherUpdate and
     * does not dismiss the dialog itself.
     */
    public void showInstallErrorDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View v = getLayoutInflater().inflate(R.layout.dialog_install, null);
        Button button = v.findViewById(R.id.install);
        button.setOnClickListener(v12 -> ((MainActivity)getActivity()).finishLauncherUpdate());

        builder.setView(v);
        dialog = builder.create();
        dialog.setCancelable(false);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.show();
    }

    /**
     * Deletes children before their directory because File.delete fails on a non-empty directory;
     * the delete results are ignored.
     */
    public void deleteFile(File fileOrDirectory) {
        if(!fileOrDirectory.exists()) return;
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteFile(child);
        fileOrDirectory.delete();
    }
}
