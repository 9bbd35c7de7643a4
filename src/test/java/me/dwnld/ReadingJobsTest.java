/*
 * Robolectric tests that drive the app from its demo sign-in into the article pager and check what
 * reading shows: block order and styled body text, overlay controls fading on scroll, full-screen
 * image, gallery and video fragments, audio playback, the share chooser, bookmarks and the
 * library. A test starts with signIn, which launches the activity and taps the demo entry, and
 * then open, which taps an article's page in the table of contents. articleView then polls until
 * it finds the ParallaxRecyclerView whose head shows a title, and block scrolls that list to a
 * position and waits for its holder. settle and await advance the main looper's clock so
 * animations and posted work finish; launch, click, root, waitUntil and controller are inherited
 * from JobTestBase. Some tests stop the server through a Runnable kept in the system properties,
 * to force load failures or reading from stored content.
 */
package me.dwnld;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import me.dwnld.core.gateway.Gateway;
import me.dwnld.fragments.FragmentArticleAnimatedImage;
import me.dwnld.fragments.FragmentArticleAnimatedImageGallery;
import me.dwnld.fragments.FragmentArticleAnimatedVideo;
import me.dwnld.fragments.FragmentArticlesPager;
import me.dwnld.fragments.FragmentLibrary;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.view.ParallaxRecyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Reading: article pager and blocks, full screen, audio, share, bookmarks and library. */
public class ReadingJobsTest extends JobTestBase {

    /**
     * Title of the first article in the table of contents, used both to find the page to tap and
     * to find that article's head in the pager.
     */
    private static final String WELCOME = "Welcome to Demo News";

    @Test
    public void articleShowsEveryBlockHidesControlsOnScrollAndSwipesToTheNext() {
        signInAndOpen(WELCOME);
        RecyclerView article = articleView(WELCOME);
        // Image-Top: head image, title, then the body by parent order, related items last.
        assertEquals(List.of(0, 1, 2, 2, 3, 2, 4), types(article));
        // Position 1 is the title block (type 1) in the default Image-Top layout, and it also
        // carries the author line.
        assertEquals("By Jane Doe", text(block(article, 1), R.id.tv_author));

        // Position 3 is the second body block (type 2); its text carries the link, bold, italic
        // and underline spans checked below.
        TextView body = block(article, 3).findViewById(R.id.tv_body);
        Spanned spanned = (Spanned) body.getText();
        URLSpan[] links = spanned.getSpans(0, spanned.length(), URLSpan.class);
        // The body has exactly two URLSpans; the first covers the words "about us" and points at a
        // path ending in /web/9001.
        assertEquals(2, links.length);
        assertEquals("about us", spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());
        assertTrue(links[0].getURL().endsWith("/web/9001"));
        assertEquals(0xFF1E88E5, body.getLinkTextColors().getDefaultColor());
        // spanned returns the text under the first matching span; the -1 passed for UnderlineSpan
        // skips the style check, so no StyleSpan cast is made.
        assertEquals("Demo News", spanned(spanned, StyleSpan.class, Typeface.BOLD));
        assertEquals("example", spanned(spanned, StyleSpan.class, Typeface.ITALIC));
        assertEquals("Every block type", spanned(spanned, UnderlineSpan.class, -1));
        // Position 6, the last item and the only one of type 4, holds the related list, whose
        // titles must come in this order.
        assertEquals(List.of("About us", "A gallery of shapes"), texts(block(article, 6).findViewById(R.id.rv_related)));

        // Scrolling down fades the overlay controls out; scrolling back brings them in again.
        View customize = pager().getView().findViewById(R.id.iv_customize);
        // settle moves the clock by a full second, so the fade has ended before visibility is
        // checked.
        article.scrollBy(0, 800);
        settle();
        assertEquals(View.INVISIBLE, customize.getVisibility());
        // Scrolling back by more than was scrolled down puts the list at its top whatever the
        // content height is.
        article.scrollBy(0, -2000);
        settle();
        assertEquals(View.VISIBLE, customize.getVisibility());

        // Page 1 of vp_articles is the second article; articleView keeps polling until that page's
        // head shows its title.
        swipeTo(1);
        RecyclerView next = articleView("A gallery of shapes");
        assertEquals("Swipe through the gallery below.", text(block(next, 2), R.id.tv_body));
        // Position 3 of this article is the inline gallery, whose indicator starts at the first of
        // its three images.
        assertEquals("1 / 3", text(block(next, 3), R.id.tv_indicator));
    }

