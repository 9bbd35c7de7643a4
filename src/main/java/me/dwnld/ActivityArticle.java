/*
 * Shows one article, named by the ARTICLE_ID string extra, in a pager fragment placed in
 * content_frame under an article-style action bar. onCreate sets the layout first, which makes the
 * base class build an action bar controller, then builds its own controller and adds the pager.
 * Full-screen media fragments pushed by the base class sit on the back stack above the pager, so
 * back presses pop them first and close the activity once none are left.
 */
package me.dwnld;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import me.dwnld.controllers.ActionBarController;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentArticlesPager;
import me.dwnld.fragments.NavFragment;
import me.dwnld.utils.DLog;

public class ActivityArticle extends ActivityArticleOwner {
    public static final String ARTICLE_ID = "article id";
    public static final String IS_STATIC = "is static";
    private ImageView bookMark;
    private NavFragment articlesPager;
    private Drawable bookMarkSelectedDrawable;
    private Drawable bookMarkDrawable;
    private boolean isStatic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame_for_push_article);
        // initActionBar replaces the controller that the base setContentView created, so it must
        // run after setContentView, and getActionBarHeight then reads this replacement.
        initActionBar();
        Intent intent = getIntent();
        startArticleFragment(intent.getStringExtra(ARTICLE_ID));
        isStatic = intent.getBooleanExtra(IS_STATIC, false);
    }

    /**
     * The Article carries only the id and the type "default". The pager is added without a back
     * stack entry, so it stays under every pushed fragment and is never popped.
     */
    public void startArticleFragment(String articleId) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Article article = new Article();
        article.setEntityId(articleId);
        article.setType("default");
        articlesPager = FragmentArticlesPager.newInstance(article, true);
        ft.add(R.id.content_frame, articlesPager);
        ft.commit();
    }

    private void initActionBar() {
        actionBarController = new ActionBarController(findViewById(R.id.action_bar_layout));
        actionBarController.initArticleActionBar();
        actionBarController.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        bookMarkSelectedDrawable = getResources().getDrawable(R.drawable.icon_bookmark_selected);
        // Both bookmark icons take the nav bar button colour, and SRC_ATOP keeps each icon's own
        // shape and transparency.
        bookMarkSelectedDrawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));

        bookMarkDrawable = getResources().getDrawable(R.drawable.icon_bookmark);
        bookMarkDrawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));

        bookMark = actionBarController.getRightButton();
    }


    @Override
    public void onBackPressed() {
        DLog.d(TAG, "onBackPressed");
        // tryPopFragment returns false when no pushed fragment is on top, and the default handling
        // then finishes the activity.
        if (!tryPopFragment())
            super.onBackPressed();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pauses the app-wide player and cancels the content gateway's article construction so
        // that neither carries on after this screen is gone.
        App.getInstance().pausePlayer();
        Gateway.content().constructedArticleCancel();
    }

    @Override
    public void showLeftMenu() {
        // Here the menu action closes the screen, returning to whatever activity started it.
        finish();
    }

    @Override
    protected void popFragment() {
        getFragmentManager().popBackStack();
    }

    @Override
    public int getActionBarHeight() {
        return actionBarController.getHeight();
    }
}
