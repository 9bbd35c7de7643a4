/*
 * Lists the comments of the article whose integer id arrives in the arguments, and lets the user
 * add, reply to, like or delete them. updateComments loads the list through ParseHelper. It runs
 * on every resume and after each delete or like completes. Its answer replaces the adapter's
 * contents, toggles the empty view and puts the count in the title. Adding and replying go through
 * the host ActivityComments, and a visitor with no current user or no username is sent to social
 * login first.
 */
package me.dwnld.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.List;

import me.dwnld.ActivityComments;
import me.dwnld.ActivityLoginFromSocial;
import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.adapters.CommentsAdapter;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.network.manager.ParseHelper;

public class FragmentComments extends NavFragment {
    private static final String ARTICLE_ID = "articleID";

    ListView commentsListView;
    CommentsAdapter commentsAdapter;
    int articleId;

    View noCommentsView;
    /**
     * One dialog covers both delete and like requests. It is created per view in onCreateView and
     * dismissed in each request's callback.
     */
    ProgressDialog progressDialog;

    public static FragmentComments newInstance(int articleId) {
        FragmentComments fragmentComments = new FragmentComments();
        Bundle bundle = new Bundle();
        bundle.putInt(ARTICLE_ID, articleId);
        fragmentComments.setArguments(bundle);
        return fragmentComments;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        articleId = getArguments().getInt(ARTICLE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.loading));
        return inflater.inflate(R.layout.fragment_comments, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        noCommentsView = view.findViewById(R.id.tv_no_comments_view);

        FloatingActionButton addCommentsButton = (FloatingActionButton) view.findViewById(R.id.fl_add_comment);
        addCommentsButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        addCommentsButton.setBackgroundTintList(ColorStateList.valueOf(StyleInfo.getNavBarBGColor()));
        addCommentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting needs a signed-in user with a username; anyone else goes to social
                // login, and the add-comment screen is not opened.
                if (ParseUser.getCurrentUser() == null || ParseUser.getCurrentUser().getUsername() == null) {
                    startActivity(new Intent(getActivity(), ActivityLoginFromSocial.class));
                } else {
                    ((ActivityComments) getActivity()).startAddCommentsFragment();
                }
            }
        });
        commentsListView = (ListView) view.findViewById(R.id.lv_comments);
        // The adapter reports row actions back here. Reply opens the add-comment screen tied to
        // the chosen comment.
        commentsAdapter = new CommentsAdapter(getActivity(), 0, new CommentsAdapter.ActionClickListener() {
            @Override
            public void onReplyClicked(ParseObject comment) {
                ((ActivityComments) getActivity()).startAddCommentsFragment(comment);
            }

            @Override
            public void onDeleteClicked(ParseObject comment) {
                // The callback dismisses the dialog and reloads whether or not the request failed;
                // a failure's message is shown.
                progressDialog.show();
                ParseHelper.getInstance(getActivity()).deleteCommentAsync(comment, new DeleteCallback() {
                    @Override
                    public void done(ParseException e) {
                        if (e != null) {
                            Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                        progressDialog.dismiss();
                        updateComments();
                    }
                });
            }

            @Override
            public void onLikeClicked(ParseObject comment) {
                progressDialog.show();
                // Unlike delete, a failed like or unlike shows no message. The dialog is still
                // dismissed and the list reloaded.
                ParseHelper.getInstance(getActivity()).likeUnlikeCommentAsync(comment, new SaveCallback() {
                    @Override
                    public void done(ParseException e) {
                        progressDialog.dismiss();
                        updateComments();
                    }
                });
            }
        });
        commentsListView.setAdapter(commentsAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up comments added on another screen when the user
        // returns here.
        updateComments();
    }
    /**
     * The query is asynchronous, and its callback may run more than once for one request.
     */
    private void updateComments() {
        ParseHelper.getInstance(getActivity()).getCommentsAsync(articleId, new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                // The screen may have been left before the answer came.
                if (!isPresent()) {
                    return;
                }
                // A failed query keeps what is shown and says so; the first answer of an empty
                // cache says nothing, the network's follows.
                if (e != null) {
                    if (e.getCode() != ParseException.CACHE_MISS) {
                        Toast.makeText(App.getInstance(), e.getMessage(), Toast.LENGTH_LONG).show();
                    }
                    return;
                }
                // The empty view is shown for no comments.
                noCommentsView.setVisibility(list != null && list.size() > 0 ? View.INVISIBLE : View.VISIBLE);
                // Clearing first means a later answer replaces the list rather than appending
                // duplicates.
                commentsAdapter.clear();
                if (list != null) {
                    commentsAdapter.addAll(list);
                }
                commentsAdapter.notifyDataSetChanged();
                // The title carries the count only when there are comments; for example, three
                // comments give the comments string followed by " (3)".
                if (list != null && list.size() > 0) {
                    ((ActivityComments) getActivity()).getActionBarController().setTitle(getString(R.string.comments) + " (" + list.size() + ")");
                } else {
                    ((ActivityComments) getActivity()).getActionBarController().setTitle(getString(R.string.comments));
                }
            }
        });
    }
}
