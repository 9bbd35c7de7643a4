/*
 * Robolectric tests follow the styling flow from the welcome wizard that opens on first demo
 * entry, through each section of the customize dialog, to publishing the style and getting it back
 * at the next sign-in. Each test signs in, waits for the table of contents, then taps views inside
 * dialog windows by id; find and shown search only views that are shown, because hidden dialog
 * pages carry the same ids. After each step, settle runs the main looper long enough for
 * animations and delayed saves, so assertions can read StyleInfo, Gateway's style info or the
 * restyled views. Published results are checked by reading the partner's style back from the
 * server.
 */
package me.dwnld;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentMenu;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.fragments.customizeDialog.view.FragmentDialogCustomize;
import me.dwnld.fragments.welcome.view.DialogFragmentWelcome;
import me.dwnld.toc.views.SlideImageWithTextView;
import me.dwnld.toc.views.TextOnlyView;
import me.dwnld.utils.TypefaceHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome wizard, the customise dialog's screens and publish. */
public class CustomizeJobsTest extends JobTestBase {

    /**
     * Opaque red in ARGB; pickRed is expected to produce exactly this value.
     */
    private static final int RED = 0xFFFF0000;

    @Test
    public void welcomeWizardStepsRestyleTableOfContentOnceAPartner() {
        launch();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        // dialog fails unless the wizard is showing right after the demo entry.
        View wizard = dialog(DialogFragmentWelcome.class);
        assertTrue(texts(wizard).contains(string(R.string.welcome_title)));

        // Each positive tap moves to the next step, and option picks one of that step's choices.
        // Option 5 of the layout step is layout type 5, which uses the text-only adapter.
        tap(wizard, R.id.btnPositive);
        option(wizard, 5);
        assertEquals(5, StyleInfo.getTOCLayoutType(controller.get()));
        assertTrue(tocAdapter() instanceof TextOnlyView.AdapterTableOfContentText);

        tap(wizard, R.id.btnPositive);
        option(wizard, 1);
        assertEquals(Color.BLACK, StyleInfo.getBGColor());
        // With the theme from option 1, StyleInfo holds black and the content view's background
        // becomes the dark_gray resource.
        assertEquals(controller.get().getResources().getColor(R.color.dark_gray), background(main().getContentView()));

        tap(wizard, R.id.btnPositive);
        option(wizard, 1);
        assertEquals(0xFFE53935, background(root().findViewById(R.id.action_bar_main_container)));
        assertEquals(Color.WHITE, ((TextView) root().findViewById(R.id.action_bar_title)).getCurrentTextColor());

        tap(wizard, R.id.btnPositive);
        option(wizard, 1);
        assertEquals("Futura-Book", Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontName());
        assertEquals("PTSerif-Regular", Gateway.content().styleInfoGet().getTextStyles().getBody().getFontName());
        assertSame(font("Futura-Bold"), headline().getTypeface());

        // The last two positive taps close the wizard, which marks it as shown for the partner.
        tap(wizard, R.id.btnPositive);
        tap(wizard, R.id.btnPositive);
        assertNull(dialogFragment(DialogFragmentWelcome.class));
        assertTrue(PropertyManager.getInstance().isWelcomeDialogShowed("DEMO_PARTNER_ID_PLACEHOLDER"));

        // The flag is kept, so a new launch does not show the wizard again.
        launch();
        waitForTableOfContent();
        assertNull(dialogFragment(DialogFragmentWelcome.class));
    }

    @Test
    public void layoutPageChosenInCustomizeDialogBecomesTableOfContentLayout() {
        demoWithoutWizard();
        View dialog = openCustomize();
        tap(dialog, R.id.tv_customize_layout);
        ViewPager layouts = (ViewPager) shown(dialog, R.id.vp_layouts);
        // The layouts pager opens on page 1, which matches the default adapter.
        assertEquals(1, layouts.getCurrentItem());
        assertTrue(tocAdapter() instanceof SlideImageWithTextView.AdapterTableOfContentDefault);

        layouts.setCurrentItem(5);
        // The choice is saved only after the pager's delay, so settle runs first.
        settle();
        assertEquals(5, StyleInfo.getTOCLayoutType(controller.get()));
        assertTrue(tocAdapter() instanceof TextOnlyView.AdapterTableOfContentText);
    }

