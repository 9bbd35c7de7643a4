/*
 * Runs the login screen's flows end to end, one per test: each test calls launch() (or
 * signInWithInviteCode, which does) before anything that reads the controller, then drives views
 * by id. Outcomes are read from four places: the fragment in content_frame, the latest toast,
 * shown dialogs, and the event counts the test server's analytics intake returns through count().
 * Server answers arrive on background threads, so checks that depend on them go through waitUntil,
 * while purely local checks are asserted right after the click.
 */
package me.dwnld;

import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.fragments.FragmentChoosePassword;
import me.dwnld.fragments.FragmentLogin;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.utils.Utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The login screen's jobs and log out, from the launcher against the stand-in. */
public class LoginJobsTest extends JobTestBase {

    @Test
    public void signInLoadsStyleAndAdsThenShowsTableOfContent() {
        launch();
        signIn("editor@acme.example", "acme-editor-1");
        waitForTableOfContent();
        assertTrue(Utils.isLogIn());
        assertEquals("acme", Gateway.content().previewInfoGet().getPartnerApiId());
        assertNotNull(Gateway.content().styleInfoGet());
        assertNotNull(Gateway.content().adDisplayOptionsGet());
        assertEquals("editor@acme.example", PropertyManager.getInstance().getLoginEmail());
        // The condition holds only at exactly one event, so a second send never satisfies it and
        // the wait times out.
        waitUntil("launch event, once the partner is known", () -> count("acme", "app_launch") == 1);
    }

