/*
 * Shows an issue's table of contents: it loads the issue list, fetches the open issue's channels
 * and articles over the network, and draws them in one of several list layouts, with optional
 * blurred backgrounds, a branded or paged top header and a categories list. Loading runs
 * loadIssues, then getArticles, whose response feeds setLayout, which flattens the channels into a
 * newest-first article list and calls updateLayout to build the adapter through
 * TableOfContentHelper. The fields issues, issueIndex, channels, currentChannel, articles and
 * layoutType are shared by all these steps; when currentChannel is null, the list shows every
 * article of the issue. The nested BlurListener ties list scrolling to fading the controls and to
 * the blurred background's alpha, and a last-in-first-out stack of fragments backs the customize
 * panel.
 */
package me.dwnld.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.concurrent.TimeUnit;

import me.dwnld.ActivityMain;
import me.dwnld.ActivityPlanPurchase;
import me.dwnld.App;
import me.dwnld.CustomViewPager;
import me.dwnld.R;
import me.dwnld.adapters.AdapterCategories;
import me.dwnld.adapters.TopThreeArticleFragmentPagerAdapter;
import me.dwnld.adapters.toc.AdapterTableOfContentSocial;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.controllers.ActionBarController;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.Channel;
import me.dwnld.core.models.Issue;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.core.network.Parser;
import me.dwnld.fragments.customizeDialog.view.FragmentDialogCustomize;
import me.dwnld.fragments.welcome.view.DialogFragmentWelcome;
import me.dwnld.toc.TOCAdapter;
import me.dwnld.toc.TableOfContentHelper;
import me.dwnld.toc.views.BaseTocView;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.ImageLoadingSimpleListener;
import me.dwnld.utils.NavigationUtils;
import me.dwnld.utils.PagingScrollListener;
import me.dwnld.utils.UIHelper;

import org.json.JSONObject;

public class FragmentTableOfContent extends NavFragment {


    /**
     * Bundle keys under which onSaveInstanceState stores the selected channel and issue index;
     * onActivityCreated reads them back.
     */
    private static final String CURRENT_CHANNEL = "CURRENT_CHANNEL";
    private static final String ISSUE_INDEX = "ISSUE_INDEX";

    /**
     * Taken from StyleInfo on each updateLayout; 0 until the first layout is drawn.
     */
    public int getBackGroundColor() {
        return backGroundColor;
    }



    /**
     * Like getBackGroundColor, this is set on each updateLayout and is 0 before it.
     */
    public int getFragmentTextColor() {
        return textColor;
    }

    /**
     * Pushes onto the head of dialogFragmentsForCustomize. onBackInCustomizeDialog polls the head,
     * so the most recently added fragment is removed first.
     */
    public void addFragmentToCustomizeDialog(NavFragment currentCustomizeDialogFragment,
                                             Context context) {
        dialogFragmentsForCustomize.push(currentCustomizeDialogFragment);
    }

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    /**
     * Fades the overlay over the screen; while it shows, tapping it runs onBackPressed, as set in
     * onCreateView.
     */
    public void showOrHideShadow(boolean show) {
        if (show) {
            AnimationHelper.fadeIn(foreGroundShadow);
        } else {
            AnimationHelper.fadeOut(foreGroundShadow);
        }
    }

    /**
     * Scroll listener that updateLayout puts on each table-of-contents list. Every scroll event
     * goes first to pauseOnScrollListener. The scroll direction then fades the controls in or out,
     * and the header's position drives the blurred image's alpha. header is null for simple lists,
     * so for them no alpha change is made.
     */
    public class BlurListener extends RecyclerView.OnScrollListener implements AbsListView.OnScrollListener {

        public BlurListener(LinearLayout header) {
            super();
            this.header = header;

        }

        /**
         * First visible row from the previous onScroll call; comparing it with the new one gives
         * the scroll direction.
         */
        private int oldFirstVisibleItem = 0;
        LinearLayout header;
        /**
         * Set while a fade-out runs, so repeated scroll events during it start no new fade;
         * cleared after AnimationHelper.DEFAULT_DURATION.
         */
        private boolean isFadingOut = false;


        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            pauseOnScrollListener.onScrollStateChanged(view, scrollState);
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemsCount) {
            pauseOnScrollListener.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemsCount);
            // Only a change of first visible row counts: a higher index means scrolling down into
            // the list, which hides the controls, and a lower one shows them.
            if (oldFirstVisibleItem != firstVisibleItem) {
                if (firstVisibleItem > oldFirstVisibleItem) {
                    hideControls();
                } else {
                    showControls();
                }
            }

            oldFirstVisibleItem = firstVisibleItem;

