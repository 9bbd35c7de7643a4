/*
 * Drives the main screen's table of contents under Robolectric against the test server. Most tests
 * enter through loginDemo, which launches the app, taps the demo entry and waits until the TOC
 * fragment holds its articles; they then tap views and check visible texts, view classes, adapters
 * and the next started intent. Timing rests on settle, step and await: they move the main looper's
 * clock in 100 ms steps and sleep briefly so background loads can land, and await fails after 30
 * seconds of wall time. Some tests first edit a copy of the seed through demoIssue and call
 * serve(), so the server answers with that data.
 */
package me.dwnld;

import android.app.Activity;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentArticlesPager;
import me.dwnld.fragments.FragmentPartners;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.settingsmenu.advertising.FragmentAdSettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The table of contents, with the left menu's Preview, against the stand-in server. */
public class TableOfContentJobsTest extends JobTestBase {

    /**
     * Titles of the demo issue's first articles that every layout must show; NEWS.size() - 1 is
     * also the last album position scrolled to, which is 2.
     */
    private static final List<String> NEWS = Arrays.asList("Welcome to Demo News", "A gallery of shapes", "Watch and listen");

    /**
     * A tall screen gives each layout room to lay out more rows at once, since the texts are read
     * from the views that exist.
     */
    @Config(qualifiers = "h1400dp")
    @Test
    public void everyLayoutShowsTheIssuesArticles() {
        Activity a = loginDemo();
        // Expected simple class name of the TOC's current view, indexed by layout type: type 7
        // gives StaggeredGridView and type 8 gives LinearLayout.
        String[] lists = {"GridView", "ParallaxListView", "ListView", "ParallaxListView", "ParallaxListView", "ListView",
                "ParallaxListView", "StaggeredGridView", "LinearLayout", "ListView", "ListView", "ListView"};
        // Walks all twelve layout types, 0 to 11, each against the same logged-in activity.
        for (int type = 0; type <= 11; type++) {
            // As the customise screens do: the style keeps the layout by name, the TOC reads it back.
            StyleInfo.saveTOCLayoutType(type, a);
            assertEquals(type, StyleInfo.getTOCLayoutType(a));
            ((ActivityMain) a).updateTocLayout(FragmentTableOfContent.NO_UPDATE_LAYOUT_TYPE);
            settle();
            assertEquals("layout " + type, lists[type], toc().getCurrentView().getClass().getSimpleName());
            // Copied into a fresh list so the album's texts can be added to it.
            List<String> shown = new ArrayList<>(listTexts());
            // Null when the layout has no RecyclerView, in which case nothing is scrolled.
            View album = find(toc().getCurrentView(), RecyclerView.class);
            if (album != null) {
                // The channel's album scrolls sideways.
                ((RecyclerView) album).scrollToPosition(NEWS.size() - 1);
                settle();
                shown.addAll(listTexts());
            }
            // containsAll ignores order and extra rows, so any layout that shows all three titles
            // somewhere passes.
            assertTrue("layout " + type + " shows " + shown, shown.containsAll(NEWS));
        }
    }

    @Test
    public void browseIssueWithCategoriesBlurAndOpenArticle() {
        // The acme style: categories first, blurred background, "Video-Wall", no branded header.
        Activity a = launch();
        // Signs in with the account whose style is described above instead of entering the demo.
        signIn("editor@acme.example", "acme-editor-1");
        await("table of contents", () -> toc() != null && toc().getAllArticles() != null);
        ListView categories = (ListView) root().findViewById(R.id.lv_categories);
        assertTrue(shows(categories));
        // The categories list shows exactly one category.
        assertEquals(Arrays.asList("Top stories"), texts(categories));
        ImageView blurred = (ImageView) root().findViewById(R.id.iv_blured_image);
        // The blurred drawable arrives later than the list, so it is awaited instead of asserted
        // at once.
        await("the blurred background", () -> blurred.getDrawable() != null);

        // Tapping the only category hides the categories and shows that category's articles as a
        // plain ListView.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();
        assertFalse(shows(categories));
        assertEquals("ListView", toc().getCurrentView().getClass().getSimpleName());
        assertTrue(listTexts().containsAll(Arrays.asList("Colours of the season", "Welcome to Demo News")));

        ListView list = (ListView) toc().getCurrentView();
        // Row 1 is tapped; the article pager must then come up showing that row's article.
        list.performItemClick(list.getChildAt(1), 1, 1);
        settle();
        Fragment top = a.getFragmentManager().findFragmentById(R.id.content_frame);
        assertTrue(top instanceof FragmentArticlesPager);
        await("the tapped article", () -> texts(top.getView()).contains("Welcome to Demo News"));
    }