    @Test
    public void wrongPasswordShowsErrorAndStaysOnLogin() {
        launch();
        signIn("editor@acme.example", "not-the-password");
        // Calling equals on the resource string keeps the check null-safe while no toast has been
        // shown yet.
        waitUntil("error toast", () -> string(R.string.error).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(progress());
        assertFalse(Utils.isLogIn());
        assertTrue(shows(root().findViewById(R.id.bt_login)));
    }

    @Test
    public void invalidEmailIsNotSent() {
        launch();
        signIn("editor-at-acme", "acme-editor-1");
        // The email check runs inside the click, so the toast is already there without waiting; no
        // dialog at all shows that no progress dialog, and so no request, was started.
        assertEquals(string(R.string.invalid_email), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void demoSignsInWithTheDemoAccount() {
        launch();
        click(R.id.tv_enter_demo);
        waitForTableOfContent();
        assertTrue(PropertyManager.getInstance().isDemo());
        assertEquals("DEMO_PARTNER_ID_PLACEHOLDER", Gateway.content().previewInfoGet().getPartnerApiId());
    }

    @Test
    public void inviteCodeThenChosenPasswordSignsIn() throws Exception {
        signInWithInviteCode();
        // Turned or restored, the screen still knows the account.
        controller.recreate();
        // Lets the recreated activity's posted work run before its views are read.
        idle();
        assertEquals("new.editor@acme.example",
                ((TextView) root().findViewById(R.id.tv_account_email)).getText().toString());
        // Still signed out, since the password is not yet chosen.
        assertFalse(Utils.isLogIn());

        type(R.id.et_choose_password, "fresh-pass-9");
        type(R.id.et_confirm_password, "fresh-pass-9");
        click(R.id.bt_set_password);
        waitForTableOfContent();
        assertEquals("new.editor@acme.example", PropertyManager.getInstance().getLoginEmail());
        waitUntil("password event at the analytics intake",
                () -> count("acme", "partner_update_password") == 1);
    }

    @Test
    public void choosePasswordChecksLengthThenConfirmation() {
        signInWithInviteCode();

        type(R.id.et_choose_password, "short");
        type(R.id.et_confirm_password, "short");
        click(R.id.bt_set_password);
        assertEquals(string(R.string.password_short), ShadowToast.getTextOfLatestToast());
        // Both fields now match in length but differ, so only the confirmation check can fail; the
        // first attempt failed on length alone.
        type(R.id.et_choose_password, "long-enough-1");
        type(R.id.et_confirm_password, "long-enough-2");
        click(R.id.bt_set_password);
        assertEquals(string(R.string.password_not_match), ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof FragmentChoosePassword);
    }

    @Test
    public void requestInviteShowsDialogThenWelcome() {
        launch();
        click(R.id.bt_request_invite);
        settle();
        type(R.id.et_name, "Ann Reader");
        type(R.id.et_email_address, "ann@reader.example");
        click(R.id.bt_submit);
        // The dialog appears only after the server answers, and the latest dialog may still be a
        // progress dialog, so both type and showing are checked.
        waitUntil("invite dialog", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(string(R.string.request_invite_message)));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(shows(root().findViewById(R.id.bt_request_invite)));
    }

    @Test
    public void requestInviteAnsweredAfterLeavingIsDropped() throws Exception {
        launch();
        click(R.id.bt_request_invite);
        settle();
        type(R.id.et_name, "Ann Reader");
        type(R.id.et_email_address, "ann@reader.example");
        // performClick without idle, so the request is still pending when the activity is
        // destroyed below.
        root().findViewById(R.id.bt_submit).performClick();
        controller.pause().stop().destroy();
        // The sleep gives the background request time to finish; idle then delivers its answer to
        // the destroyed screen, and the test passes if nothing throws.
        Thread.sleep(1000);
        idle();
    }

    @Test
    public void requestInviteNeedsNameAndReportsFailure() {
        launch();
        click(R.id.bt_request_invite);
        settle();
        type(R.id.et_email_address, "ann@reader.example");
        click(R.id.bt_submit);
        // With the name empty, submit is refused locally and no dialog opens.
        assertEquals(string(R.string.not_valid_email), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        ((Runnable) System.getProperties().get("dwnld.server.stop")).run();
        // The server was stopped just above, so this submit's request fails.
        type(R.id.et_name, "Ann Reader");
        click(R.id.bt_submit);
        waitUntil("invite error", () -> string(R.string.error_invite).equals(ShadowToast.getTextOfLatestToast()));
        // A dialog was shown for the request, and the failure has closed it again.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void forgotPasswordSendsResetWithProgress() {
        launch();
        click(R.id.bt_sign_in);
        settle();
        type(R.id.et_email, "editor@acme.example");
        click(R.id.tv_forgot_password);
        settle();
        // Clicked without idling so the progress dialog can be seen before the answer closes it.
        root().findViewById(R.id.bt_reset_password).performClick();
        assertNotNull(progress());
        waitUntil("reset toast", () -> string(R.string.password_send).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(progress());
    }

    @Test
    public void signedInRestartStaysSignedInAndLogOutReturnsToLogin() {
        launch();
        signIn("editor@acme.example", "acme-editor-1");
        waitForTableOfContent();

        // A second launch in the same test keeps the stored login, because app statics and prefs
        // are reset only before each test.
        launch();
        // Checked right away: a signed-in start goes straight to the table of contents without
        // signing in.
        assertTrue(top() instanceof FragmentTableOfContent);
        waitForTableOfContent();
        // The wait succeeds only while the intake holds exactly one app_launch event for the
        // partner.
        waitUntil("launch event at the analytics intake", () -> count("acme", "app_launch") == 1);
        click(R.id.iv_left_menu);
        settle();
        assertTrue(shows(root().findViewById(R.id.ll_log_out)));
        click(R.id.ll_log_out);
        // Log out starts a new activity and finishes this one; Robolectric only records the
        // intent, so it is taken here and run by hand below.
        Intent restart = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(controller.get().isFinishing());
        controller = Robolectric.buildActivity(ActivityMain.class, restart).setup();
        idle();
        assertTrue(top() instanceof FragmentLogin);
        assertTrue(shows(root().findViewById(R.id.bt_sign_in)));
        assertFalse(Utils.isLogIn());
    }

    /** Launches and signs in with the invited editor's code, which leads to choosing a password. */
    private void signInWithInviteCode() {
        launch();
        click(R.id.bt_invite_token);
        settle();
        type(R.id.et_invite_code, "ACME-INVITE-1");
        click(R.id.bt_invite);
        // The fragment can be in place before its view exists, and the following type() calls need
        // its views.
        waitUntil("choose password", () -> top() instanceof FragmentChoosePassword && top().getView() != null);
    }

    private void waitForTableOfContent() {
        // Requiring no progress dialog as well makes sure the sign-in loading has finished, not
        // just that the fragment was swapped in.
        waitUntil("table of contents", () -> top() instanceof FragmentTableOfContent && top().getView() != null
                && progress() == null);
    }

    /** The progress dialog on screen, if any. */
    private static Dialog progress() {
        // The shown dialogs include ones already dismissed, hence the isShowing filter.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return d;
            }
        }
        return null;
    }

    private Fragment top() {
        // Reads the platform FragmentManager, not the support one, matching the
        // android.app.Fragment import.
        return controller.get().getFragmentManager().findFragmentById(R.id.content_frame);
    }

    /**
     * Sets the text without idling the looper; the following click does that.
     */
    private void type(int id, String text) {
        ((EditText) root().findViewById(id)).setText(text);
    }

    /** Lets the panel fades (two 300 ms phases) run. */
    private static void settle() {
        // 700 ms covers both 300 ms phases with 100 ms to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Events of one collection the stand-in's analytics intake holds for a partner. */
    private static int count(String partner, String collection) {
        try {
            // The base URL comes from the dwnld.server system property; the query counts one
            // collection's events for the partner over the current day.
            URL url = new URL(System.getProperty("dwnld.server") + "/3.0/projects/" + partner
                    + "/queries/count?event_collection=" + collection + "&timeframe=this_1_days");
            HttpURLConnection c = (HttpURLConnection) url.openConnection();
            try (InputStream in = c.getInputStream()) {
                // The answer is a JSON object whose "result" field holds the count.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getInt("result");
            }
        } catch (Exception e) {
            // Any failure, such as a refused connection or a missing field, fails the test at
            // once, even inside waitUntil, instead of being retried.
            throw new AssertionError(e);
        }
    }
}
