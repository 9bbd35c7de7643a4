/*
 * Last screen of the customize flow: its Finish button asks the hosting ActivityMain to close the
 * customize dialog. It shares the customization title and icon with the entry screen.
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

public class FragmentWelcomeFinish extends NavFragment implements CustomizeDialogWithTitleFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_welcome_finish, null);
        // Unlike the other screens, which advance through showOneOfCustomizeFragment, this button
        // ends the flow with closeCustomizeDialog.
        rootView.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityMain) getActivity()).closeCustomizeDialog();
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