    // The other head styles, applied by the article style broadcast
    @Test
    public void titleTopPutsTheTitleFirstAndOverlayPutsItOnTheImage() {
        // Only signs in, so that the style can be changed before the article is built.
        signIn();
        // With style 1 (title-top) the title block, type 1, comes before the head image, type 0.
        Gateway.content().styleInfoGet().setArticleViewStyle(1);
        open(WELCOME);
        RecyclerView article = articleView(WELCOME);
        assertEquals(List.of(1, 0), types(article).subList(0, 2));

        // The table of contents must be on top again before the style changes and the article is
        // reopened.
        controller.get().onBackPressed();
        waitUntil("table of contents", () -> top() instanceof FragmentTableOfContent);
        // With style 2 the first item is the overlay head, type 8, which holds the title, and the
        // body (type 2) follows directly.
        Gateway.content().styleInfoGet().setArticleViewStyle(2);
        open(WELCOME);
        RecyclerView overlay = articleView(WELCOME);
        assertEquals(List.of(8, 2), types(overlay).subList(0, 2));
        assertEquals(WELCOME, text(block(overlay, 0), R.id.tv_title));
    }

    @Test
    public void imageGalleryAndVideoOpenFullScreenAndBackReturnsToTheArticle() {
        signInAndOpen(WELCOME);
        // Position 4 is the image block (type 3); tapping its image puts
        // FragmentArticleAnimatedImage in content_frame.
        block(articleView(WELCOME), 4).findViewById(R.id.iv_image).performClick();
        idle();
        FragmentArticleAnimatedImage image = (FragmentArticleAnimatedImage) top();
        // The title fades in, so its text is read only once its alpha reaches 1.
        await("image title", () -> image.getView().findViewById(R.id.tv_title).getAlpha() == 1f);
        assertEquals("An orange rectangle", text(image.getView(), R.id.tv_title));
        back();
        assertTrue(top() instanceof FragmentArticlesPager);

        swipeTo(1);
        View gallery = block(articleView("A gallery of shapes"), 3);
        ViewPager inline = gallery.findViewById(R.id.vp_gallery);
        // Tapping the first inline page opens the full-screen gallery, whose pager is waited for
        // until it is visible.
        inline.getChildAt(0).findViewById(R.id.iv_pager_image).performClick();
        idle();
        FragmentArticleAnimatedImageGallery full = (FragmentArticleAnimatedImageGallery) top();
        ViewPager fullPager = full.getView().findViewById(R.id.vp_gallery);
        await("gallery pager", () -> fullPager.getVisibility() == View.VISIBLE);
        assertEquals("1 / 3", text(full.getView(), R.id.tv_indicator));
        // Item 2 is the third image, so the indicator reads "3 / 3".
        fullPager.setCurrentItem(2);
        settle();
        assertEquals("3 / 3", text(full.getView(), R.id.tv_indicator));
        // A second back press while the gallery closes changes nothing.
        controller.get().onBackPressed();
        back();
        assertTrue(top() instanceof FragmentArticlesPager);
        // After closing, the inline pager has moved to the image last shown full screen, and its
        // indicator matches.
        assertEquals(2, inline.getCurrentItem());
        assertEquals("3 / 3", text(gallery, R.id.tv_indicator));

        swipeTo(2);
        // The third article's image block at position 3 opens the video fragment, which is ready
        // once a WebView appears in it.
        block(articleView("Watch and listen"), 3).findViewById(R.id.iv_image).performClick();
        idle();
        FragmentArticleAnimatedVideo video = (FragmentArticleAnimatedVideo) top();
        await("video player", () -> find(video.getView(), android.webkit.WebView.class) != null);
        // A positive width shows that the image was laid out inside the video screen.
        assertTrue(video.getView().findViewById(R.id.iv_image).getWidth() > 0);
        back();
        assertTrue(top() instanceof FragmentArticlesPager);
    }

    @Test
    public void audioBlockPlaysPausesAndStops() {
        // The audio URL is built from the server base in the dwnld.server property;
        // ShadowMediaPlayer plays only data sources registered here, with a 3000 ms duration and
        // no preparation delay.
        String url = System.getProperty("dwnld.server") + "/media/tone.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        signInAndOpen("Watch and listen");
        // Position 4 of "Watch and listen" is the audio block.
        View audio = block(articleView("Watch and listen"), 4);
        assertEquals("A440 tone", text(audio, R.id.tv_audio_title));
        ImageView play = audio.findViewById(R.id.iv_audio_play);
        View stop = audio.findViewById(R.id.iv_audio_stop);

        // The play button's content description flips between Play and Pause, and stop stays
        // enabled while playback is paused.
        play.performClick();
        settle();
        assertEquals("Pause", play.getContentDescription());
        assertTrue(stop.isEnabled());
        play.performClick();
        settle();
        assertEquals("Play", play.getContentDescription());
        assertTrue(stop.isEnabled());
        // Starting again and then pressing stop returns the button to Play and disables stop.
        play.performClick();
        settle();
        stop.performClick();
        idle();
        assertEquals("Play", play.getContentDescription());
        assertFalse(stop.isEnabled());
    }

