/*
 * Defaults to a platform layout, so no app resource is needed.
 */
package ui.fileview;

/**
 * Layout of a file row, an icon beside a label. Non-final, so callers read the value at run time.
 */
public abstract class LayoutIds {
    public static int fileItem = android.R.layout.activity_list_item;
}
