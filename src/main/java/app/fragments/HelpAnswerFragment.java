/*
 * Shows the answer to one help question in a scrolling text view, picked by the pair
 * AppState.helpSection and AppState.helpItem, which must be set before this view is created. Each
 * known pair parses an HTML string resource; the pair 3/3 instead sets centred credit text with
 * inline anchors straight away. A parsed answer is then copied into a SpannableStringBuilder,
 * linkified for plain-text links, and given back its HTML anchors so both kinds stay tappable. The
 * back button puts HelpFragment back into the shared fragment container.
 */
package app.fragments;

import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.data.AppState;

import ru.gardaro.mordorlauncher.R;

public class HelpAnswerFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_list_help, container, false);


        final Button back = view.findViewById(R.id.back);

        // The back transaction is also added to the back stack, so the system back key returns to
        // this answer.
        back.setOnClickListener(v -> {
            HelpFragment helpFragment = new HelpFragment();
            androidx.fragment.app.FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.replace(R.id.fragment_place, helpFragment);
            ft.addToBackStack(null);
            ft.commit();
        });

        final TextView answer = view.findViewById(R.id.text_list);
        // Lets a long answer scroll; when a resource answer is shown, LinkMovementMethod replaces
        // it below and still scrolls.
        answer.setMovementMethod(new ScrollingMovementMethod());

        // Stays null for the 3/3 credits and for any pair not listed (for example 2/3 or 3/0),
        // which skips the linkify block below; an unlisted pair keeps the layout's own text.
        Spanned mySpanned = null;


                // The link mask set in each branch is cleared again before the buffer is set, so a
                // branch's choice of mask does not reach the final text.
                if (AppState.helpSection == 0 && AppState.helpItem == 0) {
                    mySpanned = Html.fromHtml(getString(R.string.text1));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);

                } else if (AppState.helpSection == 0 && AppState.helpItem == 1) {

                    mySpanned = Html.fromHtml(getString(R.string.text2));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);


                } else if (AppState.helpSection == 0 && AppState.helpItem == 2) {

                    mySpanned = Html.fromHtml(getString(R.string.text3));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);


                } else if (AppState.helpSection == 1 && AppState.helpItem == 0) {

                    mySpanned = Html.fromHtml(getString(R.string.text4));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);


                } else if (AppState.helpSection == 1 && AppState.helpItem == 1) {


                    mySpanned = Html.fromHtml(getString(R.string.text5));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);


                } else if (AppState.helpSection == 1 && AppState.helpItem == 2) {


                    mySpanned = Html.fromHtml(getString(R.string.text6));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);


                } else if (AppState.helpSection == 2 && AppState.helpItem == 0) {


                    mySpanned = Html.fromHtml(getString(R.string.text7));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);


                } else if (AppState.helpSection == 2 && AppState.helpItem == 1) {


                    mySpanned = Html.fromHtml(getString(R.string.text8));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);


                } else if (AppState.helpSection == 2 && AppState.helpItem == 4) {


                    // Item 4 is tested before item 2 in section 2; each pair is distinct, so the
                    // order of these checks does not change the result.
                    mySpanned = Html.fromHtml(getString(R.string.text9));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);


                } else if (AppState.helpSection == 2 && AppState.helpItem == 2) {


                    mySpanned = Html.fromHtml(getString(R.string.text10));
                    answer.setAutoLinkMask(Linkify.WEB_URLS);


                } else if (AppState.helpSection == 3 && AppState.helpItem == 3) {


                    // This branch sets its text directly and leaves mySpanned null, so it installs
                    // its own LinkMovementMethod to make its anchors clickable.
                    answer.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                    answer.setText(
                            Html.fromHtml("Developed by <a href=\"https://developer.example\">Developer</a><br>" +
                                    "My <a href=\"https://studio.example\">studio</a><br>" +
                                    "Completed for <a href=\"https://server.example\">Sample RP</a>"));

                    answer.setMovementMethod(LinkMovementMethod.getInstance());


                }


        // -- Says that http://example.com is link
        if (mySpanned != null) {
            SpannableStringBuilder buffer = new SpannableStringBuilder(mySpanned);
            // Linkify.addLinks removes the URLSpans already on a Spannable before it adds the
            // links it finds, so the HTML anchors are lost at this point.
            Linkify.addLinks(buffer, Linkify.ALL);

            // Copies the anchors back from the parsed text at offset 0; the buffer began as a copy
            // of that same text, so the span positions still line up.
            TextUtils.copySpansFrom(mySpanned, 0, mySpanned.length(),
                    URLSpan.class, buffer, 0);

            // The buffer is linkified already: with the mask set, setText would linkify it again
            // and drop the anchors. LinkMovementMethod makes the links tappable and still scrolls.
            answer.setAutoLinkMask(0);
            answer.setMovementMethod(LinkMovementMethod.getInstance());
            answer.setText(buffer);
        }
        return view;
    }
}
