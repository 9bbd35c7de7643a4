package me.dwnld;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

public class TableOfContentJobsTest extends JobTestBase {

    @Test
    public void probe() {
        launch();
        click(R.id.tv_enter_demo);
        waitUntil("toc", () -> controller.get().getFragmentManager().findFragmentByTag("me.dwnld.fragments.FragmentTableOfContent") != null
                && root().findViewById(R.id.container_for_lists) != null && root().findViewById(R.id.container_for_lists).isShown());
        for (int i = 0; i < 50; i++) idle();
        System.out.println("=== visible texts");
        for (String t : texts(root())) System.out.println(t);
        print(root(), "");
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
