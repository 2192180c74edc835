/*
 * The defaults are platform drawables, so the row icons work without app resources; callers may
 * assign their own.
 */
package ui.fileview;

/**
 * Icons of a file row (a folder, a file, a row that cannot be chosen). Non-final, so callers read
 * the value at run time.
 */
public abstract class DrawableIds {
    public static int folderIcon = android.R.drawable.ic_menu_more;
    public static int fileIcon = android.R.drawable.ic_lock_silent_mode_off;
    public static int disabledIcon = android.R.drawable.ic_menu_close_clear_cancel;
}
