/*
 * Builds the settings screen: on creation it reads a saved version choice from private preferences
 * and the game's INI settings file on external storage, and marks the matching buttons as
 * selected. Each click handler then writes back to the preferences, to the INI file through ini4j,
 * or to the static fields imported from AppState, which other screens also read. The FPS buttons
 * and the debug toggle act only while gameInstalled is true. The version buttons and the delete
 * button remove game folders and start the system uninstall screen. Three confirmation dialogs
 * share the dialog field, so their buttons dismiss whichever dialog was created last.
 */
package app.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;

import ui.notify.toast.ToastHelper;

import org.ini4j.Wini;

import ru.gardaro.mordorlauncher.R;
import ru.gardaro.mordorlauncher.activity.MainActivity;

import static app.data.AppState.dataFolder;
import static app.data.AppState.gameInstalled;
import static app.data.AppState.version;
import static app.data.AppState.installVariant;
import static app.data.AppState.offlineMode;

/**
 * Holds no state of its own beyond the two public fields below; everything else lives in local
 * view references captured by the lambdas or in the shared AppState fields.
 */
public class SettingsFragment extends Fragment {
    /**
     * Mirrors debug_fps from the INI file. It is loaded in onCreateView when the file exists and
     * flipped by the fps_status handler, and it alone decides which value the next toggle writes;
     * without the file it starts false.
     */
    public boolean fpsDebugEnabled = false;
    /**
     * Holds the most recently created confirmation dialog. The cancel and next lambdas read this
     * field when clicked rather than capturing a local, and it is assigned before show(), so it is
     * set by the time any dialog button can be pressed.
     */
    public AlertDialog dialog = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager adds the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        ImageButton fps_status = view.findViewById(R.id.fps_status);
        Button one_fps = view.findViewById(R.id.one_fps);
        Button two_fps = view.findViewById(R.id.two_fps);
        Button three_fps = view.findViewById(R.id.three_fps);
        Button chetire_fps = view.findViewById(R.id.chetire_fps);
        Button piyat_fps = view.findViewById(R.id.piyat_fps);
        Button one_version = view.findViewById(R.id.one_version);
        Button two_version = view.findViewById(R.id.two_version);
        Button deleteGame = view.findViewById(R.id.delete_game);
        Button call_notif = view.findViewById(R.id.call_notif);
        // The cast throws ClassCastException if the host is not MainActivity; the reference is
        // used only at the end, to call setLoadFragmentVisible.
        MainActivity activity = (MainActivity) getActivity();

