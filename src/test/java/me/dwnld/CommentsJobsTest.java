/*
 * Robolectric tests drive the comments screens, social sign-in and push handling against a running
 * parse-server that is reached over REST. Each test starts signed out with emptied server tables
 * (signedOut), seeds users, comments and annotations through the REST helpers at the bottom, then
 * walks the app by taking the intent each activity starts and building the next activity from it.
 * The inherited controller field always points at the newest activity, and articlePager keeps the
 * article pager so commentsOf can go back to it. Row lookups read the list's current child views,
 * so they see only rows that are laid out.
 */
package me.dwnld;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.twitter.sdk.android.core.TwitterCore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.dwnld.adapters.CommentsAdapter;
import me.dwnld.comments.CurrentComment;
import me.dwnld.fragments.FragmentAddComment;
import me.dwnld.fragments.FragmentArticlesPager;
import me.dwnld.fragments.FragmentComments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments, social sign-in and push, against parse-server. */
public class CommentsJobsTest extends JobTestBase {

    /**
     * Partner id that serves both as a push channel name and as the analytics project that count
     * queries.
     */
    private static final String DEMO = "DEMO_PARTNER_ID_PLACEHOLDER";

    /**
     * Saved by openComments so that commentsOf can return to the pager after controller has moved
     * on to a comments activity.
     */
    private ActivityController<? extends Activity> articlePager;

    /** No one is signed in (the stand-ins' state and Parse's are static), and parse-server holds no comments or users. */
    @Before
    public void signedOut() throws Exception {
        // The Facebook token, Twitter session and Parse user are held in static state that
        // outlives a test, so all three are cleared before the server is emptied.
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().setActiveSession(null);
        ParseUser.logOut();
        // With the master key, purge/<class> deletes every object of that class, so no comment,
        // like, user or session from an earlier test remains.
        for (String table : new String[]{"comment", "Annotation", "_User", "_Session"}) {
            parse("DELETE", "purge/" + table, null);
        }
    }

    /**
     * Article 5001 gets two comments and one reply, and 5002 gets one comment; only ann is a
     * moderator, and bob likes "First!". The expected header is therefore "Comments (3)", and
     * "First!" should show one like and one reply.
     */
    @Test
    public void commentsShowAuthorsRepliesLikesAndAge() throws Exception {
        String ann = user("ann", true);
        String bob = user("bob", false);
        String first = comment(5001, "First!", ann, null);
        comment(5001, "Second", bob, null);
        comment(5001, "Agreed", bob, first);
        comment(5002, "Elsewhere", bob, null);
        // A like is an Annotation of type "like" that is linked to the comment through its
        // annotations relation.
        String like = parse("POST", "classes/Annotation", "{\"type\":\"like\",\"user\":" + bob + "}").getString("objectId");
        parse("PUT", "classes/comment/" + first, "{\"annotations\":{\"__op\":\"AddRelation\",\"objects\":["
                + pointer("Annotation", like) + "]}}");

        openComments(0);
        waitUntil("comments", () -> texts(root()).contains("Comments (3)") && row("First!") != null
                && text(row("First!"), R.id.tv_comment_likes).equals(" • 1 like")
                && text(row("First!"), R.id.tv_comment_replies).equals(" • 1 reply")
                && text(row("First!"), R.id.tv_profile_name).equals("ann") && text(row("Agreed"), R.id.tv_profile_name).equals("bob"));
        // A reply follows its comment, whatever order the server gives.
        List<String> shown = commentTexts();
        // The three rows of 5001; "Agreed" must sit at the index right after "First!".
        assertEquals(3, shown.size());
        assertEquals(shown.indexOf("First!") + 1, shown.indexOf("Agreed"));
        // The badge follows the moderator flag given to user(): ann was made with true and bob
        // with false.
        assertTrue(shows(row("First!").findViewById(R.id.iv_admin)));
        assertFalse(shows(row("Agreed").findViewById(R.id.iv_admin)));
        assertTrue(shows(row("Agreed").findViewById(R.id.iv_reply_icon)));
        // "Second" was created seconds earlier, so its age rounds to zero minutes.
        assertEquals("0 minute ago", text(row("Second"), R.id.tv_comment_date));

        // The next article's page opens its own comments.
        commentsOf(1);
        // The comments of page 1 show only the comment seeded for article 5002.
        waitUntil("next article's comments", () -> commentTexts().equals(List.of("Elsewhere")));
    }

