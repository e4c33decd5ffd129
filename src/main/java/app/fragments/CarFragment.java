/*
 * Shows the car screen from fragment_car, whose back button swaps the fragment_place container
 * back to a fresh HelpFragment. HelpListAdapter turns the loading indicator on before opening this
 * screen, and onCreateView turns it off once the layout is built.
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

public class CarFragment extends Fragment {
    public CarFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_car, container, false);

        Button back_btn = (Button) v.findViewById(R.id.back);
        // The back transaction goes on the back stack, so system back returns here. The help list
        // is a new instance, so its expanded groups are not restored.
        back_btn.setOnClickListener(v1 -> {
            Fragment fragment = new HelpFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.replace(R.id.fragment_place, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        });
        ((MainActivity) getActivity()).setLoadFragmentVisible(false);
        return v;
    }
}
