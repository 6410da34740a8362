package items;

import java.io.Serializable;

/**
 * A folder offered for download by the web import: its name, description and the id its cards
 * are downloaded by. Cached with ObjectOutputStream.
 */
public class FolderInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String description;
    private final String id;
    private boolean selected = false;

    public FolderInfo(String name, String description, String id) {
        this.name = name;
        this.description = description;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
