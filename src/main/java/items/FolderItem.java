/*
 * A folder entry in a pick list: the name and language id are fixed at construction, while the
 * selection flag starts false and is changed through setSelected.
 */
package items;

/**
 * A folder in the list to pick folders from.
 */
public class FolderItem {

    private final String name;
    private final String languageId;
    private boolean selected = false;

    public FolderItem(String name, String languageId) {
        this.name = name;
        this.languageId = languageId;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
