/*
 * Shows the exclusive-items screen from fragment_exclusive, with a back button that replaces
 * fragment_place with a new HelpFragment and pushes the change onto the back stack.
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

public class ExclusiveFragment extends Fragment {

    public ExclusiveFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_exclusive, container, false);

        Button back_btn = (Button) v.findViewById(R.id.back);
        // This does the same as CarFragment's back button, written as one chained call. The
        // loading indicator is not touched here, and the adapter does not show it before opening
        // this screen either.
        back_btn.setOnClickListener(v1 -> {
            Fragment fragment = new HelpFragment();
            getActivity().getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .replace(R.id.fragment_place, fragment)
                    .addToBackStack(null)
                    .commit();
        });
        return v;
    }
}
