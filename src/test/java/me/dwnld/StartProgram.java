package me.dwnld;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

/**
 * The README's start command: launches ActivityMain from the manifest's launcher intent under
 * Robolectric, against the stand-in server, and prints what the screen shows. Kept out of the
 * normal test run (pom.xml).
 */
public class StartProgram extends JobTestBase {

    @Test
    public void start() {
        launch();
        System.out.println("=== visible texts");
        for (String t : texts(root())) {
            System.out.println(t);
        }
        System.out.println("=== view tree");
        print(root(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
