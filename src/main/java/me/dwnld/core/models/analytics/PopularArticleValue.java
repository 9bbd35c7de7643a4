package me.dwnld.core.models.analytics;

import com.google.gson.annotations.SerializedName;

/**
 * One row of a top viewed / top shared list: {"article_id":"5001","result":N}.
 */
public class PopularArticleValue {

    @SerializedName("article_id")
    String articleId;
    @SerializedName("result")
    int count;

    public String getArticleId() {
        return articleId;
    }

    public int getCount() {
        return count;
    }
}
