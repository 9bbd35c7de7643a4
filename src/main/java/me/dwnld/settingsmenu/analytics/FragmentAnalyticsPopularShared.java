/*
 * Reuses every part of the most-viewed page, including loading, status text and bar drawing. It
 * changes only loadTopArticles, which asks for the most shared articles over the same interval.
 */
package me.dwnld.settingsmenu.analytics;

import java.util.List;

import me.dwnld.App;
import me.dwnld.core.models.analytics.PopularArticleValue;
import me.dwnld.core.network.VolleyResponseListener;

/**
 * Page of the popular pager: the most shared articles with their counts.
 */
public class FragmentAnalyticsPopularShared extends FragmentAnalyticsPopularViews {

    public FragmentAnalyticsPopularShared() {
    }

    @Override
    protected void loadTopArticles(VolleyResponseListener<List<PopularArticleValue>> listener) {
        App.getInstance().getApiManager().getApiKeenIOManager()
                .getKeenIOTopSharedArticles(listener, mBaseAnalyticsInfo, INTERVAL_MONTHLY);
    }
}
