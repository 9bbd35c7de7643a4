/*
 * Wraps the Parse SDK for user sign-up, article comments with replies, comment likes, and push
 * channel subscriptions. Comments are Parse objects of class "comment", keyed by an integer
 * article id; a reply points at its original comment through replyRoot and replyParent and is
 * added to that comment's replies relation. Likes are "Annotation" objects held in a comment's
 * annotations relation. Network work runs in the background and reports back through the caller's
 * Parse callback, while the static subscription helpers turn device, locale, app and preview data
 * into sanitized push channel names.
 */
package me.dwnld.core.network.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.LogInCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;
import com.parse.SignUpCallback;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.utils.DLog;
import me.dwnld.utils.Utils;

public class ParseHelper {

    /**
     * Field keys and class names shared by the comment, reply and like objects; COMMENT and
     * ANNOTATION double as Parse class names.
     */
    public static final String ARTICLE_ID = "articleId";
    public static final String USER = "user";
    public static final String REPLY_ROOT = "replyRoot";
    public static final String REPLIES = "replies";
    public static final String REPLY_PARENT = "replyParent";
    public static final String TEXT = "text";
    public static final String ANNOTATION = "Annotation";
    public static final String ANNOTATIONS = "annotations";
    public static final String TYPE = "type";
    public static final String LIKE = "like";
    public static final String COMMENT = "comment";
    public static final String MODERATOR = "moderator";
    public static final String PROFILE_PHOTO_URL = "profilePhotoURL";
    private static ParseHelper ourInstance;

    @Deprecated
    public static synchronized ParseHelper getInstance(Context context) {
        return getInstance();
    }

    /**
     * The method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized ParseHelper getInstance() {
        if(ourInstance==null) {
            ourInstance = new ParseHelper();
        }
        return ourInstance;
    }

    private ParseHelper() {

    }

    /**
     * The password is set equal to the username so that the login below can reuse the same value
     * for both.
     */
    public ParseUser saveParseUser(final String username, String photoUrl, LogInCallback logInCallback) {
        ParseUser parseUser;
        if (ParseUser.getCurrentUser() == null) {
            parseUser = new ParseUser();
        } else {
            parseUser = ParseUser.getCurrentUser();

        }
        parseUser.setUsername(username);
        parseUser.setPassword(username);
        parseUser.put(PROFILE_PHOTO_URL, photoUrl);
        // Users created from builds that are not automated are flagged as moderators.
        parseUser.put(MODERATOR, !PropertyManager.getInstance().isAutomatedBuild());
        parseUser.signUpInBackground(new SignUpCallback() {

            @Override
            public void done(ParseException e) {
                if(e!=null) {
                    e.printStackTrace();
                    DLog.logException("ParseUserSignUp", e);
                }
                // Login runs whether or not sign-up failed, so a username that already exists
                // still logs in with the same credentials, and the caller learns the final outcome
                // only through logInCallback.
                ParseUser.logInInBackground(username, username, logInCallback);
            }
        });
        // The user object is returned at once, before sign-up or login has finished.
        return parseUser;
    }

