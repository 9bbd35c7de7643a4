package me.dwnld.core.models;

/**
 * How often interstitials show: every articleViews articles or every timeElapsed seconds.
 */
public class InterstitialFrequency {
    int articleViews;
    int timeElapsed;

    public InterstitialFrequency() {
    }

    public int getArticleViews() {
        return articleViews;
    }

    public void setArticleViews(int articleViews) {
        this.articleViews = articleViews;
    }

    public void setTimeElapsed(int timeElapsed) {
        this.timeElapsed = timeElapsed;
    }
}