        // The stored code selects which version button is highlighted. Only 1 and 2 are handled;
        // any other stored value, or a missing key, leaves both buttons as the layout defines
        // them.
        SharedPreferences versions = getActivity().getSharedPreferences("versions", Context.MODE_PRIVATE);
        if(versions.contains("versions")) {
            int versions_code = versions.getInt("versions", 0);
            if(versions_code == 1) {
                // Throughout this screen, yes_fps_bt with white text marks the selected button and
                // no_fps_bt with black text marks an unselected one.
                one_version.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                two_version.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                one_version.setTextColor(Color.parseColor("#FFFFFF"));
                two_version.setTextColor(Color.parseColor("#000000"));
            } else if(versions_code == 2) {
                two_version.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                one_version.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                one_version.setTextColor(Color.parseColor("#000000"));
                two_version.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }

        // Only existence is checked here. Without the file the FPS buttons and the debug toggle
        // keep their layout look and fpsDebugEnabled stays false, but the click handlers below
        // still try to open the same path.
        File file = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
        if(file.exists()) {
            try {
                File samp = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
                // Wini parses the whole file in its constructor; a read error or a malformed file
                // raises an IOException, which skips the rest of this block and lands in the catch
                // below.
                Wini manager = new Wini(samp);
                // fpslimit is read from the client section as an int, and debug_fps from the debug
                // section as a boolean.
                int fpslim = manager.get("client", "fpslimit", int.class);
                Boolean debugfps = manager.get("debug", "debug_fps", boolean.class);
                // Only 25, 30, 40, 50 and 60 map to a button, first to fifth in that order; for
                // example fpslimit=40 highlights three_fps. Any other value leaves all five
                // buttons untouched.
                if (fpslim == 25) {
                    one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                    two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    one_fps.setTextColor(Color.parseColor("#FFFFFF"));
                    two_fps.setTextColor(Color.parseColor("#000000"));
                    three_fps.setTextColor(Color.parseColor("#000000"));
                    chetire_fps.setTextColor(Color.parseColor("#000000"));
                    piyat_fps.setTextColor(Color.parseColor("#000000"));
                } else if (fpslim == 30) {
                    one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                    three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    one_fps.setTextColor(Color.parseColor("#000000"));
                    two_fps.setTextColor(Color.parseColor("#FFFFFF"));
                    three_fps.setTextColor(Color.parseColor("#000000"));
                    chetire_fps.setTextColor(Color.parseColor("#000000"));
                    piyat_fps.setTextColor(Color.parseColor("#000000"));
                } else if (fpslim == 40) {
                    one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                    chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    one_fps.setTextColor(Color.parseColor("#000000"));
                    two_fps.setTextColor(Color.parseColor("#000000"));
                    three_fps.setTextColor(Color.parseColor("#FFFFFF"));
                    chetire_fps.setTextColor(Color.parseColor("#000000"));
                    piyat_fps.setTextColor(Color.parseColor("#000000"));
                } else if (fpslim == 50) {
                    one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                    piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    one_fps.setTextColor(Color.parseColor("#000000"));
                    two_fps.setTextColor(Color.parseColor("#000000"));
                    three_fps.setTextColor(Color.parseColor("#000000"));
                    chetire_fps.setTextColor(Color.parseColor("#FFFFFF"));
                    piyat_fps.setTextColor(Color.parseColor("#000000"));
                } else if (fpslim == 60) {
                    one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                    piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                    one_fps.setTextColor(Color.parseColor("#000000"));
                    two_fps.setTextColor(Color.parseColor("#000000"));
                    three_fps.setTextColor(Color.parseColor("#000000"));
                    chetire_fps.setTextColor(Color.parseColor("#000000"));
                    piyat_fps.setTextColor(Color.parseColor("#FFFFFF"));
                }
                // Sets the toggle image and fpsDebugEnabled together, so the first fps_status
                // click flips from the value read from the file.
                if (!debugfps) {
                    fps_status.setBackground(getActivity().getResources().getDrawable(R.drawable.off_galka));
                    fpsDebugEnabled = false;
                } else {
                    fps_status.setBackground(getActivity().getResources().getDrawable(R.drawable.on_galka));
                    fpsDebugEnabled = true;
                }

                // store() writes the parsed contents back to the same file it was loaded from.
                manager.store();
            } catch (IOException e) {
                // Read failures are only printed; the screen still opens, with the selection state
                // it had before the failing step.
                e.printStackTrace();
            }
        }
        Button back = view.findViewById(R.id.back);
        // Replaces whatever occupies fragment_place with a new HomeFragment; no back stack entry
        // is added, so system back does not return here.
        back.setOnClickListener(v -> {
            HomeFragment homeFragment = new HomeFragment();
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            fragmentTransaction.replace(R.id.fragment_place, homeFragment);
            fragmentTransaction.commit();
        });

        // Clears gameInstalled first, then removes the data folder named by dataFolder and opens
        // the system uninstall screen for the game package. That screen asks the user to confirm,
        // so the package can still be installed after this handler returns.
        deleteGame.setOnClickListener(v -> {
            gameInstalled = false;
            deleteRecursively(new File(Environment.getExternalStorageDirectory()+"/Android/data/"+dataFolder+"/"));
            Uri packageURI = Uri.parse("package:com.rockstargames.gtasa");
            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
            startActivity(uninstallIntent);
        });

        call_notif.setOnClickListener(v -> {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);

            // From API 26 the notification settings screen takes the package from
            // EXTRA_APP_PACKAGE; on older releases the app_package and app_uid extras are sent
            // instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getActivity().getPackageName());
            } else {
                intent.putExtra("app_package", getActivity().getPackageName());
                intent.putExtra("app_uid", getActivity().getApplicationInfo().uid);
            }

            startActivity(intent);
        });

        // The toast appears as soon as the dialog opens, before the user confirms. Confirming
        // stores version 1, sets version, removes the game's data and obb folders, requests
        // uninstall of the game package and finishes the activity.
        one_version.setOnClickListener(v -> {
            // The warning toast is shown when the dialog opens, so it appears whether the user
            // later confirms or cancels.
            ToastHelper.showWarning(getContext(), "После удаления, не забудьте установить игру", Toast.LENGTH_LONG).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            // Inflated with a null parent because the dialog supplies its own window; the lint
            // warning for that is suppressed.
            @SuppressLint("InflateParams") View view1 = getLayoutInflater().inflate(R.layout.dialog_version, null);
            Button cancel = view1.findViewById(R.id.cancel);
            Button next = view1.findViewById(R.id.next);

            // Reads the dialog field at click time, which by then holds the dialog created below.
            cancel.setOnClickListener(v1 -> dialog.dismiss());

            // Dismisses first, repaints both version buttons, saves the choice, updates the shared
            // state and deletes files, and only then finishes the activity, so every step runs
            // before the screen closes.
            next.setOnClickListener(v12 -> {
                dialog.dismiss();
                one_version.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                two_version.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                one_version.setTextColor(Color.parseColor("#FFFFFF"));
                two_version.setTextColor(Color.parseColor("#000000"));

                SharedPreferences versions1 = getActivity().getSharedPreferences("versions", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = versions1.edit();
                editor.putInt("versions", 1);
                // apply() updates the in-memory preferences at once and writes to disk in the
                // background, so a later read of "versions" in this process already sees 1.
                editor.apply();

                // version and gameInstalled are the shared AppState fields, so other code in the
                // process sees the switch immediately.
                version = 1;
                gameInstalled = false;
                // Both the data and obb folders under dataFolder are removed. deleteRecursively
                // ignores delete failures, so files it cannot remove stay in place without an
                // error.
                deleteRecursively(new File(Environment.getExternalStorageDirectory()+"/Android/data/"+dataFolder+"/"));
                deleteRecursively(new File(Environment.getExternalStorageDirectory()+"/Android/obb/"+dataFolder+"/"));
                Uri packageURI = Uri.parse("package:com.rockstargames.gtasa");
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                startActivity(uninstallIntent);
                // Closes the activity while the system uninstall screen started above is in front.
                getActivity().finish();
            });

            builder.setView(view1);
            dialog = builder.create();
            // getWindow() is used after create(), when the dialog's window exists; the transparent
            // background lets the custom layout's own background show instead of the default
            // frame.
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        });

        // Mirrors the one_version handler with the same dialog layout and steps, but it highlights
        // two_version and stores and sets version 2.
        two_version.setOnClickListener(v -> {
            ToastHelper.showWarning(getContext(), "После удаления, не забудьте установить игру", Toast.LENGTH_LONG).show();
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

            @SuppressLint("InflateParams") View view1 = getLayoutInflater().inflate(R.layout.dialog_version, null);
            Button cancel = view1.findViewById(R.id.cancel);
            Button next = view1.findViewById(R.id.next);

            cancel.setOnClickListener(v1 -> dialog.dismiss());

            next.setOnClickListener(v12 -> {
                dialog.dismiss();
                two_version.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                one_version.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                one_version.setTextColor(Color.parseColor("#000000"));
                two_version.setTextColor(Color.parseColor("#FFFFFF"));

                SharedPreferences versions1 = getActivity().getSharedPreferences("versions", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = versions1.edit();
                editor.putInt("versions", 2);
                editor.apply();

                version = 2;
                gameInstalled = false;
                deleteRecursively(new File(Environment.getExternalStorageDirectory()+"/Android/data/"+dataFolder+"/"));
                deleteRecursively(new File(Environment.getExternalStorageDirectory()+"/Android/obb/"+dataFolder+"/"));
                Uri packageURI = Uri.parse("package:com.rockstargames.gtasa");
                Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                startActivity(uninstallIntent);
                getActivity().finish();
            });

            builder.setView(view1);
            dialog = builder.create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
        });

        // Each FPS button follows one pattern: while gameInstalled is false it shows an error
        // toast and changes nothing; otherwise it highlights itself, unhighlights the other four,
        // and rewrites fpslimit in the client section. This button writes 25.
        one_fps.setOnClickListener(v -> {
            if(!gameInstalled) {
                ToastHelper.showError(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
            } else {
                one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                one_fps.setTextColor(Color.parseColor("#FFFFFF"));
                two_fps.setTextColor(Color.parseColor("#000000"));
                three_fps.setTextColor(Color.parseColor("#000000"));
                chetire_fps.setTextColor(Color.parseColor("#000000"));
                piyat_fps.setTextColor(Color.parseColor("#000000"));
                // The INI file is parsed again on every click rather than reusing the copy read at
                // creation, so keys changed by other code between clicks are kept when the file is
                // stored.
                try {
                    File samp = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
                    Wini manager = new Wini(samp);

                    // Only fpslimit in the client section is changed; store() then writes the file
                    // back with every other key as parsed.
                    manager.put("client", "fpslimit", 25);

                    manager.store();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same steps as one_fps, selecting the second button and writing 30.
        two_fps.setOnClickListener(v -> {
            if(!gameInstalled) {
                ToastHelper.showError(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
            } else {
                one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                one_fps.setTextColor(Color.parseColor("#000000"));
                two_fps.setTextColor(Color.parseColor("#FFFFFF"));
                three_fps.setTextColor(Color.parseColor("#000000"));
                chetire_fps.setTextColor(Color.parseColor("#000000"));
                piyat_fps.setTextColor(Color.parseColor("#000000"));
                try {
                    File samp = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
                    Wini manager = new Wini(samp);

                    manager.put("client", "fpslimit", 30);

                    manager.store();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same steps as one_fps, selecting the third button and writing 40.
        three_fps.setOnClickListener(v -> {
            if(!gameInstalled) {
                ToastHelper.showError(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
            } else {
                one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                one_fps.setTextColor(Color.parseColor("#000000"));
                two_fps.setTextColor(Color.parseColor("#000000"));
                three_fps.setTextColor(Color.parseColor("#FFFFFF"));
                chetire_fps.setTextColor(Color.parseColor("#000000"));
                piyat_fps.setTextColor(Color.parseColor("#000000"));
                try {
                    File samp = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
                    Wini manager = new Wini(samp);

                    manager.put("client", "fpslimit", 40);

                    manager.store();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same steps as one_fps, selecting the fourth button and writing 50.
        chetire_fps.setOnClickListener(v -> {
            if(!gameInstalled) {
                ToastHelper.showError(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
            } else {
                one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                one_fps.setTextColor(Color.parseColor("#000000"));
                two_fps.setTextColor(Color.parseColor("#000000"));
                three_fps.setTextColor(Color.parseColor("#000000"));
                chetire_fps.setTextColor(Color.parseColor("#FFFFFF"));
                piyat_fps.setTextColor(Color.parseColor("#000000"));
                try {
                    File samp = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
                    Wini manager = new Wini(samp);

                    manager.put("client", "fpslimit", 50);

                    manager.store();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Same steps as one_fps, selecting the fifth button and writing 60.
        piyat_fps.setOnClickListener(v -> {
            if(!gameInstalled) {
                ToastHelper.showError(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
            } else {
                one_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                two_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                three_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                chetire_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.no_fps_bt));
                piyat_fps.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_fps_bt));
                one_fps.setTextColor(Color.parseColor("#000000"));
                two_fps.setTextColor(Color.parseColor("#000000"));
                three_fps.setTextColor(Color.parseColor("#000000"));
                chetire_fps.setTextColor(Color.parseColor("#000000"));
                piyat_fps.setTextColor(Color.parseColor("#FFFFFF"));
                try {
                    File samp = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
                    Wini manager = new Wini(samp);

                    manager.put("client", "fpslimit", 60);

                    manager.store();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });

        // Chooses the new value from fpsDebugEnabled rather than rereading the file. For example,
        // if the file said true at creation, the first click shows off_galka and writes false, and
        // the second click writes true again.
        fps_status.setOnClickListener(v -> {
            if(!gameInstalled) {
                ToastHelper.showError(getContext(), "Для изменения настроек, установите игру", Toast.LENGTH_LONG).show();
            } else {
                // The field and the image are updated before the write, so after an IOException
                // they show the new state while the file keeps the old one.
                if (fpsDebugEnabled) {
                    fps_status.setBackground(getActivity().getResources().getDrawable(R.drawable.off_galka));
                    fpsDebugEnabled = false;
                    try {
                        File samp = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
                        Wini manager = new Wini(samp);
                        // Stored as the text false or true, which the boolean read in onCreateView
                        // parses back when the screen is built again.
                        manager.put("debug", "debug_fps", "false");

                        manager.store();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    fps_status.setBackground(getActivity().getResources().getDrawable(R.drawable.on_galka));
                    fpsDebugEnabled = true;
                    try {
                        File samp = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini");
                        Wini manager = new Wini(samp);
                        // Written in the same way as the false branch, with only the value
                        // changed.
                        manager.put("debug", "debug_fps", "true");

                        manager.store();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Blocked while offlineMode is 1, the mode the message calls offline. In any other mode a
        // confirmation dialog is shown first.
        Button clear_file = view.findViewById(R.id.clear_file_load);
        clear_file.setOnClickListener(v -> {
            if(offlineMode == 1) {
                ToastHelper.showError(getContext(), "Лаунчер работает в оффлайн режиме, данная функция ограничена", Toast.LENGTH_LONG).show();
            } else {
                // Uses the dialog_settings layout, whose cancel and next buttons are wired like
                // the version dialogs.
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

                @SuppressLint("InflateParams") View view1 = getLayoutInflater().inflate(R.layout.dialog_settings, null);
                Button cancel = view1.findViewById(R.id.cancel);
                Button next = view1.findViewById(R.id.next);

                // Like the version dialogs, this dismisses whatever the dialog field holds at
                // click time.
                cancel.setOnClickListener(v1 -> dialog.dismiss());

                next.setOnClickListener(v12 -> {
                    // installVariant is set to 4 before LoadFragment is created and handed to the
                    // transaction.
                    installVariant = 4;
                    // The dialog is dismissed before the transaction replaces this fragment.
                    dialog.dismiss();
                    LoadFragment load = new LoadFragment();
                    FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
                    fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fragmentTransaction.replace(R.id.fragment_place, load);
                    // Opens with TRANSIT_FRAGMENT_OPEN; no back stack entry is added, so
                    // LoadFragment fully takes this screen's place.
                    fragmentTransaction.commit();
                });

                builder.setView(view1);
                dialog = builder.create();
                // Same window treatment as the version dialogs, applied after create() and before
                // show().
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();
            }
        });

        // Called with false on every creation of this view, after all listeners are wired.
        activity.setLoadFragmentVisible(false);
        return view;
    }

    /**
     * Restores nothing from savedInstanceState; all screen state is rebuilt in onCreateView from
     * preferences, the INI file and AppState.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Deletes depth first, children before their parent directory, because File.delete() removes
     * only empty directories. A missing path returns at once. For a tree data/x/a.txt, a.txt goes
     * first, then x, then data.
     */
    public void deleteRecursively(File file) {
        if ( !file.exists() ) {
            return;
        }

        if ( file.isDirectory() ) {
            File[] files = file.listFiles();
            // listFiles() returns null when the directory cannot be read
            if ( files != null )
                for ( File f : files ) {
                    // Recurses into each entry, so nested directories are emptied bottom-up before
                    // the loop moves on.
                    deleteRecursively( f );
                }
        }
        // Runs for plain files and, after the loop, for the now-empty directory; the boolean
        // result is discarded, so a failed delete leaves the entry and the caller is not told.
        file.delete();
    }
}
