package me.dwnld;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import static org.junit.Assert.assertNotNull;

/** Reading jobs J12-J16: article pager, blocks, full screen, audio, share, bookmarks. */
public class ReadingJobsTest extends JobTestBase {

    @Test
    public void explore() {
        launch();
        click(R.id.tv_enter_demo);
        waitUntil("toc", () -> find(root(), "Welcome to Demo News") != null);
        View row = find(root(), "Watch and listen");
        while (row.getId() != R.id.ll_root) row = (View) row.getParent();
        row.performClick();
        idle();
        waitUntil("article", () -> find(root(), "The video first, then a short tone.") != null);
        print(root(), "");
        System.out.println(texts(root()));
    }

    static TextView find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = find(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + " " + v.getWidth() + "x" + v.getHeight() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i), indent + "  ");
            }
        }
    }
}
