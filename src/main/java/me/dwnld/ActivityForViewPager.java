package me.dwnld;

/**
 * Base of the activities whose content is built from view pagers of fragments (the article
 * screens). The pagers use the framework FragmentManager of the activity.
 */
public abstract class ActivityForViewPager extends BaseActivity {
}
