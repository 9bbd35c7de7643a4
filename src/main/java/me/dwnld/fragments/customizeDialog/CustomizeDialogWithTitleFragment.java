package me.dwnld.fragments.customizeDialog;

import android.content.Context;

/**
 * A page of the customize dialog that brings its own title and icon. A null title keeps the
 * current one; an icon of -1 means no icon.
 */
public interface CustomizeDialogWithTitleFragment {
    String getTitle(Context context);

    int getIcon(Context context);
}
