/*
 * Comments screen for one article: a list fragment fills content_frame, and an add or reply
 * fragment can be stacked over it with one back stack entry. The activity rewires the shared
 * action bar as the screens change: the list state has a close button on the right and a profile
 * button or the user's photo on the left, and the add state has a back button, its own title and
 * no right button or photo. onBackPressed pops the add fragment and restores the list state by
 * rerunning initActionBar and calling the list fragment's onResume. The profile button opens the
 * social login screen.
 */
package me.dwnld;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseObject;
import com.parse.ParseUser;

import me.dwnld.controllers.ActionBarController;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentAddComment;
import me.dwnld.fragments.FragmentComments;

public class ActivityComments extends BaseActivity {
    public static final String ARTICLE_ID = "article_id";

    ActionBarController actionBarController;
    int articleId;
    FragmentComments fragmentComments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comments);
        Intent intent = getIntent();
        // A missing extra gives article id 0.
        articleId = intent.getIntExtra(ARTICLE_ID, 0);
        actionBarController = new ActionBarController(findViewById(R.id.action_bar_layout));
        initActionBar();
        // Only a fresh start adds the list; on restore it is found again by tag, which is why it
        // is added under its class name.
        if (savedInstanceState == null) {
            fragmentComments = FragmentComments.newInstance(articleId);
            getFragmentManager().beginTransaction().add(R.id.content_frame, fragmentComments, FragmentComments.class.getName()).commit();
        } else {
            // Turned or restored: the fragment manager brings the list back, with any add-comment screen.
            fragmentComments = (FragmentComments) getFragmentManager().findFragmentByTag(FragmentComments.class.getName());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // While an add fragment is on top the bar keeps its add state, so the photo refresh
        // applies only to the list state; it also shows the photo of a login finished in
        // ActivityLoginFromSocial once this screen resumes.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            updateActionBarImage();
        }
    }

    private void updateActionBarImage() {
        // Needs both a current Parse user and a profilePhotoURL value; otherwise the photo view is
        // hidden and the left button shows the tinted profile icon instead.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().get("profilePhotoURL") != null) {
            actionBarController.getLogoImageView().setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(ParseUser.getCurrentUser().getString("profilePhotoURL"), actionBarController.getLogoImageView());
        } else {
            actionBarController.getLogoImageView().setVisibility(View.INVISIBLE);
            Drawable drawable = getResources().getDrawable(R.drawable.ic_profile);
            drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
            actionBarController.getLeftButton().setImageDrawable(drawable);
        }
    }

    private void initActionBar() {
        // Each icon is a freshly loaded drawable tinted with the nav bar button colour through
        // SRC_ATOP.
        Drawable drawable = getResources().getDrawable(R.drawable.ic_menu_close_invert);
        drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
        actionBarController.getRightButton().setImageDrawable(drawable);
        actionBarController.getRightButton().setVisibility(View.VISIBLE);

        drawable = getResources().getDrawable(R.drawable.ic_profile);
        drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
        actionBarController.getLeftButton().setImageDrawable(drawable);

        actionBarController.setBackgroundColor(StyleInfo.getNavBarBGColor());
        actionBarController.getTitleView().setTextColor(StyleInfo.getNavBarTitleColor());
        actionBarController.setTitle(getString(R.string.comments));

        actionBarController.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // In the list state the left button opens login; startAddCommentsFragment rebinds it to
        // act as back, and initActionBar sets it back again.
        actionBarController.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityComments.this, ActivityLoginFromSocial.class);
                startActivity(intent);
            }
        });

        // The logo is drawn as an oval, sized to the small logo height and inset by logo_padding
        // at the top and left.
        actionBarController.getLogoImageView().setOval(true);
        int height = actionBarController.getLogoImageView().getResources().getDimensionPixelOffset(R.dimen.logo_small_height);
        RelativeLayout.LayoutParams logoLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        int padding = actionBarController.getLogoImageView().getResources().getDimensionPixelOffset(R.dimen.logo_padding);
        logoLayoutParams.setMargins(padding, padding, 0, 0);
        actionBarController.getLogoImageView().setLayoutParams(logoLayoutParams);

        // Only makes the logo visible; the photo itself is loaded by updateActionBarImage from
        // onResume.
        if (ParseUser.getCurrentUser() != null && ParseUser.getCurrentUser().getString("profilePhotoURL") != null) {
            actionBarController.getLogoImageView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // With an empty back stack only the list is showing, so the default handling finishes the
        // activity.
        if (getFragmentManager().getBackStackEntryCount() == 0) {
            super.onBackPressed();
        } else {
            getFragmentManager().popBackStack();
            // The add fragment was layered on with add, so the list fragment stays attached and
            // gets no lifecycle call from the pop, which is why its onResume is called directly
            // after the bar is restored.
            initActionBar();
            fragmentComments.onResume();
        }
    }

    public void startAddCommentsFragment() {
        // A null comment means a new top-level comment rather than a reply.
        startAddCommentsFragment(null);
    }

    public void startAddCommentsFragment(ParseObject comment) {
        Drawable drawable = getResources().getDrawable(R.drawable.dwnld_icon_back);
        drawable.setColorFilter(new PorterDuffColorFilter(StyleInfo.getNavBarButtonColor(), PorterDuff.Mode.SRC_ATOP));
        actionBarController.getLeftButton().setImageDrawable(drawable);
        actionBarController.getLeftButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The title tells a new comment from a reply to the given comment.
        if (comment == null)
            actionBarController.setTitle(getString(R.string.add_comment));
        else
            actionBarController.setTitle(getString(R.string.reply_comment));
        actionBarController.getRightButton().setVisibility(View.INVISIBLE);
        actionBarController.getLogoImageView().setVisibility(View.INVISIBLE);
        // addToBackStack(null) records one unnamed entry, so the single popBackStack in
        // onBackPressed removes exactly this fragment.
        FragmentAddComment fragmentAddComment = FragmentAddComment.newInstance(articleId, comment);
        getFragmentManager().beginTransaction()
                .add(R.id.content_frame, fragmentAddComment)
                .addToBackStack(null)
                .setCustomAnimations(R.animator.slide_out_left, R.animator.slide_out_left, R.animator.slide_out_right, R.animator.slide_out_right)
                .commit();
    }

    public ActionBarController getActionBarController() {
        return actionBarController;
    }
}
