package me.dwnld;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.controllers.InterstitialAdController;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.AdDisplayOptions;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.Channel;
import me.dwnld.core.models.Issue;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.core.network.Parser;
import me.dwnld.fragments.BaseFragment;
import me.dwnld.fragments.FragmentArticlesPager;
import me.dwnld.fragments.FragmentChoosePassword;
import me.dwnld.fragments.FragmentIssuesNewDesign;
import me.dwnld.fragments.FragmentLeftMenu;
import me.dwnld.fragments.FragmentLibrary;
import me.dwnld.fragments.FragmentLogin;
import me.dwnld.fragments.FragmentMenu;
import me.dwnld.fragments.FragmentPartners;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.fragments.NavFragment;
import me.dwnld.fragments.customizeDialog.CustomizeDialogWithTitleFragment;
import me.dwnld.fragments.customizeDialog.view.FragmentDialogCustomize;
import me.dwnld.settingsmenu.advertising.BaseAdvertisingFragment;
import me.dwnld.settingsmenu.advertising.FragmentAdBanner;
import me.dwnld.settingsmenu.advertising.FragmentAdFreePlan;
import me.dwnld.settingsmenu.advertising.FragmentAdSettings;
import me.dwnld.settingsmenu.analytics.FragmentAnalyticsFreePlan;
import me.dwnld.settingsmenu.analytics.FragmentAnalyticsPro;
import me.dwnld.settingsmenu.analytics.FragmentAnalyticsSimple;
import me.dwnld.utils.NavigationUtils;
import me.dwnld.utils.Utils;
import me.dwnld.view.SlidingMenu;

/**
 * Launcher and hub. Shows the login screen, or the table of contents for a signed-in user, with
 * the settings menu (left) and the channel menu (right) in a sliding menu. Sections chosen in the
 * left menu (preview, analytics, advertising) replace each other in content_frame; screens opened
 * from them (articles, issues, partners, library) are pushed on the back stack.
 */
public class ActivityMain extends ActivityArticleOwner {

    /**
     * Key of the JSON payload Parse puts into the push intent, and the article id inside it.
     */
    public static final String PUSH_DATA = "com.parse.Data";
    public static final String PUSH_ARTICLE_ID = "article_id";
    private static final int PLAN_PURCHASE_REQUEST_CODE = NavigationUtils.getFreshRequestCode();

