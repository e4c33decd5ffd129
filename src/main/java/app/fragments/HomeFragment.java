/*
 * Builds the launcher's home screen: a version label from AppState.version, the nickname from the
 * game client's settings.ini, and online counts from AppState. Buttons start the game directly in
 * offline mode or through the start dialog and RefreshThread otherwise, open the install, settings
 * and help fragments, or delete client files and switch to LoadFragment after setting
 * AppState.installVariant. A nickname dialog keeps three recent names in nickname.ini in the app's
 * downloads folder and writes the chosen one to settings.ini under client/name. When
 * AppState.versionLauncher is above 13, a dialog that cannot be cancelled offers the launcher
 * update.
 */
package app.fragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.IOException;

import org.ini4j.Wini;

import app.data.AppState;

import ui.notify.toast.ToastHelper;

import ru.gardaro.mordorlauncher.R;
import ru.gardaro.mordorlauncher.activity.MainActivity;

public class HomeFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds the launcher update dialog so its install button can dismiss it; stays null unless
     * versionLauncher is above 13.
     */
    public AlertDialog dialog1 = null;
    static {
        // Runs once, when the class is first loaded; if the native library cannot be found, class
        // initialisation fails with UnsatisfiedLinkError.
        System.loadLibrary("UnZipFile");
    }


    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);


        Button installButton = view.findViewById(R.id.install);
        Button updateButton = view.findViewById(R.id.update);
        Button startButton = view.findViewById(R.id.startBt);
        TextView textPlayers1 = view.findViewById(R.id.roleplay_players);
        TextView textPlayers2 = view.findViewById(R.id.fun_players);
        TextView textPlayers3 = view.findViewById(R.id.all_online_text);
        ImageButton vkbutton = view.findViewById(R.id.vk_menu);
        ImageButton settings = view.findViewById(R.id.settings_menu);
        ImageButton help = view.findViewById(R.id.help_menu);
        ImageButton donate = view.findViewById(R.id.donate_menu);
        Button editBt = view.findViewById(R.id.edit_nick);

        TextView textNick = view.findViewById(R.id.nicktexthome);
        TextView textv = view.findViewById(R.id.text_version);


        // The host activity must be a MainActivity; any other host makes this cast throw
        // ClassCastException.
        final MainActivity activity = (MainActivity) getActivity();

        int version = AppState.version;
        // A version other than 1 or 2 leaves whatever text the layout gives text_version.
        if (version == 1) {
            String ver1 = "SAMPLE 1.08";
            textv.setText(ver1);
        } else if (version == 2) {
            String ver2 = "SAMPLE 2.00";
            textv.setText(ver2);
        }


        // -------------- Создание текстовых полей
        String path = Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini";
        File file2 = new File(path);
        boolean isFileSettingsCreated = file2.exists();
        // When settings.ini is absent, nothing is created and the placeholder name is shown.
        if (isFileSettingsCreated) {
            try {
                String path3 = Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini";
                File iniFile = new File(path3);
                Wini ini = new Wini(iniFile);

                // ini4j returns null when the section or the key is missing, and that is what
                // sends control to the placeholder branch.
                String name0 = ini.get("client", "name", String.class);
                // A missing name falls back to the placeholder "Name_Surname", which is also
                // written to the file under the same key.
                if(name0 == null) {
                    textNick.setText("Name_Surname");
                    ini.put("client", "name", "Name_Surname");
                } else {
                    textNick.setText(name0);
                }

                // Writes the file back even when the name was already present and nothing changed.
                ini.store();
            } catch (IOException e) {
                e.printStackTrace();
                // If reading or writing fails, the screen shows the placeholder, but the file
                // keeps whatever it held.
                textNick.setText("Name_Surname");
            }
        } else {
            textNick.setText("Name_Surname");
        }




        // ---------------- Кнопка запуска игры
        startButton.setOnClickListener(v -> {
            // Starting needs AppState.gameInstalled; offlineMode 1 launches the client directly,
            // and any other value goes through the start dialog.
            if (AppState.gameInstalled) {
                if (AppState.offlineMode == 1) {
                    try {
                        Intent intent = new Intent(AppState.gamePackage);
                        // unflattenFromString expands the leading dot against the package, so a
                        // gamePackage of "a.b" names the component a.b/a.b.GTASA.
                        ComponentName cn = ComponentName.unflattenFromString(AppState.gamePackage + "/.GTASA");
                        intent.setComponent(cn);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intent);
                    } catch (Exception e) {

                        // Any exception from the launch, such as no matching activity, becomes a
                        // toast saying the game client is not installed and pointing to the
                        // 'Update client' button.
                        ToastHelper.showError(getContext(), "У вас не установлен сам клиент игры. " +
                                "Воспользуйтесь кнопкой 'Обновить клиент'", Toast.LENGTH_LONG).show();
                    }



                } else {
                    // Shows the start dialog first, then starts RefreshThread with this fragment
                    // and the activity.
                    activity.showStartDialog();
                    new RefreshThread(this, activity).start();
                }



            } else {
                ToastHelper.showError(getContext(), "Для запуска, установите игру", Toast.LENGTH_LONG).show();
            }

        });

        // ---------------- Кнопка установки
        installButton.setOnClickListener(v -> {
            // Installing is refused in offline mode with a toast saying the function is limited.
            if (AppState.offlineMode == 1) {
                ToastHelper.showError(getContext(), "Лаунчер работает в оффлайн режиме, данная функция ограничена", Toast.LENGTH_LONG).show();
            } else {

                SelectFragment selectFragment = new SelectFragment();
                androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.fragment_place, selectFragment);
                ft.addToBackStack(null);
                ft.commit();

            }


        });

        // ------------------- Обновление игры
        updateButton.setOnClickListener(v -> {
            if (AppState.offlineMode == 1) {
                ToastHelper.showError(getContext(), "Лаунчер работает в оффлайн режиме, данная функция ограничена", Toast.LENGTH_LONG).show();
            } else {

                // Deletes four client files from the game's data folder; deleteRecursively returns
                // quietly for any that do not exist.
                deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/CINFO.BIN"));
                deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gta_sa.set"));
                deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/GTASAMP10.b"));
                deleteRecursively(new File(Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/gtasatelem.set"));

                // installVariant is set before LoadFragment is created and committed.
                AppState.installVariant = 3;

                LoadFragment loadFragment = new LoadFragment();
                androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.fragment_place, loadFragment);

                // This transaction is not added to the back stack, unlike the settings and help
                // transactions.
                ft.commit();
            }
        });

        // Opens AppState.donateUrl in whatever app handles ACTION_VIEW for that URI.
        donate.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.donateUrl))));

        vkbutton.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.vkUrl))));

        settings.setOnClickListener(v -> {
            activity.setLoadFragmentVisible(true);
            SettingsFragment settingsFragment = new SettingsFragment();
            androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.fragment_place, settingsFragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        help.setOnClickListener(v -> {
            activity.setLoadFragmentVisible(true);
            HelpFragment helpFragment = new HelpFragment();
            androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.replace(R.id.fragment_place, helpFragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        // ---------------- Диалоговое окно редактирования ника
        editBt.setOnClickListener(v -> {

            // The nickname dialog needs the game to be installed; otherwise only an error toast is
            // shown.
            if (AppState.gameInstalled) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                LayoutInflater inflater1 = getLayoutInflater();

                final View view2 = inflater1.inflate(R.layout.dialog_edit, null);
                Button bt1 = (Button) view2.findViewById(R.id.bt1);
                Button bt2 = (Button) view2.findViewById(R.id.bt2);
                Button bt3 = (Button) view2.findViewById(R.id.bt3);
                Button okDialog = (Button) view2.findViewById(R.id.save_bt);
                final EditText editNick = (EditText) view2.findViewById(R.id.edit_nick);
                ImageButton okey = (ImageButton) view2.findViewById(R.id.okey_edit);

                try {

                    // Opening nickname.ini throws when the file cannot be read, which sends
                    // control to the catch block; the three AppState names then keep their earlier
                    // values.
                    File file03 = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/nickname.ini");
                    Wini ini22 = new Wini(file03);
                    AppState.nickOne = ini22.get("nickname", "name_one");
                    AppState.nickTwo = ini22.get("nickname", "name_two");
                    AppState.nickThree = ini22.get("nickname", "name_three");
                    // Writes nickname.ini back unchanged; the three names come from its section
                    // "nickname".
                    ini22.store();


                    String path22 = Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini";
                    File iniFile33 = new File(path22);
                    Wini ini33 = new Wini(iniFile33);


                    editNick.setText(ini33.get("client", "name"));

                    ini33.store();
                } catch (IOException e) {
                    e.printStackTrace();
                    try {
                        String path2 = Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini";
                        File file = new File(path2);
                        Wini ini2 = new Wini(file);
                        // In this fallback a missing client name gets the placeholder, which is
                        // written to settings.ini and shown in the edit field.
                        if (ini2.get("client", "name") == null) ini2.put("client", "name", "Name_Surname");
                        editNick.setText(ini2.get("client", "name"));

                        ini2.store();
                    } catch (IOException x) {
                        x.printStackTrace();
                    }
                }


                // A name that is null shows as empty text, since TextView treats a null
                // CharSequence as "".
                bt1.setText(AppState.nickOne);
                bt2.setText(AppState.nickTwo);
                bt3.setText(AppState.nickThree);


                // Each history button copies its stored name into settings.ini, the edit field and
                // the home label, without changing the order of the history.
                bt1.setOnClickListener(v13 -> {
                    try {
                        String path22 = Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini";
                        File filess = new File(path22);
                        Wini iniss = new Wini(filess);


                        iniss.put("client", "name", AppState.nickOne);
                        editNick.setText(AppState.nickOne);
                        textNick.setText(AppState.nickOne);

                        iniss.store();


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                });

                bt2.setOnClickListener(v14 -> {
                    try {
                        String path22 = Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini";
                        File filess = new File(path22);
                        Wini iniss = new Wini(filess);


                        iniss.put("client", "name", AppState.nickTwo);
                        editNick.setText(AppState.nickTwo);
                        textNick.setText(AppState.nickTwo);

                        iniss.store();


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                });
                bt3.setOnClickListener(v15 -> {
                    try {
                        String path22 = Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini";
                        File filess = new File(path22);
                        Wini iniss = new Wini(filess);

                        iniss.put("client", "name", AppState.nickThree);
                        editNick.setText(AppState.nickThree);
                        textNick.setText(AppState.nickThree);

                        iniss.store();


                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                });
                // Pushes the edited name to the front of the three-name history: with history A,
                // B, C and input D, the result is D, A, B, and C is dropped.
                okey.setOnClickListener(v16 -> {

                    try {
                        File file03 = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/nickname.ini");
                        Wini ini22 = new Wini(file03);


                        // These puts read the AppState names before they are shifted below, so the
                        // file gets the old first and second names in slots two and three.
                        ini22.put("nickname", "name_one", editNick.getText().toString());
                        ini22.put("nickname", "name_two", AppState.nickOne);
                        ini22.put("nickname", "name_three", AppState.nickTwo);
                        bt1.setText(editNick.getText().toString());
                        bt2.setText(AppState.nickOne);
                        bt3.setText(AppState.nickTwo);


                        // Shifted from the last slot to the first; in the opposite order, nickOne
                        // would overwrite nickTwo before it was copied, and the first two slots
                        // would end up holding the same name.
                        AppState.nickThree = AppState.nickTwo;
                        AppState.nickTwo = AppState.nickOne;
                        AppState.nickOne = editNick.getText().toString();


                        ini22.store();


                        // The home label changes only after nickname.ini is saved; if opening or
                        // saving nickname.ini fails, neither the label nor settings.ini is
                        // updated.
                        textNick.setText(editNick.getText().toString());


                        String path3 = Environment.getExternalStorageDirectory() + "/Android/data/com.rockstargames.gtasa/files/SAMP/settings.ini";
                        File iniFile = new File(path3);
                        Wini ini = new Wini(iniFile);


                        // settings.ini also receives the new name, so the game client uses it as
                        // well.
                        ini.put("client", "name", editNick.getText().toString());


                        ini.store();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                });


                builder.setView(view2);
                AlertDialog dialog = builder.create();
                // A transparent window background lets the inflated layout's own background form
                // the visible shape of the dialog.
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.show();


                // The save button only closes the dialog; the nickname was already written by the
                // other buttons.
                okDialog.setOnClickListener(v3 -> dialog.dismiss());
            } else {
                ToastHelper.showError(getContext(), "Для изменения ника, установите игру", Toast.LENGTH_LONG).show();
            }

        });


        // The update dialog appears only when versionLauncher is greater than 13.
        if(AppState.versionLauncher > 13) {
            AlertDialog.Builder builder4 = new AlertDialog.Builder(getContext());
            LayoutInflater inflaterUpdate = getLayoutInflater();

            final View update = inflaterUpdate.inflate(R.layout.dialog_launcher_update, null);

            Button install = (Button) update.findViewById(R.id.install);

            install.setOnClickListener(v -> {
                dialog1.dismiss();
                // Variant 5 is set before LoadFragment is created, in the same way the update
                // button sets variant 3.
                AppState.installVariant = 5;

                LoadFragment loadFragment = new LoadFragment();
                androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                ft.replace(R.id.fragment_place, loadFragment);

                ft.commit();
            });

            builder4.setView(update);
            dialog1 = builder4.create();
            dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // With cancel turned off, neither the back key nor a tap outside closes the dialog;
            // the install button is the only way it is dismissed.
            dialog1.setCancelable(false);
            dialog1.show();
        }

        // Builds text such as "Онлайн: 12 / 100" ("Online") from roleplayMin 12 and roleplayMax
        // 100; the total line has no prefix.
        textPlayers1.setText("Онлайн: " + AppState.roleplayMin + " / " + AppState.roleplayMax);
        textPlayers2.setText("Онлайн: " + AppState.funMin + " / " + AppState.funMax);
        textPlayers3.setText(AppState.totalMin + " / " + AppState.totalMax);

        return view;
    }

    /**
     * Deletes depth first, children before their directory, because File.delete cannot remove a
     * directory that still has entries.
     */
    public void deleteRecursively(File file) {
        if (!file.exists()) {
            return;
        }

        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed, and this loop does not
            // check for that.
            for (File subfile : file.listFiles()) {
                deleteRecursively(subfile);
            }
        }

        // The boolean result is ignored, so a file or directory that cannot be deleted is left in
        // place without any report.
        file.delete();
    }


}
