/*
 * Entry screen of the customize flow: it inflates its layout and wires the Next button so the
 * hosting ActivityMain shows the layouts screen. The title and icon come from string and drawable
 * resources.
 */
package me.dwnld.fragments.customizeDialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.fragments.NavFragment;

public class FragmentWelcomeCustomization extends NavFragment implements CustomizeDialogWithTitleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating without a parent returns the view unattached, so the fragment manager can add
        // it; the root's XML layout parameters are not applied.
        View rootView = inflater.inflate(R.layout.fragment_welcome_customization, null);
        rootView.findViewById(R.id.btnNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).showOneOfCustomizeFragment(new FragmentWelcomeLayouts
                        (), -1);
            }
        });
        return rootView;
    }

    @Override
    public String getTitle(Context activity) {
        return activity.getString(R.string.customization);
    }

    @Override
    public int getIcon(Context activity) {
        return R.drawable.icon_customization_colors;
    }
}