    public void postCommentAsync(final int articleId,
                                 final String text,
                                 final ParseObject originalComment, final SaveCallback saveCallback) {

        final ParseObject comment = new ParseObject(COMMENT);
        comment.put(USER, ParseUser.getCurrentUser());
        comment.put(ARTICLE_ID, articleId);
        comment.put(TEXT, text);
        // A reply uses the same comment as both root and parent, so threads stay one level deep.
        if(originalComment!=null) {
            comment.put(REPLY_ROOT, originalComment);
            comment.put(REPLY_PARENT,originalComment);
        }
        comment.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // For a successful reply, the callback gets the result of the second save that
                // adds the reply to the original's replies relation; otherwise it gets the first
                // save's error, or null for a saved top-level comment.
                if(originalComment!=null && e==null) {
                    originalComment.getRelation(REPLIES).add(comment);
                    originalComment.saveInBackground(saveCallback);
                } else {
                    saveCallback.done(e);
                }
            }
        });
    }

    public void getCommentsAsync(int articleId, final FindCallback<ParseObject> callback) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery(COMMENT);
        query.whereEqualTo(ARTICLE_ID, articleId);
        // With CACHE_THEN_NETWORK the callback can run twice: once with cached results and again
        // with the network results.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // A null list is passed through as null together with the error.
                callback.done(list != null ? reorderListByCommentsReply(list) : null, e);
            }
        });
    }

    public void deleteCommentAsync(final ParseObject commentObject, final DeleteCallback deleteCallback) {

        // The blocking find and delete calls run on the AsyncTask background thread, and the
        // outcome, an exception or null, is sent to the callback from onPostExecute.
        AsyncTask<Void, Void, ParseException> task = new AsyncTask<Void,Void,ParseException>() {

            @Override
            protected ParseException doInBackground(Void... params) {
                ParseException exception = null;
                try {
                    // A root comment takes all of its replies with it
                    if(commentObject.getParseObject(REPLY_ROOT) == null) {
                        // If fetching or deleting the replies throws, the catch is reached before
                        // the comment itself is deleted.
                        List<ParseObject> allRepliesList = commentObject.getRelation(REPLIES).getQuery().find();
                        ParseObject.deleteAll(allRepliesList);
                    }
                    commentObject.delete();
                } catch (ParseException e) {
                    exception = e;
                }
                return exception;
            }

            @Override
            protected void onPostExecute(ParseException e) {
                deleteCallback.done(e);
            }
        };
        task.execute();
    }

    public void likeUnlikeCommentAsync(final ParseObject commentObject, final SaveCallback saveCallback) {
        // Toggles the current user's like: it looks for an existing like annotation by that user
        // in the comment's annotations relation and either deletes it or creates a new one.
        commentObject.getRelation(ANNOTATIONS).getQuery().whereEqualTo(USER, ParseUser.getCurrentUser()).whereEqualTo(TYPE, LIKE).getFirstInBackground(new GetCallback<ParseObject>() {

            @Override
            public void done(ParseObject parseObject, ParseException e) {
                // No like found answers OBJECT_NOT_FOUND; any other error is reported, not taken for "not liked".
                if (e != null && e.getCode() != ParseException.OBJECT_NOT_FOUND) {
                    saveCallback.done(e);
                } else if (parseObject != null) {
                    parseObject.deleteInBackground(new DeleteCallback() {

                        @Override
                        public void done(ParseException e) {
                            saveCallback.done(e);
                        }
                    });
                } else {
                    // The new like must be saved before it is added to the relation, and the
                    // comment is saved last so that saveCallback reports that final save.
                    final ParseObject likeObject = new ParseObject(ANNOTATION);
                    likeObject.put(TYPE, LIKE);
                    likeObject.put(USER, ParseUser.getCurrentUser());
                    likeObject.saveInBackground(new SaveCallback() {

                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                saveCallback.done(e);
                                return;
                            }
                            commentObject.getRelation(ANNOTATIONS).add(likeObject);
                            commentObject.saveInBackground(saveCallback);
                        }
                    });
                }
            }
        });
    }

    /**
     * The difference is in milliseconds; a comment created 90 seconds ago passes 90000 to
     * Utils.getTimeAgo.
     */
    public String getTimeAgoFromObject(ParseObject object) {
        Date currentDate = new Date();
        Date objectDate = object.getCreatedAt();
        long diff = currentDate.getTime()-objectDate.getTime();
        return Utils.getTimeAgo(diff);
    }

    /**
     * Puts each top-level comment in query order, followed by its direct replies; for example [R1
     * (reply to A), A, B] becomes [A, R1, B]. Replies whose parent is not a top-level comment in
     * the list are left out.
     */
    private List<ParseObject> reorderListByCommentsReply(List<ParseObject> list) {
        ArrayList<ParseObject> result = new ArrayList<>();
        for (ParseObject parseObject : list) {
            if (parseObject.getParseObject(REPLY_PARENT) == null) {
                result.add(parseObject);
                fillCommentReplies(parseObject, result, list);
            }
        }

        return result;
    }

    /**
     * Parents are matched by object id via hasSameId, and replies are appended in the order of the
     * searched list.
     */
    private void fillCommentReplies(ParseObject parent, List<ParseObject> result, List<ParseObject> objectsToSearch) {
        for (ParseObject object : objectsToSearch) {
            ParseObject parentObject = object.getParseObject(REPLY_PARENT);
            if(parentObject!=null) {
                if(parentObject.hasSameId(parent)) {
                    result.add(object);
                }
            }
        }
    }

    public static void subscribeToChannel(final String channelName) {
        if(channelName!=null){
            // Joins the allowed character runs with underscores to form a valid push channel name
            String[] strings = channelName.split("[^a-zA-Z0-9\\-_]");
            StringBuilder sb = new StringBuilder();
            for (String string : strings) {
                if(!TextUtils.isEmpty(string)){
                    sb.append(string).append("_");
                }
            }
            // Removes the trailing separator added after the last run.
            if(sb.length()>0) {
                sb.deleteCharAt(sb.length() - 1);
            }
            ParsePush.subscribeInBackground(sb.toString());
        } else {
            DLog.logException("ParseHelper", new Exception("Subscribe channel is null!"));
        }
    }

    /**
     * Subscribes to preview channels, then to channels for the time zone id and short
     * standard-time name, the language, the country, the device model, the app version name and
     * code, and a fixed release build configuration, each passed through subscribeToChannel.
     */
    public static void subscribeToChannels(final Context context) {
        subscribePreviewChannels();

        TimeZone tz = Calendar.getInstance().getTimeZone();
        subscribeToChannel(tz.getID());

        subscribeToChannel(tz.getDisplayName(false, TimeZone.SHORT));

        subscribeToChannel(String.format("language_%s",context.getResources().getConfiguration().locale.getLanguage()));

        subscribeToChannel(String.format("country_%s",context.getResources().getConfiguration().locale.getCountry()));

        subscribeToChannel(Build.MODEL);
        // If the package cannot be found, only the two version channels are skipped; the build
        // configuration channel is still subscribed.
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            subscribeToChannel(String.format("appShortVersionString_%s", pInfo.versionName));
            subscribeToChannel(String.format("appVersion_%s", pInfo.versionCode));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        subscribeToChannel(String.format("buildConfiguration_%s", "release"));

    }

    /**
     * Only publisher apps subscribe here: one channel for the login email and one each for the
     * partner and user API ids of the stored preview info, and any empty value is skipped.
     */
    public static void subscribePreviewChannels() {
        PropertyManager propertyManager = PropertyManager.getInstance();
        if(propertyManager.isPublisherApp()) {
            if(!TextUtils.isEmpty(propertyManager.getLoginEmail())) {
                subscribeToChannel(String.format("preview_%s", propertyManager.getLoginEmail()));
            }
            PreviewInfo previewInfo = Gateway.content().previewInfoGet();
            if(previewInfo!=null) {
                if(!TextUtils.isEmpty(previewInfo.getPartnerApiId())) {
                    subscribeToChannel(String.format("preview_%s", previewInfo.getPartnerApiId()));
                }
                if(!TextUtils.isEmpty(previewInfo.getUserApiId())) {
                    subscribeToChannel(String.format("preview_%s", previewInfo.getUserApiId()));
                }
            }
        }
    }
}
