/*
 * Builds the article list for a table-of-contents screen and swaps it into a container view
 * whenever the layout style changes. The constructor installs a staggered-grid waterfall list, and
 * each updateLayout call removes the current list's view, builds a new one for the requested style
 * and adds it in the same slot. `currentList` is the state the methods share: background,
 * scroll-listener and getLayoutByType calls act on whichever view it holds at that moment. The
 * album and expandable builders can also be called directly; passing add=true makes them attach
 * their view and become current themselves.
 */
package me.dwnld.toc;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.etsy.android.grid.StaggeredGridView;
import com.nirhart.parallaxscroll.views.ParallaxListView;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.adapters.toc.AlbumAdapter;
import me.dwnld.adapters.toc.ListOfAlbumsAdapter;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.Channel;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.views.AlbumView;
import me.dwnld.toc.views.ArticleCardsView;
import me.dwnld.toc.views.BaseTocView;
import me.dwnld.toc.views.ExpandableCategoriesView;
import me.dwnld.toc.views.FullImagesView;
import me.dwnld.toc.views.MixedGridView;
import me.dwnld.toc.views.SlideImageWithTextView;
import me.dwnld.toc.views.SmallImageSquaresView;
import me.dwnld.toc.views.SmallSquaresView;
import me.dwnld.toc.views.SocialContentView;
import me.dwnld.toc.views.TextOnlyView;
import me.dwnld.toc.views.VideoWallView;
import me.dwnld.toc.views.WaterFallListView;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.DLog;
import me.dwnld.utils.UIHelper;
import me.dwnld.utils.Utils;

public class TableOfContentHelper {

    private static final String TAG = Utils.createLogTag(TableOfContentHelper.class);
    /**
     * Parent that receives each list view; every list is inserted as its child at index 2.
     */
    ViewGroup listContainer;
    /**
     * The list wrapper whose main view is currently attached; replaced by updateLayout and by the
     * builders when add is true.
     */
    BaseTocView currentList;
    /**
     * Stored on setOnScrollListener, but attached only to the view that is current at that call.
     */
    FragmentTableOfContent.BlurListener onScrollListener;

    public TableOfContentHelper(ViewGroup listContainer) {
        this.listContainer = listContainer;
        // Starts with a waterfall list so currentList is non-null before the first updateLayout.
        currentList = new WaterFallListView(new StaggeredGridView(listContainer.getContext()));
        addToContainer(currentList.getMainView());
    }

    /**
     * Index 2 puts the list above the container's first two children. ViewGroup.addView throws
     * IndexOutOfBoundsException if the container holds fewer than two children when this runs.
     */
    private void addToContainer(View view) {
        listContainer.addView(view, 2);
    }

    /**
     * The same listener is passed to both RecyclerView and AbsListView setters, so BlurListener
     * must be usable as both listener types. A list built later by updateLayout does not get it,
     * so call this again after a layout change to cover the new view.
     */
    public void setOnScrollListener(FragmentTableOfContent.BlurListener listener) {
        onScrollListener = listener;

        View mainView = currentList.getMainView();
        if (mainView instanceof RecyclerView)
            ((RecyclerView) mainView).setOnScrollListener(onScrollListener);
        else if (mainView instanceof AbsListView)
            ((AbsListView) mainView).setOnScrollListener(onScrollListener);
        else
            DLog.e(TAG, "unknown view type: " + mainView.getClass().getSimpleName());

    }

    public BaseTocView getCurrentList() {
        return currentList;
    }

    /**
     * Both background setters act on the current main view only, so a layout change discards the
     * colour or resource.
     */
    public void setBackgroundColor(int color) {
        currentList.getMainView().setBackgroundColor(color);
    }

    public void setBackgroundResource(int resource) {
        currentList.getMainView().setBackgroundResource(resource);
    }

