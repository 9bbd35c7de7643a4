/*
 * Builds the side menu: a list of channels with the current one highlighted, an issue title that
 * opens the issue picker, and a footer with static article links, a library link and an optional
 * similar-apps link. The arguments packed by newInstance are read in onCreateView, which creates
 * every view and the adapter, so it must run before setIssue, onClickChannel, showProgressBar or
 * updateStyle. Picking a channel records its position, stores it in ChannelManager and asks
 * ActivityMain to filter articles by it. Fonts, size deltas and colours come from Gateway's
 * StyleInfo, both at creation and on each later updateStyle call.
 */
package me.dwnld.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import me.dwnld.ActivityArticle;
import me.dwnld.ActivityMain;
import me.dwnld.ActivityWebView;
import me.dwnld.ChannelManager;
import me.dwnld.R;
import me.dwnld.core.PropertyManager;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.Channel;
import me.dwnld.core.models.Issue;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.TypefaceHelper;
import me.dwnld.utils.UIHelper;

public class FragmentMenu extends BaseFragment {
    private int mCurrentIssue;
    ArrayList<Issue> mIssues;
    private ArrayList<Channel> mChannels = new ArrayList<>();
    private ViewGroup footer;
    private Channel mStaticChannel;
    /**
     * Index in mChannels of the highlighted row. It stays 0 when ChannelManager has no current
     * channel, and becomes -1 when that channel is not in the list, so then no row is highlighted.
     */
    private int activeChannelPosition = 0;
    private View rootView;
    /**
     * Set by updateStyle from the highlight colour and read by the adapter for the active row; it
     * also tints both arrow icons.
     */
    private int selectedTextColor;
    private ListView lvChannels;
    PreviewInfo mPreviewInfo;
    TextView tvIssue;
    private ChannelsAdapter channelsAdapter;

    /**
     * Puts everything in the argument Bundle so the fragment can be recreated from it;
     * currentIssue is an index into issues, not an id.
     */
    public static FragmentMenu newInstance(ArrayList<Channel> data, ArrayList<Issue> issues, int currentIssue, Channel staticChannel) {
        FragmentMenu menuFragment = new FragmentMenu();
        Bundle args = new Bundle();
        args.putInt("currentIssue", currentIssue);
        args.putSerializable("data", data);
        args.putSerializable("issues", issues);
        args.putSerializable("staticChannel", staticChannel);
        menuFragment.setArguments(args);
        return menuFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment instance survives configuration changes, but views are rebuilt and
        // arguments re-read on each call.
        setRetainInstance(true);
        mIssues = (ArrayList<Issue>) (getArguments().getSerializable("issues"));
        mChannels = (ArrayList<Channel>) (getArguments().getSerializable("data"));
        mCurrentIssue = getArguments().getInt("currentIssue");
        mStaticChannel = (Channel) getArguments().getSerializable("staticChannel");

        rootView = inflater.inflate(R.layout.menu, null);
        // Inflated on its own and attached as the list footer later; static article rows are
        // inserted into it first.
        footer = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.footer, null);
        mPreviewInfo = Gateway.content().previewInfoGet();

        tvIssue = (TextView) rootView.findViewById(R.id.tv_issue);
        setIssue(mCurrentIssue);
        final ActivityMain activity = (ActivityMain) getActivity();
        View issuesView = rootView.findViewById(R.id.tv_issue_root);
        if (mIssues.size() < 2){ // hide issues if there is 1 or less than 1 issue
            issuesView.setVisibility(View.GONE);
        }

