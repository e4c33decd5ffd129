package app.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import c.l.d.s;

import d.a.a.f_2;

import launcher.app.core.data.AppState;
import launcher.app.core.util.DiskSpace;

import ru.gardaro.mordorlauncher.R;

/**
 * Picks install variant 1 (lite) or 2 (full). It checks free space against that variant's need
 * before opening LoadFragment.
 */
public class SelectFragment extends Fragment {

    public AlertDialog dialog                                  = null;

    @Override
    public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select, container, false);

        ImageButton lite = view.findViewById(R.id.lite);
        ImageButton full = view.findViewById(R.id.full);
        Button next = view.findViewById(R.id.next);

        lite.setBackground(i().getResources().getDrawable(R.drawable.no_select_lite));
        full.setBackground(i().getResources().getDrawable(R.drawable.yes_select_full));
        // Full is preselected. The drawables and AppState.installVariant are always set together,
        // so the highlighted button matches the stored variant.
        AppState.installVariant = 2;

        Button back = view.findViewById(R.id.back);
        back.setOnClickListener(v -> {
            HomeFragment fragment = new HomeFragment();
            s transaction = i().o().i();
            transaction.t(8194); // close transition
            transaction.o(R.id.fragment_place, fragment).h();
        });

        next.setOnClickListener(v -> {
            if(AppState.installVariant == 1){
                // Lite needs 2000 and full needs 5500, both compared with getFreeSpace() as
                // returned.
                float need = 2000F;
                DiskSpace diskSpace = new DiskSpace();
                float free = diskSpace.getFreeSpace();
                // Passes when free equals need, the same as the full branch's free < need check.
                if(!(free < need)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(p());
                    View v1 = x().inflate(R.layout.dialog_warning_lite, null);
                    Button cancel = v1.findViewById(R.id.cancel);
                    Button next1 = v1.findViewById(R.id.next);

                    // Cancel only closes the warning, and the chosen variant stays as it is.
                    cancel.setOnClickListener(v2 -> dialog.dismiss());
                    next1.setOnClickListener(v2 -> {
                        dialog.dismiss();
                        LoadFragment fragment = new LoadFragment();
                        s transaction = i().o().i();
                        transaction.t(4097); // open transition
                        transaction.o(R.id.fragment_place, fragment);
                        transaction.h();
                    });

                    builder.setView(v1);
                    dialog = builder.create();
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();
                } else {
                    f_2.d_2 builder = new f_2.d_2(p());
                    builder.j(R.string.space_title);
                    // Values are truncated to int before replacing %n% and %a%. For example, need
                    // 2000 and free 1500.9 show as "2000" and "1500".
                    builder.d(K(R.string.space_body).replace("%n%", String.valueOf((int)need)).replace("%a%", String.valueOf((int)free)));
                    builder.b(false);
                    builder.g(R.string.ok);
                    builder.f((dialog, which) -> dialog.dismiss());
                    builder.i();
                }
            } else {
                // Full skips the lite warning dialog and opens LoadFragment directly once space
                // suffices.
                float need = 5500F;
                DiskSpace diskSpace = new DiskSpace();
                float free = diskSpace.getFreeSpace();
                if(free < need){
                    f_2.d_2 builder = new f_2.d_2(p());
                    builder.j(R.string.space_title);
                    builder.d(K(R.string.space_body).replace("%n%", String.valueOf((int)need)).replace("%a%", String.valueOf((int)free)));
                    builder.b(false);
                    builder.g(R.string.ok);
                    builder.f((dialog, which) -> dialog.dismiss());
                    builder.i();
                } else {
                    s transaction = i().o().i();
                    transaction.t(4097); // open transition
                    transaction.o(R.id.fragment_place, new LoadFragment()).h();
                }
            }
        });

        // Each click sets both backgrounds, so exactly one variant shows as selected.
        lite.setOnClickListener(v -> {
            lite.setBackground(i().getResources().getDrawable(R.drawable.yes_select_lite));
            full.setBackground(i().getResources().getDrawable(R.drawable.no_select_full));
            AppState.installVariant = 1;
        });

        full.setOnClickListener(v -> {
            lite.setBackground(i().getResources().getDrawable(R.drawable.no_select_lite));
            full.setBackground(i().getResources().getDrawable(R.drawable.yes_select_full));
            AppState.installVariant = 2;
        });

        return view;
    }
}
