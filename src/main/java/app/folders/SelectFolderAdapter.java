/*
 * Shows folder items as rows whose icon marks selection, and lets a tap toggle each item's
 * selected flag. Selection state lives on the FolderItem objects, and getSelectedIds and
 * getSelectedNames read it back by scanning the list. After each toggle the list is redrawn. The
 * host's select button is then enabled only while at least one item is selected.
 */
package app.folders;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.dictionary.R;
import com.talletia.flashcards.activities.SelectActivity;

import java.util.ArrayList;

import items.FolderItem;
import app.dialogs.ProgressStore;

public class SelectFolderAdapter extends ArrayAdapter<FolderItem> {

    private ArrayList<FolderItem> folders;
    private Activity activity;
    /**
     * Read on every bind to pick the unselected icon for the light or dark theme.
     */
    private ProgressStore settings;

    public SelectFolderAdapter(ArrayList<FolderItem> folders, Activity activity) {
        super(activity, R.layout.item_folder_select, folders);
        this.folders = folders;
        this.activity = activity;
        settings = new ProgressStore(activity);
    }

    /**
     * Returns list indices in ascending order, not stored ids. The list is empty when nothing is
     * selected.
     */
    public ArrayList<Integer> getSelectedIds() {
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).isSelected()) {
                ids.add(i);
            }
        }
        return ids;
    }

    /**
     * Names come out in list order, so they match getSelectedIds index for index.
     */
    public ArrayList<String> getSelectedNames() {
        ArrayList<String> names = new ArrayList<String>();
        for (int i = 0; i < folders.size(); i++) {
            if (folders.get(i).isSelected()) {
                names.add(folders.get(i).getName());
            }
        }
        return names;
    }

    private static class ViewHolder {
        FrameLayout layout;
        TextView name;
        ImageView icon;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final FolderItem folder = getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.item_folder_select, parent, false);

            viewHolder.layout = (FrameLayout) convertView.findViewById(R.id.layout);
            viewHolder.name = (TextView) convertView.findViewById(R.id.textview_name);
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageview_folder);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(folder.getName());

        if (folder.isSelected()) {
            viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_folder_accent));
        } else {
            // The theme defaults to light when unset. Any value other than light or dark sets no
            // drawable, so the view keeps whatever it showed before.
            switch (settings.getStringSetting("theme", "light")) {
                case "light":
                    viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_folder_light));
                    break;
                case "dark":
                    viewHolder.icon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_folder_dark));
                    break;
            }
        }

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The redraw makes the icon follow the new flag. The cast throws for a host other
                // than SelectActivity. That exception is caught and only logged, which leaves the
                // button as it was.
                if (folder.isSelected()) {
                    folder.setSelected(false);
                } else {
                    folder.setSelected(true);
                }
                notifyDataSetChanged();
                try {
                    ((SelectActivity) activity).selectButton.setEnabled(getSelectedIds().size() > 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        return convertView;
    }
}