    @Test
    public void darkThemeAndPickedLabelColour() {
        demoWithoutWizard();
        View dialog = openCustomize();
        tap(dialog, R.id.tv_customize_colors);
        tap(dialog, R.id.tv_dark);
        assertEquals(StyleInfo.COLOR_THEME_DARK, StyleInfo.getColorThemeStatic());
        assertEquals(controller.get().getResources().getColor(R.color.dark_gray), background(main().getContentView()));

        // Back returns to the section list, and the subheadline's text colour picker opens.
        tap(dialog, R.id.tv_customize_back);
        tap(dialog, R.id.tv_customize_subheadline);
        tap(dialog, R.id.tv_text_color);
        pickRed();
        // The colour is stored as the category label colour and previewed on the subheadline
        // sample.
        assertEquals(RED, Gateway.content().styleInfoGet().getAppColors().getCategoryLabelColor());
        assertEquals(RED, ((TextView) shown(dialog, R.id.subheadline_text)).getCurrentTextColor());
    }

    @Test
    public void subheadlineSizeAndFontThenFontPackReachTableOfContent() {
        demoWithoutWizard();
        View dialog = openCustomize();
        tap(dialog, R.id.tv_customize_subheadline);
        tap(dialog, R.id.btn_increment);
        // One increment stores size step 2, and the sample text grows to 16sp.
        assertEquals(2, Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontSize());
        assertEquals(sp(16), ((TextView) shown(dialog, R.id.subheadline_text)).getTextSize(), 0.01);
        tap(dialog, R.id.tv_font);
        pickFont("Lora-Bold");
        assertEquals("Lora-Bold", Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontName());
        assertEquals("Lora-Bold", ((TextView) shown(dialog, R.id.tv_font)).getText().toString());

        tap(dialog, R.id.tv_customize_back);
        tap(dialog, R.id.tv_customize_colors);
        // Next in the colours section leads to the font packs, and page 2 sets the headline font.
        tap(dialog, R.id.btnNext);
        ((ViewPager) shown(dialog, R.id.vp_fonts)).setCurrentItem(2);
        settle();
        assertEquals("Baskerville-Bold", Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontName());
        // The table of contents' headline must use the very same Typeface instance.
        assertSame(font("Baskerville-Bold"), headline().getTypeface());
        tap(dialog, R.id.btnNext);
        tap(dialog, R.id.btnFinish);
        assertNull(dialogFragment(FragmentDialogCustomize.class));
    }

    @Test
    public void menuSizeFontAndColourShowInSideMenu() {
        demoWithoutWizard();
        View dialog = openCustomize();
        tap(dialog, R.id.tv_customize_menu);
        tap(dialog, R.id.btn_increment);
        tap(dialog, R.id.tv_font);
        pickFont("Gotham-Black");
        tap(dialog, R.id.tv_bg_color);
        pickRed();

        // The side menu fragment is found by its class-name tag, and its view shows the new size,
        // font and background.
        View menu = controller.get().getFragmentManager().findFragmentByTag(FragmentMenu.class.getName()).getView();
        assertEquals(RED, background(menu));
        TextView library = (TextView) menu.findViewById(R.id.tv_library);
        assertEquals(sp(16), library.getTextSize(), 0.01);
        assertSame(font("Gotham-Black"), library.getTypeface());
    }

    @Test
    public void navigationBarTransparentThenDefaultWithTitleColourAndFont() {
        demoWithoutWizard();
        View dialog = openCustomize();
        tap(dialog, R.id.tv_customize_nav_bar);
        ViewPager bars = (ViewPager) shown(dialog, R.id.vp_nav_bar);
        // Page 1 is the transparent bar, which also hides the title.
        bars.setCurrentItem(1);
        settle();
        assertFalse(StyleInfo.isDefaultActionBarStatic());
        assertEquals(Color.TRANSPARENT, background(root().findViewById(R.id.action_bar_main_container)));
        assertFalse(shows(root().findViewById(R.id.action_bar_title)));

        bars.setCurrentItem(0);
        settle();
        tap(dialog, R.id.tv_title_color);
        pickRed();
        tap(dialog, R.id.tv_font);
        pickFont("Lora-Italic");
        TextView title = (TextView) root().findViewById(R.id.action_bar_title);
        assertEquals(RED, title.getCurrentTextColor());
        assertSame(font("Lora-Italic"), title.getTypeface());
        // Back on the default bar, the bar gets its fixed colour back while keeping the picked
        // title colour and font.
        assertEquals(0xFF1E88E5, background(root().findViewById(R.id.action_bar_main_container)));
    }

