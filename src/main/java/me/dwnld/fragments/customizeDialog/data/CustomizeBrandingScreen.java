/*
 * Binds the branding controls to the BrandingModel that StyleInfo returns. init first shows the
 * saved style, location, shadow and corner values. It then attaches listeners that write each
 * change straight into that model and call changed, which asks for the logo to be redrawn and logs
 * a customize event. The photo link only tells the host to open a picker.
 */
package me.dwnld.fragments.customizeDialog.data;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.models.BrandingModel;
import me.dwnld.core.models.StyleInfo;

/**
 * Branding logo screen: the logo's style and location, its shadow and rounded corners, and a photo
 * to upload as the logo. Each change is written to the style's branding and shown in the action
 * bar at once.
 */
public class CustomizeBrandingScreen extends CustomizeAnimatedScreen {

    public CustomizeBrandingScreen(Context context) {
        super(context);
        // The overriding init below runs on this call and fills the inflated view with the saved
        // branding.
        init(R.layout.fragment_customize_branding);
    }

    @Override
    protected void init(int viewResId) {
        // The base setup runs first; every lookup below reads mView.
        super.init(viewResId);
        setTitle(mContext.getString(R.string.branding));
        setIcon(R.drawable.ic_customization_navbar);

        // Every listener below captures this one object and changes its fields in place, so each
        // edit lands on the model StyleInfo returned.
        final BrandingModel branding = StyleInfo.getBrandingImageInfo();

        RadioGroup rgStyle = (RadioGroup) mView.findViewById(R.id.rg_branding_style);
        // Any style other than large or none, null included, selects small. The location check
        // below likewise treats anything but center as side.
        rgStyle.check("large".equals(branding.style) ? R.id.rb_branding_large
                : "none".equals(branding.style) ? R.id.rb_branding_none : R.id.rb_branding_small);
        // Listeners are attached after the saved values are shown, so opening the screen changes nothing.
        rgStyle.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked button back to a value: large and none by id, and any other id
                // is stored as small.
                branding.style = checkedId == R.id.rb_branding_large ? "large"
                        : checkedId == R.id.rb_branding_none ? "none" : "small";
                changed();
            }
        });

        RadioGroup rgLocation = (RadioGroup) mView.findViewById(R.id.rg_branding_location);
        rgLocation.check("center".equals(branding.location) ? R.id.rb_branding_center : R.id.rb_branding_side);
        rgLocation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                branding.location = checkedId == R.id.rb_branding_center ? "center" : "side";
                changed();
            }
        });

        CheckBox cbShadow = (CheckBox) mView.findViewById(R.id.cb_branding_shadow);
        cbShadow.setChecked(branding.isWithShadow);
        cbShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                branding.isWithShadow = isChecked;
                changed();
            }
        });

        CheckBox cbRounded = (CheckBox) mView.findViewById(R.id.cb_branding_rounded_corners);
        cbRounded.setChecked(branding.isRoundedCorners);
        cbRounded.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                branding.isRoundedCorners = isChecked;
                changed();
            }
        });

        mView.findViewById(R.id.tv_choose_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The screen does not pick the photo itself; it only asks its listener to show the
                // picker.
                notifyShowPhotoPicker();
            }
        });
    }

    private void changed() {
        // Every single edit repaints the logo and sends a changed event, so one visit to the
        // screen can log many events.
        notifyUpdateBrandingLogo(false);
        AnalyticsApp.getInstance().partnerAppCustomize("changed");
    }
}