    /** A row the list reuses for another comment takes no late answer fetched for the first. */
    @Test
    public void reusedRowShowsOnlyItsOwnComment() throws Exception {
        String ann = user("ann", true);
        String first = comment(5001, "First!", ann, null);
        comment(5001, "Agreed", user("bob", false), first);
        openComments(0);
        waitUntil("comments", () -> row("Agreed") != null);
        ListView list = root().findViewById(R.id.lv_comments);
        // A fresh row is bound to position 0 and then rebound to position 1, as ListView recycling
        // does, while the author fetch for "First!" may still be running.
        View reused = list.getAdapter().getView(0, null, list);
        list.getAdapter().getView(1, reused, list);
        waitUntil("author", () -> text(reused, R.id.tv_profile_name).equals("bob"));
        // The sleep followed by idle lets a late answer for the first binding reach the main
        // looper before the row is checked.
        Thread.sleep(500);
        idle();
        assertEquals("Agreed", text(reused, R.id.tv_comment));
        assertEquals("bob", text(reused, R.id.tv_profile_name));
        // "Agreed" has no replies, so " • 1 reply" from "First!" must not carry over.
        assertEquals("", text(reused, R.id.tv_comment_replies));

        // Bound to a comment whose author has not loaded yet, the row shows no earlier author.
        View row = list.getAdapter().getView(0, null, list);
        // Waiting for the badge makes sure this row holds ann's loaded author before it is
        // rebound.
        waitUntil("moderator badge", () -> row.findViewById(R.id.iv_admin).getVisibility() == View.VISIBLE);
        CommentsAdapter adapter = (CommentsAdapter) list.getAdapter();
        // Bob's reply is fetched fresh from Parse, so its user has not been loaded, and it is
        // bound to the same row at the last position.
        adapter.add(ParseQuery.getQuery("comment").whereEqualTo("text", "Agreed").getFirst());
        adapter.getView(adapter.getCount() - 1, row, list);
        // The author name and the badge are cleared instead of still showing ann.
        assertEquals("", text(row, R.id.tv_profile_name));
        assertEquals(View.GONE, row.findViewById(R.id.iv_admin).getVisibility());
    }

    @Test
    public void postedCommentAndReplyShowInList() throws Exception {
        // Every seeded user has the password "pw", so the SDK can sign in as any of them.
        user("me", false);
        ParseUser.logIn("me", "pw");
        openComments(0);
        // Nothing is expanded yet, so post uses the top-level add-comment button.
        post(R.id.fl_add_comment, "Hello all");
        // The close button, hidden while the add-comment screen was up, is back.
        assertTrue(shows(root().findViewById(R.id.action_bar_right_button)));

        // Tapping a row expands it and shows its buttons; post then finds the visible reply button
        // inside that row.
        row("Hello all").performClick();
        post(R.id.comment_btn_reply, "Thanks");
        waitUntil("reply count", () -> text(row("Hello all"), R.id.tv_comment_replies).equals(" • 1 reply"));
        assertEquals(Arrays.asList("Hello all", "Thanks"), commentTexts());
        // On the server, the reply's replyParent must be the posted comment and its articleId that
        // of the first page, 5001.
        JSONObject reply = find("{\"text\":\"Thanks\"}").getJSONObject(0);
        assertEquals(find("{\"text\":\"Hello all\"}").getJSONObject(0).getString("objectId"),
                reply.getJSONObject("replyParent").getString("objectId"));
        assertEquals(5001, reply.getInt("articleId"));
    }

    @Test
    public void likeThenUnlikeMovesTheCount() throws Exception {
        String read = comment(5001, "Nice read", user("ann", false), null);
        // An annotation of another type is no like.
        String flag = parse("POST", "classes/Annotation", "{\"type\":\"flag\",\"user\":" + user("me", false) + "}").getString("objectId");
        parse("PUT", "classes/comment/" + read, "{\"annotations\":{\"__op\":\"AddRelation\",\"objects\":["
                + pointer("Annotation", flag) + "]}}");
        ParseUser.logIn("me", "pw");
        openComments(0);
        waitUntil("comment", () -> row("Nice read") != null);
        row("Nice read").performClick();
        row("Nice read").findViewById(R.id.comment_btn_like).performClick();
        waitUntil("one like", () -> text(row("Nice read"), R.id.tv_comment_likes).equals(" • 1 like"));
        row("Nice read").findViewById(R.id.comment_btn_like).performClick();
        waitUntil("no like", () -> text(row("Nice read"), R.id.tv_comment_likes).isEmpty());
        // After the unlike, the button goes back to the outline heart drawable.
        waitUntil("outline heart", () -> shadowOf(((ImageView) row("Nice read").findViewById(R.id.comment_btn_like))
                .getDrawable()).getCreatedFromResId() == R.drawable.ic_heart);
        // Only the flag annotation is left, so the unlike deleted the like object on the server.
        assertEquals(1, parse("GET", "classes/Annotation", null).getJSONArray("results").length());
    }

