/*
 * Turns server JSON into model objects, either field by field with org.json or wholesale with the
 * shared Gson from Utils. Issues, partner pairs, channels and articles are built by hand and are
 * simply returned, while preview info, style info and ad display options are also pushed into the
 * Gateway content store before being returned. The parsers handle errors differently: issues stop
 * at the first bad entry, partners drop the whole list, a broken channel or article is skipped,
 * and the Gson-based style and ad parsers retry once with a more lenient Gson.
 */
package me.dwnld.core.network;

import android.app.Activity;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.AdDisplayOptions;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.Channel;
import me.dwnld.core.models.Issue;
import me.dwnld.core.models.Partner;
import me.dwnld.core.models.PartnerPair;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.models.article_elements.ConstructedArticle;
import me.dwnld.core.network.manager.ParseHelper;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {

    /**
     * Log tag for a channel that could not be built at all and is therefore dropped from the
     * results.
     */
    static final String CRITICAL_ERROR_TAG = "CriticalParserError";

    private final static String TAG = Utils.createLogTag(Parser.class);

    /**
     * Each entry must have all seven string keys and an integer entity_id, or getString/getInt
     * throws.
     */
    public static ArrayList<Issue> parseIssues(final JSONArray result) {
        final ArrayList<Issue> issues = new ArrayList<>();
        try {
            for (int i = 0; i < result.length(); i++) {
                final JSONObject issueJson = result.getJSONObject(i);
                final Issue issue = new Issue(
                        issueJson.getString("title"),
                        issueJson.getString("summary"),
                        issueJson.getString("published_at"),
                        issueJson.getString("interstitial_url"),
                        issueJson.getString("toc_path"),
                        issueJson.getString("api_version"),
                        issueJson.getString("featured_article_id"),
                        issueJson.getInt("entity_id"));
                issues.add(issue);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return issues;
    }

    /**
     * Each pair needs both partner objects with all five string keys plus an integer
     * displayor_partner_ordinal; an empty input array gives an empty list.
     */
    public static ArrayList<PartnerPair> parsePartners(final JSONArray partnerPairs) {
        ArrayList<PartnerPair> result = new ArrayList<>();

        try {
            for (int i = 0; i < partnerPairs.length(); i++) {
                final JSONObject pairObj = partnerPairs.getJSONObject(i);
                final JSONObject displayorObj = pairObj.getJSONObject("displayor_partner");
                final JSONObject displayeeObj = pairObj.getJSONObject("displayee_partner");
                final int order = pairObj.getInt("displayor_partner_ordinal");

                final Partner displayor = new Partner(
                        displayorObj.getString("api_name"),
                        displayorObj.getString("summary"),
                        displayorObj.getString("app_store_url"),
                        displayorObj.getString("image_url"),
                        displayorObj.getString("display_name"));
                final Partner displayee = new Partner(
                        displayeeObj.getString("api_name"),
                        displayeeObj.getString("summary"),
                        displayeeObj.getString("app_store_url"),
                        displayeeObj.getString("image_url"),
                        displayeeObj.getString("display_name"));
                final PartnerPair pair = new PartnerPair(order, displayor, displayee);
                result.add(pair);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // Unlike parseIssues, one bad pair discards every pair and the caller receives null
            // rather than a partial list.
            result = null;
        }
        return result;
    }

    /**
     * The context argument is not read; the method maps the whole object with Gson and then
     * spreads the result to other parts of the app.
     */
    public static PreviewInfo parsePreviewInfo(final Activity context, JSONObject result) {
        final Gson gson = Utils.getGson();
        DLog.log("parser", "parsePreviewInfo " + result.toString());
        final PreviewInfo previewInfo = gson.fromJson(result.toString(), PreviewInfo.class);
        // The store is updated before the ids are saved and the push subscription is made, so
        // later readers of Gateway.content() see the same object whose ids were saved.
        Gateway.content().previewInfoUpdate(previewInfo);
        Utils.saveStringValue(previewInfo.getUserApiId(), Utils.USER_ID);
        Utils.saveStringValue(previewInfo.getPartnerApiId(), Utils.API_ID);
        // subscribeToChannel rewrites the partner id into a valid channel name; a null id is only
        // logged and no subscription happens.
        ParseHelper.subscribeToChannel(previewInfo.getPartnerApiId());
        return previewInfo;
    }

    /**
     * Builds the channel list with the optional static channel first, so when it has articles it
     * is always at index 0, followed by the entries of the channels array in their original order.
     */
    public static ArrayList<Channel> parseIssueArticles(final JSONObject result) {
        final ArrayList<Channel> channels = new ArrayList<>();
        JSONObject staticChannelJSon = result.optJSONObject("static_channel");
        if (staticChannelJSon != null) {
            Channel staticChannel = parseChannel(staticChannelJSon, channels);
            // Channels that failed to parse or that kept no articles are left out rather than
            // shown empty.
            if (staticChannel != null && staticChannel.getArticles().size()>0) {
                channels.add(staticChannel);
            }
        }

        JSONArray array = result.optJSONArray("channels");
        if(array!=null){
            for(int i=0;i<array.length();i++) {
                try {
                    JSONObject channelJson = array.getJSONObject(i);
                    Channel parsedChannel = parseChannel(channelJson, channels);
                    if(parsedChannel!=null && parsedChannel.getArticles().size()>0) {
                        channels.add(parsedChannel);
                    }
                } catch (JSONException ex) {
                    DLog.logException(TAG, ex);
                }
            }
        }

        return channels;
    }

    /**
     * Returns null when articles, title or type is missing, or when an articles entry is not an
     * object; the second argument is not read.
     */
    public static Channel parseChannel(JSONObject channelJson, ArrayList<Channel> channelsToUpdate) {

        Channel channel;
        try {
            JSONArray articles = channelJson.getJSONArray("articles");
            channel = new Channel();
            channel.setTitle(channelJson.getString("title"));
            channel.setType(channelJson.getString("type"));
            channel.setEntityId(channelJson.optString("entity_id", null));
            // optString gives an empty string for a missing key, so an absent key, a JSON null and
            // "" all map to null; for example "next_page": "p2" keeps "p2" and "next_page": ""
            // becomes null.
            channel.setNextPage(channelJson.isNull("next_page") || channelJson.optString("next_page").isEmpty() ? null : channelJson.optString("next_page"));
            channel.setThumbnailUrl(channelJson.optString("thumbnail_url", null));
            // A missing or unmappable style block is only logged, and the channel is kept without
            // style info.
            try {
                StyleInfo styleInfo = Utils.getGson().fromJson(channelJson.getJSONObject("style").toString(), StyleInfo.class);
                channel.setStyleInfo(styleInfo);
            } catch (Exception e) {
                DLog.e(Parser.class.getSimpleName(), e.toString());
            }
            ArrayList<Article> articlesInChannel = new ArrayList<>();
            for (int j = 0; j < articles.length(); j++) {
                JSONObject articleJson = articles.getJSONObject(j);
                final Article article = createArticleFromJson(articleJson);
                // An article missing one of its required fields is dropped alone, without losing
                // the rest of the channel.
                if(article ==null){
                    continue;
                }
                articlesInChannel.add(article);
            }
            channel.setArticles(articlesInChannel);

        } catch (Exception e) {
            // Any other failure while building the channel returns null, which the callers treat
            // as "skip this channel".
            DLog.e(CRITICAL_ERROR_TAG, e.toString());
            channel = null;
        }
        return channel;
    }
    /**
     * Returns null if any of the six required string fields is missing; the image sizes and web
     * URL are optional and filled in afterwards.
     */
    public static Article createArticleFromJson(JSONObject articleJson) {
        Article article = new Article();
        try {
            String title = articleJson.getString("title");
            String summary = articleJson.getString("effective_summary");
            String entId = articleJson.getString("entity_id");
            String type = articleJson.getString("type");
            String update = articleJson.getString("updated_at");
            String pub = articleJson.getString("published_at");
            article.setTitle(title);
            article.setSummary(summary);
            article.setEntityId(entId);
            article.setType(type);
            article.setUpdated(update);
            article.setPublished(pub);
        } catch (JSONException ex) {
            DLog.logException(TAG, ex);
            return null;
        }
        // A missing thumbnail_url becomes the four-character text "null", the sized thumbnails
        // become empty strings, and a missing web_url becomes a real null reference.
        article.setImageUrl(articleJson.optString("thumbnail_url", "null"));
        article.setImageUrl_160(articleJson.optString("thumbnail_url_iphone_160"));
        article.setImageUrl_320(articleJson.optString("thumbnail_url_iphone_320"));
        article.setImageUrl_384(articleJson.optString("thumbnail_url_ipad_384"));
        article.setWebUrl(articleJson.optString("web_url", null));
        return article;
    }

    /**
     * True as soon as any article in any of the given channels has the same entity id; ids are
     * compared with equals on the stored article's id.
     */
    private static boolean channelsContainsArticle(ArrayList<Channel> channelsToUpdate, Article article) {
        for (Channel chnLocal : channelsToUpdate) {
            for (Article artLocal : chnLocal.getArticles()) {
                if (artLocal.getEntityId().equals(article.getEntityId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The context is attached after parsing, and the parsed style is then published through the
     * Gateway content store.
     */
    public static StyleInfo parseStyleInfo(Activity context, JSONObject jsonObject) {

        StyleInfo styleInfo;

        try {
            styleInfo = Utils.getGson().fromJson(jsonObject.toString(), StyleInfo.class);
        } catch (Exception e) {
            e.printStackTrace();
            // The retry Gson skips the dfpAdUnitIdInterstitial and dfpAdUnitIdBanner fields of
            // AdDisplayOptions, so a value there that the shared Gson cannot map no longer fails
            // the whole parse; those two fields keep their defaults, and an error in the retry
            // propagates to the caller.
            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return (f.getDeclaringClass() == AdDisplayOptions.class && f.getName().equals("dfpAdUnitIdInterstitial"))
                            || (f.getDeclaringClass() == AdDisplayOptions.class && f.getName().equals("dfpAdUnitIdBanner"));
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
            styleInfo = gson.fromJson(jsonObject.toString(), StyleInfo.class);
        }
        styleInfo.setContext(context);
        Gateway.content().styleInfoUpdate(styleInfo);
        return styleInfo;
    }

    /**
     * Logs the raw JSON and maps it in one step with the shared Gson; no store is updated.
     */
    public static ConstructedArticle parseConstructedArticle(String jsonString) {
        DLog.i(TAG, jsonString);
        return Utils.getGson().fromJson(jsonString, ConstructedArticle.class);
    }

    /**
     * Same two-step parse as parseStyleInfo: the shared Gson first, then a Gson that skips the two
     * DFP ad unit fields, with the result published to the Gateway content store.
     */
    public static AdDisplayOptions parseAdDisplayOptions(JSONObject result) {

        AdDisplayOptions adDisplayOptions;
        try {
            final Gson gson = Utils.getGson();
            adDisplayOptions = gson.fromJson(result.toString(), AdDisplayOptions.class);
        } catch (Exception e) {
            DLog.logException(TAG, e);
            Gson gson = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    return (f.getDeclaringClass() == AdDisplayOptions.class && f.getName().equals("dfpAdUnitIdInterstitial"))
                            || (f.getDeclaringClass() == AdDisplayOptions.class && f.getName().equals("dfpAdUnitIdBanner"));
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            }).create();
            adDisplayOptions = gson.fromJson(result.toString(), AdDisplayOptions.class);
        }
        Gateway.content().adDisplayOptionsUpdate(adDisplayOptions);
        return adDisplayOptions;
    }

}