    private View contentView;
    private SlidingMenu menu;
    private ProgressDialog progressDialog;
    private final ArrayList<Fragment> customizePanelFragments = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsApp.getInstance().appLaunch();
        contentView = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(contentView);
        initSlidingMenu();
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // Screens pushed over the table of contents set up the shared action bar for
                // themselves, so it is set back up for the table of contents once it is on top again.
                Fragment top = getFragmentManager().findFragmentById(R.id.content_frame);
                if (top instanceof FragmentTableOfContent && top.getView() != null) {
                    actionBarController.show();
                    ((FragmentTableOfContent) top).updateActionBar();
                } else if (top instanceof FragmentLibrary && top.getView() != null) {
                    actionBarController.show();
                    ((FragmentLibrary) top).refresh();
                }
            }
        });

        if (savedInstanceState != null) {
            return;
        }
        PreviewInfo previewInfo = Gateway.content().previewInfoGet();
        if (Utils.isLogIn() && previewInfo != null) {
            if (Gateway.content().styleInfoGet() != null) {
                showPreview();
                openPushedArticle(getIntent());
            } else {
                progressDialog.show();
                loadStyleInfo(previewInfo.getPartnerApiId());
            }
        } else {
            getFragmentManager().beginTransaction()
                    .replace(R.id.content_frame, new FragmentLogin(), FragmentLogin.class.getName()).commit();
        }
    }

    private void initSlidingMenu() {
        menu = new SlidingMenu(this);
        FrameLayout leftMenuFrame = new FrameLayout(this);
        leftMenuFrame.setId(R.id.left_menu_frame);
        menu.setMenu(leftMenuFrame);
        FrameLayout rightMenuFrame = new FrameLayout(this);
        rightMenuFrame.setId(R.id.right_menu_frame);
        menu.setSecondaryMenu(rightMenuFrame);
        menu.attachToActivity(this);
    }

    /**
     * A push opened by the user carries the article id in the Parse JSON payload; the article is
     * shown over the table of contents.
     */
    private void openPushedArticle(Intent intent) {
        String data = intent.getStringExtra(PUSH_DATA);
        if (data == null) {
            return;
        }
        try {
            String articleId = new JSONObject(data).optString(PUSH_ARTICLE_ID, null);
            if (articleId != null) {
                Article article = new Article();
                article.setEntityId(articleId);
                article.setType(Article.TYPE_DEFAULT);
                pushFragment(FragmentArticlesPager.newInstance(article, true));
            }
        } catch (JSONException e) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    }

    //    <- Sign in ->

    /**
     * Signs in with email and password: preview info, then style info and ad options, then the
     * table of contents.
     */
    public void login(final String email, String password, String partnerId, boolean showProgress) {
        if (showProgress) {
            progressDialog.show();
        }
        ApiHelper.getPreviewInfoVolley(partnerId, email, password, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PreviewInfo previewInfo = Parser.parsePreviewInfo(ActivityMain.this, response);
                PropertyManager.getInstance().setLoginEmail(email);
                loadStyleInfo(previewInfo.getPartnerApiId());
            }
        }, loginErrorListener);
    }

    /**
     * Signs in with an invite code. The invited user then chooses an account password.
     */
    public void inviteCode(String code) {
        progressDialog.show();
        ApiHelper.inviteCodeLogin(code, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                PreviewInfo previewInfo = Parser.parsePreviewInfo(ActivityMain.this, response);
                progressDialog.dismiss();
                pushFragment(FragmentChoosePassword.newInstance(response.optString("email"),
                        previewInfo.getPartnerApiId(), previewInfo.getUserApiId(), previewInfo.getSigningKey()));
            }
        }, loginErrorListener);
    }

    public void restorePassword(String email) {
        progressDialog.show();
        ApiHelper.restorePassword(email, progressDialog, this);
    }

    /**
     * Sets the account password, then signs in with it.
     */
    public void setPassword(final String email, final String password, final String partnerId, String userApiId, String signingKey) {
        progressDialog.show();
        ApiHelper.setPassword(password, partnerId, userApiId, signingKey, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                AnalyticsApp.getInstance().partnerUpdatePassword(true);
                login(email, password, partnerId, true);
            }
        }, loginErrorListener);
    }

    private final Response.ErrorListener loginErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressDialog.dismiss();
            Toast.makeText(ActivityMain.this, R.string.error, Toast.LENGTH_SHORT).show();
        }
    };

    private void loadStyleInfo(final String partnerApiId) {
        ApiHelper.getStyleInfoVolley(partnerApiId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Parser.parseStyleInfo(ActivityMain.this, response);
                loadAdOptions(partnerApiId);
            }
        }, loginErrorListener);
    }

    /**
     * The ad options are optional: a failed request leaves them unset and the sign-in goes on.
     */
    private void loadAdOptions(String partnerApiId) {
        ApiHelper.getAdSettings(partnerApiId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    Parser.parseAdDisplayOptions(response);
                }
                // This sign-in's ad options count, not a frequency an earlier partner chose.
                InterstitialAdController.setUpdateNumber(null);
                Utils.logIn(true);
                progressDialog.dismiss();
                showPreview();
                openPushedArticle(getIntent());
            }
        });
    }

    //    <- Sections and screens ->

    public void showPreview() {
        // The login screen faded the action bar out.
        actionBarController.show();
        showSection(new FragmentTableOfContent());
    }

    /**
     * A section replaces whatever content_frame shows, and the screens pushed over it go.
     */
    private void showSection(Fragment fragment) {
        menu.showContent();
        if (getFragmentManager().getBackStackEntryCount() > 0) {
            getFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        getFragmentManager().beginTransaction()
                .replace(R.id.content_frame, fragment, fragment.getClass().getName())
                .commitAllowingStateLoss();
    }

    public void startArticlesFragment(int position, ArrayList<Article> articles) {
        menu.showContent();
        pushFragment(FragmentArticlesPager.newInstance(articles, articles.get(position), false));
        // The pager removes the banner when it goes.
        AdDisplayOptions adDisplayOptions = Gateway.content().adDisplayOptionsGet();
        if (adDisplayOptions != null && adDisplayOptions.isShowAds() && adDisplayOptions.isShowBanners()
                && getFragmentManager().findFragmentById(R.id.fl_ad_banner) == null) {
            getFragmentManager().beginTransaction().add(R.id.fl_ad_banner, new FragmentAdBanner()).commit();
        }
    }

    public void startIssuesFragment(ArrayList<Issue> issues) {
        menu.showContent();
        pushFragment(FragmentIssuesNewDesign.newInstance(issues));
    }

    /**
     * Loads another issue into the table of contents, starting again from its first channel.
     */
    public void setIssue(int issueId, int issueIndex) {
        FragmentTableOfContent fragment = getTableOfContent();
        if (fragment != null) {
            ChannelManager.getInstance().setCurrentChannel(null);
            fragment.getArticles(issueId, issueIndex, true);
        }
    }

    public void filterArticlesByChannel(Channel channel) {
        FragmentTableOfContent fragment = getTableOfContent();
        if (fragment != null) {
            fragment.setChannel(channel);
        }
    }

    /**
     * A tap in the table of contents' category list selects the channel as the menu row would.
     */
    public void onClickChannel(int position) {
        FragmentMenu fragmentMenu = (FragmentMenu) getFragmentManager().findFragmentById(R.id.right_menu_frame);
        if (fragmentMenu != null) {
            fragmentMenu.onClickChannel(position);
        }
    }

    public void startPartnersFragment() {
        menu.showContent();
        pushFragment(new FragmentPartners());
    }

    public void startLibraryFragment() {
        menu.showContent();
        pushFragment(new FragmentLibrary());
    }

    /**
     * Takes a pushed screen off the back stack, with anything pushed over it. The pop runs after
     * the caller's click handler, which still uses its activity.
     */
    public void deleteFragment(NavFragment fragment) {
        getFragmentManager().popBackStack(fragment.getClass().getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public boolean ifAlreadyExistFragment(String name) {
        Fragment fragment = getFragmentManager().findFragmentByTag(name);
        return fragment != null && fragment.isAdded();
    }

    /**
     * Paid plans set their ads up; the free plan is shown the plans instead.
     */
    public void startAdSettingsFragment() {
        if (isFreePlan()) {
            showSection(FragmentAdFreePlan.newInstance());
        } else {
            showSection(new FragmentAdSettings());
        }
    }

    private boolean isFreePlan() {
        String planName = Gateway.content().previewInfoGet().getCurrentPlan();
        return planName == null || PreviewInfo.Plan.Free.isEquals(planName);
    }

    public boolean isInAdvertising() {
        return getFragmentManager().findFragmentById(R.id.content_frame) instanceof BaseAdvertisingFragment;
    }

    public boolean isInAnalytic() {
        Fragment top = getFragmentManager().findFragmentById(R.id.content_frame);
        // The pro screen is a simple one with more pages.
        return top instanceof FragmentAnalyticsFreePlan || top instanceof FragmentAnalyticsSimple;
    }

    public void startAnalyticsFreePlanFragment() {
        showSection(new FragmentAnalyticsFreePlan());
    }

    public void startSimpleAnalyticsFragment() {
        showSection(new FragmentAnalyticsSimple());
    }

    public void startAnalyticsProFragment() {
        showSection(new FragmentAnalyticsPro());
    }

    public void onViewPlansFromAdFreePlan() {
        startActivityForResult(new Intent(this, ActivityPlanPurchase.class), PLAN_PURCHASE_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A plan was chosen: the advertising section is shown again for the new plan.
        if (requestCode == PLAN_PURCHASE_REQUEST_CODE && resultCode == RESULT_OK && isInAdvertising()) {
            startAdSettingsFragment();
        }
    }

    //    <- Menus ->

    public void inflateLeftMenu() {
        if (getFragmentManager().findFragmentById(R.id.left_menu_frame) == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.left_menu_frame, new FragmentLeftMenu(), FragmentLeftMenu.class.getName())
                    .commitAllowingStateLoss();
        }
    }

    public void inflateMenu(ArrayList<Channel> channels, ArrayList<Issue> issues, int issueIndex, Channel staticChannel) {
        getFragmentManager().beginTransaction()
                .replace(R.id.right_menu_frame, FragmentMenu.newInstance(channels, issues, issueIndex, staticChannel),
                        FragmentMenu.class.getName())
                .commitAllowingStateLoss();
        // Attached now: left pending, the table of contents' header pager runs it in the middle of
        // a layout pass, and a menu already open keeps an empty, never laid out list.
        getFragmentManager().executePendingTransactions();
    }

    /**
     * Opens the channel menu, or closes it when it is open.
     */
    public void showMenu() {
        if (menu.isSecondaryMenuShowing()) {
            menu.showContent();
        } else {
            menu.showSecondaryMenu();
        }
    }

    /**
     * Opens the settings menu, or closes it when it is open.
     */
    @Override
    public void showLeftMenu() {
        if (menu.isMenuShowing() && !menu.isSecondaryMenuShowing()) {
            menu.showContent();
        } else {
            menu.showMenu();
        }
    }

    public SlidingMenu getMenu() {
        return menu;
    }

    public void updateMenuStyle() {
        FragmentMenu fragmentMenu = (FragmentMenu) getFragmentManager().findFragmentById(R.id.right_menu_frame);
        if (fragmentMenu != null && fragmentMenu.getView() != null) {
            fragmentMenu.updateStyle();
        }
    }

    //    <- Customise ->

    /**
     * Shows a customise step in the table of contents' customise panel, with the step's title and
     * icon (-1 takes the step's own icon).
     */
    public void showOneOfCustomizeFragment(NavFragment fragment, int icon) {
        Fragment open = getFragmentManager().findFragmentByTag(FragmentDialogCustomize.class.getSimpleName());
        if (open instanceof FragmentDialogCustomize && open.isAdded()) {
            ((FragmentDialogCustomize) open).showOneOfCustomizeFragment(fragment);
            return;
        }
        FragmentTableOfContent fragmentTableOfContent = getTableOfContent();
        if (fragmentTableOfContent == null || fragmentTableOfContent.getView() == null) {
            return;
        }
        View panel = fragmentTableOfContent.getView().findViewById(R.id.customize_dialog_root);
        String title = null;
        if (fragment instanceof CustomizeDialogWithTitleFragment) {
            title = ((CustomizeDialogWithTitleFragment) fragment).getTitle(this);
            if (icon == -1) {
                icon = ((CustomizeDialogWithTitleFragment) fragment).getIcon(this);
            }
        }
        getFragmentManager().beginTransaction().add(R.id.fl_customize_dialog_content, fragment).commit();
        customizePanelFragments.add(fragment);
        fragmentTableOfContent.addFragmentToCustomizeDialog(fragment, this);
        fragmentTableOfContent.setCustomizeDialogTitle(title, icon);
        panel.setVisibility(View.VISIBLE);
    }

    /**
     * Closes the customise dialog and panel. The welcome wizard ends here too, so it is marked as
     * shown for this partner.
     */
    public void closeCustomizeDialog() {
        Fragment open = getFragmentManager().findFragmentByTag(FragmentDialogCustomize.class.getSimpleName());
        if (open instanceof FragmentDialogCustomize) {
            ((FragmentDialogCustomize) open).dismissAllowingStateLoss();
        }
        FragmentTableOfContent fragmentTableOfContent = getTableOfContent();
        if (fragmentTableOfContent != null) {
            fragmentTableOfContent.closeCustomizeDialog();
            if (!customizePanelFragments.isEmpty()) {
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                for (Fragment fragment : customizePanelFragments) {
                    transaction.remove(fragment);
                }
                transaction.commitAllowingStateLoss();
                customizePanelFragments.clear();
            }
            if (fragmentTableOfContent.getView() != null) {
                fragmentTableOfContent.clearCustomizeDialog();
                fragmentTableOfContent.getView().findViewById(R.id.customize_dialog_root).setVisibility(View.INVISIBLE);
            }
        }
        PreviewInfo previewInfo = Gateway.content().previewInfoGet();
        if (previewInfo != null) {
            PropertyManager.getInstance().setWelcomeDialogShowed(previewInfo.getPartnerApiId());
        }
    }

    /**
     * -1 keeps the saved layout. Nothing happens before the table of contents has its articles.
     */
    public void updateTocLayout(int layoutType) {
        FragmentTableOfContent fragment = getTableOfContent();
        if (fragment != null && fragment.getAllArticles() != null) {
            fragment.updateLayout(layoutType);
        }
    }

    //    <- Activity ->

    /**
     * Starts the launcher activity afresh, e.g. after logging out.
     */
    public void restartActivity() {
        Intent intent = new Intent(this, ActivityMain.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    public void setActionbarBg(int color) {
        actionBarController.setBackgroundColor(color);
    }

    public View getContentView() {
        return contentView;
    }

    private FragmentTableOfContent getTableOfContent() {
        return (FragmentTableOfContent) getFragmentManager().findFragmentByTag(FragmentTableOfContent.class.getName());
    }

    @Override
    public void onBackPressed() {
        if (menu.isMenuShowing()) {
            menu.showContent();
            return;
        }
        if (tryPopFragment()) {
            return;
        }
        // The section at the root (e.g. the table of contents back to its categories) gets the
        // press before the activity closes.
        Fragment top = getFragmentManager().findFragmentById(R.id.content_frame);
        if (top instanceof BaseFragment && ((BaseFragment) top).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        progressDialog.dismiss();
        super.onDestroy();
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
