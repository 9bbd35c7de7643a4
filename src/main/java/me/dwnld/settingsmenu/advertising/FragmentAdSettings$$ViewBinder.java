/*
 * Copies five views of the ad settings layout from source into the fields of target. Each view is
 * first looked up by id and then cast to its field's type, and unbind sets the same five fields
 * back to null. The fields are usable only between bind and unbind.
 */
package me.dwnld.settingsmenu.advertising;

import android.view.View;

import butterknife.ButterKnife;

import me.dwnld.R;

/**
 * Binds the ad settings views. They are required, so a layout without one of them fails at bind time.
 */
public class FragmentAdSettings$$ViewBinder<T extends me.dwnld.settingsmenu.advertising.FragmentAdSettings> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_banners, "field 'switchBanners'");
    // castView returns the view as the field's declared type; the field name in the message
    // identifies which binding failed.
    target.switchBanners = finder.castView(view, R.id.switch_banners, "field 'switchBanners'");
    view = finder.findRequiredView(source, R.id.switch_full_screen, "field 'switchFullScreen'");
    target.switchFullScreen = finder.castView(view, R.id.switch_full_screen, "field 'switchFullScreen'");
    view = finder.findRequiredView(source, R.id.spinner_each_article, "field 'spinnerFrequency'");
    target.spinnerFrequency = finder.castView(view, R.id.spinner_each_article, "field 'spinnerFrequency'");
    view = finder.findRequiredView(source, R.id.tv_ad_status, "field 'textSwitcherAdStatus'");
    target.textSwitcherAdStatus = finder.castView(view, R.id.tv_ad_status, "field 'textSwitcherAdStatus'");
    view = finder.findRequiredView(source, R.id.rl_frequency_container, "field 'rlFrequencyContainer'");
    // rlFrequencyContainer is stored as a plain View, so no cast step is needed.
    target.rlFrequencyContainer = view;
  }

  /**
   * Clears the bound fields on unbind.
   */
  @Override public void unbind(T target) {
    // After unbind the fragment holds none of these views until bind runs again.
    target.switchBanners = null;
    target.switchFullScreen = null;
    target.spinnerFrequency = null;
    target.textSwitcherAdStatus = null;
    target.rlFrequencyContainer = null;
  }
}
