/*
 * Lets the user choose the lite install (variant 1) or the full install (variant 2) through
 * AppState.installVariant, which LoadFragment later stores, and gates next on
 * DiskSpace.getFreeSpace. Lite needs 2000 and full 5500 in the units that call returns. When there
 * is too little space, a MaterialDialog reports both numbers; otherwise lite first shows a warning
 * dialog and full opens LoadFragment straight away.
 */
package app.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import app.data.AppState;
import launcher.app.core.util.DiskSpace;

import ru.gardaro.mordorlauncher.R;

public class SelectFragment extends Fragment {

    /**
     * Holds the lite warning dialog so its own cancel and next listeners can dismiss it.
     */
    public AlertDialog dialog                                  = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select, container, false);

        ImageButton lite = view.findViewById(R.id.lite);
        ImageButton full = view.findViewById(R.id.full);
        Button next = view.findViewById(R.id.next);

        // Each new view starts with full selected and installVariant reset to 2, whatever was
        // picked before.
        lite.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_lite));
        full.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_select_full));
        AppState.installVariant = 2;

        Button back = view.findViewById(R.id.back);
        back.setOnClickListener(v -> {
            HomeFragment fragment = new HomeFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // Not added to the back stack, so back cannot undo this swap.
            transaction.replace(R.id.fragment_place, fragment).commit();
        });

        next.setOnClickListener(v -> {
            if(AppState.installVariant == 1){
                float need = 2000F;
                DiskSpace diskSpace = new DiskSpace();
                float free = diskSpace.getFreeSpace();
                // Same test as the full branch written the other way round: free equal to need,
                // for example 2000 against 2000, counts as enough and shows the warning.
                if(!(free < need)){
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    View v1 = getLayoutInflater().inflate(R.layout.dialog_warning_lite, null);
                    Button cancel = v1.findViewById(R.id.cancel);
                    Button next1 = v1.findViewById(R.id.next);

                    // Cancel only closes the warning; the screen and the lite choice stay.
                    cancel.setOnClickListener(v2 -> dialog.dismiss());
                    next1.setOnClickListener(v2 -> {
                        dialog.dismiss();
                        LoadFragment fragment = new LoadFragment();
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        transaction.replace(R.id.fragment_place, fragment);
                        transaction.commit();
                    });

                    builder.setView(v1);
                    dialog = builder.create();
                    // Unlike the space dialogs, this warning stays cancelable, so back or an
                    // outside tap also closes it.
                    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    dialog.show();
                } else {
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.title(R.string.space_title);
                    // Both numbers are cast to int before filling %n% and %a%, so free 1534.8
                    // against need 2000 reads as 2000 and 1534.
                    builder.content(getString(R.string.space_body).replace("%n%", String.valueOf((int)need)).replace("%a%", String.valueOf((int)free)));
                    builder.cancelable(false);
                    builder.positiveText(R.string.ok);
                    builder.onPositive((dialog, which) -> dialog.dismiss());
                    builder.show();
                }
            } else {
                float need = 5500F;
                DiskSpace diskSpace = new DiskSpace();
                float free = diskSpace.getFreeSpace();
                if(free < need){
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                    builder.title(R.string.space_title);
                    builder.content(getString(R.string.space_body).replace("%n%", String.valueOf((int)need)).replace("%a%", String.valueOf((int)free)));
                    builder.cancelable(false);
                    builder.positiveText(R.string.ok);
                    builder.onPositive((dialog, which) -> dialog.dismiss());
                    builder.show();
                } else {
                    // Full has no warning step; with enough space this screen is replaced by
                    // LoadFragment directly.
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    transaction.replace(R.id.fragment_place, new LoadFragment()).commit();
                }
            }
        });

        // The lite and full listeners both swap the two images and set installVariant, so one
        // option always shows as chosen.
        lite.setOnClickListener(v -> {
            lite.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_select_lite));
            full.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_full));
            AppState.installVariant = 1;
        });

        full.setOnClickListener(v -> {
            lite.setBackground(getActivity().getResources().getDrawable(R.drawable.no_select_lite));
            full.setBackground(getActivity().getResources().getDrawable(R.drawable.yes_select_full));
            AppState.installVariant = 2;
        });

        return view;
    }
}