    @Test
    public void switchIssueFromMenu() {
        loginDemo();
        pickChannel("Social");
        openMenu();
        click(R.id.tv_issue_root);
        settle();
        ListView issues = (ListView) root().findViewById(R.id.lv_issues);
        // The issue list shows June first, so index 1 below picks May 2016.
        assertEquals(Arrays.asList("June 2016", "May 2016"), texts(issues));

        issues.performItemClick(issues.getChildAt(1), 1, 1);
        // "From the archive" only appears once the other issue's articles have loaded.
        await("the other issue", () -> listTexts().contains("From the archive"));
        // The other issue comes back in the saved layout, not in the social channel's one.
        assertFalse(listTexts().contains("Twitter"));
        assertEquals("ParallaxListView", toc().getCurrentView().getClass().getSimpleName());
        // The menu, open again, lists the other issue's channels.
        assertTrue(texts(menu()).containsAll(Arrays.asList("May 2016", "Archive")));

        // Turned, the screen stays on that issue.
        controller.recreate();
        // After recreate the TOC reloads, so the check waits again instead of reading the old
        // views.
        await("the other issue again", () -> listTexts().contains("From the archive"));
        openMenu();
        assertTrue(texts(menu()).containsAll(Arrays.asList("May 2016", "Archive")));
    }

    @Test
    public void filterByChannelFromMenuWithTheChannelsOwnStyle() {
        loginDemo();
        pickChannel("Culture");
        assertTrue(listTexts().containsAll(Arrays.asList("Colours of the season", "Reading list")));
        assertFalse(listTexts().contains("Welcome to Demo News"));
        // Culture's own style asks for "Expandable1" instead of the saved default layout.
        assertEquals("ExpandableCategoriesAdapter1", unwrap(((ListView) toc().getCurrentView()).getAdapter()).getClass().getSimpleName());
        // The colour is ARGB; the Culture entry in the menu takes the amber text colour of the
        // channel's own style.
        assertEquals(0xFFFFC107, ((TextView) findText(menu(), "Culture")).getCurrentTextColor());
        // The screen's state, the channels with their own style among it, is kept when the app goes to the background.
        Bundle state = new Bundle();
        // Saves the activity's state the way the system does before it goes to the background.
        controller.saveInstanceState(state);
        // Writing the bundle into a Parcel throws if any value in the saved state cannot be
        // parcelled, so this line is the actual check.
        Parcel.obtain().writeBundle(state);
    }

    @Test
    public void socialChannelPagesInTheNextItemsAtItsEnd() {
        loginDemo();
        pickChannel("Social");
        AbsListView list = (AbsListView) toc().getCurrentView();
        assertTrue(listTexts().contains("Our June issue is out now!"));
        // Each pass selects the last row, which asks for the next page; the loop ends once both
        // pages are in and the list holds 5 items.
        await("the last page", () -> {
            list.setSelection(list.getCount() - 1);
            return list.getCount() == 5;
        });
        assertTrue(listTexts().containsAll(Arrays.asList("New layouts coming soon", "Hello world")));
        // The last page has no next one: paging stops.
        list.setSelection(list.getCount() - 1);
        settle();
        assertEquals(5, list.getCount());
    }

