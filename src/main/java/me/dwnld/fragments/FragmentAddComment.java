/*
 * A screen for writing a comment on an article and posting it through ParseHelper. newInstance
 * puts the article id in the arguments, but puts the given ParseObject in the static
 * CurrentComment holder; onCreate reads both back, so newInstance must run before the fragment is
 * created. The view shows the current Parse user's name and profile photo. Cancel goes back. Post
 * hides the keyboard, shows a progress dialog and sends the text, and when the post succeeds it
 * clears the holder and goes back.
 */
package me.dwnld.fragments;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.comments.CurrentComment;
import me.dwnld.core.network.manager.ParseHelper;
import me.dwnld.view.RoundedImageView;

public class FragmentAddComment extends NavFragment {

    private static final String ARTICLE_ID = "articleID";

    private int articleId;
    private ProgressDialog progressDialog;
    /**
     * Read from the shared holder in onCreate and passed unchanged to postCommentAsync.
     */
    private ParseObject currentComment;

    public static FragmentAddComment newInstance(int articleId, ParseObject currentComment) {
        FragmentAddComment fragment = new FragmentAddComment();
        Bundle args = new Bundle();
        args.putInt(ARTICLE_ID, articleId);
        // The holder is shared static state, so a second newInstance call before this fragment's
        // onCreate replaces the object this fragment will read.
        CurrentComment.setCurrentComment(currentComment);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this empty constructor. The article id then comes
     * back from the arguments, but the comment is whatever the holder holds at that time.
     */
    public FragmentAddComment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getArguments().getInt(ARTICLE_ID);
        // The holder is cleared once the post has succeeded.
        currentComment = CurrentComment.getCurrentComment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A new progress dialog is made with each view; postComment shows it and its callback
        // dismisses it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        View view = inflater.inflate(R.layout.fragment_add_comment, container, false);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        TextView tvUserName = (TextView) view.findViewById(R.id.tv_profile_name);
        RoundedImageView ivUserProfileImage = (RoundedImageView) view.findViewById(R.id.iv_profile_logo);
        final EditText etComment = (EditText) view.findViewById(R.id.et_comment);

        // Expects a signed-in Parse user, because getCurrentUser() is used directly here and
        // below.
        tvUserName.setText(ParseUser.getCurrentUser().getUsername());
        ivUserProfileImage.setOval(true);
        // The photo is loaded only when the field is set; otherwise the image view keeps its
        // layout default.
        if (ParseUser.getCurrentUser().get("profilePhotoURL") != null) {
            ImageLoader.getInstance().displayImage(ParseUser.getCurrentUser().getString("profilePhotoURL"), ivUserProfileImage);
        }
        view.findViewById(R.id.bt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });
        view.findViewById(R.id.bt_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is sent as typed, and empty text is not checked here.
                postComment(etComment.getText().toString());
            }
        });
    }

    private void postComment(String commentText) {
        // The keyboard is hidden from whichever view has focus; getCurrentFocus() returns null
        // when nothing is focused, and then this step is skipped.
        final View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        progressDialog.show();
        // The callback can arrive after the user has left this screen, which is why the UI steps
        // below check isPresent() first.
        ParseHelper.getInstance(getActivity()).postCommentAsync(articleId, commentText, currentComment, new SaveCallback() {
            @Override
            public void done(ParseException e) {
                // On error the message is shown and the screen stays with its text, to post again.
                // A screen left while posting is not closed again.
                if (e != null) {
                    Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
                    if (isPresent()) {
                        progressDialog.dismiss();
                    }
                    return;
                }
                CurrentComment.setCurrentComment(null);
                if (!isPresent()) {
                    return;
                }
                progressDialog.dismiss();
                // Returns to the previous screen once the comment is saved.
                getActivity().onBackPressed();
            }
        });
    }
}
