/*
 * Builds the help screen: an expandable list of question groups and a back button to HomeFragment.
 * The nested string lists built here become the adapter's data. The adapter's click routing and
 * header titles depend on the position of each group and row, so the order of the add calls
 * matters.
 */
package app.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import app.help.adapter.HelpListAdapter;

import ru.gardaro.mordorlauncher.R;
import ru.gardaro.mordorlauncher.activity.MainActivity;

public class HelpFragment extends Fragment {
    public HelpFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        // This cast requires the host activity to be MainActivity. The same activity later serves
        // as the adapter's context, and the adapter casts it again on each click.
        MainActivity activity = (MainActivity) getActivity();
        ExpandableListView exListView = (ExpandableListView) v.findViewById(R.id.exListView);
        // The outer index is the group position and the inner index is the child position. Headers
        // come from the adapter's switch over positions 0 to 3, so a fifth group would get no
        // title or logo there.
        ArrayList<ArrayList<String>> groups = new ArrayList<>();
        ArrayList<String> quest1 = new ArrayList<>();
        ArrayList<String> quest2 = new ArrayList<>();
        ArrayList<String> quest3 = new ArrayList<>();
        ArrayList<String> quest4 = new ArrayList<>();
        quest1.add("Игровое имя");
        quest1.add("Игровой пароль");
        quest1.add("Пин-код от аккаунта");
        groups.add(quest1);
        quest2.add("У меня вылетает");
        quest2.add("Не пришел донат");
        quest2.add("Черный экран");
        groups.add(quest2);
        // The adapter routes this group (position 2) by index. Only the row at index 3 opens
        // ReportFragment, and the other rows here open HelpAnswerFragment.
        quest3.add("Хочу подать жалобу");
        quest3.add("Как вращать рулетку?");
        quest3.add("Что делать с купоном?");
        quest3.add("Role Play термины");
        quest3.add("Цены на автомобили");
        groups.add(quest3);
        // In this group (position 3), rows 0, 1 and 2 open SkinFragment, CarFragment and
        // ExclusiveFragment. Row 3 falls through to HelpAnswerFragment.
        quest4.add("ID скинов");
        quest4.add("ID автомобилей");
        quest4.add("Эксклюзивные скины");
        quest4.add("О приложении");
        groups.add(quest4);
        exListView.setAdapter(new HelpListAdapter(getContext(), groups));
        Button back_btn = (Button) v.findViewById(R.id.back);
        // This pushes HomeFragment onto the back stack, so system back reopens this help list and
        // does not exit.
        back_btn.setOnClickListener(v1 -> {
            Fragment fragment = new HomeFragment();
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            transaction.replace(R.id.fragment_place, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        });
        // This hides the loading indicator that the activity may be showing while the screen
        // loads.
        activity.setLoadFragmentVisible(false);
        return v;
    }
}
