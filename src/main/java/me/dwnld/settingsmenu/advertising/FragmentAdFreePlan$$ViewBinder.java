package me.dwnld.settingsmenu.advertising;

import android.view.View;

import butterknife.ButterKnife;

import me.dwnld.R;

/**
 * Binds the click on btn_view_plans to onViewPlans(). The view is required.
 */
public class FragmentAdFreePlan$$ViewBinder<T extends me.dwnld.settingsmenu.advertising.FragmentAdFreePlan> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_view_plans, "method 'onViewPlans'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewPlans();
      }
    });
  }

  /**
   * No bound fields to clear.
   */
  @Override public void unbind(T target) {
  }
}
