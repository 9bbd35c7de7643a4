package me.dwnld;

import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;

import me.dwnld.settingsmenu.analytics.FragmentAnalyticsPro;

public class SettingsJobsTest extends JobTestBase {

    @Test
    public void probe() {
        launch();
        click(R.id.tv_enter_demo);
        waitUntil("toc", () -> shows(root().findViewById(R.id.iv_left_menu)));
        click(R.id.iv_left_menu);
        click(R.id.ll_analytics_menu_item);
        waitUntil("pro", () -> content() instanceof FragmentAnalyticsPro);
        for (int i = 0; i < 100; i++) { idle(); try { Thread.sleep(20); } catch (InterruptedException e) { } }
        System.out.println("=== visible texts");
        for (String t : texts(root())) System.out.println(t);
        print(root(), "");
    }

    private Fragment content() {
        return controller.get().getFragmentManager().findFragmentById(R.id.content_frame);
    }

    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " @" + v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println(indent + v.getClass().getSimpleName() + id + " " + v.getWidth() + "x" + v.getHeight());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + "  ");
    }
}
