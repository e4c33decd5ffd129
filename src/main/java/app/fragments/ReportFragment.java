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

import c.l.d.s;

import launcher.app.core.data.AppState;

import ru.gardaro.mordorlauncher.R;

/**
 * Report screen: scrollable text, back navigation to HelpFragment, and a button that opens
 * AppState.reportUrl.
 */
public class ReportFragment extends Fragment {
    @Override
    public void f0(Bundle savedInstanceState) {
        super.f0(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report, container, false);

        TextView text = view.findViewById(R.id.report);
        // Lets the TextView scroll its own text when the text is taller than the view.
        text.setMovementMethod(new ScrollingMovementMethod());

        Button back = view.findViewById(R.id.back);
        back.setOnClickListener(v -> {
            HelpFragment fragment = new HelpFragment();
            s transaction = i().o().i();
            transaction.t(8194); // close transition
            transaction.o(R.id.fragment_place, fragment).g(null).h();
        });

        ImageButton button = view.findViewById(R.id.button);
        // ACTION_VIEW hands the parsed URL to whichever app handles its scheme.
        button.setOnClickListener(v -> q1(new Intent(Intent.ACTION_VIEW, Uri.parse(AppState.reportUrl))));

        return view;
    }
}
