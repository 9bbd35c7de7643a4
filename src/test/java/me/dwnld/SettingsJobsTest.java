/*
 * Robolectric tests of the left-menu settings: analytics for the pro and free plans, ad settings
 * saved to the server, banner and interstitial ads while reading, and the plan purchase screen.
 * Tests sign in either through the demo entry or as the seeded partner's editor, wait for the
 * table of contents and then open a menu item through menu. Ad options and plan info are read back
 * from the server with plain HTTP GETs through server. freshAdCounters resets the interstitial
 * count before each test, and the plan tests take the intent that "View plans" starts and build
 * ActivityPlanPurchase from it themselves.
 */
package me.dwnld;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import me.dwnld.controllers.InterstitialAdController;
import me.dwnld.fragments.FragmentArticlesPager;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.settingsmenu.advertising.FragmentAdFreePlan;
import me.dwnld.settingsmenu.advertising.FragmentAdSettings;
import me.dwnld.settingsmenu.analytics.FragmentAnalyticsFreePlan;
import me.dwnld.settingsmenu.analytics.FragmentAnalyticsPro;
import me.dwnld.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Analytics by plan, ad settings, ads while reading and plans, from the left menu. */
public class SettingsJobsTest extends JobTestBase {

    /**
     * Partner id of the demo account, used in the server's ad_options path.
     */
    private static final String DEMO = "DEMO_PARTNER_ID_PLACEHOLDER";

    /** The interstitial counters and the frequency last chosen in the ad settings are per process too. */
    @Before
    public void freshAdCounters() {
        // Clearing this before each test keeps the articles viewed in one test from counting
        // towards another test's interstitial.
        InterstitialAdController.setUpdateNumber(null);
    }

    // The pro plan's screen shows what the stand-in counted of this run's events.
    @Test
    public void analyticsShowsProPlanCountsOfThisRun() {
        launch();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        // Opening one article gives the run a view event that the popular-pages list must report.
        openArticle("Welcome to Demo News");
        menu(R.id.ll_analytics_menu_item);
        assertTrue(top() instanceof FragmentAnalyticsPro);

        // Page titles come from the app's own strings; rows picks the analytics page by comparing
        // its title text with them.
        String sessions = string(R.string.user_sessions), users = string(R.string.unique_active_users);
        String viewed = string(R.string.popular_top_views_articles);
        // Waits for 7 daily rows on each traffic page and at least one row of popular pages.
        waitUntil("traffic and popular pages", () -> rows(sessions, R.id.tv_analytics_row_value).size() == 7
                && rows(users, R.id.tv_analytics_row_value).size() == 7 && !rows(viewed, R.id.tv_analytics_row_value).isEmpty());
        // Today is the last of the 7 daily rows: this run's one start, on one device.
        assertEquals("1", rows(sessions, R.id.tv_analytics_row_value).get(6));
        assertEquals("1", rows(users, R.id.tv_analytics_row_value).get(6));
        // The article opened above is the only popular page, with one view.
        assertEquals(Arrays.asList("Article 5001"), rows(viewed, R.id.tv_analytics_row_label));
        assertEquals(Arrays.asList("1"), rows(viewed, R.id.tv_analytics_row_value));
    }