        // The listener is attached even when the row is hidden above; it only matters when two or
        // more issues exist.
        issuesView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                activity.startIssuesFragment(mIssues);
            }
        });

        if (ChannelManager.getInstance().getCurrentChannel() != null) {
            // indexOf compares with Channel.equals; a channel missing from this list gives -1.
            activeChannelPosition = mChannels.indexOf(ChannelManager.getInstance().getCurrentChannel());
        }

        lvChannels = (ListView) rootView.findViewById(R.id.lv_chanels);
        TextView libraryText = (TextView) footer.findViewById(R.id.tv_library);
        PropertyManager.getInstance();
        if (mStaticChannel != null) {
            // Each static article becomes a footer row: one with a web URL opens in the web view,
            // otherwise the article screen opens by entity id with the static flag set.
            for (final Article staticArticle: mStaticChannel.getArticles()) {
                TextView textView = (TextView) inflater.inflate(R.layout.footer_static_item, null);
                textView.setText(staticArticle.getTitle());
                textView.setPadding(0, UIHelper.dpToPx(8, getActivity()),0,0);
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        AnimationHelper.viewClickedAnimation(v);
                        Intent articleIntent = new Intent();
                        if (staticArticle.getWebUrl() != null) {
                            articleIntent.setClass(getActivity(), ActivityWebView.class);
                            articleIntent.putExtra(ActivityWebView.URL, staticArticle.getWebUrl());
                            articleIntent.putExtra(ActivityWebView.TITLE, staticArticle.getTitle());
                        } else {
                            articleIntent.setClass(getActivity(), ActivityArticle.class);
                            articleIntent.putExtra(ActivityArticle.ARTICLE_ID, staticArticle.getEntityId());
                            articleIntent.putExtra(ActivityArticle.IS_STATIC, true);
                        }
                        startActivity(articleIntent);
                    }
                });
                // Inserting at childCount - 1 keeps the footer's last child at the bottom and
                // keeps article order: with children [A, B], the first article goes to index 1
                // giving [A, x, B], the next gives [A, x, y, B].
                footer.addView(textView, footer.getChildCount() - 1);
            }
        }
        StyleInfo styleInfo = Gateway.content().styleInfoGet();
        // When co-promotion is disabled the similar-apps row is hidden and gets no listener.
        if (styleInfo.isCopromoteDisabled()) {
            footer.findViewById(R.id.ll_similar_aps).setVisibility(View.GONE);
        } else {
            footer.findViewById(R.id.ll_similar_aps).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationHelper.viewClickedAnimation(v);
                    activity.startPartnersFragment();
                }
            });
        }

        libraryText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                AnimationHelper.viewClickedAnimation(view);
                activity.showMenu();
                activity.startLibraryFragment();
            }
        });

        // Added as non-selectable, so the footer sits at position mChannels.size() after all
        // channel rows.
        lvChannels.addFooterView(footer, null, false);

        // The adapter copies the channel list, so its rows match mChannels only as it was here.
        channelsAdapter = new ChannelsAdapter(getActivity(), R.layout.item_channel, mChannels, Gateway.content().previewInfoGet());
        lvChannels.setAdapter(channelsAdapter);
        lvChannels.setDividerHeight(0);
        lvChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // With three channels the footer is at position 3, which has no Channel in
                // mChannels.
                if (position == mChannels.size()) { //footer pressed
                    return;
                }
                activity.showMenu();
                onClickChannel(position);
            }
        });

        updateStyle();

        return rootView;
    }



    /**
     * position must be a valid index into mChannels. Redrawing the adapter moves the highlight and
     * reloads the menu font before the channel becomes current and articles are filtered.
     */
    public void onClickChannel(int position) {
        activeChannelPosition = position;
        channelsAdapter.notifyDataSetChanged();

        Channel channel = mChannels.get(position);
        ChannelManager.getInstance().setCurrentChannel(channel);
        ((ActivityMain) getActivity()).filterArticlesByChannel(channel);
    }

    /**
     * issue is an index into mIssues; an index outside the list throws IndexOutOfBoundsException.
     */
    public void setIssue(int issue) {
        tvIssue.setText(mIssues.get(issue).getTitle());
    }

    /**
     * Renders channel names with a view holder, colouring the row whose position equals the outer
     * activeChannelPosition with selectedTextColor and the rest with mTextColor.
     */
    private class ChannelsAdapter extends ArrayAdapter {
        private ArrayList<Channel> mData = new ArrayList<Channel>();
        private int mLayoutResourceId;
        private Context mContext;
        private int mTextColor;
        private Typeface fontTypeface;
        private int fontDelta;

        public ChannelsAdapter(Context context, int layoutResId, ArrayList<Channel> data, PreviewInfo previewInfo) {
            super(context, layoutResId, data);
            mLayoutResourceId = layoutResId;
            mContext = context;
            mData = new ArrayList<Channel>(data);
            // Starting text colour; updateStyle later replaces it through setTextColor.
            mTextColor = StyleInfo.getMenuTextColor();

            String fontName = Gateway.content().styleInfoGet().getTextStyles().getMenuLink().getFontName();
            fontTypeface = TypefaceHelper.getFontByName(fontName);
            fontDelta = Gateway.content().styleInfoGet().getTextStyles().getMenuLink().getFontSize();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ItemHolder itemHolder = null;

            // New rows get a holder stored as the tag; recycled rows reuse it and skip
            // findViewById.
            if (row == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                row = inflater.inflate(mLayoutResourceId, parent, false);

                itemHolder = new ItemHolder();
                itemHolder.tvName = (TextView) row.findViewById(R.id.tv_channel);

                row.setTag(itemHolder);
            } else {
                itemHolder = (ItemHolder) row.getTag();
            }

            Channel channel = mData.get(position);

            itemHolder.tvName.setText(channel.getName());

            itemHolder.tvName.setTypeface(fontTypeface);
            // Base size of 20sp shifted by the style's delta, e.g. a delta of -2 gives 18sp.
            itemHolder.tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20.0F + fontDelta);

            if (position == activeChannelPosition) {
                itemHolder.tvName.setTextColor(selectedTextColor);
            } else {
                itemHolder.tvName.setTextColor(mTextColor);
            }


            return row;
        }

        public void setTextColor(int textColor) {
            mTextColor = textColor;

        }

        @Override
        public void notifyDataSetChanged() {
            String fontName = Gateway.content().styleInfoGet().getTextStyles().getMenuLink().getFontName();
            fontTypeface = TypefaceHelper.getFontByName(fontName);
            fontDelta = Gateway.content().styleInfoGet().getTextStyles().getMenuLink().getFontSize();

            super.notifyDataSetChanged();
        }

        class ItemHolder {
            TextView tvName;
        }
    }

    /**
     * Fades the progress bar in and the menu content out.
     */
    public void showProgressBar() {
        AnimationHelper.fadeIn(rootView.findViewById(R.id.progressBar));
        AnimationHelper.fadeOut(rootView.findViewById(R.id.ll_content_menu));
    }

    /**
     * Re-applies the current StyleInfo to the footer, issue title, background, channel rows and
     * arrow icons; it is called at the end of onCreateView and can be called again after the style
     * changes.
     */
    public void updateStyle() {
        String fontName = Gateway.content().styleInfoGet().getTextStyles().getMenuLink().getFontName();
        Typeface fontTypeface = TypefaceHelper.getFontByName(fontName);
        int fontDelta = Gateway.content().styleInfoGet().getTextStyles().getMenuLink().getFontSize();

        // Footer children are either TextViews or LinearLayouts whose first child is the TextView;
        // any other kind of child fails the casts. Footer text uses 15sp plus the delta.
        for (int i = 0; i < footer.getChildCount(); i++) {
            View child = footer.getChildAt(i);
            if (!(child instanceof TextView)) {
                child = ((LinearLayout) child).getChildAt(0);
            }

            ((TextView) child).setTextColor(StyleInfo.getMenuTextColor());
            ((TextView) child).setTypeface(fontTypeface);
            ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0F + fontDelta);
        }
        tvIssue.setTypeface(fontTypeface);
        rootView.setBackgroundColor(StyleInfo.getMenuBGColor());

        selectedTextColor = StyleInfo.getMenuHighLightColor();
        // Skipped while no adapter exists; otherwise the new text colour is set and the redraw
        // also reloads the font.
        if (channelsAdapter != null) {
            channelsAdapter.setTextColor(StyleInfo.getMenuTextColor());
            channelsAdapter.notifyDataSetChanged();
        }

        // One tinted drawable is shared by the header arrow and the footer arrow, both in the
        // highlight colour.
        Drawable arrow = getResources().getDrawable(R.drawable.arrow_right);
        arrow.setColorFilter(new PorterDuffColorFilter(selectedTextColor, PorterDuff.Mode.SRC_ATOP));
        ((ImageView) rootView.findViewById(R.id.iv_arrow)).setImageDrawable(arrow);
        ((ImageView) footer.findViewById(R.id.iv_arrow)).setImageDrawable(arrow);
    }
}
