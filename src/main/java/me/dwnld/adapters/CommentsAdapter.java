/*
 * Binds Parse comment objects to reusable list rows and forwards the row's delete, reply and like
 * taps to the ActionClickListener passed in at construction. getView reuses a row through its
 * ViewHolder and fills in the author, text and age. It then starts background queries for the
 * reply count, the like count, the author's data and the current user's like. Each callback first
 * checks that holder.comment is still the comment it was started for, so an answer arriving after
 * the row was recycled is ignored. The action strip's height is measured once and shared by every
 * row, and toggleActionSection uses it to animate the strip open or closed.
 */
package me.dwnld.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.parse.FindCallback;
import com.parse.GetCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;

import java.util.List;

import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.network.manager.ParseHelper;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.view.RoundedImageView;

public class CommentsAdapter extends ArrayAdapter<ParseObject> {

    /**
     * The adapter changes no data itself; it only passes the comment that was tapped. Delete and
     * reply collapse the action strip before calling out, while like leaves the strip as it is.
     */
    public interface ActionClickListener {
        void onDeleteClicked(ParseObject parseObject);
        void onReplyClicked(ParseObject parseObject);
        void onLikeClicked(ParseObject parseObject);
    }

    private ActionClickListener actionClickListener;

    public CommentsAdapter(Context context, int resource, ActionClickListener actionClickListener) {
        super(context, resource);
        this.actionClickListener = actionClickListener;
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    class ViewHolder {
        ImageView ivReplyIcon;
        TextView tvUserName;
        TextView tvComment;
        TextView tvCommentStatus;
        TextView tvReplies;
        TextView tvLikes;
        RoundedImageView ivUserProfileIcon;
        ImageView ivAdminIcon;

        LinearLayout llActions;
        View btnReply;
        ImageButton btnLike;
        ImageButton btnDelete;

        /** The comment the row shows; a background answer for another comment is dropped. */
        ParseObject comment;

        public ViewHolder(View convertView) {
            ivReplyIcon = (ImageView) convertView.findViewById(R.id.iv_reply_icon);
            tvUserName = (TextView) convertView.findViewById(R.id.tv_profile_name);
            tvComment = (TextView) convertView.findViewById(R.id.tv_comment);
            tvCommentStatus = (TextView) convertView.findViewById(R.id.tv_comment_date);
            tvReplies = (TextView) convertView.findViewById(R.id.tv_comment_replies);
            tvLikes = (TextView) convertView.findViewById(R.id.tv_comment_likes);
            ivUserProfileIcon = (RoundedImageView) convertView.findViewById(R.id.iv_profile_logo);
            ivAdminIcon = (ImageView) convertView.findViewById(R.id.iv_admin);

            llActions = (LinearLayout) convertView.findViewById(R.id.ll_comment_actions);
            btnReply = convertView.findViewById(R.id.comment_btn_reply);
            btnLike = (ImageButton) convertView.findViewById(R.id.comment_btn_like);
            btnDelete = (ImageButton) convertView.findViewById(R.id.comment_btn_delete);

            // getView reads the holder back from this tag when the list hands in a recycled
            // convertView, so every inflated row must get its tag here.
            convertView.setTag(this);
        }
    }

    /**
     * Measured from the first row bound and then reused by all rows; it stays null until then. The
     * width is fixed at the parent's width and the height is capped at the screen height, so the
     * value is the strip's natural height at full row width.
     */
    private Integer actionSectionHeight;

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.comments_list_item, parent, false);
            holder = new ViewHolder(convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final ParseObject commentObject = getItem(position);
        // Set before any background query starts, because every callback below compares
        // holder.comment with the comment it was issued for.
        holder.comment = commentObject;

        if (actionSectionHeight == null) {
            holder.llActions.measure(
                    View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(App.getInstance().getScreenHeight(), View.MeasureSpec.AT_MOST));
            actionSectionHeight = holder.llActions.getMeasuredHeight();
        }


        initUserSection(holder, commentObject);
        holder.tvComment.setTextColor(StyleInfo.getLinkColor());
        holder.tvComment.setText(commentObject.getString("text"));
        holder.tvCommentStatus.setText(ParseHelper.getInstance(getContext()).getTimeAgoFromObject(commentObject) + " " + getContext().getString(R.string.ago));

        // A non-null replyParent marks the comment as a reply. Replies get a reply icon, a left
        // padding of 50 instead of 10, and no reply count.
        holder.ivReplyIcon.setVisibility(commentObject.getParseObject("replyParent") == null ? View.GONE : View.VISIBLE);

        if (commentObject.getParseObject("replyParent") != null) {
            holder.tvComment.setPadding(50, 10, 10, 10);
            // Clears any count left by the comment this recycled row showed before.
            holder.tvReplies.setText("");
        } else {
            holder.tvComment.setPadding(10, 10, 10, 10);
            // Loads every entry of the replies relation and uses only its size. For 3 entries the
            // row shows " • 3 " plus the plural text for 3. An error or an empty result leaves the
            // text blank.
            commentObject.getRelation("replies").getQuery().findInBackground(new FindCallback<ParseObject>() {
                @Override
                public void done(List<ParseObject> list, ParseException e) {
                    if (holder.comment != commentObject) {
                        return;
                    }
                    if (list == null || list.size() == 0) {
                        holder.tvReplies.setText("");
                    } else {
                        holder.tvReplies.setText( " • " + list.size() + " " + getContext().getResources().getQuantityString(R.plurals.replies_quantity, list.size()));
                    }
                }
            });
        }

        // Counts only the annotations whose type is "like", by the same fetch-and-size method used
        // for replies.
        commentObject.getRelation("annotations").getQuery().whereEqualTo("type", "like").findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> list, ParseException e) {
                if (holder.comment != commentObject) {
                    return;
                }
                if (list == null || list.size() == 0) {
                    holder.tvLikes.setText("");
                } else {
                    holder.tvLikes.setText(" • " + list.size() + " " + getContext().getResources().getQuantityString(R.plurals.likes_quantity, list.size()));
                }
            }
        });

        // Actions and the row click are wired only when someone is signed in, because
        // initActionSection reads the current user. Signed out, a reused row drops them.
        if (ParseUser.getCurrentUser() != null) {
            initActionSection(commentObject, holder);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleActionSection(holder);
                }
            });
        } else {
            // Clearing the listener and hiding the strip keeps a recycled row from keeping the
            // previous comment's handlers or an open strip.
            convertView.setOnClickListener(null);
            holder.llActions.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * The row is reset first: the name is cleared, any pending image load for this view is
     * cancelled so an older photo cannot land in the reused row, the placeholder is shown and the
     * admin icon is hidden.
     */
    private void initUserSection(final ViewHolder holder, final ParseObject commentObject) {
        final ParseUser parseUser = commentObject.getParseUser("user");
        holder.tvUserName.setText("");
        ImageLoader.getInstance().cancelDisplayTask(holder.ivUserProfileIcon);
        holder.ivUserProfileIcon.setImageResource(R.drawable.ic_profile);
        holder.ivAdminIcon.setVisibility(View.GONE);

        // A fetch is started in the background, and the section is also filled at once below, so
        // an author whose data is already loaded shows up without waiting; the callback then fills
        // it again.
        parseUser.fetchIfNeededInBackground(new GetCallback<ParseUser>() {
            @Override
            public void done(ParseUser parseUserResponse, ParseException e) {
                if (holder.comment != commentObject) {
                    return;
                }
                updateParseUserSection(holder, parseUserResponse);
            }
        });

        updateParseUserSection(holder, parseUser);
    }

    private void updateParseUserSection(final ViewHolder holder, ParseUser parseUser) {
        // An author pointer that has not been fetched yet leaves the reset placeholders in place
        // until the fetch callback runs.
        if (parseUser == null || !parseUser.isDataAvailable()) {
            return;
        }

        holder.tvUserName.setText(parseUser.getUsername());

        holder.ivUserProfileIcon.setOval(true);
        ImageLoader.getInstance().displayImage(parseUser.getString("profilePhotoURL"), holder.ivUserProfileIcon);

        Drawable drawable = holder.ivAdminIcon.getDrawable();
        // SRC_ATOP tints every opaque pixel of the admin badge white while keeping its shape.
        drawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        holder.ivAdminIcon.setVisibility(parseUser.getBoolean("moderator") ? View.VISIBLE : View.GONE);
    }

    private void initActionSection(final ParseObject commentObject, final ViewHolder holder) {
        // Deleting is allowed when the signed-in user wrote the comment or has the moderator flag.
        boolean isCommentLeftByCurrentUser = commentObject.getParseUser("user").hasSameId(ParseUser.getCurrentUser());
        boolean isWeHaveRightToDeleteComment = isCommentLeftByCurrentUser || ParseUser.getCurrentUser().getBoolean("moderator");

        holder.btnDelete.setVisibility(isWeHaveRightToDeleteComment ? View.VISIBLE : View.GONE);
        // Reply is offered only on top-level comments, so replies stay one level deep.
        holder.btnReply.setVisibility(commentObject.getParseObject("replyParent") == null ? View.VISIBLE : View.GONE);

        holder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionSection(holder);
                actionClickListener.onDeleteClicked(commentObject);
            }
        });

        holder.btnReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleActionSection(holder);
                actionClickListener.onReplyClicked(commentObject);
            }
        });

        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionClickListener.onLikeClicked(commentObject);
            }
        });

        // The heart is filled when the current user has a like annotation on the comment. When
        // none is found, the callback gets null and the outline heart is shown.
        commentObject.getRelation("annotations").getQuery()
                .whereEqualTo("user", ParseUser.getCurrentUser())
                .whereEqualTo("type", "like")
                .getFirstInBackground(new GetCallback<ParseObject>() {
                    @Override
                    public void done(ParseObject annotation, ParseException e) {
                        if (holder.comment != commentObject) {
                            return;
                        }
                        holder.btnLike.setImageResource(annotation == null ? R.drawable.ic_heart : R.drawable.ic_heart_filled);
                    }
        });

    }

    private void toggleActionSection(final ViewHolder holder) {
        AnimationHelper.HeightAnimation heightAnimation;
        // The direction is read from the strip's current visibility: GONE expands from 0 to
        // actionSectionHeight, and any other state collapses back to 0, over 200 ms.
        if (holder.llActions.getVisibility() == View.GONE) {
            heightAnimation = new AnimationHelper.HeightAnimation(holder.llActions, 0, actionSectionHeight);
        } else {
            heightAnimation = new AnimationHelper.HeightAnimation(holder.llActions, actionSectionHeight, 0);
        }
        heightAnimation.setDuration(200);
        holder.llActions.startAnimation(heightAnimation);
    }

}
