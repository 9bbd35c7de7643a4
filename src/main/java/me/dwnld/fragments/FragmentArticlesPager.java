/*
 * Shows a swipeable row of article pages and keeps the host activity's action-bar bookmark button
 * in step with whichever page is shown. newInstance packs the arguments and onCreate reads them
 * back. onCreateView then binds the pager, prepares the action bar, builds the adapter, opens the
 * requested article and wires the customize, left-menu and publish buttons. Each page change
 * rebinds the bookmark button's click handler to that page's entity id. showControls and
 * hideControls fade the floating controls in and out, and isFadingOut keeps fade-outs from
 * overlapping.
 */
package me.dwnld.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.util.ArrayList;

import me.dwnld.ActivityArticleOwner;
import me.dwnld.ActivityComments;
import me.dwnld.ActivityPlanPurchase;
import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.articles.ConstructedArticleBin;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.models.article_elements.ConstructedArticle;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.fragments.customizeDialog.view.FragmentDialogCustomize;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.DLog;
import me.dwnld.utils.NavigationUtils;

public class FragmentArticlesPager extends NavFragment implements IControlsHandler {

    private static final String ARTICLE_LIST_KEY = "article list";
    private static final String IS_FROM_PUSH = "is from push";
    private static final String ARTICLE_KEY = "article";
    /**
     * Taken once from NavigationUtils when the class loads; launchPublishFlow opens the plan
     * purchase screen under this code.
     */
    public static final int PLAN_PURCHASE_REQUEST_CODE = NavigationUtils.getFreshRequestCode();

    @Bind(R.id.vp_articles) ViewPager vpArticles;

    private ArticlesPagerAdapter adapter;
    private boolean isFromPush;
    private Article article;
    private ArrayList<Article> articleList;
    /**
     * Bookmark button taken from the host activity's action bar in initActionBar; it is null until
     * then.
     */
    private ImageView bookMark;
    private Drawable bookMarkSelectedDrawable;
    private Drawable bookMarkDrawable;
    private ImageView ivCustomizeButton;
    private ImageView ivLeftMenu;
    private ProgressBar pbPublishProgress;
    private View llPublish;

    /**
     * Set at the start of hideControls and cleared one animation duration later, so repeated hide
     * calls during a fade are ignored.
     */
    private boolean isFadingOut = false;

    /**
     * Wraps the single article in a one-element list, so it is both the only page and the selected
     * one.
     */
    public static FragmentArticlesPager newInstance(Article article, boolean isFromPush) {
        ArrayList<Article> articleList = new ArrayList<>();
        articleList.add(article);
        return newInstance(articleList, article, isFromPush);
    }


    /**
     * The selected article should have an entity id that appears in articleList; otherwise
     * findArticlePosition falls back to the first page.
     */
    public static FragmentArticlesPager newInstance(ArrayList<Article> articleList, Article article, boolean isFromPush) {
        FragmentArticlesPager articlesPager = new FragmentArticlesPager();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList(ARTICLE_LIST_KEY, articleList);
        bundle.putSerializable(ARTICLE_KEY, article);
        bundle.putBoolean(IS_FROM_PUSH, isFromPush);
        articlesPager.setArguments(bundle);
        DLog.d(articlesPager.getClass().getSimpleName(), "newInstance; articles count : " + articleList.size());
        return articlesPager;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        article = (Article) getArguments().getSerializable(ARTICLE_KEY);
        isFromPush = getArguments().getBoolean(IS_FROM_PUSH);
        // These three fields must be filled before onCreateView, which reads them to build and
        // position the pager.
        articleList = getArguments().getParcelableArrayList(ARTICLE_LIST_KEY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_articles_pager, container, false);
        ButterKnife.bind(this, view);

        // Must run before changeIconBookmark further down, because it sets bookMark and both
        // drawables that the bookmark icon uses.
        initActionBar();

        // From API 17, the child fragment manager makes the page fragments belong to this
        // fragment, because android.app.Fragment gains getChildFragmentManager at that level.
        // Older devices fall back to the activity's manager.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            adapter = new ArticlesPagerAdapter(getChildFragmentManager());
        } else {
            adapter = new ArticlesPagerAdapter(getFragmentManager());
        }