    // ActivityArticle pauses the player when it goes
    @Test
    public void leavingTheArticleActivityPausesItsAudio() {
        String url = System.getProperty("dwnld.server") + "/media/tone.wav";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        signIn();
        // Opens article 5003 directly in ActivityArticle as a static page, replacing controller so
        // the following lifecycle calls act on that activity.
        Intent intent = new Intent(controller.get(), ActivityArticle.class)
                .putExtra(ActivityArticle.ARTICLE_ID, "5003").putExtra(ActivityArticle.IS_STATIC, true);
        controller = Robolectric.buildActivity(ActivityArticle.class, intent).setup();
        ImageView play = block(articleView("Watch and listen"), 4).findViewById(R.id.iv_audio_play);
        play.performClick();
        settle();
        assertEquals("Pause", play.getContentDescription());
        // Taking the activity through pause, stop and destroy must leave the player paused, which
        // shows as Play.
        controller.pause().stop().destroy();
        assertEquals("Play", play.getContentDescription());
    }

    @Test
    public void articleThatCannotBeLoadedShowsTheErrorAndNoBlocks() {
        signIn();
        ((Runnable) System.getProperties().get("dwnld.server.stop")).run();
        open(WELCOME);
        waitUntil("error toast", () -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("ConnectException"));
        assertEquals(0, ((RecyclerView) root().findViewById(R.id.rv_article_blocks)).getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheSharingImageSubjectAndTextThroughAChooser() {
        signInAndOpen(WELCOME);
        // Waits until the article has loaded before the share button is pressed.
        articleView(WELCOME);
        click(R.id.action_bar_share_button);
        // The chooser starts asynchronously, so the test peeks until it appears and then takes it
        // with getNextStartedActivity.
        waitUntil("chooser", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share this article", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(WELCOME, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Have a look at this article from Demo News", share.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared image is a non-empty PNG file under DWNLD_SHARE, named after article 5001.
        assertTrue(stream.getPath().endsWith("DWNLD_SHARE/5001.png"));
        assertTrue(new File(stream.getPath()).length() > 0);
        assertEquals("image/png", share.getType());
    }

    // A page whose content has not come is not bookmarked, and its icon stays.
    @Test
    public void pageWithoutContentIsNotBookmarked() {
        signIn();
        ((Runnable) System.getProperties().get("dwnld.server.stop")).run();
        open(WELCOME);
        // With the server stopped the page has no content; tapping the bookmark button leaves the
        // icon unselected and stores nothing for 5001.
        click(R.id.action_bar_right_button);
        assertEquals(R.drawable.icon_bookmark, bookmarkIcon());
        assertFalse(Gateway.database().isBookmark("5001"));
    }

    @Test
    public void bookmarkedArticleIsReadFromTheLibraryWithTheServerStopped() {
        signInAndOpen(WELCOME);
        // Only the second article, 5002, is bookmarked, which the database checks confirm.
        swipeTo(1);
        articleView("A gallery of shapes");
        click(R.id.action_bar_right_button);
        assertEquals(R.drawable.icon_bookmark_selected, bookmarkIcon());
        assertTrue(Gateway.database().isBookmark("5002"));
        assertFalse(Gateway.database().isBookmark("5001"));
        back();

        // Back on the table of contents, the right button opens the menu, whose library item shows
        // FragmentLibrary.
        click(R.id.action_bar_right_button);
        click(R.id.tv_library);
        assertTrue(top() instanceof FragmentLibrary);
        ListView library = root().findViewById(R.id.lv_library);
        assertEquals(List.of("A gallery of shapes"), texts(library));

        ((Runnable) System.getProperties().get("dwnld.server.stop")).run();
        library.performItemClick(library.getChildAt(0), 0, 0);
        idle();
        assertEquals("Swipe through the gallery below.", text(block(articleView("A gallery of shapes"), 2), R.id.tv_body));
        assertEquals(R.drawable.icon_bookmark_selected, bookmarkIcon());
        // Back on the library, the article's comments button is gone with it.
        controller.get().onBackPressed();
        settle();
        assertTrue(top() instanceof FragmentLibrary);
        assertFalse(shows(root().findViewById(R.id.action_bar_comments_button)));
    }

    // A static page from the menu footer opens in ActivityArticle through the same chain
    @Test
    public void staticPageOpensInArticleActivity() {
        signIn();
        click(R.id.action_bar_right_button);
        shownText(root(), "Contact").performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityArticle.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ActivityArticle.class, intent).setup();
        RecyclerView article = articleView("Contact");
        TextView body = block(article, 2).findViewById(R.id.tv_body);
        assertEquals("Write to the editors.", body.getText().toString());
        assertEquals("mailto:editors@demo.example", ((Spanned) body.getText()).getSpans(0, body.length(), URLSpan.class)[0].getURL());
    }

    // ---- helpers

    private int bookmarkIcon() {
        // The Robolectric shadow reports the resource id the drawable was created from, so it can
        // be compared with R.drawable ids.
        return shadowOf(((ImageView) root().findViewById(R.id.action_bar_right_button)).getDrawable()).getCreatedFromResId();
    }

    private void signIn() {
        launch();
        click(R.id.tv_enter_demo);
        // Sign-in is complete once the first article's title is shown in the table of contents.
        waitUntil("table of contents", () -> shownText(root(), WELCOME) != null);
    }

    private void signInAndOpen(String title) {
        signIn();
        open(title);
    }

    /** Taps the article's page in the table of contents' top pager. */
    private void open(String title) {
        // The page is taken as the title TextView's grandparent, and the tap goes to its
        // iv_issue_image.
        View page = (View) shownText(root(), title).getParent().getParent();
        page.findViewById(R.id.iv_issue_image).performClick();
        idle();
    }

    private Fragment top() {
        return controller.get().getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private FragmentArticlesPager pager() {
        // The pager fragment is looked up by the tag that equals its class name.
        return (FragmentArticlesPager) controller.get().getFragmentManager().findFragmentByTag(FragmentArticlesPager.class.getName());
    }

    private void swipeTo(int page) {
        ((ViewPager) pager().getView().findViewById(R.id.vp_articles)).setCurrentItem(page);
        settle();
    }

    private void back() {
        controller.get().onBackPressed();
        // Waits only until neither the image fragment nor the video fragment is on top.
        await("back", () -> !(top() instanceof FragmentArticleAnimatedImage || top() instanceof FragmentArticleAnimatedVideo));
    }

    /** The block list of the article page whose head shows title. */
    private RecyclerView articleView(String title) {
        // A one-element array carries the match out of the lambda, which cannot assign a local
        // variable.
        RecyclerView[] found = new RecyclerView[1];
        waitUntil(title, () -> {
            View pager = root().findViewById(R.id.vp_articles);
            List<TextView> titles = new ArrayList<>();
            if (pager != null) {
                // Only shown TextViews inside vp_articles whose text equals the title are
                // collected.
                findAll(pager, title, titles);
            }
            for (View t : titles) {
                // Each match climbs to its nearest RecyclerView; a title inside a nested list
                // stops there and counts only if that list is a ParallaxRecyclerView, and the last
                // match found wins.
                while (!(t instanceof RecyclerView)) {
                    t = (View) t.getParent();
                }
                if (t instanceof ParallaxRecyclerView) {
                    found[0] = (RecyclerView) t;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * Lists the adapter's view type for each position, as compared in the assertions above.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            types.add(list.getAdapter().getItemViewType(i));
        }
        return types;
    }

    private static View block(RecyclerView list, int position) {
        // Scrolling first makes the list bind a holder for the position; await then polls until
        // that holder exists.
        list.scrollToPosition(position);
        await("block " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text under the first span of the type (and, for StyleSpan, of the style). */
    private static String spanned(Spanned text, Class<?> type, int style) {
        for (Object span : text.getSpans(0, text.length(), type)) {
            if (style < 0 || ((StyleSpan) span).getStyle() == style) {
                return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            }
        }
        return null;
    }

    /** Runs the main looper with its clock moving, so animations end. */
    private static void settle() {
        // Moves the clock by one second and then runs whatever is still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        idle();
    }

    private static void await(String what, BooleanSupplier condition) {
        // Each poll advances the main looper by 100 ms before the condition is checked, so
        // conditions that wait on animations or delayed posts can become true.
        waitUntil(what, () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    private static void findAll(View v, String text, List<TextView> found) {
        // Depth-first search that keeps only shown TextViews whose whole text equals the given
        // one.
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            found.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                findAll(((ViewGroup) v).getChildAt(i), text, found);
            }
        }
    }
}
