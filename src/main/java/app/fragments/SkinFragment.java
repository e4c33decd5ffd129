/*
 * Shows the skin screen and, each time its view is created, calls
 * MainActivity.setLoadFragmentVisible(false); its back button returns to HelpFragment.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import ru.gardaro.mordorlauncher.R;
import ru.gardaro.mordorlauncher.activity.MainActivity;

public class SkinFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_skin, container, false);

        Button back = view.findViewById(R.id.back);
        // Sets no transition, unlike the other back buttons; the swap is on the back stack, so
        // system back returns here.
        back.setOnClickListener(v -> {
            HelpFragment fragment = new HelpFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_place, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        });

        ((MainActivity)getActivity()).setLoadFragmentVisible(false);

        return view;
    }
}
