/*
 * Layouts step of the customize flow, reached from the entry screen's Next button. It only
 * inflates its layout and supplies the layout title and the templates icon. No click handlers are
 * set here.
 */
package me.dwnld.fragments.customizeDialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dwnld.R;
import me.dwnld.fragments.NavFragment;

public class FragmentWelcomeLayouts extends NavFragment implements CustomizeDialogWithTitleFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_layouts, null);
        return rootView;
    }

    @Override
    public String getTitle(Context activity) {
        return activity.getString(R.string.layout);
    }

    @Override
    public int getIcon(Context activity) {
        return R.drawable.icon_customization_templates;
    }
}