        vpArticles.setAdapter(adapter);
        vpArticles.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each page change reads the stored bookmark state for the new page's article and
                // rebinds the button to its id.
                Article article = articleList.get(position);
                boolean isBookmark = Gateway.database().isBookmark(article.getEntityId());
                changeIconBookmark(isBookmark, article.getEntityId());
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        // Example: if the list ids are a, b and c and the argument article is b, the pager opens
        // on index 1.
        int articlePosition = findArticlePosition(article);
        vpArticles.setCurrentItem(articlePosition);
        // Keeps two pages alive on each side of the current one, so up to five article fragments
        // can exist at once.
        vpArticles.setOffscreenPageLimit(2);


        vpArticles.setPageTransformer(false, new ParallaxPageTransformer());

        ((ActivityArticleOwner) getActivity()).initActionBarForArticle();

        // The starting article's bookmark icon and handler are set here directly, rather than
        // waiting for the page listener.
        Article article = articleList.get(articlePosition);
        boolean isBookmark = Gateway.database().isBookmark(article.getEntityId());
        changeIconBookmark(isBookmark, article.getEntityId());

        ivCustomizeButton = (ImageView) view.findViewById(R.id.iv_customize);
        ivLeftMenu = (ImageView) view.findViewById(R.id.iv_left_menu);

        pbPublishProgress = (ProgressBar) view.findViewById(R.id.progress_publish);
        // Starts hidden; launchPublishFlow shows it when publishing begins.
        pbPublishProgress.setVisibility(View.INVISIBLE);
        llPublish = view.findViewById(R.id.ll_publish);

        ivCustomizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeClicked();
                AnimationHelper.viewClickedAnimation(v);
            }
        });

        ImageView ivPublishIcon = (ImageView) view.findViewById(R.id.iv_publish);
        // SRC_ATOP keeps each icon's transparent shape and paints its visible pixels holo_blue.
        ivPublishIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.holo_blue), PorterDuff.Mode.SRC_ATOP));

        ivCustomizeButton.getDrawable().setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.holo_blue), PorterDuff.Mode.SRC_ATOP));

        ivLeftMenu.getDrawable().setColorFilter(new PorterDuffColorFilter(
                getResources().getColor(R.color.holo_blue), PorterDuff.Mode.SRC_ATOP));

        ivLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftMenuClicked(ivLeftMenu);
            }
        });

        llPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPublishFlow();
            }
        });

        // Automated builds hide the customize, left-menu and publish controls; showControls and
        // hideControls also leave them alone in that case.
        if (PropertyManager.getInstance().isAutomatedBuild()) {
            ivCustomizeButton.setVisibility(View.GONE);
            ivLeftMenu.setVisibility(View.GONE);
            llPublish.setVisibility(View.GONE);
        } else {
            ivCustomizeButton.setVisibility(View.VISIBLE);
            ivLeftMenu.setVisibility(View.VISIBLE);
            llPublish.setVisibility(View.VISIBLE);
        }

        return view;
    }

    private void customizeClicked() {
        FragmentDialogCustomize customizeDialog = new FragmentDialogCustomize();
        // The dialog is shown on the activity's fragment manager, not the child manager, tagged
        // with its class's simple name.
        customizeDialog.show(getActivity().getFragmentManager(), FragmentDialogCustomize.class.getSimpleName());
    }

    private void onLeftMenuClicked(View view) {
        AnimationHelper.viewClickedAnimation(view);
        ((ActivityArticleOwner) getActivity()).showLeftMenu();
    }


    /**
     * The progress bar is handed to publish, which hides it on the answer. With in-app payment
     * enabled, the plan purchase screen opens under PLAN_PURCHASE_REQUEST_CODE. Otherwise the
     * publish button is removed so it cannot be tapped twice.
     */
    private void launchPublishFlow() {
        pbPublishProgress.setVisibility(View.VISIBLE);
        // Both branches call publish; they differ only in what happens to the screen afterwards.
        if (Gateway.content().previewInfoGet().isShowInAppPayment()) {
            ApiHelper.publish(pbPublishProgress);
            startActivityForResult(new Intent(getActivity(), ActivityPlanPurchase.class), PLAN_PURCHASE_REQUEST_CODE);
        } else {
            ApiHelper.publish(pbPublishProgress);
            llPublish.setVisibility(View.GONE);
        }
    }

    /**
     * Linear scan by entity id that returns the first match. It returns 0 when nothing matches, so
     * an unknown article opens on the first page.
     */
    private int findArticlePosition(Article article) {
        for (int i = 0; i < articleList.size(); i++) {
            if (articleList.get(i).getEntityId().equals(article.getEntityId())) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Must run after initActionBar. setBookmarkIcon checks bookMark for null, but the
     * setOnClickListener call here does not. Each call replaces the previous handler, so only the
     * latest entityId is bound.
     */
    public void changeIconBookmark(boolean isBookmark, final String entityId) {
        setBookmarkIcon(isBookmark);
        bookMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle reads the stored bookmark state, not the icon, so a stale icon cannot
                // invert the result. Before the page's content has come nothing is saved, and the
                // icon stays.
                boolean isBookNow = !Gateway.database().isBookmark(entityId);
                ConstructedArticle constructedArticle = ConstructedArticleBin.getInstance().get(entityId);
                if (constructedArticle != null) {
                    setBookmarkIcon(isBookNow);
                    // The Article saved is the pager's current page, and the stored content is the
                    // constructed article's string form.
                    Gateway.database().bookmarkSet(entityId, isBookNow, constructedArticle.toString(), articleList.get(vpArticles.getCurrentItem()));
                }
            }
        });
    }

    /**
     * Does nothing while bookMark is still unset.
     */
    private void setBookmarkIcon(boolean isBookmark) {
        if (bookMark == null) {
            return;
        }
        if (isBookmark) {
            bookMark.setImageDrawable(bookMarkSelectedDrawable);
        } else {
            bookMark.setImageDrawable(bookMarkDrawable);
        }
    }

    private void initActionBar() {

        bookMark = ((ActivityArticleOwner) getActivity()).getRightButtonFromActionBar();

        bookMarkSelectedDrawable = getResources().getDrawable(R.drawable.icon_bookmark_selected);
        // Both bookmark drawables get the nav-bar button colour. The icon then starts unselected
        // with no click handler until changeIconBookmark runs.
        bookMarkSelectedDrawable.setColorFilter(new PorterDuffColorFilter(
                StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));

        bookMarkDrawable = getResources().getDrawable(R.drawable.icon_bookmark);
        bookMarkDrawable.setColorFilter(new PorterDuffColorFilter(
                StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));

        bookMark.setImageDrawable(bookMarkDrawable);
        bookMark.setOnClickListener(null);

        // The comments button gets a handler only when comments are enabled; otherwise it keeps
        // whatever handler it already had.
        if (PropertyManager.getInstance().commentsEnabled()) {
            ((ActivityArticleOwner) getActivity()).getCommentsButtonFromActionBar().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        final Intent intent = new Intent(getActivity(), ActivityComments.class);
                        // The comments screen takes the current page's entity id as an integer.
                        // For example, "123" becomes 123, while a non-numeric id raises
                        // NumberFormatException, which is logged and shown as a toast instead.
                        intent.putExtra("article_id", Integer.valueOf(articleList.get(vpArticles.getCurrentItem()).getEntityId()));
                        startActivity(intent);
                    } catch (NumberFormatException e) {
                        DLog.logException(TAG, new RuntimeException(e));
                        Toast.makeText(App.getInstance(), R.string.error_fetching_comments, Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }

        ((ActivityArticleOwner) getActivity()).getLeftButtonFromActionBar().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The action bar's left button behaves like the system back key.
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);

        // This runs only when the fragment has been removed, not merely had its view torn down. In
        // that case it also removes the ad banner fragment held in fl_ad_banner. A commit made
        // after the activity's state is saved throws IllegalStateException, which is logged and
        // ignored.
        if (!isAdded()) {
            try {
                Fragment f = getFragmentManager().findFragmentById(R.id.fl_ad_banner);
                if (f != null) {
                    getFragmentManager().beginTransaction().remove(f).commit();
                }
            } catch (IllegalStateException e) {
                DLog.logException(TAG, e);
            }
        }
    }


    /**
     * Builds one FragmentArticle per page, or a single page when the pager was opened from a push.
     */
    class ArticlesPagerAdapter extends FragmentPagerAdapter {
        public ArticlesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public FragmentArticle instantiateItem(final ViewGroup container, final int position) {
            // The superclass returns the fragment the manager already holds, or a new one from
            // getItem. updateContent runs in both cases, so a reattached page refreshes its
            // content.
            FragmentArticle fragmentArticle = (FragmentArticle) super.instantiateItem(container, position);
            fragmentArticle.updateContent();
            return fragmentArticle;
        }

        @Override
        public Fragment getItem(int pos) {
            // In push mode every position shows the argument article, which matches getCount
            // returning 1.
            return FragmentArticle.newInstance(isFromPush ? article : articleList.get(pos)
                    , isFromPush);
        }

        @Override
        public int getCount() {
            return isFromPush ? 1 : articleList.size();
        }
    }

    @Override
    public void showControls() {
        // The action bar is shown only when the style does not keep it static.
        if (!StyleInfo.isDefaultActionBarStatic()) {
            ((ActivityArticleOwner) getActivity()).getActionBarController().show();
        }

        PropertyManager pm = PropertyManager.getInstance();
        // The customize button's visibility stands in for all three controls, so a second call
        // while they are shown does nothing. Publish stays hidden in demo builds.
        if (ivCustomizeButton.getVisibility() != View.VISIBLE && !pm.isAutomatedBuild()) {
            if (!pm.isDemo()) {
                AnimationHelper.fadeIn(llPublish);
            }
            AnimationHelper.fadeIn(ivCustomizeButton);
            AnimationHelper.fadeIn(ivLeftMenu);
        }
    }

    @Override
    public void hideControls() {
        if (!isFadingOut) {
            isFadingOut = true;

            PropertyManager pm = PropertyManager.getInstance();
            if (!pm.isAutomatedBuild()) {
                AnimationHelper.fadeOut(ivCustomizeButton);
                AnimationHelper.fadeOut(ivLeftMenu);

                if (!pm.isDemo()) {
                    AnimationHelper.fadeOut(llPublish);
                }
            }

            if (!StyleInfo.isDefaultActionBarStatic()) {
                ((ActivityArticleOwner) getActivity()).getActionBarController().hide();
            }
            // The delay uses the same duration as the fades, so isFadingOut clears once the
            // fade-out ends.
            ivCustomizeButton.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFadingOut = false;
                }
            }, AnimationHelper.DEFAULT_DURATION);
        }
    }

    /**
     * Pages within one width of centre slide their iv_image by minus position times half the page
     * width, using integer division. For example, a width of 1080 at position 0.5 gives a shift of
     * -270. Pages further out get their alpha reset to 1.
     */
    public static class ParallaxPageTransformer implements ViewPager.PageTransformer {
        public void transformPage(View view, float position) {
            int pageWidth = view.getWidth();

            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setAlpha(1);

            } else if (position <= 1) { // [-1,1]
                View headImageView = view.findViewById(R.id.iv_image);
                if (headImageView != null) {
                    headImageView.setTranslationX(-position * (pageWidth / 2));
                }

            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setAlpha(1);
            }
        }
    }
}
