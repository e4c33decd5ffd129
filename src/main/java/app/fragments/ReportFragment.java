/*
 * Builds the report view on each onCreateView: the text scrolls within its own bounds, back swaps
 * in HelpFragment, and the image button sends AppState.vkTechnicalUrl to the system as an
 * ACTION_VIEW intent.
 */
package app.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import app.data.AppState;

import ru.gardaro.mordorlauncher.R;

/**
 * Report screen: scrollable text, back navigation to HelpFragment, and a button that opens
 * AppState.vkTechnicalUrl.
 */
public class ReportFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);

        TextView text = view.findViewById(R.id.report);
        // Lets the TextView scroll text longer than its height without a surrounding ScrollView.
        text.setMovementMethod(new ScrollingMovementMethod());

        Button back = view.findViewById(R.id.back);
        back.setOnClickListener(v -> {
            HelpFragment fragment = new HelpFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            // Put on the back stack, so system back undoes the swap and returns to this screen.
            transaction.replace(R.id.fragment_place, fragment).addToBackStack(null).commit();
        });

        ImageButton button = view.findViewById(R.id.button);
        // The URL is read from AppState at tap time, so a later change to it is picked up.
        button.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.vkTechnicalUrl))));

        return view;
    }
}
