/*
 * Shows folders the user can pick for import. Each row has a name, a description and an icon, and
 * tapping a row toggles its selection. Selection is stored on each FolderInfo in the shared list.
 * getView reads it back to choose between the accent icon and the theme icon. Each tap flips the
 * flag, redraws every row with notifyDataSetChanged, and enables the activity's import button only
 * while at least one folder is selected. The activity passed in must be an ImportWebActivity,
 * because the click handler casts it to reach importButton.
 */
package app.folders;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.import_export.ImportWebActivity;

import java.util.ArrayList;

import items.FolderInfo;

/**
 * Rows come from the same list handed to ArrayAdapter, so selection lives on the FolderInfo
 * objects themselves and survives view recycling.
 */
public class FolderImportAdapter extends ArrayAdapter<FolderInfo>
{
    /**
     * This is the list the ArrayAdapter constructor receives, so items.get(position) and
     * getItem(position) return the same FolderInfo object.
     */
    private ArrayList<FolderInfo> items;
    /**
     * Supplies resources and preferences, and is cast to ImportWebActivity when a row is tapped.
     */
    private Activity activity;

    public FolderImportAdapter(ArrayList<FolderInfo> items, Activity activity)
    {
        super(activity, R.layout.item_folder_import, items);

        this.items = items;
        this.activity = activity;
    }

    /**
     * Returns indices in ascending order, or an empty list when nothing is selected; for example,
     * selecting folders 0 and 2 of four gives [0, 2].
     */
    public ArrayList<Integer> getSelectedPositions()
    {
        int i;
        ArrayList<Integer> output = new ArrayList();

        for(i = 0; i < items.size(); i++)
            if(items.get(i).isSelected() )
                output.add(i);

        return output;
    }

    /**
     * Walks the list in the same order as getSelectedPositions, so the name at each index of the
     * result matches the position at that index.
     */
    public ArrayList<String> getSelectedNames()
    {
        int i;
        ArrayList<String> output = new ArrayList();

        for(i = 0; i < items.size(); i++)
            if(items.get(i).isSelected() )
                output.add(items.get(i).getName() );

        return output;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        FolderViewHolder viewHolder;

        final FolderInfo item = getItem(position);

        if(convertView == null)
        {
            viewHolder = new FolderViewHolder();

            LayoutInflater inflater = LayoutInflater.from(getContext() );
            view = (View)inflater.inflate(R.layout.item_folder_import, parent, false);

            viewHolder.layout = (CoordinatorLayout)view.findViewById(R.id.layout);
            viewHolder.nameText = (TextView)view.findViewById(R.id.name);
            viewHolder.descriptionText = (TextView)view.findViewById(R.id.description);
            viewHolder.icon = (ImageView)view.findViewById(R.id.image);

            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;

            viewHolder = (FolderViewHolder)view.getTag();
        }

        // Every field is set on each call because a recycled view still shows the previous row's
        // text and icon.
        viewHolder.nameText.setText(item.getName() );
        viewHolder.descriptionText.setText(item.getDescription() );

        if(item.isSelected() )
            viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_folder_accent) );
        else
        {
            // Unselected folders use the icon matching the current theme
            switch(PreferenceManager.getDefaultSharedPreferences(activity).getString("theme", "light") )
            {
                case "light":
                    viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_folder_light) );
                    break;

                case "dark":
                    viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_folder_dark) );
                    break;
            }
        }

        // The listener is replaced on every bind, so it toggles the item now shown in this row and
        // not the one the view showed earlier.
        viewHolder.layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(item.isSelected() )
                    item.setSelected(false);
                else
                    item.setSelected(true);

                // Redraws all rows so the tapped row's icon switches between the accent icon and
                // the theme icon.
                notifyDataSetChanged();

                ((ImportWebActivity)activity).importButton.setEnabled(getSelectedPositions().size() > 0);
            }
        } );

        return view;
    }

    private static class FolderViewHolder
    {
        CoordinatorLayout layout;
        TextView nameText;
        TextView descriptionText;
        ImageView icon;
    }
}
