/*
 * Ids of views inside the platform layout that LayoutIds.fileItem names.
 */
package ui.fileview;

/**
 * The icon and label views of the file row layout. Non-final, so callers read the value at run
 * time.
 */
public abstract class ViewIds {
    public static int icon = android.R.id.icon;
    public static int label = android.R.id.text1;
}
