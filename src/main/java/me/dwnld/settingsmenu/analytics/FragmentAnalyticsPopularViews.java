/*
 * Shows the title passed in its arguments. updateInfo then shows a loading text, clears the rows
 * and hands a listener to loadTopArticles, and a response draws one bar row per article.
 * Subclasses change only loadTopArticles. tvStatus and llRows exist only while the view does, and
 * both callbacks check llRows, so a response that arrives after onDestroyView changes nothing.
 */
package me.dwnld.settingsmenu.analytics;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;

import java.util.List;

import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.core.models.analytics.PopularArticleValue;
import me.dwnld.core.network.VolleyResponseListener;

/**
 * Page of the popular pager: the most viewed articles with their counts.
 */
public class FragmentAnalyticsPopularViews extends FragmentAnalyticsInfoUser {

    /** Time frame of the list: the last 90 days (interval 2 of the analytics queries). */
    protected static final int INTERVAL_MONTHLY = 2;

    private TextView tvStatus;
    private LinearLayout llRows;

    public FragmentAnalyticsPopularViews() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_analytics_page, container, false);
        // The key comes from FragmentAnalyticsTrafficPage's ARGUMENTS enum, as the pager sets it.
        // Missing arguments give a null title.
        String title = getArguments() != null
                ? getArguments().getString(FragmentAnalyticsTrafficPage.ARGUMENTS.TITLE_TEXT.toString()) : null;
        ((TextView) view.findViewById(R.id.tv_analytics_page_title)).setText(title);
        tvStatus = (TextView) view.findViewById(R.id.tv_analytics_page_status);
        llRows = (LinearLayout) view.findViewById(R.id.ll_analytics_rows);
        // The first load starts as soon as the views are found. setBaseAnalyticsInfo reloads only
        // while the view exists.
        updateInfo();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that late network callbacks can tell the view is gone.
        tvStatus = null;
        llRows = null;
    }

    @Override
    protected void updateInfo() {
        tvStatus.setText(R.string.analytics_loading);
        tvStatus.setVisibility(View.VISIBLE);
        llRows.removeAllViews();
        loadTopArticles(new VolleyResponseListener<List<PopularArticleValue>>() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Null llRows means the view was destroyed; tvStatus is cleared at the same time,
                // so it is not touched either.
                if (llRows != null) {
                    tvStatus.setText(R.string.analytics_load_failed);
                }
            }

            @Override
            public void onResponse(List<PopularArticleValue> articles) {
                if (llRows != null) {
                    draw(articles);
                }
            }
        });
    }

    /**
     * The query a subclass overrides; the listener receives either the article list or an error.
     */
    protected void loadTopArticles(VolleyResponseListener<List<PopularArticleValue>> listener) {
        App.getInstance().getApiManager().getApiKeenIOManager()
                .getKeenIOTopViewedArticles(listener, mBaseAnalyticsInfo, INTERVAL_MONTHLY);
    }

    private void draw(List<PopularArticleValue> articles) {
        llRows.removeAllViews();
        // An empty list leaves the status visible with the no-data text.
        if (articles.isEmpty()) {
            tvStatus.setText(R.string.analytics_no_data);
            return;
        }
        tvStatus.setVisibility(View.GONE);
        // The server sorts by count, most first.
        double max = articles.get(0).getCount();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (PopularArticleValue article : articles) {
            // Each bar is the article's count over the first article's count, e.g. counts 40 and
            // 10 give a full bar and a quarter bar.
            FragmentAnalyticsTrafficPage.addRow(inflater, llRows, getString(R.string.analytics_article, article.getArticleId()),
                    String.valueOf(article.getCount()), article.getCount(), max);
        }
    }
}