    @Test
    public void brandingScreenRestylesTheLogoAndItsUploadedPhotoIsPublished() throws Exception {
        launch();
        signIn("editor@acme.example", "acme-editor-1");
        waitForTableOfContent();
        skipWizard();
        ImageView logo = (ImageView) root().findViewById(R.id.action_bar_branding_logo);
        assertTrue(shows(logo));
        waitUntil("logo image", () -> logo.getDrawable() != null);
        // Before any change, the editor's logo is large and not centred.
        assertLogo(logo, R.dimen.logo_large_height, false);

        View dialog = openCustomize();
        tap(dialog, R.id.tv_customize_branding);
        tap(dialog, R.id.rb_branding_small);
        tap(dialog, R.id.rb_branding_center);
        assertLogo(logo, R.dimen.logo_small_height, true);

        tap(dialog, R.id.tv_choose_photo);
        // The choose-photo button asks for content; Robolectric records the request so the test
        // can answer it.
        ShadowActivity.IntentForResult pick = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(RED);
        // A 40×40 red PNG in the cache acts as the picked photo, and its file URI comes back as
        // the result.
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(controller.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil("upload toast", () -> string(R.string.photo_uploaded).equals(ShadowToast.getTextOfLatestToast()));
        // The logo's centre pixel turns red once the uploaded image has loaded.
        waitUntil("uploaded logo", () -> logoPixel(logo) == RED);

        tap(dialog, R.id.tv_customize_close);
        publishButton().performClick();
        waitUntil("saved toast", () -> string(R.string.customize_settings_saved).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject branding = server("acme").getJSONObject("branding");
        // After publish, the server's branding image URL points at the partner's uploaded files.
        assertTrue(branding.toString(), branding.getString("image_url").contains("/uploaded/acme/"));

        logOutAndSignInAgain();
        ImageView again = (ImageView) root().findViewById(R.id.action_bar_branding_logo);
        waitUntil("published logo", () -> logoPixel(again) == RED);
        assertLogo(again, R.dimen.logo_small_height, true);
    }

    @Test
    public void publishStoresStyleOpensPlansAndNextSignInGetsIt() throws Exception {
        launch();
        signIn("editor@acme.example", "acme-editor-1");
        waitForTableOfContent();
        skipWizard();
        View dialog = openCustomize();
        tap(dialog, R.id.tv_customize_colors);
        tap(dialog, R.id.tv_light);
        tap(dialog, R.id.tv_customize_close);

        View publish = publishButton();
        publish.performClick();
        waitUntil("saved toast", () -> string(R.string.customize_settings_saved).equals(ShadowToast.getTextOfLatestToast()));
        // The light theme picked in the dialog is stored on the server as "Light".
        assertEquals("Light", server("acme").getString("contentColorsEnum"));
        Intent plans = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(ActivityPlanPurchase.class.getName(), plans.getComponent().getClassName());
        // Publish opens the plans screen and hides its progress bar again.
        assertFalse(shows(root().findViewById(R.id.progress_publish)));

        // A fresh sign-in takes the published theme from the server.
        logOutAndSignInAgain();
        assertEquals(StyleInfo.COLOR_THEME_LIGHT, StyleInfo.getColorThemeStatic());
        assertEquals(Color.WHITE, background(main().getContentView()));
    }

    @Test
    public void publishFailureShowsErrorAndEndsProgress() {
        launch();
        signIn("editor@acme.example", "acme-editor-1");
        waitForTableOfContent();
        skipWizard();
        View publish = publishButton();
        ((Runnable) System.getProperties().get("dwnld.server.stop")).run();
        publish.performClick();
        waitUntil("error toast", () -> string(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.INVISIBLE, root().findViewById(R.id.progress_publish).getVisibility());
    }

    // ---- helpers

    private void assertLogo(ImageView logo, int height, boolean centred) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logo.getLayoutParams();
        // The height must equal the dimension in pixels, and the centring rule is non-zero exactly
        // when centred.
        assertEquals(controller.get().getResources().getDimensionPixelOffset(height), params.height);
        assertEquals(centred, params.getRules()[RelativeLayout.CENTER_HORIZONTAL] != 0);
    }

    /** The centre pixel of the logo's image, once its delayed load has run. */
    private static int logoPixel(ImageView logo) {
        settle();
        if (!(logo.getDrawable() instanceof BitmapDrawable)) {
            // A logo that is not a bitmap gives 0, which never equals RED, so waits keep polling.
            return 0;
        }
        Bitmap shown = ((BitmapDrawable) logo.getDrawable()).getBitmap();
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /**
     * The publish button comes back with the other controls when the list scrolls down and up
     * again: here the list of acme's first category.
     */
    private View publishButton() {
        ListView categories = (ListView) root().findViewById(R.id.lv_categories);
        // Opening the first category shows its article list.
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        settle();
        View publish = root().findViewById(R.id.ll_publish);
        waitUntil("publish button", () -> {
            AbsListView list = tocList();
            // The list is scrolled down by one screen and back up, repeating until the publish
            // button is shown.
            list.scrollListBy(list.getHeight());
            settle();
            list.scrollListBy(-list.getHeight());
            settle();
            return shows(publish);
        });
        return publish;
    }

    private void demoWithoutWizard() {
        launch();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        skipWizard();
    }

    private void skipWizard() {
        // The negative button skips the wizard but still marks it as shown for the current
        // partner.
        tap(dialog(DialogFragmentWelcome.class), R.id.btnNegative);
        assertTrue(PropertyManager.getInstance().isWelcomeDialogShowed(
                Gateway.content().previewInfoGet().getPartnerApiId()));
    }

    private View openCustomize() {
        click(R.id.iv_customize);
        // The dialog opens with an animation, so the looper runs before it is searched.
        settle();
        return dialog(FragmentDialogCustomize.class);
    }

    /** Logs out from the left menu and signs the acme editor in again, as a fresh sign-in does. */
    private void logOutAndSignInAgain() {
        click(R.id.iv_left_menu);
        click(R.id.ll_log_out);
        // Logging out starts ActivityMain, which is built from the recorded intent, as in a fresh
        // start.
        controller = Robolectric.buildActivity(ActivityMain.class, shadowOf(controller.get()).getNextStartedActivity()).setup();
        idle();
        signIn("editor@acme.example", "acme-editor-1");
        waitForTableOfContent();
    }

    private void waitForTableOfContent() {
        // Each part is checked in turn, since each becomes non-null at a different point of the
        // load.
        waitUntil("table of contents", () -> toc() != null && toc().getView() != null && toc().getAllArticles() != null
                && tocList() != null);
        settle();
    }

    private ActivityMain main() {
        return (ActivityMain) controller.get();
    }

    private FragmentTableOfContent toc() {
        return (FragmentTableOfContent) controller.get().getFragmentManager()
                .findFragmentByTag(FragmentTableOfContent.class.getName());
    }

    private AbsListView tocList() {
        ViewGroup lists = (ViewGroup) root().findViewById(R.id.container_for_lists);
        // Returns the first AbsListView child of the container, or null while no list is present.
        for (int i = 0; lists != null && i < lists.getChildCount(); i++) {
            if (lists.getChildAt(i) instanceof AbsListView) {
                return (AbsListView) lists.getChildAt(i);
            }
        }
        return null;
    }

    private ListAdapter tocAdapter() {
        ListAdapter adapter = tocList().getAdapter();
        // Lists with headers wrap their adapter, so it is unwrapped before instanceof checks on
        // the app's adapter.
        return adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter;
    }

    /** An article headline in the table of contents' list (past the top three of the header). */
    private TextView headline() {
        AbsListView list = tocList();
        // Titles are looked for from index 3 onwards, checking every laid-out child, and the first
        // match is returned.
        for (int a = 3; a < toc().getAllArticles().size(); a++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView found = (TextView) find(list.getChildAt(i), toc().getAllArticles().get(a).getTitle());
                if (found != null) {
                    return found;
                }
            }
        }
        throw new AssertionError("no headline in " + texts(list));
    }

    private Fragment dialogFragment(Class<? extends DialogFragment> type) {
        // Dialog fragments are found by their class's simple name used as the tag.
        return controller.get().getFragmentManager().findFragmentByTag(type.getSimpleName());
    }

    private View dialog(Class<? extends DialogFragment> type) {
        DialogFragment f = (DialogFragment) dialogFragment(type);
        assertNotNull(type.getSimpleName(), f);
        // The decor view of the dialog's window is the root that shown and find search.
        assertTrue(f.getDialog().isShowing());
        return f.getDialog().getWindow().getDecorView();
    }

    /** Taps the shown view with this id (hidden pages keep theirs) and lets the slides end. */
    private void tap(View root, int id) {
        shown(root, id).performClick();
        settle();
    }

    private static View shown(View v, int id) {
        View found = find(v, id);
        if (found == null) {
            // The error names the id's resource entry, which shows which view was not visible.
            throw new AssertionError("no shown " + v.getResources().getResourceEntryName(id));
        }
        return found;
    }

    private static View find(View v, int id) {
        // isShown is false for a hidden view and for everything below it, so the whole hidden
        // branch is skipped.
        if (!v.isShown()) {
            return null;
        }
        if (v.getId() == id) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = find(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps option i of the wizard's choice step. */
    private void option(View wizard, int i) {
        ((ViewGroup) shown(wizard, R.id.ll_welcome_options)).getChildAt(i).performClick();
        // Options are the children of ll_welcome_options in order, so i is a child index.
        settle();
    }

    /** Red in the colour picker: the top of the hue bar, then the square's top right corner. */
    private void pickRed() {
        // The newest dialog is taken to be the colour picker opened by the tap before.
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        touch(shown(picker, R.id.ambi_hue), 0, 0);
        View square = shown(picker, R.id.ambi_sat_val);
        touch(square, square.getWidth(), 0);
        tap(picker, R.id.ambi_done);
    }

    private static void touch(View v, float x, float y) {
        // Only a down event is sent, with no up; the picker is expected to take the value from it.
        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(down);
        down.recycle();
    }

    private void pickFont(String name) {
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ListView fonts = (ListView) shown(picker, R.id.lv_fonts);
        // Position is the name's index among TypefaceHelper's keys, so the picker's row order must
        // match that order.
        int position = TypefaceHelper.getTypefaces().keySet().stream().toList().indexOf(name);
        // The selection scrolls the row into view, and the child index is the position minus the
        // first visible position.
        fonts.setSelection(position);
        settle();
        View row = fonts.getChildAt(position - fonts.getFirstVisiblePosition());
        fonts.performItemClick(row, position, position);
        tap(picker, R.id.bt_done);
    }

    private static Typeface font(String name) {
        Typeface typeface = TypefaceHelper.getFontByName(name);
        // assertSame callers compare identity, so a name with no font fails here with that name.
        assertNotNull(name, typeface);
        return typeface;
    }

    private static int background(View v) {
        // The cast expects a plain colour background; any other drawable throws
        // ClassCastException.
        return ((ColorDrawable) v.getBackground()).getColor();
    }

    private float sp(int size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                controller.get().getResources().getDisplayMetrics());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Lets slides and fades (up to 300 ms) and the 250 ms pager saves run. */
    private static void settle() {
        // 700 ms of looper time covers the longest animation and the pager's save delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    /** The style info the stand-in server holds for a partner. */
    private static JSONObject server(String partner) throws Exception {
        // The partner's style_info, fetched from the server named in the dwnld.server system
        // property.
        URL url = new URL(System.getProperty("dwnld.server") + "/api/v10/p/" + partner + "/style_info");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