    // Switches and frequency are saved to the stand-in and come back on a fresh login.
    @Test
    public void adSettingsAreSavedAndComeBackOnFreshLogin() throws Exception {
        launch();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        menu(R.id.ll_advertising_menu_item);
        assertTrue(top() instanceof FragmentAdSettings);
        // Defaults before any change: both switches on and the frequency spinner at position 1.
        assertTrue(switchOn(R.id.switch_banners));
        assertTrue(switchOn(R.id.switch_full_screen));
        assertEquals(1, spinner().getSelectedItemPosition());

        click(R.id.switch_banners);
        // optBoolean defaults to true, so the wait ends only when the server holds an explicit
        // false.
        waitUntil("banners off at the stand-in", () -> !server("/api/v10/p/" + DEMO + "/ad_options", null).optBoolean("showBanners", true));
        // Spinner position 2 is stored as every 3 articles; the wait also needs the progress
        // dialog to have closed.
        spinner().setSelection(2);
        settle();
        waitUntil("every 3 articles at the stand-in, then the progress gone",
                () -> adFrequency() == 3 && !ShadowDialog.getLatestDialog().isShowing());

        menu(R.id.ll_log_out);
        // Logging out starts a new ActivityMain, and building it from that intent stands for the
        // restart.
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        controller = Robolectric.buildActivity(ActivityMain.class, restart).setup();
        idle();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        menu(R.id.ll_advertising_menu_item);
        // After signing in again, the banners stay off, full-screen ads stay on and the spinner is
        // back at position 2.
        assertFalse(switchOn(R.id.switch_banners));
        assertTrue(switchOn(R.id.switch_full_screen));
        assertEquals(2, spinner().getSelectedItemPosition());
    }

    // Full-screen ads switched off save no frequency; switched on again they save the spinner's one.
    @Test
    public void fullScreenAdsBackOnSaveTheChosenFrequency() {
        launch();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        menu(R.id.ll_advertising_menu_item);
        click(R.id.switch_full_screen);
        // With full-screen ads off the server stores -1 as the article count.
        waitUntil("full screen off", () -> adFrequency() == -1);
        click(R.id.switch_full_screen);
        waitUntil("full screen on", () -> server("/api/v10/p/" + DEMO + "/ad_options", null).optBoolean("showInterstitials"));
        // Switching back on stores the frequency of the spinner, still at its default position 1,
        // which is 5 articles.
        assertEquals(5, adFrequency());
    }

