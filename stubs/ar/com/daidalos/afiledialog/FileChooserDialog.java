/*
 * Stand-in for the file chooser dialog of the aFileDialog library (ar.com.daidalos.afiledialog),
 * which no registry serves. It lists the folders and files of the device's storage root, opens
 * folders, and hands a chosen file to its listeners.
 */
package ar.com.daidalos.afiledialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import ui.fileview.FileItemView;

public class FileChooserDialog extends Dialog {

    public interface OnFileSelectedListener {
        /**
         * A file was chosen.
         */
        void onFileSelected(Dialog source, File file);

        /**
         * A new file of that name was asked for in the folder.
         */
        void onFileSelected(Dialog source, File folder, String name);
    }

    private final List<OnFileSelectedListener> listeners = new ArrayList<>();
    private final File root = Environment.getExternalStorageDirectory();
    private final LinearLayout rows;

    public FileChooserDialog(Context context) {
        super(context);
        rows = new LinearLayout(context);
        rows.setOrientation(LinearLayout.VERTICAL);
        final ScrollView scrollView = new ScrollView(context);
        scrollView.addView(rows);
        setContentView(scrollView);
        open(root);
    }

    public void addListener(OnFileSelectedListener listener) {
        listeners.add(listener);
    }

    /**
     * Shows the folder: a row up to its parent (below the root only), then its folders and files
     * by name, folders first.
     */
    private void open(File folder) {
        setTitle(folder.getPath());
        rows.removeAllViews();
        if (!folder.equals(root) && folder.getParentFile() != null) {
            addRow(new FileItemView(getContext(), folder.getParentFile(), ".."));
        }
        final File[] files = folder.listFiles();
        if (files != null) {
            Arrays.sort(files, Comparator.comparing((File file) -> !file.isDirectory()).thenComparing(File::getName));
            for (File file : files) {
                addRow(new FileItemView(getContext(), file));
            }
        }
    }

    private void addRow(FileItemView row) {
        row.addClickListener(item -> {
            if (item.getFile().isDirectory()) {
                open(item.getFile());
            } else {
                // This stub only ever calls the one-file callback and offers no way to name a new
                // file, unlike aFileDialog, which calls the folder-and-name callback when file
                // creation is enabled.
                for (OnFileSelectedListener listener : listeners) {
                    listener.onFileSelected(this, item.getFile());
                }
            }
        });
        rows.addView(row);
    }
}