    // When the server refuses (here the reader's session has ended), the text written and the comments
    // shown stay, and the error is told.
    @Test
    public void refusedPostAndReloadKeepWhatIsShown() throws Exception {
        comment(5001, "Nice read", user("ann", false), null);
        user("me", false);
        ParseUser.logIn("me", "pw");
        openComments(0);
        waitUntil("comment", () -> row("Nice read") != null);
        click(R.id.fl_add_comment);
        ((EditText) root().findViewById(R.id.et_comment)).setText("Lost?");
        // Deleting every session on the server ends the reader's session while the SDK still holds
        // its token, so the next post is refused.
        parse("DELETE", "purge/_Session", null);
        // The toast is reset so that the wait sees only a toast raised by this post.
        ShadowToast.reset();
        click(R.id.bt_post);
        waitUntil("post error", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Lost?", ((EditText) root().findViewById(R.id.et_comment)).getText().toString());

        ShadowToast.reset();
        // Going back triggers a list reload that fails for the same reason, and the row that was
        // shown must stay.
        controller.get().onBackPressed();
        waitUntil("reload error", () -> ShadowToast.getTextOfLatestToast() != null);
        idle();
        assertEquals(Arrays.asList("Nice read"), commentTexts());
    }

    // Turned while writing, the screen keeps one list, under the comment being written.
    @Test
    public void turnedWhileWritingKeepsOneListUnderTheComment() throws Exception {
        user("me", false);
        ParseUser.logIn("me", "pw");
        openComments(0);
        click(R.id.fl_add_comment);
        ((EditText) root().findViewById(R.id.et_comment)).setText("Half a thought");
        // recreate rebuilds the activity as a configuration change does, and fragments are
        // restored from saved state.
        controller.recreate();
        idle();
        // A second FragmentComments would show up here if the rebuilt activity added a list on top
        // of the restored one.
        long lists = controller.get().getFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentComments).count();
        assertEquals(1, lists);
        assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentAddComment);
    }

    // A post's and a list's answers that come after the reader left are dropped.
    @Test
    public void answersAfterLeavingAreDropped() throws Exception {
        comment(5001, "Nice read", user("ann", false), null);
        user("me", false);
        ParseUser.logIn("me", "pw");
        openComments(0);
        waitUntil("comment", () -> row("Nice read") != null);
        // Opens the reply screen of the comment, posts, then leaves and destroys the activity
        // before the server can answer.
        row("Nice read").performClick();
        row("Nice read").findViewById(R.id.comment_btn_reply).performClick();
        idle();
        ((EditText) root().findViewById(R.id.et_comment)).setText("Thanks");
        root().findViewById(R.id.bt_post).performClick();
        controller.get().onBackPressed();
        controller.pause().stop().destroy();
        // A null current comment is taken as the sign that the reply's answer has been handled.
        waitUntil("reply answered", () -> CurrentComment.getCurrentComment() == null);
        // The sleep followed by idle delivers any late answers; with no asserts, the test fails
        // only if one of those callbacks throws.
        Thread.sleep(500);
        idle();
    }

    @Test
    public void deletingOwnCommentTakesItsReplies() throws Exception {
        String me = user("me", false);
        String ann = user("ann", false);
        String mine = comment(5001, "Mine", me, null);
        comment(5001, "Reply to mine", ann, mine);
        comment(5001, "Theirs", ann, null);
        ParseUser.logIn("me", "pw");
        openComments(0);
        waitUntil("comments", () -> row("Theirs") != null && row("Reply to mine") != null);
        // Delete is offered only on the reader's own comments, and "Theirs" belongs to ann.
        assertEquals(View.GONE, row("Theirs").findViewById(R.id.comment_btn_delete).getVisibility());
        row("Mine").performClick();
        assertTrue(shows(row("Mine").findViewById(R.id.comment_btn_delete)));
        row("Mine").findViewById(R.id.comment_btn_delete).performClick();
        waitUntil("deleted", () -> commentTexts().equals(Arrays.asList("Theirs")));
        // After "Mine" is deleted, one comment is left on the server, so "Reply to mine" went with
        // it.
        assertEquals(1, parse("GET", "classes/comment", null).getJSONArray("results").length());
    }

    // Twitter sign-in, then the add-comment screen it leads to
    @Test
    public void twitterSignInLetsTheReaderComment() throws Exception {
        // While signed out, the add-comment button starts the social login activity, which
        // socialLogin picks up.
        openComments(0);
        click(R.id.fl_add_comment);
        ActivityController<ActivityLoginFromSocial> social = socialLogin();
        social.get().findViewById(R.id.twitter_login_button).performClick();
        // The login activity finishes once the Parse sign-in has succeeded.
        waitUntil("parse sign-in", () -> social.get().isFinishing());
        assertEquals("twitter_reader", ParseUser.getCurrentUser().getUsername());
        assertTrue(ParseUser.getCurrentUser().getString("profilePhotoURL").endsWith("/img/logo.png"));
        // Now that a user is signed in, the same button opens the editor, which shows the reader's
        // name.
        click(R.id.fl_add_comment);
        assertTrue(shows(root().findViewById(R.id.et_comment)));
        assertTrue(texts(root()).contains("twitter_reader"));
    }

    @Test
    public void failedParseSignInStaysOnSocialScreen() throws Exception {
        // A user named twitter_reader already exists with another password, so the Parse sign-in
        // under that name fails.
        parse("POST", "users", "{\"username\":\"twitter_reader\",\"password\":\"someone-else\"}");
        openComments(0);
        click(R.id.fl_add_comment);
        ActivityController<ActivityLoginFromSocial> social = socialLogin();
        social.get().findViewById(R.id.twitter_login_button).performClick();
        waitUntil("error toast", () -> ShadowToast.getTextOfLatestToast() != null);
        // On failure, the social screen stays open and no Parse user is set.
        assertFalse(social.get().isFinishing());
        assertNull(ParseUser.getCurrentUser());
    }

    // Facebook sign-in: logging out of Facebook logs out of Parse
    @Test
    public void facebookSignInThenLogOutSignsOutOfParse() throws Exception {
        comment(5001, "Nice read", user("ann", false), null);
        openComments(0);
        // While signed out, this action-bar button also starts the social login screen.
        click(R.id.action_bar_back_button);
        ActivityController<ActivityLoginFromSocial> social = socialLogin();
        social.get().findViewById(R.id.facebook_login_button).performClick();
        waitUntil("parse sign-in", () -> social.get().isFinishing());
        assertEquals("facebook_reader", ParseUser.getCurrentUser().getUsername());
        // The social screen is closed and the comments activity is paused and resumed, as happens
        // when the reader returns to it.
        social.pause().stop().destroy();
        controller.pause().resume();
        Thread.sleep(300);
        idle();

        // A second login screen, built directly, now offers a Facebook log-out; that log-out must
        // also end the Parse session.
        ActivityController<ActivityLoginFromSocial> again = Robolectric.buildActivity(ActivityLoginFromSocial.class).setup();
        again.get().findViewById(R.id.facebook_login_button).performClick();
        waitUntil("parse sign-out", () -> ParseUser.getCurrentUser() == null);

        // Back on the comments, rows bound while signed in offer no actions any more.
        controller.pause().resume();
        // After the resume the list reloads, and the sleep followed by idle lets the row bindings
        // finish before the tap.
        waitUntil("rows again", () -> row("Nice read") != null);
        Thread.sleep(300);
        idle();
        row("Nice read").performClick();
        idle();
        assertEquals(View.GONE, row("Nice read").findViewById(R.id.ll_comment_actions).getVisibility());
    }

    @Test
    public void installationSubscribesToAppAndPartnerChannels() throws Exception {
        // The installation lives on from earlier tests: it leaves the partner's channel first.
        ParsePush.unsubscribeInBackground(DEMO).waitForCompletion();
        // The demo sign-in is what subscribes the installation to its channels.
        signIn();
        // Selects this device's installation by its id, using a JSON where clause that is
        // URL-encoded in the query.
        String where = "{\"installationId\":\"" + ParseInstallation.getCurrentInstallation().getInstallationId() + "\"}";
        // One partner channel plus language, app version and build configuration channels.
        List<String> expected = Arrays.asList(DEMO, "language_en", "appVersion_1", "buildConfiguration_release");
        // Subscription happens in the background, so the server is polled until every channel
        // appears.
        waitUntil("channels on the server", () -> {
            try {
                JSONArray found = parse("GET", "installations?where=" + URLEncoder.encode(where, "UTF-8"), null)
                        .getJSONArray("results");
                // Unless exactly one installation matches, the text is empty and no channel
                // matches, so the wait goes on.
                String channels = found.length() == 1 ? String.valueOf(found.getJSONObject(0).optJSONArray("channels")) : "";
                // Each name is matched with its quotes, so "appVersion_1" cannot match inside
                // "appVersion_10".
                return expected.stream().allMatch(c -> channels.contains("\"" + c + "\""));
            } catch (Exception e) {
                // The lambda cannot throw checked exceptions, so they are rethrown as an
                // AssertionError.
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void openedPushOpensItsArticle() throws Exception {
        signIn();
        openPush();
        // The push names article 5001, so the pager must open on it.
        waitUntil("pushed article", () -> controller.get().getFragmentManager().findFragmentById(R.id.content_frame)
                instanceof FragmentArticlesPager && texts(root()).contains("By Jane Doe"));
        // Each event must be counted exactly once, so a double report fails the wait.
        waitUntil("push analytics", () -> count("push_notification_app_received_push") == 1
                && count("push_notification_app_did_become_active") == 1);
    }

    @Test
    public void pushOpenedWhenSignedOutShowsLogin() {
        openPush();
        // Without a session, the activity opened by the push shows the sign-in screen.
        assertTrue(shows(root().findViewById(R.id.bt_sign_in)));
    }

    /** Opens a push naming article 5001: the receiver starts ActivityMain, which is then created. */
    private void openPush() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast goes to the app's own package with the push payload under com.parse.Data.
        app.sendBroadcast(new Intent("com.parse.push.intent.OPEN").setPackage(app.getPackageName())
                .putExtra("com.parse.Data", "{\"alert\":\"Welcome\",\"article_id\":\"5001\"}"));
        idle();
        // Robolectric records started activities instead of running them, so the test builds
        // ActivityMain from the recorded intent.
        Intent start = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), start.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActivityMain.class, start).setup();
        idle();
    }

    private void signIn() {
        launch();
        click(R.id.tv_enter_demo);
        // The table of contents is taken as ready once its welcome text appears.
        waitUntil("table of contents", () -> shownText(root(), "Welcome to Demo News") != null);
    }

    /** Signs in and opens the first article of the table of contents, then its page's comments. */
    private void openComments(int page) {
        signIn();
        // The cover is the grandparent of the welcome text, and its issue image opens the first
        // article.
        View cover = (View) shownText(root(), "Welcome to Demo News").getParent().getParent();
        cover.findViewById(R.id.iv_issue_image).performClick();
        idle();
        articlePager = controller;
        commentsOf(page);
    }

    /** Swipes the article pager to page and taps the comments button there. */
    private void commentsOf(int page) {
        // controller may point at an earlier comments activity, so it goes back to the saved pager
        // first.
        controller = articlePager;
        ((ViewPager) root().findViewById(R.id.vp_articles)).setCurrentItem(page);
        idle();
        assertTrue(shows(root().findViewById(R.id.action_bar_comments_button)));
        click(R.id.action_bar_comments_button);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityComments.class.getName(), intent.getComponent().getClassName());
        // The comments activity is built from the intent the pager started, so it gets the
        // article's extras.
        controller = Robolectric.buildActivity(ActivityComments.class, intent).setup();
        idle();
    }

    private ActivityController<ActivityLoginFromSocial> socialLogin() {
        // Takes the activity that the current screen started last and checks that it is the social
        // login.
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityLoginFromSocial.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityLoginFromSocial.class, intent).setup();
    }

    /** Opens the add-comment screen with a button, writes the text and posts it. */
    private void post(int button, String text) {
        // Defaults to the top-level button; a visible copy inside an expanded row replaces it, and
        // the last visible copy wins.
        View b = root().findViewById(button);
        for (View v : rows()) {
            if (v.findViewById(button) != null && v.findViewById(button).getVisibility() == View.VISIBLE) {
                b = v.findViewById(button);
            }
        }
        b.performClick();
        idle();
        ((EditText) root().findViewById(R.id.et_comment)).setText(text);
        click(R.id.bt_post);
        // The post is done once the editor has gone and the new text shows as a row.
        waitUntil("posted " + text, () -> root().findViewById(R.id.et_comment) == null && row(text) != null);
    }

    private List<View> rows() {
        List<View> out = new ArrayList<>();
        ListView list = root().findViewById(R.id.lv_comments);
        // When there is no list on screen, the result is an empty list rather than a failure.
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            out.add(list.getChildAt(i));
        }
        return out;
    }

    private View row(String comment) {
        for (View v : rows()) {
            // Returns the first laid-out row with exactly this text, or null when none is laid
            // out.
            if (text(v, R.id.tv_comment).equals(comment)) {
                return v;
            }
        }
        return null;
    }

    private List<String> commentTexts() {
        List<String> out = new ArrayList<>();
        for (View v : rows()) {
            out.add(text(v, R.id.tv_comment));
        }
        return out;
    }

    private static String text(View v, int id) {
        // A null row gives "", so wait conditions can compare text without checking for null
        // first.
        return v == null ? "" : ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A user (password "pw") made on parse-server; its pointer. */
    private static String user(String name, boolean moderator) throws Exception {
        // The moderator flag is written as a JSON boolean; the pointer returned is ready to embed
        // in other bodies.
        JSONObject u = parse("POST", "users", "{\"username\":\"" + name + "\",\"password\":\"pw\",\"moderator\":" + moderator + "}");
        return pointer("_User", u.getString("objectId"));
    }

    /** A comment made on parse-server (a reply when parent is set, added to its replies); its id. */
    private static String comment(int articleId, String text, String user, String parent) throws Exception {
        // Both replyParent and replyRoot point at the parent, which fits the one-level replies
        // these tests seed.
        String reply = parent == null ? "" : ",\"replyParent\":" + pointer("comment", parent) + ",\"replyRoot\":" + pointer("comment", parent);
        String id = parse("POST", "classes/comment", "{\"articleId\":" + articleId + ",\"text\":\"" + text + "\",\"user\":"
                + user + reply + "}").getString("objectId");
        // A reply is also added to its parent's replies relation.
        if (parent != null) {
            parse("PUT", "classes/comment/" + parent, "{\"replies\":{\"__op\":\"AddRelation\",\"objects\":["
                    + pointer("comment", id) + "]}}");
        }
        return id;
    }

    private static String pointer(String className, String id) {
        return "{\"__type\":\"Pointer\",\"className\":\"" + className + "\",\"objectId\":\"" + id + "\"}";
    }

    private static JSONArray find(String where) throws Exception {
        // Returns the results array of a URL-encoded where query on the comment class.
        return parse("GET", "classes/comment?where=" + URLEncoder.encode(where, "UTF-8"), null).getJSONArray("results");
    }

    /** A REST call to parse-server with the master key. */
    private static JSONObject parse(String method, String path, String body) throws Exception {
        // path is appended directly to the base URL in the dwnld.parse system property.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dwnld.parse") + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-Parse-Application-Id", "dwnld");
        // With the master key, the calls are not limited by the server's access rules, so tests
        // can read and delete any object.
        c.setRequestProperty("X-Parse-Master-Key", "dwnld-local-master-key");
        c.setRequestProperty("Content-Type", "application/json");
        // A body is written only when given; the GET and DELETE calls pass null.
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws from getInputStream on an HTTP error status, so a refused call
        // fails the test.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Events of one collection the stand-in's analytics intake holds for the demo partner. */
    private static int count(String collection) {
        // Reads the result field of the last day's event count for one collection; any failure
        // becomes an AssertionError so the call can sit inside waitUntil conditions.
        try {
            URL url = new URL(System.getProperty("dwnld.server") + "/3.0/projects/" + DEMO
                    + "/queries/count?event_collection=" + collection + "&timeframe=this_1_days");
            try (InputStream in = url.openConnection().getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("result");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
