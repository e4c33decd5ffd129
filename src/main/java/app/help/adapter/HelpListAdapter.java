/*
 * Feeds the help screen's expandable list from nested string lists: each outer list is a group and
 * each string is a child row. Group headers take their title and icon from a fixed switch on
 * position, so the data only supplies child text. Tapping a child uses its (group, child) pair to
 * replace fragment_place in the hosting MainActivity. A few pairs open dedicated screens, and
 * every other pair stores the pair in AppState and opens HelpAnswerFragment.
 */
package app.help.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

import app.data.AppState;
import app.fragments.CarFragment;
import app.fragments.ExclusiveFragment;
import app.fragments.HelpAnswerFragment;
import app.fragments.ReportFragment;
import app.fragments.SkinFragment;

import ru.gardaro.mordorlauncher.R;
import ru.gardaro.mordorlauncher.activity.MainActivity;

public class HelpListAdapter extends BaseExpandableListAdapter {
    /**
     * This must be a MainActivity, because the click handler casts it. It is also used for
     * inflating rows and loading drawables.
     */
    public Context context;
    /**
     * The list is held by reference, not copied. Every getter indexes into it directly, so an
     * out-of-range position throws IndexOutOfBoundsException.
     */
    public ArrayList<ArrayList<String>> groups;

    public HelpListAdapter(final Context context, ArrayList<ArrayList<String>> groups) {
        this.context = context;
        this.groups = groups;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is the child position, so together with hasStableIds it is only unique within one
        // group.
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        // A recycled row is reused, and a layout is inflated only when none is offered. With a
        // null parent, the root's layout params from the XML are not applied.
        View child = convertView;
        if (child == null) {
            LayoutInflater childInf = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            child = childInf.inflate(R.layout.child_view, null);
        }
        TextView childText = (TextView) child.findViewById(R.id.textChild);
        childText.setText(groups.get(groupPosition).get(childPosition));
        LinearLayout button = (LinearLayout) child.findViewById(R.id.button);
        // The listener is replaced on every bind, so a recycled row captures the positions it is
        // showing now, not the ones it was first built for.
        button.setOnClickListener(v -> {
            MainActivity activityPlace = (MainActivity) context;
            FragmentTransaction transaction;
            // Routing is by position only. For example, tapping the third row of the fourth group
            // gives (3, 2), which opens ExclusiveFragment without the loading indicator.
            if(groupPosition == 3 && childPosition == 0) {
                // The indicator is shown only for the skin and car screens. CarFragment hides it
                // again in onCreateView.
                activityPlace.setLoadFragmentVisible(true);
                Fragment fragment = new SkinFragment();
                transaction = activityPlace.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment);
            }
            else if(groupPosition == 3 && childPosition == 1) {
                activityPlace.setLoadFragmentVisible(true);
                Fragment fragment = new CarFragment();
                transaction = activityPlace.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment);
            }
            else if(groupPosition == 3 && childPosition == 2) {
                Fragment fragment = new ExclusiveFragment();
                transaction = activityPlace.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment);
            }
            else if(groupPosition == 2 && childPosition == 3) {
                Fragment fragment = new ReportFragment();
                transaction = activityPlace.getSupportFragmentManager().beginTransaction().replace(R.id.fragment_place, fragment);
            }
            else {
                // remember the picked question for the answer screen
                AppState.helpSection = groupPosition;
                AppState.helpItem = childPosition;
                Fragment fragment = new HelpAnswerFragment();
                // Only this branch sets an open transition. The dedicated screens switch with the
                // default transition.
                transaction = activityPlace.getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN).replace(R.id.fragment_place, fragment);
            }
            // Each branch leaves a transaction, so every tap is pushed onto the back stack and
            // system back returns to the help list.
            transaction.addToBackStack(null);
            transaction.commit();
        });
        return child;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater inf = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inf.inflate(R.layout.group_view, null);
        }
        ImageView image = (ImageView) view.findViewById(R.id.vector);
        // The arrow is set on every bind, because a recycled header may have been drawn in the
        // other state.
        if (isExpanded)
            image.setBackground(context.getResources().getDrawable(R.drawable.vector_up));
        else
            image.setBackground(context.getResources().getDrawable(R.drawable.vector_down));
        TextView textGroup = (TextView) view.findViewById(R.id.textGroup);
        ImageView logo = (ImageView) view.findViewById(R.id.draw_logo);
        // Only positions 0 to 3 are handled. Any other position keeps whatever text and logo the
        // inflated or recycled view already had.
        switch (groupPosition) {
            case 0:
                textGroup.setText("Помогите, я забыл...");
                logo.setBackground(context.getResources().getDrawable(R.drawable.help_logo));
                break;
            case 1:
                textGroup.setText("У меня проблема");
                logo.setBackground(context.getResources().getDrawable(R.drawable.problem_logo));
                break;
            case 2:
                textGroup.setText("Другие вопросы");
                logo.setBackground(context.getResources().getDrawable(R.drawable.ask_logo));
                break;
            case 3:
                textGroup.setText("Другое");
                logo.setBackground(context.getResources().getDrawable(R.drawable.prochee_logo));
                break;
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        // This claims stable ids even though the ids are plain positions, which holds only while
        // the groups are not reordered.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