    /**
     * Returns the adapter of the new list, or null for the album, expandable and unknown layout
     * types. backGroundColor and textColor are not read here.
     */
    public TOCAdapter updateLayout(int layoutType, final ArrayList<Article> articles,
                                   final Channel currentChannel,
                                   final FragmentTableOfContent fragmentTableOfContent,
                                   final ArrayList<Channel> channels, final int backGroundColor, final int textColor) {
        // Computed for every layout, although only the default, cards, small squares and mixed grid
        // layouts use it.
        final ArrayList<Article> articlesWithoutFirstThree = fragmentTableOfContent.getArticlesWithoutFirstThree(articles);
        // Branches that build their own list without an adapter leave this null.
        TOCAdapter result = null;
        // The old view is removed first so the new one can take index 2; an unmatched layoutType
        // re-adds this same view, because tocView starts as currentList.
        if (currentList != null)
            listContainer.removeView(currentList.getMainView());

        BaseTocView tocView = currentList;
        final Context context = listContainer.getContext();
        switch (layoutType) {
            case StyleInfo.TYPE_SMALL_IMAGE_SQUARES:
                final GridView gridView = new GridView(context);
                gridView.setGravity(Gravity.CENTER);
                gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
                gridView.setNumColumns(context.getResources().getInteger(R.integer.grid_columns));
                SmallImageSquaresView smallImageSquaresView = new SmallImageSquaresView(gridView);
                result = smallImageSquaresView.initAdapter(fragmentTableOfContent, articles);
                // Only the first cell, the top item, reacts here by scrolling to position 1;
                // clicks on other cells do nothing in this listener.
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0)
                            gridView.smoothScrollToPositionFromTop(1, 0);
                    }
                });
                tocView = smallImageSquaresView;
                break;
            case StyleInfo.SIDE_IMAGE_WITH_TEXT:
                final ParallaxListView parallaxListView = (ParallaxListView) LayoutInflater.from(context).inflate(R.layout.parallax_list_toc, null);
                SlideImageWithTextView slideImageWithTextView = new SlideImageWithTextView(parallaxListView);

                // The adapter holds articles from the fourth onward, so click positions are mapped
                // back into the full list below.
                result = slideImageWithTextView.initAdapter(fragmentTableOfContent, articlesWithoutFirstThree);

                parallaxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Offset is the number of leading articles the adapter left out: 3, or the
                        // whole list when there are three or fewer.
                        int offset = 3;
                        if (articles.size() <= 3)
                            offset = articles.size();
                        // With the branded header, which shows only while no channel is current,
                        // the list keeps every article and the offset drops to 0.
                        if (StyleInfo.isShowBrandedHeader() && currentChannel == null) {
                            offset = 0;

                        }
                        // Position 0 scrolls the list to its second row. Otherwise the article
                        // index is position - 1 + offset, e.g. with 10 articles and no branded
                        // header, position 1 opens articles index 3; with the branded header and
                        // no channel it opens index 0.
                        if (position == 0)
                            parallaxListView.smoothScrollToPositionFromTop(1, 0);
                        else
                            ((ActivityMain) fragmentTableOfContent.getActivity()).startArticlesFragment(
                                    position - 1 + offset,
                                    articles);
                    }
                });
                parallaxListView.setDividerHeight(1);
                tocView = slideImageWithTextView;
                break;
            case StyleInfo.TYPE_FULL:
                final ListView simpleListView = new ListView(context);
                simpleListView.setDivider(context.getResources().getDrawable(R.color.gray));
                simpleListView.setDividerHeight(UIHelper.dpToPx(1, context));
                FullImagesView simpleList = new FullImagesView(simpleListView);
                result = simpleList.initAdapter(fragmentTableOfContent, articles);
                // A final copy is needed because `result` is reassigned and so cannot be captured
                // by the anonymous listener.
                final TOCAdapter finalResult = result;
                simpleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Offset 1 skips the branded header row at position 0. Without the header,
                        // position 0 opens the first article; with it, position 3 opens index 2 of
                        // the adapter's data.
                        int offset = 0;
                        if (StyleInfo.isShowBrandedHeader() && currentChannel == null)
                            offset = 1;
                        if (position == 0 && offset == 1)
                            simpleListView.smoothScrollToPositionFromTop(1, 0);
                        else
                            ((ActivityMain) fragmentTableOfContent.getActivity()).startArticlesFragment(
                                    position - offset,
                                    finalResult.getData());
                    }
                });
                tocView = simpleList;
                break;
            case StyleInfo.TYPE_CARDS:
                final ParallaxListView listArticleCards = (ParallaxListView) LayoutInflater.from(context).inflate(R.layout.parallax_list_toc, null);
                ArticleCardsView articleCardsView = new ArticleCardsView(listArticleCards);
                // This adapter gets both the trimmed list and the full list plus the channel,
                // while its click listener only handles position 0.
                result = articleCardsView.initAdapter(fragmentTableOfContent, articlesWithoutFirstThree, currentChannel, articles);
                listArticleCards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0)
                            listArticleCards.smoothScrollToPositionFromTop(1, 0);
                    }
                });
                // Zero divider height here and in the small-squares and mixed-grid lists removes
                // the gap between rows.
                listArticleCards.setDividerHeight(0);
                tocView = articleCardsView;

                break;
            case StyleInfo.SMALL_SQUARES:
                final ParallaxListView smallSquares = (ParallaxListView) LayoutInflater.from(context).inflate(R.layout.parallax_list_toc, null);
                SmallSquaresView smallSquaresView = new SmallSquaresView(smallSquares);
                result = smallSquaresView.initAdapter(fragmentTableOfContent, articlesWithoutFirstThree, articles);
                smallSquares.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0)
                            smallSquares.smoothScrollToPositionFromTop(1, 0);
                    }
                });
                smallSquares.setDividerHeight(0);
                tocView = smallSquaresView;
                break;

            case StyleInfo.TYPE_TEXT:
                final ListView textOnlyListView = new ListView(context);
                textOnlyListView.setDivider(context.getResources().getDrawable(R.color.gray));
                textOnlyListView.setDividerHeight(UIHelper.dpToPx(1, context));
                TextOnlyView textOnlyList = new TextOnlyView(textOnlyListView);
                result = textOnlyList.initAdapter(fragmentTableOfContent, articles);
                // Same header-offset mapping as the full-image list, read from this adapter's
                // data.
                final TOCAdapter textAdapter = result;
                textOnlyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        int offset = 0;
                        if (StyleInfo.isShowBrandedHeader() && currentChannel == null)
                            offset = 1;
                        if (position == 0 && offset == 1)
                            textOnlyListView.smoothScrollToPositionFromTop(1, 0);
                        else
                            ((ActivityMain) fragmentTableOfContent.getActivity()).startArticlesFragment(
                                    position - offset,
                                    textAdapter.getData());
                    }
                });
                tocView = textOnlyList;
                break;

            case StyleInfo.TYPE_MIXED_GRID:
                final ParallaxListView mixedLists = (ParallaxListView) LayoutInflater.from(context).inflate(R.layout.parallax_list_toc, null);
                MixedGridView mixedGridView = new MixedGridView(mixedLists);
                result = mixedGridView.initAdapter(fragmentTableOfContent, articlesWithoutFirstThree, articles);
                mixedLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        if (position == 0)
                            mixedLists.smoothScrollToPositionFromTop(1, 0);
                    }
                });
                mixedLists.setDividerHeight(0);
                tocView = mixedGridView;
                break;

            case StyleInfo.TYPE_WATER_FALL:
                // Inflated from a layout, unlike the constructor's grid, and given no click
                // listener here.
                final StaggeredGridView listWaterFalls = (StaggeredGridView) LayoutInflater.from(context).inflate(R.layout.waterfall_list_toc, null);
                WaterFallListView waterFallListView = new WaterFallListView(listWaterFalls);
                result = waterFallListView.initAdapter(fragmentTableOfContent, articles);

                tocView = waterFallListView;
                break;


            case StyleInfo.TYPE_ALBUM:
                // The album branch returns no adapter, so the result stays null. The same holds
                // for the two expandable layouts.
                if (currentChannel == null || "latest".equalsIgnoreCase(currentChannel.getName())) {
                    // add is false so this method only builds the view; the shared code after the
                    // switch attaches it.
                    tocView = setLayoutAlbumForLatest(fragmentTableOfContent, channels, currentChannel, false);
                } else {
                    View v = LayoutInflater.from(context).inflate(R.layout.album_view_toc, null);
                    AlbumView albumView = new AlbumView(v);
                    TextView tvAlbumChannelTitle = (TextView) v.findViewById(R.id.tv_channel);
                    RecyclerView listAlbum = (RecyclerView) v.findViewById(R.id.list_album);
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    listAlbum.setLayoutManager(layoutManager);
                    // Orientation is set after the manager is attached; the horizontal strip
                    // scrolls sideways.
                    layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                    listAlbum.setItemAnimator(new DefaultItemAnimator());
                    // Each item width is two thirds of the container, e.g. 900 px gives 900 - 300
                    // = 600 and 1000 gives 1000 - 333 = 667. Before the container is laid out its
                    // width is 0, so 0 is passed.
                    listAlbum.setAdapter(new AlbumAdapter(articles,
                            context,
                            listContainer.getWidth() - listContainer.getWidth() / 3,
                            true));
                    tvAlbumChannelTitle.setText(currentChannel.getName());
                    Utils.setSubHeadlineParameters(tvAlbumChannelTitle);
                    tocView = albumView;
                }
                break;
            case StyleInfo.TYPE_SOCIAL:
                // Social and video-wall lists get no click listener in this class.
                final ListView sgvSocialContent = new ListView(context);
                SocialContentView socialContentView = new SocialContentView(sgvSocialContent);
                result = socialContentView.initAdapter(fragmentTableOfContent, articles);
                tocView = socialContentView;
                break;

            case StyleInfo.TYPE_VIDEO_WALL:
                ListView videoListView = new ListView(context);
                videoListView.setDivider(context.getResources().getDrawable(R.color.gray));
                videoListView.setDividerHeight(UIHelper.dpToPx(1, context));
                VideoWallView videoWallView = new VideoWallView(videoListView);
                result = videoWallView.initAdapter(fragmentTableOfContent, articles);
                tocView = videoWallView;
                break;

            case StyleInfo.TYPE_EXPANDABLE_1:
                // A specific channel is wrapped in a one-element list so the same builder serves
                // both cases. It still passes through the channel filter, so a social channel or
                // one with null articles yields an empty list.
                if (currentChannel == null || "latest".equalsIgnoreCase(currentChannel.getName()))
                    tocView = initExpandableLayout1(fragmentTableOfContent, channels, false);
                else {
                    final ArrayList<Channel> newchannels = new ArrayList<>();
                    newchannels.add(currentChannel);
                    tocView = initExpandableLayout1(fragmentTableOfContent, newchannels, false);
                }

                break;

            case StyleInfo.TYPE_EXPANDABLE_2:
                if (currentChannel == null || "latest".equalsIgnoreCase(currentChannel.getName()))
                    tocView = initExpandableLayout2(fragmentTableOfContent, channels, false);
                else {
                    final ArrayList<Channel> newchannels = new ArrayList<>();
                    newchannels.add(currentChannel);
                    tocView = initExpandableLayout2(fragmentTableOfContent, newchannels, false);
                }
                break;
        }

        // tocView is null only if a builder returned null; none of the builders here do.
        if (tocView != null) {
            addToContainer(tocView.getMainView());
            currentList = tocView;
        }
        return result;
    }

    /**
     * layoutType is ignored; the current main view is cast to AbsListView, which throws
     * ClassCastException when that view is a RecyclerView or another non-list view.
     */
    public AbsListView getLayoutByType(int layoutType) {
        return (AbsListView) currentList.getMainView();
    }

    /**
     * Builds a ListView of album rows, one per qualifying channel, wrapped in a FullImagesView.
     * The wrapper's own adapter setup is not used; the list gets a ListOfAlbumsAdapter directly.
     */
    public FullImagesView setLayoutAlbumForLatest(FragmentTableOfContent fragment,
                                                  ArrayList<Channel> channelsAll, final Channel currentChannel, boolean add) {
        final ArrayList<Channel> channels = getFilteredChannels(channelsAll);

        Context context = listContainer.getContext();
        final ListView listView = new ListView(context);
        listView.setDivider(context.getResources().getDrawable(R.color.gray));
        listView.setDividerHeight(UIHelper.dpToPx(1, context));
        final FullImagesView fullImagesView = new FullImagesView(listView);
        final ListOfAlbumsAdapter adapter = new ListOfAlbumsAdapter(fragment.getActivity(), -1, channels);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Only handles the branded header: with the header shown and no current channel,
            // tapping position 0 scrolls to position 1; other taps do nothing here.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int offset = 0;
                if (StyleInfo.isShowBrandedHeader() && currentChannel == null)
                    offset = 1;
                if (position == 0 && offset == 1)
                    listView.smoothScrollToPositionFromTop(1, 0);
            }
        });
        // Transparent background lets the container show through this list.
        listView.setBackgroundColor(Color.TRANSPARENT);
        // When add is true the view is attached and becomes current without first removing the old
        // one; updateLayout passes false and does the swap itself.
        if (add) {
            addToContainer(fullImagesView.getMainView());
            currentList = fullImagesView;
        }
        return fullImagesView;

    }

    /**
     * Builds the expandable category list from the filtered channels using the wrapper's first
     * adapter setup; add works as in setLayoutAlbumForLatest.
     */
    public BaseTocView initExpandableLayout1(FragmentTableOfContent fragment,
                                             ArrayList<Channel> channelsAll, boolean add) {
        Context context = listContainer.getContext();
        ListView listView = new ListView(context);
        listView.setDivider(context.getResources().getDrawable(R.color.gray));
        listView.setDividerHeight(UIHelper.dpToPx(1, context));
        ExpandableCategoriesView expandableCategoriesView = new ExpandableCategoriesView(listView);
        final ArrayList<Channel> channels = getFilteredChannels(channelsAll);
        expandableCategoriesView.initAdapter(channels, fragment);
        if (add) {
            addToContainer(expandableCategoriesView.getMainView());
            currentList = expandableCategoriesView;
        }
        return expandableCategoriesView;
    }

    /**
     * Same as initExpandableLayout1 but uses initAdapter2 and starts a fade-in on the view before
     * it is attached.
     */
    public BaseTocView initExpandableLayout2(FragmentTableOfContent fragment,
                                             ArrayList<Channel> channelsAll, boolean add) {
        Context context = listContainer.getContext();
        final ListView listView = new ListView(context);
        listView.setDivider(context.getResources().getDrawable(R.color.gray));
        listView.setDividerHeight(UIHelper.dpToPx(1, context));
        ExpandableCategoriesView expandableCategoriesView = new ExpandableCategoriesView(listView);
        ArrayList<Channel> channels = getFilteredChannels(channelsAll);
        expandableCategoriesView.initAdapter2(channels, fragment);
        AnimationHelper.fadeIn(expandableCategoriesView.getMainView());

        if (add) {
            addToContainer(expandableCategoriesView.getMainView());
            currentList = expandableCategoriesView;
        }
        return expandableCategoriesView;
    }

    /**
     * Keeps, in their original order, channels whose article list is non-null and whose type is
     * not social; a null input gives an empty list. getType() must be non-null for channels that
     * have articles, since equals is called on it.
     */
    private ArrayList<Channel> getFilteredChannels(ArrayList<Channel> channelsAll) {
        ArrayList<Channel> result = new ArrayList<>();
        if (channelsAll != null)
            for (Channel channel : channelsAll) {
                if (channel.getArticles() != null && !channel.getType().equals(Channel.TYPE_SOCIAL)) {
                    result.add(channel);
                }
            }
        return result;
    }




}
