package me.dwnld;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way a user does (ActivityMain from the manifest's launcher intent) against the
 * stand-in server, and drives it through its views.
 */
@RunWith(StubServerRunner.class)
public abstract class JobTestBase {

    protected ActivityController<? extends Activity> controller;

    /** A fresh copy of the stand-in's seed, read by seedPartner, for a test to change before serve(). */
    private JsonObject seed;

    @Before
    public void freshServer() {
        ((Runnable) System.getProperties().get("dwnld.server.restart")).run();
    }

    /**
     * Robolectric keeps one class loader for all tests, so the app's holders of per-process state
     * are let go here: each test starts like a new process (Robolectric clears the prefs and files).
     */
    @Before
    public void resetAppStatics() throws Exception {
        clearStatics(me.dwnld.utils.Utils.class, "sPrefs");
        clearStatics(me.dwnld.core.PropertyManager.class, "instance");
        clearStatics(me.dwnld.analytics.AnalyticsApp.class, "instance");
        clearStatics(me.dwnld.core.gateway.Gateway.class, "contentLayer", "apiLayer", "interactionLayer", "databaseLayer");
        clearStatics(ChannelManager.class, "sInstance");
        clearStatics(me.dwnld.articles.ConstructedArticleBin.class, "instance");
        // appcompat 23's TintResources inflates framework drawables through the system class loader,
        // which under Robolectric finds the un-sandboxed android-all classes; a first indeterminate
        // ProgressBar inflated from the application fills the inflater's constructor cache instead.
        new android.widget.ProgressBar(RuntimeEnvironment.getApplication());
    }

    private static void clearStatics(Class<?> owner, String... fields) throws Exception {
        for (String name : fields) {
            java.lang.reflect.Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** A request still under way when a test ends must not answer into the next test's app. */
    @After
    public void dropRequests() {
        me.dwnld.core.network.ApiHelper.requestQueue.cancelAll(request -> true);
        me.dwnld.core.network.ApiHelper.requestQueue.stop();
    }

    /**
     * A window left open must not lay out in the next test, with that test's fresh app state, when a late
     * answer (such as a Parse query's network answer after its cached one) changes a list in it.
     */
    @After
    public void closeWindows() {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (View view : windows.getWindowViews()) {
            windows.removeView(view, true);
        }
    }

    /** A partner in a fresh copy of the stand-in's seed. */
    protected JsonObject seedPartner(String id) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        return seed.getAsJsonObject("partners").getAsJsonObject(id);
    }

    /** The stand-in serves the changed seed until the next test. */
    @SuppressWarnings("unchecked")
    protected void serve() throws IOException {
        Path file = Files.createTempDirectory("seed").resolve("seed.json");
        Files.write(file, seed.toString().getBytes(StandardCharsets.UTF_8));
        ((Consumer<Path>) System.getProperties().get("dwnld.server.serve")).accept(file);
    }

    /** Opens the sign-in form from the login screen and signs in with email and password. */
    protected void signIn(String email, String password) {
        click(R.id.bt_sign_in);
        // The form slides in over two 300 ms fades.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertTrue(shows(root().findViewById(R.id.bt_login)));
        ((EditText) root().findViewById(R.id.et_email)).setText(email);
        ((EditText) root().findViewById(R.id.et_password)).setText(password);
        click(R.id.bt_login);
    }

    protected Activity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> main = (Class<? extends Activity>) loadClass(launcher.getComponent().getClassName());
        controller = Robolectric.buildActivity(main, launcher).setup();
        idle();
        return controller.get();
    }

    private static Class<?> loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Lets the main looper run what the background threads (Volley, AsyncTask, images) post. */
    protected static void idle() {
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
        }
    }

    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    protected View root() {
        return controller.get().getWindow().getDecorView();
    }

    protected void click(int id) {
        View v = root().findViewById(id);
        if (v == null) {
            fail("no view " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
        }
        v.performClick();
        idle();
    }

    /** The first view in the tree that is of the given class, or a TextView with the given text. */
    protected static View find(View v, Object what) {
        if (what instanceof Class ? ((Class<?>) what).isInstance(v)
                : v instanceof TextView && what.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown TextView under v with this text, or null. */
    protected static TextView shownText(View v, String text) {
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = shownText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    protected boolean shows(View v) {
        return v != null && v.isShown();
    }

    /** Every shown text on screen, in view-tree order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (!v.isShown()) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }
}