    @Test
    public void staticPagesOpenFromTheMenuFooter() {
        Activity a = loginDemo();
        openMenu();
        findText(menu(), "About us").performClick();
        // Takes the intent the menu tap started; the activity itself is not run until built below.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        // setup() takes the web page activity through create, start and resume so its WebView
        // loads the page.
        Activity webPage = Robolectric.buildActivity(ActivityWebView.class, web).setup().get();
        WebView view = (WebView) find(webPage.getWindow().getDecorView(), WebView.class);
        // The loaded URL is the server address from the runner's property plus the page path.
        assertEquals(System.getProperty("dwnld.server") + "/web/9001", shadowOf(view).getLastLoadedUrl());

        findText(menu(), "Contact").performClick();
        Intent article = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityArticle.class.getName(), article.getComponent().getClassName());
        // The contact entry opens as an article, whose text comes from the server.
        Activity page = Robolectric.buildActivity(ActivityArticle.class, article).setup().get();
        await("the static article", () -> texts(page.getWindow().getDecorView()).contains("Write to the editors."));
    }

    @Test
    public void similarAppsListThePartners() throws Exception {
        Activity a = loginDemo();
        openMenu();
        click(R.id.ll_similar_aps);
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentPartners);
        ListView partners = (ListView) root().findViewById(R.id.lv_partners);
        await("partners", () -> partners.getAdapter() != null);
        // The demo partner's list has two entries, each with a second partner whose name is
        // checked below.
        assertEquals(2, partners.getCount());
        assertEquals("Acme News", ((FragmentPartners.PartnersAdapter) partners.getAdapter()).getItem(0).getSecondPartner().getName());
        assertEquals("Globex Daily", ((FragmentPartners.PartnersAdapter) partners.getAdapter()).getItem(1).getSecondPartner().getName());
        assertTrue(texts(partners).contains("Local news from Acme"));

        // A partner whose app is installed is opened; the package is the id in its store URL.
        ComponentName acme = new ComponentName("com.acme.news", "com.acme.news.Main");
        // A MAIN/LAUNCHER filter lets the package manager resolve a launch intent for the
        // registered component.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(a.getPackageManager()).addActivityIfNotPresent(acme);
        shadowOf(a.getPackageManager()).addIntentFilterForActivity(acme, launcher);
        // The listener is called directly with a null view, so the handler must not need the row
        // view.
        partners.getOnItemClickListener().onItemClick(partners, null, 0, 0);
        assertEquals(acme, shadowOf(a).getNextStartedActivity().getComponent());
    }

    @Test
    public void leftMenuPreviewBringsTheTableOfContentsBack() {
        Activity a = loginDemo();
        // Opens the left menu, goes to the ad settings, backs out and taps Preview, which must
        // bring the TOC back with its articles.
        click(R.id.iv_left_menu);
        click(R.id.ll_advertising_menu_item);
        settle();
        assertTrue(a.getFragmentManager().findFragmentById(R.id.content_frame) instanceof FragmentAdSettings);
        click(R.id.action_bar_back_button);
        click(R.id.ll_preview_menu_item);
        await("table of contents", () -> toc() != null && toc().getAllArticles() != null);
        assertTrue(listTexts().containsAll(NEWS));
    }

    @Test
    public void emptyIssueShowsMessageAndReloadFetchesAgain() throws Exception {
        // The same server with the first issue's channels emptied.
        demoIssue(0).add("channels", new JsonArray());
        // From here the server answers with the edited seed, where the first issue has no
        // channels.
        serve();
        loginDemo();
        // With no channels the issue has no articles, so the empty message shows instead of a
        // list.
        assertTrue(shows(root().findViewById(R.id.no_articles_error_layout)));
        ((Runnable) System.getProperties().get("dwnld.server.restart")).run();
        // The restart above put the unedited seed back, so this reload finds the articles again.
        click(R.id.tvReloadContent);
        await("articles", () -> listTexts().containsAll(NEWS));
        assertFalse(shows(root().findViewById(R.id.no_articles_error_layout)));
    }

    @Test
    public void reloadOfAnEmptyIssuePickedFromTheMenuFetchesThatIssue() throws Exception {
        // Empties the second issue only; the first still loads normally for the demo entry.
        demoIssue(1).add("channels", new JsonArray());
        serve();
        loginDemo();
        openMenu();
        click(R.id.tv_issue_root);
        settle();
        ListView issues = (ListView) root().findViewById(R.id.lv_issues);
        // Index 1 is the second issue in the menu, the one emptied above.
        issues.performItemClick(issues.getChildAt(1), 1, 1);
        await("the empty issue", () -> shows(root().findViewById(R.id.no_articles_error_layout)));
        click(R.id.tvReloadContent);
        settle();
        // The reload must fetch the picked issue, which is still empty, instead of returning to
        // the first issue's articles.
        assertTrue(shows(root().findViewById(R.id.no_articles_error_layout)));
        assertFalse(listTexts().contains(NEWS.get(0)));
    }

    /** A first channel named "Latest", with the issue header on: a tap opens the tapped row's article. */
    @Test
    public void latestFirstChannelOpensTheTappedArticleInEachListLayout() throws Exception {
        // The first channel of the first demo issue, renamed and given six articles so the header
        // and list both fill.
        JsonObject latest = demoIssue(0).getAsJsonArray("channels").get(0).getAsJsonObject();
        latest.addProperty("title", "Latest");
        latest.add("articles", JsonParser.parseString("[\"5001\", \"5002\", \"5003\", \"5004\", \"5005\", \"5006\"]"));
        serve();
        Activity a = loginDemo();
        // Default's list holds the articles after the three of its top pager; Full-Image-Cells and Text-Only hold all.
        String[] opened = {"Colours of the season", "A gallery of shapes", "A gallery of shapes"};
        int[] layouts = {1, 2, 5};
        for (int i = 0; i < layouts.length; i++) {
            StyleInfo.saveTOCLayoutType(layouts[i], a);
            ((ActivityMain) a).updateTocLayout(FragmentTableOfContent.NO_UPDATE_LAYOUT_TYPE);
            settle();
            AbsListView list = (AbsListView) toc().getCurrentView();
            list.performItemClick(list.getChildAt(1), 1, 1);
            settle();
            Fragment top = a.getFragmentManager().findFragmentById(R.id.content_frame);
            assertTrue("layout " + layouts[i], top instanceof FragmentArticlesPager);
            String title = opened[i];
            await("layout " + layouts[i] + ": " + title, () -> texts(top.getView()).contains(title));
            // Back leaves the pager; the wait needs the TOC's view shown again before the next
            // layout is set.
            a.onBackPressed();
            await("table of contents", () -> toc() != null && toc().getView() != null && toc().getView().isShown());
        }
    }

    /** One of the demo partner's issues in a fresh copy of the seed. */
    private JsonObject demoIssue(int index) throws Exception {
        // Reads from a fresh copy of the seed, so edits here affect only what serve() then hands
        // to the server.
        return seedPartner("DEMO_PARTNER_ID_PLACEHOLDER").getAsJsonArray("issues").get(index).getAsJsonObject();
    }

    @Test
    public void failedIssuesRequestShowsError() {
        loginDemo();
        ((Runnable) System.getProperties().get("dwnld.server.stop")).run();
        launch();
        // The toast text is compared with the app's own error string, read from the running
        // application.
        String error = RuntimeEnvironment.getApplication().getString(R.string.error);
        await("the error", () -> error.equals(ShadowToast.getTextOfLatestToast()));
        // The progress bar must be gone once the request has failed.
        assertFalse(shows(toc().getView().findViewById(R.id.progressBar)));
    }

    private Activity loginDemo() {
        Activity a = launch();
        click(R.id.tv_enter_demo);
        // The TOC exists before its articles are set, so both are awaited.
        await("table of contents", () -> toc() != null && toc().getAllArticles() != null);
        return a;
    }

    /** Runs the main looper with its clock moving, so delayed posts and fades finish. */
    private static void settle() {
        // Twenty steps move the looper clock by 2 seconds and sleep about 400 ms of wall time.
        for (int i = 0; i < 20; i++) {
            step();
        }
    }

    private static void step() {
        // Runs every main-looper task that falls due within the next 100 ms of the looper's clock.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        try {
            // The short sleep gives background threads time to post their results to the main
            // looper.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set instead of swallowing it.
            Thread.currentThread().interrupt();
        }
    }

    /** As waitUntil, with the looper's clock moving; then lets running fades end. */
    private static void await(String what, BooleanSupplier condition) {
        // The deadline is wall-clock time, so 30 seconds at about 20 ms per step gives roughly
        // 1500 steps.
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
        // Settling after the condition holds lets work it started, such as fades, finish before
        // the caller checks views.
        settle();
    }

    private FragmentTableOfContent toc() {
        // The fragment is looked up by its class-name tag, so this is null until the TOC has been
        // added.
        return (FragmentTableOfContent) controller.get().getFragmentManager()
                .findFragmentByTag(FragmentTableOfContent.class.getName());
    }

    private List<String> listTexts() {
        return texts(root().findViewById(R.id.container_for_lists));
    }

    private View menu() {
        return root().findViewById(R.id.right_menu_frame);
    }

    private void openMenu() {
        // Clicks only when the menu is hidden, so repeated calls don't press the button again.
        if (!shows(menu())) {
            click(R.id.action_bar_right_button);
            settle();
        }
    }

    private void pickChannel(String name) {
        openMenu();
        ListView channels = (ListView) menu().findViewById(R.id.lv_chanels);
        // Only rows that exist as child views are searched, so a channel scrolled out of view is
        // not found.
        for (int i = 0; i < channels.getChildCount(); i++) {
            if (texts(channels.getChildAt(i)).contains(name)) {
                // Position and id are both the row index, as for the other item clicks in these
                // tests.
                channels.performItemClick(channels.getChildAt(i), i, i);
                settle();
                return;
            }
        }
        // Fails the test at once instead of letting later checks run on the wrong channel.
        throw new AssertionError("no channel " + name);
    }

    private static ListAdapter unwrap(ListAdapter adapter) {
        // Strips the header wrapper that a ListView with headers puts around its adapter, so the
        // real adapter class can be checked.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    private static View findText(View v, String text) {
        // Returns the first view under v that find matches by this text, as used for menu entries.
        return find(v, text);
    }
}