            if (header != null) {
                // The share of the container's height that the header has scrolled off the top.
                // For example, a header top of -300 in a container 1200 high gives 0.25. The cap
                // at 1 applies once the header is more than a full container height above the top.
                float alpha = (float) -header.getTop() / flListsContainer.getHeight();
                if (alpha > 1) {
                    alpha = 1;
                }
                // A zero alpha is not applied, so with the header at the top the image keeps
                // whatever alpha it already had.
                if (alpha != 0) {
                    if (isBlurBg) {
                        ivBlurredImage.setAlpha(alpha);
                    }
                }
            }
        }

        /**
         * Fades out the customize button, the left-menu button and the publish bar, and hides the
         * action bar unless the style keeps it static.
         */
        private void hideControls() {
            if (!isFadingOut) {
                isFadingOut = true;
                AnimationHelper.fadeOut(ivCustomizeButton);
                AnimationHelper.fadeOut(ivLeftMenu);
                AnimationHelper.fadeOut(llPublish);
                if (!StyleInfo.isDefaultActionBarStatic()) {
                    ((ActivityMain) getActivity()).getActionBarController().hide();
                }
                // Posting on ivCustomizeButton's queue reopens the guard after one fade duration.
                ivCustomizeButton.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFadingOut = false;
                    }
                }, AnimationHelper.DEFAULT_DURATION);
            }
        }

        /**
         * The action bar comes back at once. The buttons fade in only while the customize button
         * is not already visible and never in automated builds, and the publish bar is skipped in
         * demo mode.
         */
        private void showControls() {
            if (!StyleInfo.isDefaultActionBarStatic()) {
                ((ActivityMain) getActivity()).getActionBarController().show();
            }
            PropertyManager pm = PropertyManager
                    .getInstance(getActivity());
            if ((ivCustomizeButton.getVisibility() != View.VISIBLE)) {
                if (!pm.isAutomatedBuild()) {
                    if (!pm.isDemo()) {
                        AnimationHelper.fadeIn(llPublish);
                    }
                    AnimationHelper.fadeIn(ivCustomizeButton);
                    AnimationHelper.fadeIn(ivLeftMenu);
                }
            }

        }
    }

    /**
     * Issues loaded by loadIssues; they are kept when the view is recreated, and loadIssues then
     * reuses them instead of fetching again.
     */
    private ArrayList<Issue> issues;
    /**
     * Position in issues of the issue shown; restored from saved state and changed by getArticles.
     */
    private int issueIndex = START_ISSUE_INDEX;
    /**
     * All articles of the current issue from getArticlesFromChannels, newest first, each tagged
     * with its channel name.
     */
    private ArrayList<Article> articles;
    private AsyncTask<Void, Void, ArrayList<Channel>> articlesLoadingWorker;
    /**
     * Task started by loadIssues and cancelled in onDestroyView.
     */
    private AsyncTask issuesLoadingWorker;
    /**
     * Channels of the current issue, without a leading static channel. It stays null until the
     * first response, and loadIssues checks it to decide between fetching and redrawing.
     */
    private ArrayList<Channel> channels;
    /**
     * Copied from StyleInfo.isBlurBG on each updateLayout; BlurListener changes the blurred
     * image's alpha only when this is set.
     */
    private boolean isBlurBg;

    /**
     * Layout type for social channels, kept beside the StyleInfo types; updateLayout forces it
     * whenever the current channel is social.
     */
    public static final int TYPE_SOCIAL = 100;
    /**
     * Passed to updateLayout to mean the layout type saved in the style.
     */
    public static final int NO_UPDATE_LAYOUT_TYPE = -1;
    private DialogFragmentWelcome welcomeDialog;
    private FragmentDialogCustomize customizeDialog;

    private int textColor;
    ImageView ivLeftMenu;
    LinearLayout llTransparentHeaderSimpleList;
    LinearLayout llTransparentHeaderParallaxList;
    private ViewGroup parallaxHeaderView;
    FrameLayout flTitle;
    CirclePageIndicator cpiContent;
    TextView tvTitle;
    /**
     * Channel whose articles are shown; null means getArticles returns all articles of the issue.
     * setLayout picks the first channel when none is set.
     */
    private Channel currentChannel;
    TableOfContentHelper tableOfContentHelper;
    FrameLayout flListsContainer;
    ImageView ivBlurredImage;
    private View foreGroundShadow;
    private static final int START_ISSUE_INDEX = 0;
    View mCustomizeDialogRoot;
    View pbContentProgress;
    TopThreeArticleFragmentPagerAdapter topArticlesPagerAdapter;
    /**
     * Stack of fragments opened in the customize panel; the head is the newest.
     */
    LinkedList<NavFragment> dialogFragmentsForCustomize = new LinkedList<>();

    TextView tvCustomizeDialogTitle;
    private int backGroundColor;
    /**
     * Request code under which launchPublishFlow starts the plan purchase screen; it is taken
     * once, when the class loads.
     */
    public static final int PLAN_PURCHASE_REQUEST_CODE = NavigationUtils.getFreshRequestCode();


    /**
     * Adapter built by the latest updateLayout; cleared in onDestroyView.
     */
    TOCAdapter currentTableOfContentAdapter;

    /**
     * Layout type in use. A social channel leaves TYPE_SOCIAL here, and getArticles and setChannel
     * set it from the style again.
     */
    int layoutType;
    ImageView ivCustomizeButton;
    ImageView ivCustomizeDialogIcon;
    String issueName;
    ProgressBar pbPublishProgress;
    View llPublish;
    ListView lvCategories;
    View noArticlesLayout;

    CustomViewPager vpContent;
    View rootView;
    /**
     * Leading static channel split off the issue response and given to the activity's menu rather
     * than to the lists; null when the issue has none.
     */
    Channel staticChannel;
    PauseOnScrollListener pauseOnScrollListener;
    TextView tvAlbumChannelTitle;
    ImageView ivPublishIcon;
    private String titleText;
    ImageView ivContentLatestImage;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // findViews must run first, because the calls below and loadIssues use the views it fills
        // in.
        this.rootView = findViews();

        // Tapping the shadow acts as a back press, so it closes whatever onBackPressed would
        // close.
        foreGroundShadow = rootView.findViewById(R.id.foreground_shadow);
        foreGroundShadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Starts from the style's layout type; getArticles and setChannel set it again later.
        layoutType = StyleInfo.getTOCLayoutType(getActivity());
        initNoArticlesLayout(rootView);
        // Starts the issue load; its result arrives later on the UI thread and leads either to
        // getArticles or to a redraw.
        loadIssues();


        // The welcome dialog opens only while PropertyManager has not recorded it as shown for
        // this partner id, and never in automated builds; the customize panel is kept hidden
        // behind it.
        if (!PropertyManager.getInstance().isWelcomeDialogShowed(Gateway.content().previewInfoGet()
                .getPartnerApiId()) && !PropertyManager.isAutomatedBuild) {
            rootView.findViewById(R.id.customize_dialog_root).setVisibility(View.INVISIBLE);
            welcomeDialog = new DialogFragmentWelcome();
            welcomeDialog.show(getActivity().getFragmentManager(), DialogFragmentWelcome.class.getSimpleName());
        }

        // The back-arrow and eye icons are tinted holo blue; the eye opens the customize dialog
        // just as the customize button does.
        ImageView ivArrow = (ImageView) rootView.findViewById(R.id.iv_back_customize);
        Drawable drawable = ivArrow.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.holo_blue),
                PorterDuff.Mode.SRC_ATOP));

        ImageView ivEye = (ImageView) rootView.findViewById(R.id.iv_eye_customize);
        drawable = ivEye.getDrawable();
        drawable.setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.holo_blue),
                PorterDuff.Mode.SRC_ATOP));
        ivEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeClicked();
            }
        });
        // The customize panel root always starts hidden.
        mCustomizeDialogRoot.setVisibility(View.INVISIBLE);
        return rootView;
    }

    /**
     * Dismisses the welcome dialog if onCreateView showed one; otherwise does nothing.
     */
    public void closeWelcomeDialog() {
        if (welcomeDialog != null) {
            welcomeDialog.dismiss();
        }
    }

    /**
     * Dismisses the latest dialog opened by customizeClicked, if there is one.
     */
    public void closeCustomizeDialog() {
        if (customizeDialog != null) {
            customizeDialog.dismiss();
        }
    }

    /**
     * The no-articles layout starts hidden; getArticlesFromChannels shows it whenever an issue
     * yields no articles.
     */
    private void initNoArticlesLayout(View rootView) {
        noArticlesLayout = rootView.findViewById(R.id.no_articles_error_layout);
        noArticlesLayout
                .findViewById(R.id.tvReloadContent)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reload fetches the issue that is open.
                        getArticles(issues.get(issueIndex).getId(), issueIndex, false);
                    }
                });
        noArticlesLayout.setVisibility(View.GONE);

    }

    /**
     * Loads the issue list off the UI thread. When issues is already set it is handed back with no
     * network call, so a fetch happens only while no list is held.
     */
    private void loadIssues() {
        issuesLoadingWorker = new AsyncTask<Void, Void, ArrayList<Issue>>() {

            @Override
            protected ArrayList<Issue> doInBackground(Void... params) {
                return (issues == null) ? ApiHelper.getIssues(Gateway.content().previewInfoGet()
                        .getPartnerApiId()) : issues;

            }

            @Override
            protected void onPostExecute(ArrayList<Issue> issues) {
                // A null or empty result ends loading with an error toast; issues stays as it was
                // and no articles are fetched.
                if (issues == null || issues.size() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
                    AnimationHelper.fadeOut(pbContentProgress);
                } else {
                    FragmentTableOfContent.this.issues = issues;
                    // channels is null on the first load, so the open issue's articles are
                    // fetched. If channels is still held when the view is recreated, those
                    // channels are redrawn after 500 ms without a network call, and with
                    // categories not shown.
                    if (channels == null) {
                        // The open issue: the first, or the one kept in the saved state.
                        getArticles(issues.get(issueIndex).getId(), issueIndex, false);
                    } else {
                        setTitleText(issueName);
                        flListsContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The screen may have been left during the delay.
                                if (!isPresent()) {
                                    return;
                                }
                                setLayout(channels, layoutType, false);
                            }
                        }, 500);
                    }
                }
            }
        }.execute();
    }

    /**
     * Fetches the channels of issue issueId, which should be the id of issues.get(issueIndex),
     * because the title is read from that entry and issues must already be loaded. Both lists fade
     * out at once; on success setLayout brings them back, and on failure only the progress bar
     * goes. showProgressBar only adds a visible progress bar, and loading runs either way.
     */
    public void getArticles(int issueId, final int issueIndex, boolean showProgressBar) {
        AnimationHelper.fadeOutGone(flListsContainer);
        AnimationHelper.fadeOutGone(lvCategories);
        // Another issue starts again from its own first channel, in the saved layout (a social
        // channel leaves its own type in layoutType).
        if (issueIndex != this.issueIndex) {
            currentChannel = null;
            layoutType = StyleInfo.getTOCLayoutType(getActivity());
        }
        this.issueIndex = issueIndex;
        if (showProgressBar) {
            AnimationHelper.fadeIn(pbContentProgress);
        }
        // With a blurred background the list container is made transparent so the blurred image
        // shows through.
        if (StyleInfo.isBlurBG()) {
            tableOfContentHelper.setBackgroundColor(Color.TRANSPARENT);
        }
        // titleText keeps the issue name so that processActionBar and updateLayout can set it
        // again as the action bar title.
        issueName = issues.get(issueIndex).getTitle();
        setTitleText(issueName);
        this.titleText = issueName;
        final ActivityMain activityMain = (ActivityMain) getActivity();

        // Volley delivers both callbacks on the main thread, so the fields below change on the UI
        // thread.
        ApiHelper.getArticlesVolley(activityMain, Gateway.content().previewInfoGet().getPartnerApiId(),
                Gateway.content().previewInfoGet().getUserApiId(), issueId,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        ArrayList<Channel> channels = Parser.parseIssueArticles(jsonObject);
                        // A static channel is recognised only in first place. It is taken off so
                        // the lists and categories hold only the other channels: [static, A, B]
                        // leaves channels [A, B] with staticChannel set.
                        if (channels.size() > 0 && channels.get(0).getType().equals(Channel.TYPE_STATIC)) {
                            staticChannel = channels.get(0);
                            channels.remove(0);
                        } else {
                            staticChannel = null;
                        }

                        // channels is stored before the presence check, so a view recreated later
                        // redraws this result through loadIssues instead of fetching again.
                        FragmentTableOfContent.this.channels = channels;
                        if (!isPresent()) {
                            return;
                        }

                        // The activity's menus get the channels, issues and static channel before
                        // the lists are drawn with categories allowed.
                        activityMain.inflateMenu(FragmentTableOfContent.this.channels, issues, issueIndex, staticChannel);
                        setLayout(FragmentTableOfContent.this.channels, layoutType, true);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Once the fragment is gone there is no view left to update, so the error
                        // is dropped.
                        if (!isPresent()) {
                            return;
                        }

                        AnimationHelper.fadeOut(pbContentProgress);
                        // The application context is used for the toast, not the activity.
                        Toast.makeText(App.getInstance(), ApiHelper.errorText(App.getInstance(), volleyError), Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void setBlurredBG(final Bitmap bitmap) {
        // Blurring runs off the UI thread. The result is posted back, and the view is only touched
        // if ivBlurredImage is still set. The activity is taken now, as the screen may be left
        // before the blur ends; an image that comes after the screen was left is not blurred.
        final Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurredBitmap = UIHelper.blurImage(bitmap, activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (ivBlurredImage != null) {
                            Drawable blurDrawable = new BitmapDrawable(activity.getResources(), blurredBitmap);
                            ivBlurredImage.setImageDrawable(blurDrawable);
                            AnimationHelper.fadeIn(ivBlurredImage);
                        }
                    }
                });

            }
        });
        thread.start();
        // This alpha applies at once, before the blur ends: 0 when no channel is chosen and the
        // branded header shows, so the blur stays invisible behind it, and 1 otherwise.
        if (currentChannel == null && StyleInfo.isShowBrandedHeader()) {
            ivBlurredImage.setAlpha(0);
        } else {
            ivBlurredImage.setAlpha(1);
        }

    }

    /**
     * Makes the blurred image fully transparent; the check only skips a redundant set.
     */
    private void hideBlurredBG() {
        if (ivBlurredImage.getAlpha() > 0) {
            ivBlurredImage.setAlpha(0);
        }
    }

    /**
     * Makes the blurred image fully opaque; setChannel calls this under a blurred style.
     */
    private void showBlurredBG() {
        if (ivBlurredImage.getAlpha() < 1) {
            ivBlurredImage.setAlpha(1);
        }
    }


    /**
     * Inflates the toc layout with no parent, looks up every view the fragment uses and wires
     * clicks on the customize, left-menu, publish and title views. Outside that layout it also
     * builds the two transparent headers and the first paged header, which updateLayout later
     * attaches to the lists, and it registers the one-shot header sizing. It casts the activity to
     * ActivityMain.
     */
    @SuppressWarnings("ConstantConditions")
    private View findViews() {
        PropertyManager pm = PropertyManager.getInstance();
        View newRoot = getActivity().getLayoutInflater().inflate(R.layout.toc, null);
        final ViewGroup containerForLists = (ViewGroup) newRoot.findViewById(R.id.container_for_lists);
        // The helper owns the lists in container_for_lists; each updateLayout asks it to draw the
        // chosen layout there.
        tableOfContentHelper = new TableOfContentHelper(containerForLists);

        if (!pm.isAutomatedBuild()) {
            ((ActivityMain) getActivity()).inflateLeftMenu();
        }
        pbContentProgress = newRoot.findViewById(R.id.progressBar);
        // Two separate copies of the transparent header are inflated, one for simple lists and one
        // for parallax lists, because a view can have only one parent.
        llTransparentHeaderSimpleList = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.transparent_header, null);
        TextView tvArrowDown = (TextView) llTransparentHeaderSimpleList.findViewById(R.id.tv_arrow_down);
        // The arrow glyph is drawn with a bundled icon font loaded from the assets.
        tvArrowDown.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome-webfont.ttf"));
        lvCategories = (ListView) newRoot.findViewById(R.id.lv_categories);
        mCustomizeDialogRoot = newRoot.findViewById(R.id.customize_dialog_root);
        ivCustomizeButton = (ImageView) newRoot.findViewById(R.id.iv_customize);
        ivLeftMenu = (ImageView) newRoot.findViewById(R.id.iv_left_menu);
        pbPublishProgress = (ProgressBar) newRoot.findViewById(R.id.progress_publish);
        pbPublishProgress.setVisibility(View.INVISIBLE);
        llPublish = newRoot.findViewById(R.id.ll_publish);
        llPublish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launchPublishFlow();
            }
        });
        if (!pm.isDemo()) {
            llPublish.setVisibility(View.GONE);
        } else {
            llPublish.setVisibility(View.GONE);

        }
        ivPublishIcon = (ImageView) newRoot.findViewById(R.id.iv_publish);
        ivPublishIcon.getDrawable().setColorFilter(
                new PorterDuffColorFilter(getResources().getColor(R.color.holo_blue), PorterDuff.Mode.SRC_ATOP));

        ivCustomizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customizeClicked();
                AnimationHelper.viewClickedAnimation(v);
            }
        });

        ivLeftMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLeftMenuClicked(ivLeftMenu);
            }
        });

        ivCustomizeButton.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.holo_blue), PorterDuff.Mode.SRC_ATOP));
        ivLeftMenu.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.holo_blue), PorterDuff.Mode.SRC_ATOP));
        tvCustomizeDialogTitle = (TextView) newRoot.findViewById(R.id.tv_customize_dialog_title);
        ivCustomizeDialogIcon = (ImageView) newRoot.findViewById(R.id.iv_customize_dialog_icon);

        flTitle = (FrameLayout) newRoot.findViewById(R.id.fl_title);
        flTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackInCustomizeDialog();
            }
        });

        flListsContainer = (FrameLayout) newRoot.findViewById(R.id.container_for_lists);
        flListsContainer.setVisibility(View.VISIBLE);
        lvCategories.setVisibility(View.GONE);
        ivContentLatestImage = (ImageView) newRoot.findViewById(R.id.iv_latest_image);
        llTransparentHeaderParallaxList = (LinearLayout) getActivity().getLayoutInflater()
                .inflate(R.layout.transparent_header, null);
        TextView tvArrowDownForParallax = (TextView) llTransparentHeaderParallaxList.findViewById(R.id.tv_arrow_down);
        tvArrowDownForParallax.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/fontawesome-webfont.ttf"));

        // First paged top header; recreateParallaxedHeaderWithViewPager replaces it on each
        // updateLayout.
        parallaxHeaderView = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.top_view_pager, null);
        vpContent = (CustomViewPager) parallaxHeaderView.findViewById(R.id.pager);
        cpiContent = (CirclePageIndicator) parallaxHeaderView.findViewById(R.id.indicator);

        ivBlurredImage = (ImageView) newRoot.findViewById(R.id.iv_blured_image);
        tvAlbumChannelTitle = (TextView) flListsContainer.findViewById(R.id.tv_channel);
        // Image-loader listener that pauses loading while the list scrolls and while it flings
        // (the two true flags); BlurListener forwards its events here.
        pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        // Header heights can only be set once the container has been laid out, so this registers a
        // listener instead of measuring now.
        setHeadersHeight();
        // Automated builds show none of these controls.
        if (pm.isAutomatedBuild()) {
            ivCustomizeButton.setVisibility(View.GONE);
            ivLeftMenu.setVisibility(View.GONE);
            llPublish.setVisibility(View.GONE);
        }

        // Layout index stored in the style; it is compared below with the album type.
        int savedLayoutType = StyleInfo.getStyleInfo().getTocLayoutStyleIndex(getActivity());
        // The block runs only when an adapter from an earlier layout is still held and the layout
        // is social; the adapter then gets the helper's view for the stored type.
        if (currentTableOfContentAdapter != null) {
            // The adapter is only updated for TYPE_SOCIAL.
            if (savedLayoutType != StyleInfo.TYPE_ALBUM) {
                if (layoutType == TYPE_SOCIAL) {
                    currentTableOfContentAdapter.updateListView(tableOfContentHelper.getLayoutByType(savedLayoutType));
                }
            }
        }
        return newRoot;
    }

    private void launchPublishFlow() {
        pbPublishProgress.setVisibility(View.VISIBLE);
        // With in-app payment, the plan purchase screen opens as well. Its result comes back
        // under PLAN_PURCHASE_REQUEST_CODE. Otherwise the button hides. Either way the progress
        // goes when the answer comes.
        if (Gateway.content().previewInfoGet().isShowInAppPayment()) {
            ApiHelper.publish(pbPublishProgress);
            final Intent intent = new Intent(getActivity(), ActivityPlanPurchase.class);
            startActivityForResult(intent, PLAN_PURCHASE_REQUEST_CODE);
        } else {
            ApiHelper.publish(pbPublishProgress);
            llPublish.setVisibility(View.GONE);
        }
    }

    /**
     * Removes the newest fragment of the customize stack, with slide animations.
     * commitAllowingStateLoss lets this run even after the activity has saved its state; the
     * removal may then not be kept on restore.
     */
    public void onBackInCustomizeDialog() {
        final Fragment fragment = dialogFragmentsForCustomize.poll();
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_out_left, R.animator.slide_out_left, R.animator.slide_out_right, R.animator.slide_out_right);
        ft.remove(fragment);
        ft.commitAllowingStateLoss();

    }

    /**
     * A null title keeps the current text. An icon of -1 clears the icon; any other value is
     * loaded as a drawable resource and tinted white.
     */
    public void setCustomizeDialogTitle(String title, int icon) {
        if (title != null) {
            tvCustomizeDialogTitle.setText(title);
        }
        if (icon != -1) {
            Drawable drawable = getResources().getDrawable(icon);
            drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
            ivCustomizeDialogIcon.setImageDrawable(drawable);
        } else {
            ivCustomizeDialogIcon.setImageBitmap(null);
        }
    }


    /**
     * Forgets every fragment in the customize stack without removing any from the fragment
     * manager, then resets the panel title and icon if the welcome dialog has been shown for this
     * partner.
     */
    public void clearCustomizeDialog() {
        dialogFragmentsForCustomize.clear();
        if (PropertyManager.getInstance(getActivity())
                .isWelcomeDialogShowed(Gateway.content().previewInfoGet().getPartnerApiId())) {
            setCustomizeDialogTitle(getActivity().getString(R.string.customization),
                    R.drawable.icon_customization_colors);
        }
    }

    /**
     * Each call creates a new customize dialog; customizeDialog holds only the latest one, for
     * closeCustomizeDialog.
     */
    public void customizeClicked() {
        customizeDialog = new FragmentDialogCustomize();
        customizeDialog.show(getActivity().getFragmentManager(),
                FragmentDialogCustomize.class.getSimpleName());
    }


    /**
     * Makes both transparent headers as tall as the list container once the container is laid out.
     * A header that is not yet attached to a parent has no layout params and is skipped. The
     * listener removes itself after its first call, so each call to this method sizes the headers
     * once.
     */
    public void setHeadersHeight() {
        flListsContainer.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int containerHeight = flListsContainer.getHeight();

                        ViewGroup.LayoutParams simpleHeaderLayoutParams = llTransparentHeaderSimpleList.getLayoutParams();
                        if (simpleHeaderLayoutParams != null) {
                            simpleHeaderLayoutParams.height = containerHeight;
                            simpleHeaderLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                            llTransparentHeaderSimpleList.setLayoutParams(simpleHeaderLayoutParams);
                        }

                        ViewGroup.LayoutParams parallaxHeaderLayoutParams = llTransparentHeaderParallaxList.getLayoutParams();
                        if (parallaxHeaderLayoutParams != null) {
                            parallaxHeaderLayoutParams.height = containerHeight;
                            parallaxHeaderLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;

                            llTransparentHeaderParallaxList.setLayoutParams(parallaxHeaderLayoutParams);
                        }

                        flListsContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
    }

    /**
     * Returns true when it has handled the back press. With the customize panel visible it opens
     * the customize dialog. Otherwise, while the categories list is hidden and the style enables
     * categories, it slides back to the categories; in any other case it returns false so the
     * caller goes on.
     */
    @Override
    public boolean onBackPressed() {
        if (mCustomizeDialogRoot.getVisibility() == View.VISIBLE) {

            customizeClicked();
            return true;
        } else if ((lvCategories.getVisibility() != View.VISIBLE) && StyleInfo.isShowCategories()) {
            fromTocTOCategoriesAnim();
            if (tvTitle != null) {
                tvTitle.setText(R.string.categoties);
            }
            return true;
        } else {

            return false;
        }
    }

    /**
     * Returns the field itself, not a copy; it is null before the first setLayout.
     */
    public ArrayList<Article> getAllArticles() {
        return articles;
    }

    //    <- Top pager methods ->
    public ArrayList<Article> getArticlesWithoutFirstThree(ArrayList<Article> articles) {
        // Copies the list, then drops its first three articles unless the branded header shows
        // with no channel chosen, in which case every article is kept. When dropping, three or
        // fewer articles leave an empty list: 5 articles leave the last 2, and 3 leave none.
        ArrayList<Article> articlesWithoutFirstThree = new ArrayList<>();
        articlesWithoutFirstThree.addAll(articles);

        if (!StyleInfo.isShowBrandedHeader() || (currentChannel != null)) {
            if (articles.size() > 3) {
                articlesWithoutFirstThree.remove(0); // remove first
                articlesWithoutFirstThree.remove(0); // remove second
                articlesWithoutFirstThree.remove(0); // remove third
            } else {
                // three or fewer articles => remove all
                articlesWithoutFirstThree.clear();
            }
        }

        return articlesWithoutFirstThree;
    }


    /**
     * Redraws the list for the current channel, or for the whole issue, and returns the articles
     * it drew. It settles the layout type, sets colours, the action bar and the title, builds the
     * adapter through TableOfContentHelper, sets the background (blurred images or theme
     * drawables), rebuilds the paged header and the list header, and puts the scroll listeners on.
     * When the fragment is no longer present it returns at once without drawing.
     */
    public ArrayList<Article> updateLayout(int layoutType) {
        final ArrayList<Article> articles = getArticles();

        if (!isPresent()) {
            return articles;
        }

        ((ActivityMain) getActivity()).getContentView()
                .setBackgroundColor(StyleInfo.getArticleBackgroundColor(getActivity()));
        isBlurBg = StyleInfo.isBlurBG();

        // A social channel always uses the social layout, whatever type was asked for; after that,
        // -1 becomes the style's type.
        if ((currentChannel != null) && currentChannel.getType().equals(Channel.TYPE_SOCIAL)) {
            layoutType = TYPE_SOCIAL;
        }

        if (layoutType == NO_UPDATE_LAYOUT_TYPE) {
            layoutType = StyleInfo.getTOCLayoutType(getActivity());
        }

        // The field keeps the type from before a channel's own style is applied, so a channel's
        // layout holds for this draw only. For example, called with -1 for a channel whose style
        // names another layout, the field gets the style's type and the adapter gets the
        // channel's.
        this.layoutType = layoutType;

        if ((currentChannel != null) && (currentChannel.getStyleInfo() != null)) {
            layoutType = currentChannel.getStyleInfo().getTocLayoutStyleIndex(getActivity());
        }
        backGroundColor = StyleInfo.getBGColor();
        textColor = StyleInfo.getTextColor();
        processActionBar();
        setTitleText(titleText);
        TOCAdapter tableOfContentAdapter;
        tableOfContentAdapter = tableOfContentHelper
                .updateLayout(layoutType, articles, currentChannel, this, channels,
                        backGroundColor, textColor);
        currentTableOfContentAdapter = tableOfContentAdapter;
        // Blurred styles make the list transparent and look for two images: a latest image for the
        // branded header and a picture to blur. A URL equal to the text "null" counts as missing.
        if (StyleInfo.isBlurBG()) {
            tableOfContentHelper.setBackgroundColor(Color.TRANSPARENT);

            String finalUrl = null;
            // Latest image: with the branded header on, and either no channel or no latest image
            // yet, the issue's cover is used, or else the first article with an image.
            // loadLatestImage is called even when no URL was found.
            if ((currentChannel == null) || (ivContentLatestImage.getDrawable() == null)) {
                if (StyleInfo.isShowBrandedHeader()) {
                    if ((issues != null) && !issues.get(issueIndex).getUrl().equals("null")) {
                        finalUrl = issues.get(issueIndex).getUrl();
                    } else {
                        if (this.articles != null) {
                            for (Article article : this.articles) {
                                if (!article.getImageUrl().equals("null")) {
                                    finalUrl = article.getImageUrl();
                                    break;
                                }
                            }
                        }
                    }
                    loadLatestImage(finalUrl);
                }
            }
            // Blur source: looked for only when a channel is chosen or the branded header is off.
            // With no channel the issue cover comes first; otherwise the first image among the
            // channel's articles, or among all articles when no channel is set. Nothing is loaded
            // when no image is found.
            finalUrl = null;

            if ((currentChannel != null) || !StyleInfo.isShowBrandedHeader()) {
                if ((currentChannel == null) && (issues != null) && !issues.get(issueIndex).getUrl().equals("null")) {
                    finalUrl = issues.get(issueIndex).getUrl();
                } else {
                    ArrayList<Article> list;
                    if (currentChannel == null) {
                        list = this.articles;
                    } else {
                        list = currentChannel.getArticles();
                    }
                    if (list != null) {
                        for (Article article : list) {
                            if (!article.getImageUrl()
                                    .equals("null")) {
                                finalUrl = article.getImageUrl();
                                break;
                            }
                        }
                    }
                }

                if (finalUrl != null) {
                    loadBlurBg(finalUrl);
                }
            }
        } else {
            // Without blur, the background follows the layout type and theme. The checks for the
            // text and small-image-squares types and for the social type come after the first
            // choice and override it.
            if (layoutType != StyleInfo.SMALL_SQUARES &&
                    layoutType != StyleInfo.SIDE_IMAGE_WITH_TEXT) {
                if (StyleInfo.getColorThemeStatic() != StyleInfo.COLOR_THEME_DARK) {
                    tableOfContentHelper.setBackgroundResource(R.drawable.shadow_white_bg);
                } else {
                    tableOfContentHelper.setBackgroundResource(R.drawable.shadow_black_green);
                }
            } else {
                tableOfContentHelper.setBackgroundColor(backGroundColor);
            }
            if (layoutType == StyleInfo.TYPE_TEXT || layoutType == StyleInfo.TYPE_SMALL_IMAGE_SQUARES) {
                if (StyleInfo.getColorThemeStatic() == StyleInfo.COLOR_THEME_DARK) {
                    tableOfContentHelper.setBackgroundResource(R.drawable.shadow_black_green);
                } else {
                    tableOfContentHelper.setBackgroundColor(backGroundColor);
                }
            }
            if (layoutType == TYPE_SOCIAL) {
                if (StyleInfo.getColorThemeStatic() == StyleInfo.COLOR_THEME_LIGHT) {
                    tableOfContentHelper.setBackgroundResource(R.drawable.shadow_white_bg);
                } else {
                    tableOfContentHelper.setBackgroundResource(R.drawable.shadow_black_green);
                }
            }
            // The blurred image is hidden and the outer list container gets the theme background.
            ivBlurredImage.setVisibility(View.INVISIBLE);
            setContentViewBackGround();
        }

        // A new pager adapter is built from the drawn articles on each call; the old one is
        // cleared first.
        if (topArticlesPagerAdapter != null) {
            topArticlesPagerAdapter.clearAll();
            topArticlesPagerAdapter = null;
        }
        topArticlesPagerAdapter = new TopThreeArticleFragmentPagerAdapter
                (getActivity().getFragmentManager(), articles);
        recreateParallaxedHeaderWithViewPager();
        updateParallaxHeader();
        // The social list loads further pages as it scrolls. This paging listener is the only one
        // the social list gets, because the switch below skips the BlurListener for it.
        if (layoutType == TYPE_SOCIAL) {
            AbsListView sgvSocialContent = (AbsListView) tableOfContentHelper.getCurrentList()
                    .getMainView();
            final AdapterTableOfContentSocial socialTableOfContentAdapter =
                    (AdapterTableOfContentSocial) sgvSocialContent.getAdapter();
            sgvSocialContent.setOnScrollListener(new PagingScrollListener
                    (new PagingScrollListener.OnLoadMoreListener() {
                @Override
                public void onLoadMore(int pageNumber, int totalItemsCount) {
                    // The page belongs to the channel paged now, whichever is current when it comes.
                    final Channel pagedChannel = currentChannel;
                    // A null next page means there is nothing more to load for this channel.
                    if (pagedChannel.getNextPage() != null) {
                        ApiHelper.getChannelArticles(pagedChannel.getNextPage(),
                                new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Only the next-page link and the articles of the parsed response
                                // are used; the new articles go after those already shown.
                                Channel updatedChannel = Parser.parseChannel(response, new
                                        ArrayList<>());
                                pagedChannel.setNextPage(updatedChannel.getNextPage());
                                // getArticles returns a copy, so the longer list is set back.
                                ArrayList<Article> channelArticles = pagedChannel.getArticles();
                                channelArticles.addAll(updatedChannel.getArticles());
                                pagedChannel.setArticles(channelArticles);
                                socialTableOfContentAdapter
                                        .updateData(pagedChannel.getArticles());

                                socialTableOfContentAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
            }));
        }

        // Simple lists get a BlurListener with no header. Header and parallax lists get one bound
        // to their transparent header, so scrolling changes the blurred image's alpha.
        switch (tableOfContentHelper.getCurrentList().getType()) {
            case Simple:
                // The social list keeps its paging listener set above.
                if (layoutType != TYPE_SOCIAL)
                    tableOfContentHelper.setOnScrollListener(new BlurListener(null));
                break;
            case Header:
                tableOfContentHelper.setOnScrollListener(
                        new BlurListener(llTransparentHeaderSimpleList));
                break;
            case ParallaxHeader:
                tableOfContentHelper.setOnScrollListener(
                        new BlurListener(llTransparentHeaderParallaxList));
                break;
        }
        return articles;
    }

    /**
     * Articles to show: the current channel's list, or, when no channel is chosen, a new list
     * holding all issue articles, which is empty before the first load.
     */
    @NonNull
    public ArrayList<Article> getArticles() {
        ArrayList<Article> articles;
        if (currentChannel != null) {
            articles = currentChannel.getArticles();
        } else {
            articles = new ArrayList<>();
            if (this.articles != null) {
                articles.addAll(this.articles);
            }
        }
        return articles;
    }

    /**
     * Main view of the list the helper shows now.
     */
    public View getCurrentView() {
        return tableOfContentHelper.getCurrentList().getMainView();
    }


    /**
     * Loads the full image for the branded header into ivContentLatestImage. While no channel is
     * chosen and the branded header is on, it also blurs a copy scaled to one eighth per side
     * (1600 by 1200 becomes 200 by 150) and fades out the blurred image, which setBlurredBG fades
     * in again when the blur is done.
     */
    private void loadLatestImage(String finalUrl) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.loadImage(finalUrl, new ImageLoadingSimpleListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (loadedImage != null) {
                    ivContentLatestImage.setImageDrawable(new BitmapDrawable(loadedImage));
                    if ((currentChannel == null) && StyleInfo.isShowBrandedHeader()) {
                        int imageWidth = loadedImage.getWidth();
                        int imageHeight = loadedImage.getHeight();
                        setBlurredBG(Bitmap
                                .createScaledBitmap(loadedImage, imageWidth / 8, imageHeight / 8, false));
                        AnimationHelper.fadeIn(ivContentLatestImage);
                        AnimationHelper.fadeOut(ivBlurredImage);
                    }
                }
            }
        });

    }

    /**
     * Builds a new paged header on each call: the old header is emptied and a new one is inflated
     * and bound to topArticlesPagerAdapter, which must be set first. The pager is three quarters
     * as tall as the root is wide, with the division done first: a root 1080 wide gives 1080 / 4 *
     * 3 = 810. Two offscreen pages are kept on each side of the current one.
     */
    private void recreateParallaxedHeaderWithViewPager() {
        vpContent = null;
        parallaxHeaderView.removeAllViews();
        parallaxHeaderView = null;
        parallaxHeaderView = (ViewGroup) getActivity().getLayoutInflater()
                .inflate(R.layout.top_view_pager, null);
        vpContent = (CustomViewPager) parallaxHeaderView.findViewById(R.id.pager);
        cpiContent = (CirclePageIndicator) parallaxHeaderView.findViewById(R.id.indicator);
        vpContent.setAdapter(topArticlesPagerAdapter);
        vpContent.setOffscreenPageLimit(2);

        vpContent.getLayoutParams().height = rootView.getWidth() / 4 * 3;

        cpiContent.setViewPager(vpContent);
        cpiContent.setFillColor(Color.WHITE);
        cpiContent.setStrokeColor(Color.WHITE);


    }


    /**
     * The dark theme puts the dark drawable on the list container; other themes use the style's
     * background colour.
     */
    private void setContentViewBackGround() {

        if (StyleInfo.getColorThemeStatic() == StyleInfo.COLOR_THEME_DARK) {
            flListsContainer.setBackgroundResource(R.drawable.shadow_black_green);
        } else {
            flListsContainer.setBackgroundColor(backGroundColor);
        }
    }

    /**
     * Draws channels as the table of contents. It picks the first channel when none is chosen,
     * rebuilds the flattened article list, redraws and refills the categories. The categories list
     * opens instead of the lists only when both the style and showCategories ask for it; the
     * progress bar fades out either way.
     */
    @SuppressWarnings("ConstantConditions")
    private void setLayout(ArrayList<Channel> channels, int layoutType, boolean showCategories) {
        if ((currentChannel == null) && !channels.isEmpty()) {
            currentChannel = channels.get(0);
        }
        getArticlesFromChannels(channels);
        updateLayout(layoutType);
        inflateCategories();

        if (StyleInfo.isShowCategories() && showCategories) {
            showCategories();
        } else {
            AnimationHelper.fadeIn(flListsContainer);

        }
        AnimationHelper.fadeOut(pbContentProgress);


    }

    /**
     * Shows the categories list and titles the screen with the categories string.
     */
    private void showCategories() {
        if (tvTitle != null) {
            tvTitle.setText(R.string.categoties);
        }
        AnimationHelper.fadeIn(lvCategories);
    }

    /**
     * One category per channel that has articles, shown with its first article's image; channels
     * with a null or empty article list are left out. A tap hands the row position to the
     * activity's onClickChannel.
     */
    private void inflateCategories() {
        ArrayList<AdapterCategories.CategoryItem> categories = new ArrayList<>();
        for (Channel channel : channels) {
            if ((channel.getArticles() != null) && (channel.getArticles().size() > 0)) {
                categories.add(
                        new AdapterCategories.CategoryItem(channel.getName(),
                                channel.getArticles().get(0).getImageUrl()));

            }

        }
        lvCategories.setAdapter(new AdapterCategories(getActivity(),
                R.layout.item_categories_list, categories));
        lvCategories.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ActivityMain) getActivity()).onClickChannel(position);
            }
        });
    }

    /**
     * Slides the list container in from the right while the categories list moves half a width to
     * the left, over 350 ms. At the end the categories hide and both X offsets go back to 0, so
     * later layouts start unshifted.
     */
    private void fromCategoriesToTocAnim() {
        AnimatorSet set = new AnimatorSet();
        flListsContainer.setVisibility(View.VISIBLE);
        set.play(ObjectAnimator.ofFloat(flListsContainer, View.X, flListsContainer.getWidth(), 0))
                .with(ObjectAnimator.ofFloat(lvCategories, View.X, 0, -flListsContainer.getWidth() / 2));
        set.setDuration(TimeUnit.MILLISECONDS.toMillis(350));
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                lvCategories.setVisibility(View.GONE);
                lvCategories.setX(0);
                flListsContainer.setX(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();

    }

    /**
     * Reverse of fromCategoriesToTocAnim: the list container slides from where it is to the right,
     * and the categories come in from half a width on the left. At the end the container hides and
     * both offsets reset.
     */
    private void fromTocTOCategoriesAnim() {
        AnimatorSet set = new AnimatorSet();
        lvCategories.setVisibility(View.VISIBLE);
        set.play(ObjectAnimator.ofFloat(flListsContainer, View.X, flListsContainer.getWidth()))
                .with(ObjectAnimator.ofFloat(lvCategories, View.X, -flListsContainer.getWidth() / 2, 0));
        set.setDuration(TimeUnit.MILLISECONDS.toMillis(350));
        set.setInterpolator(new DecelerateInterpolator());
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                flListsContainer.setVisibility(View.GONE);
                flListsContainer.setX(0);
                lvCategories.setX(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        set.start();
    }

//    <- End lists animators ->

    private void updateParallaxHeader() {
        // Sets the issue name in both transparent headers, then attaches one header to the current
        // list. When the branded header is on and no channel is chosen, that is a transparent
        // header (the parallax copy for parallax lists); otherwise it is the paged top header.
        boolean showBrandedHeader;
        boolean isFirstChannelSelected = currentChannel == null;
        showBrandedHeader = StyleInfo.isShowBrandedHeader() && isFirstChannelSelected;
        TextView tvSimpleIssueInHeader = (TextView) llTransparentHeaderSimpleList.findViewById(R.id.tv_issue_in_header);
        tvSimpleIssueInHeader.setText(issueName);

        TextView tvParallaxIssueInHeader = (TextView) llTransparentHeaderParallaxList.findViewById(R.id.tv_issue_in_header);
        tvParallaxIssueInHeader.setText(issueName);

        if (showBrandedHeader) {
            if (tableOfContentHelper.getCurrentList().getType() == BaseTocView.Type.ParallaxHeader) {
                tableOfContentHelper.getCurrentList().setHeaderView(llTransparentHeaderParallaxList, showBrandedHeader);
            } else {
                tableOfContentHelper.getCurrentList().setHeaderView(llTransparentHeaderSimpleList, showBrandedHeader);
            }
        } else {
            tableOfContentHelper.getCurrentList().setHeaderView(parallaxHeaderView, showBrandedHeader);
        }
    }

    /**
     * Sets up the action bar for this screen, titles it with titleText and sizes the headers
     * again; updateLayout, onResume and updateActionBar all call this.
     */
    private void processActionBar() {
        ActionBarController actionBarController = ((ActivityMain) getActivity())
                .getActionBarController();
        actionBarController.initTocActionBar(this);
        actionBarController.setTitle(titleText);
        setHeadersHeight();
    }

    /**
     * Logs a side-menu view event before opening the activity's menu.
     */
    public void onRightMenuClicked(View view) {
        AnimationHelper.viewClickedAnimation(view);
        AnalyticsApp.getInstance().trackViewEvent(null, "SideMenu");
        ((ActivityMain) getActivity()).showMenu();
    }

    public void onLeftMenuClicked(View view) {
        AnimationHelper.viewClickedAnimation(view);
        ((ActivityMain) getActivity()).showLeftMenu();
    }

    /**
     * Shows one channel. The latest image hides, the title becomes the channel name, and the
     * categories slide away if they are visible. A social channel is drawn after 200 ms in the
     * social layout; any other channel resets layoutType from the style and is drawn at once. The
     * first article image of the channel, when there is one, is then loaded for the blur. The
     * channel and its article list must be non-null.
     */
    public void setChannel(Channel channel) {
        if (ivContentLatestImage.getVisibility() == View.VISIBLE) {
            ivContentLatestImage.setVisibility(View.INVISIBLE);
        }
        currentChannel = channel;
        setTitleText(channel.getName());
        this.titleText = channel.getName();
        if (lvCategories.getVisibility() == View.VISIBLE) {
            fromCategoriesToTocAnim();
        }

        if (channel.getType().equals(Channel.TYPE_SOCIAL)) {
            lvCategories.postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateLayout(TYPE_SOCIAL);
                }
            }, 200);
        } else {
            layoutType = StyleInfo.getTOCLayoutType(getActivity());
            updateLayout(layoutType);
        }
        String url = null;
        for (Article article : channel.getArticles()) {
            if (!article.getImageUrl().equals("null")) {
                url = article.getImageUrl();
                break;
            }
        }
        if (url != null) {
            loadBlurBg(url);
        }

        if (StyleInfo.isBlurBG()) {
            showBlurredBG();
        }
    }

    public void updateActionBar() {
        processActionBar();
    }


    /**
     * Cancels the issue task and clears the adapters and the customize stack when the view goes.
     * Each stacked customize fragment is removed in its own transaction. An exception inside the
     * try block is printed, and teardown goes on with the steps after it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (articlesLoadingWorker != null) {
                articlesLoadingWorker.cancel(true);
            }
            if (issuesLoadingWorker != null) {
                issuesLoadingWorker.cancel(true);
            }

            if (topArticlesPagerAdapter != null) {
                topArticlesPagerAdapter.clearAll();
                topArticlesPagerAdapter = null;
            }

            while (!dialogFragmentsForCustomize.isEmpty()) {
                final FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.setCustomAnimations(R.animator.slide_out_left,
                        R.animator.slide_out_left, R.animator.slide_out_right,
                        R.animator.slide_out_right);
                ft.remove(dialogFragmentsForCustomize.poll());
                ft.commitAllowingStateLoss();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        articlesLoadingWorker = null;
        issuesLoadingWorker = null;


        if (topArticlesPagerAdapter != null) {
            topArticlesPagerAdapter.clearAll();
            topArticlesPagerAdapter = null;
        }

        if (currentTableOfContentAdapter != null) {
            currentTableOfContentAdapter.clear();
        }
        currentTableOfContentAdapter = null;
        rootView = null;

    }


    /**
     * The action bar is set up before super.onResume runs.
     */
    @Override
    public void onResume() {
        processActionBar();
        super.onResume();
    }

    /**
     * Clears the image loader's memory cache, which the singleton shares with the rest of the app.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageLoader.getInstance().clearMemoryCache();
    }


    /**
     * Flattens the channels into one list and tags each article with its channel name; this
     * changes the Article objects the channels hold. The list is then sorted by comparing a2 with
     * a1, so an article published later comes before one published earlier. The result is stored
     * in articles, and the no-articles layout shows when it is empty.
     */
    private ArrayList<Article> getArticlesFromChannels(ArrayList<Channel> channels) {
        ArrayList<Article> articles = new ArrayList<>();

        for (Channel channel : channels) {
            if (channel.getArticles() != null) {
                for (Article article : channel.getArticles()) {
                    article.setChannel(channel.getName());
                    articles.add(article);
                }
            }
        }

        Collections.sort(articles, new Comparator<Article>() {
            @Override
            public int compare(Article a1, Article a2) {
                return a2.getPublished().compareTo(a1.getPublished());
            }
        });
        this.articles = articles;
        noArticlesLayout.setVisibility(this.articles.size() == 0 ? View.VISIBLE : View.GONE);
        return articles;
    }

    /**
     * Does nothing while tvTitle is null.
     */
    private void setTitleText(String text) {
        if (tvTitle != null) {
            tvTitle.setText(text);
        }

    }

    /**
     * Runs only under a blurred style. The image is requested at one eighth of the container size
     * per side (a 1080 by 1600 container asks for 135 by 200), and the loaded bitmap goes to
     * setBlurredBG.
     */
    private void loadBlurBg(String finalUrl) {
        if (StyleInfo.isBlurBG()) {
            ImageSize imageSize = new ImageSize(flListsContainer.getWidth() / 8,
                    flListsContainer.getHeight() / 8);
            ImageLoader.getInstance().loadImage(finalUrl, imageSize, new ImageLoadingSimpleListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    setBlurredBG(loadedImage);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The selected channel and its issue are saved. They are read back in onActivityCreated,
        // which runs after onCreateView has started loading issues.
        outState.putSerializable(CURRENT_CHANNEL, currentChannel);
        outState.putInt(ISSUE_INDEX, issueIndex);
    }

    /**
     * Restores the channel and issue index saved in onSaveInstanceState; an absent index reads as
     * 0. A restored channel stops setLayout from choosing the first channel.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            currentChannel = (Channel) savedInstanceState.getSerializable(CURRENT_CHANNEL);
            issueIndex = savedInstanceState.getInt(ISSUE_INDEX);
        }
    }
}
