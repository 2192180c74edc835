/*
 * A LinearLayout row that inflates its own layout and shows a file's icon and label. setFile and
 * setSelectable both call refreshAppearance, which picks the icon and text colour from the current
 * file and selectable flag. A click is passed to every registered listener, in order, only while
 * the view is selectable.
 */
package ui.fileview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class FileItemView extends LinearLayout {
    private final ImageView iconView;

    private final TextView labelView;

    private File file;

    private boolean selectable;

    private final List clickListeners;

    public interface ItemClickListener {

        void onItemClick(FileItemView fileItemView);
    }

    private void refreshAppearance() {
        int icon;
        int color;
        icon = DrawableIds.disabledIcon;
        // When not selectable, the icon is always the disabled one. When selectable, a directory
        // gets the folder icon and anything else gets the file icon, including when no file is
        // set.
        if (this.selectable) {
            if (this.file != null  && this.file.isDirectory()) {
                icon = DrawableIds.folderIcon;
            }
            else {
                icon = DrawableIds.fileIcon;
            }
        }

        iconView.setImageDrawable(ContextCompat.getDrawable(this.getContext(), icon));

        if (icon != DrawableIds.disabledIcon) {
            color = ColorIds.enabledText;
        } else {
            color = ColorIds.disabledText;
        }

        this.labelView.setTextColor(ContextCompat.getColor(getContext(), color));
    }

    public void addClickListener( final ItemClickListener listener) {
        clickListeners.add( listener);
    }

    public File getFile() {
        return this.file;
    }

    public void setFile( File file) {
        // A null file is ignored and the previous file, label and look are kept; a non-null file
        // replaces the label with its name.
        if (file != null) {
            this.file = file;
            setLabel( file.getName());
            this.refreshAppearance();
        }
    }

    public void setLabel( String label) {
        if (label == null) {
            label = "";
        }
        this.labelView.setText( label);
    }

    public void setSelectable( boolean selectable) {
        this.selectable = selectable;
        this.refreshAppearance();
    }


    public FileItemView( Context context) {
        super( context);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);

        // Children must be inflated before the findViewById calls below. Until setFile with a file
        // or setSelectable runs, the icon and colour are whatever the layout gives.
        layoutInflater.inflate( LayoutIds.fileItem, this, true);

        this.file = null;
        this.selectable = true;
        this.iconView = (ImageView) findViewById( ViewIds.icon);
        this.labelView = (TextView) findViewById( ViewIds.label);
        this.clickListeners = new LinkedList();

        setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                if (FileItemView.this.selectable) {
                    // Selectable is checked at click time. size is reread on each pass, so a
                    // listener added during the loop also runs, and one added twice runs twice.
                    for (int i = 0; i < FileItemView.this.clickListeners.size(); i++) {
                        ((ItemClickListener) FileItemView.this.clickListeners.get(i)).onItemClick(FileItemView.this);
                    }
                }
            }
        });
    }

    public FileItemView( Context context, File file) {
        this( context);
        setFile( file);
    }

    public FileItemView( Context context, File file, String label) {
        // The label is set after setFile, which would otherwise overwrite it with the file name.
        this( context, file);
        setLabel( label);
    }
}