    // The banner sits under the article; every 5th article shown brings the interstitial.
    @Test
    public void readingShowsBannerAndInterstitialEveryFifthArticle() {
        launch();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        openArticle("Welcome to Demo News");
        TextView banner = (TextView) root().findViewById(R.id.tv_ad_banner_unit);
        assertTrue(shows(banner));
        // The banner view shows the ad unit path for banners.
        assertEquals("/1234/demo_banner", banner.getText().toString());

        ViewPager pager = (ViewPager) root().findViewById(R.id.vp_articles);
        // Opening the article counts as the first view; pages 1, 2 and 1 make views two to four,
        // so no interstitial shows yet.
        int[] pages = {1, 2, 1};
        for (int page : pages) {
            pager.setCurrentItem(page);
            settle();
            assertFalse(interstitialShown());
        }
        pager.setCurrentItem(0);
        settle();
        // Page 0 is the fifth article shown, which brings the interstitial with its own unit path.
        assertTrue(interstitialShown());
        assertEquals("/1234/demo_interstitial",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_interstitial_unit)).getText().toString());
    }

    // Time spent reading counts too: after the frequency's 600 s the next article brings the interstitial.
    @Test
    public void interstitialComesAfterTheFrequencysTime() {
        launch();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        openArticle("Welcome to Demo News");
        // Ten minutes of clock pass on one article without an interstitial; only the next page
        // change shows one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(600));
        assertFalse(interstitialShown());
        ((ViewPager) root().findViewById(R.id.vp_articles)).setCurrentItem(1);
        settle();
        assertTrue(interstitialShown());
    }

    // A frequency one partner chose ends with its sign-out; the next partner's own options count.
    @Test
    public void nextPartnersInterstitialFollowsItsOwnFrequency() throws Exception {
        // The partner is seeded on the pro plan before the server is served and the app launched.
        seedPartner("acme").addProperty("current_plan", "pro");
        serve();
        launch();
        signIn("editor@acme.example", "acme-editor-1");
        waitForTableOfContent();
        menu(R.id.ll_advertising_menu_item);
        click(R.id.switch_full_screen);
        // For this partner, switching full-screen ads on stores 8 articles between interstitials.
        waitUntil("every 8 articles at the stand-in", () -> server("/api/v10/p/acme/ad_options", null)
                .optJSONObject("interstitialFrequency").optInt("articleViews") == 8);

        menu(R.id.ll_log_out);
        controller = Robolectric.buildActivity(ActivityMain.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        idle();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        openArticle("Welcome to Demo News");
        ViewPager pager = (ViewPager) root().findViewById(R.id.vp_articles);
        // Opening plus four page changes makes five articles, enough for the demo account's
        // frequency of 5 but not the 8 chosen before sign-out.
        for (int page : new int[]{1, 2, 1, 0}) {
            assertFalse(interstitialShown());
            pager.setCurrentItem(page);
            settle();
        }
        assertTrue(interstitialShown());
    }

    // The stand-in refuses a paid plan with an error status and no message; the app shows its error text.
    @Test
    public void paidPlanRefusedShowsTheErrorText() throws Exception {
        ActivityController<ActivityPlanPurchase> purchase = Robolectric.buildActivity(ActivityPlanPurchase.class,
                openPlans(R.id.ll_analytics_menu_item, R.id.btn_analytics_view_plans)).setup();
        View window = purchase.get().getWindow().getDecorView();
        waitUntil("plans", () -> shownText(window, "Pro") != null);
        ((View) shownText(window, "Pro").getParent()).findViewById(R.id.btn_plan_select).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil("error toast", () -> string(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        // The purchase screen stays open and the server still lists the free plan.
        assertFalse(purchase.get().isFinishing());
        assertEquals("free", server("/api/v10/preview_info", "editor@acme.example:acme-editor-1").getString("current_plan"));
    }

    // The free plan's analytics screen leads to the plans; choosing Free posts it to the stand-in.
    @Test
    public void freePlanScreenLeadsToPlansAndFreePlanIsPosted() throws Exception {
        ActivityController<ActivityPlanPurchase> purchase = Robolectric.buildActivity(ActivityPlanPurchase.class,
                openPlans(R.id.ll_analytics_menu_item, R.id.btn_analytics_view_plans)).setup();
        View window = purchase.get().getWindow().getDecorView();
        ViewPager pager = (ViewPager) window.findViewById(R.id.purchaseViewPager);
        // Waits until the adapter holds 3 plans and the Pro plan's name has been shown.
        waitUntil("plans", () -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3
                && texts(window).contains("Pro"));
        assertTrue(texts(window).contains("$29.99 / month"));

        ((View) shownText(window, "Free").getParent()).findViewById(R.id.btn_plan_select).performClick();
        // A ProgressDialog is also an AlertDialog, so it is excluded to reach the success dialog.
        waitUntil("success dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(purchase.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(purchase.get()).getResultCode());
        JSONObject info = server("/api/v10/preview_info", "editor@acme.example:acme-editor-1");
        assertEquals("free", info.getString("current_plan"));
        // Once the free plan is chosen, the in-app payment prompt is switched off.
        assertFalse(info.getJSONObject("in_app_payment").getBoolean("show"));
    }

    // The free plan's ad screen leads to the plans; plans that cannot be loaded close it.
    @Test
    public void plansThatFailToLoadCloseTheScreen() {
        // The plans intent is taken before the server stops, so only the loading of the plans
        // fails.
        Intent plans = openPlans(R.id.ll_advertising_menu_item, R.id.btn_view_plans);
        ((Runnable) System.getProperties().get("dwnld.server.stop")).run();
        ActivityController<ActivityPlanPurchase> purchase = Robolectric.buildActivity(ActivityPlanPurchase.class, plans).setup();
        waitUntil("failure toast", () -> string(R.string.failed_load).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(purchase.get().isFinishing());
    }

    /** Signs the free-plan editor in, opens a menu item and taps its "View plans": the intent it starts. */
    private Intent openPlans(int menuItem, int viewPlans) {
        launch();
        signIn("editor@acme.example", "acme-editor-1");
        waitForTableOfContent();
        menu(menuItem);
        // Either free-plan screen is accepted, since the helper serves both the analytics and the
        // advertising menu items.
        assertTrue(top() instanceof FragmentAnalyticsFreePlan || top() instanceof FragmentAdFreePlan);
        click(viewPlans);
        // The plans screen is started for a result, so it is read from the started-for-result
        // record.
        Intent plans = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPlanPurchase.class.getName(), plans.getComponent().getClassName());
        return plans;
    }

    private void waitForTableOfContent() {
        // Also waits for the fragment's view and for Utils.isLogIn, so sign-in has finished before
        // the menu is used.
        waitUntil("table of contents", () -> top() instanceof FragmentTableOfContent && top().getView() != null
                && Utils.isLogIn());
        settle();
    }

    /** Taps the article's page in the table of contents' top pager. */
    private void openArticle(String title) {
        waitUntil("article " + title, () -> shownText(root(), title) != null);
        ((View) shownText(root(), title).getParent().getParent()).findViewById(R.id.iv_issue_image).performClick();
        waitUntil("article pager", () -> top() instanceof FragmentArticlesPager && top().getView() != null);
        settle();
    }

    /** Opens the left menu and taps one of its items. */
    private void menu(int item) {
        // When iv_left_menu is not shown, action_bar_back_button is tapped instead, and the item
        // is tapped after settling.
        click(shows(root().findViewById(R.id.iv_left_menu)) ? R.id.iv_left_menu : R.id.action_bar_back_button);
        settle();
        click(item);
        settle();
    }

    private Fragment top() {
        return controller.get().getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private boolean switchOn(int id) {
        return ((SwitchCompat) root().findViewById(id)).isChecked();
    }

    private Spinner spinner() {
        return (Spinner) root().findViewById(R.id.spinner_each_article);
    }

    private static boolean interstitialShown() {
        // The latest dialog can be left over from earlier, so it must be showing and contain the
        // interstitial unit view.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && d.findViewById(R.id.tv_interstitial_unit) != null;
    }

    /** The texts (tv_analytics_row_value or _label) of the rows on the analytics page with this title. */
    private List<String> rows(String title, int id) {
        // Finds analytics page titles anywhere under root and collects the matching views under
        // each matching title's parent, in tree order.
        List<String> out = new ArrayList<>();
        for (View page : all(root(), R.id.tv_analytics_page_title)) {
            if (title.equals(((TextView) page).getText().toString())) {
                for (View v : all((View) page.getParent(), id)) {
                    out.add(((TextView) v).getText().toString());
                }
            }
        }
        return out;
    }

    /**
     * Depth-first collection that includes v itself when its id matches.
     */
    private static List<View> all(View v, int id) {
        List<View> out = new ArrayList<>();
        if (v.getId() == id) {
            out.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(all(((ViewGroup) v).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The articles between interstitials that the stand-in holds for the demo partner. */
    private static int adFrequency() {
        // optInt gives 0 when the count is absent.
        return server("/api/v10/p/" + DEMO + "/ad_options", null).optJSONObject("interstitialFrequency").optInt("articleViews");
    }

    /** A GET on the stand-in, with Basic auth when login is "email:password". */
    private static JSONObject server(String path, String login) {
        try {
            // The URL is the dwnld.server base plus the path, fetched with a plain GET.
            HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("dwnld.server") + path).openConnection();
            if (login != null) {
                // Basic auth sends the UTF-8 bytes of "email:password" in Base64.
                c.setRequestProperty("Authorization", "Basic "
                        + Base64.getEncoder().encodeToString(login.getBytes(StandardCharsets.UTF_8)));
            }
            // The response body is parsed as one JSON object, and try-with-resources closes the
            // stream.
            try (InputStream in = c.getInputStream()) {
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure becomes an AssertionError with the cause attached, so the test fails at
            // the call.
            throw new AssertionError(e);
        }
    }

    /** Lets fades and delayed posts run. */
    private static void settle() {
        // Moves the main looper's clock by 700 ms without a separate idle call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
