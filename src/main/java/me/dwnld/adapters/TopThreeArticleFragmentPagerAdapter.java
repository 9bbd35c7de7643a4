/*
 * Shows up to the first three articles of a list as pager pages. Each page is a
 * FragmentArticleForViewPager built from its article, its index and the full list. Tapping a
 * page's image asks ActivityMain to open the article screen at that index with the full list.
 * getItem caches the fragments it creates by index and returns the same instance on later calls,
 * and clearAll removes those fragments from the fragment manager and empties the cache.
 */
package me.dwnld.adapters;

import android.app.Fragment;
import android.app.FragmentManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.fragments.BaseFragment;
import me.dwnld.pageradapter.FragmentStatePagerAdapter;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.TypefaceHelper;

/**
 * Pager adapter for handling ViewPagers(top three articles on article page).
 */
public class TopThreeArticleFragmentPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds the created fragments keyed by page index; getItem fills it and only clearAll empties
     * it.
     */
    private HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<Integer, Fragment>();
    /**
     * The full list, given to every page so the article screen can move past the first three.
     */
    ArrayList<Article> mChannelArticles = new ArrayList<>();
    FragmentManager fragmentManager;

    /**
     * The articles shown as pages, taken in order from the start of the list.
     */
    private ArrayList<Article> mData;

    /**
     * Each page reads its article, its index and the full list from its arguments in onCreateView.
     */
    public static class FragmentArticleForViewPager extends BaseFragment {
        private static final String ARTICLE = "article";
        private static final String CHANNEL_ARTICLES = "channel articles";
        private static final String POSITION = "position";

        Article mArticle;
        private ArrayList<Article> mChannelArticles;
        private ImageView mIvImage;
        private int position;
        private TextView tvTitle;
        private TextView tvChannel;
        Typeface subHeadlineTypeFace;

        /**
         * The typeface is read in onCreateView, not kept in the arguments bundle, so a page the
         * system recreates has it too.
         */
        public static FragmentArticleForViewPager newInstance(Article article, int position, ArrayList<Article> channelArticles) {
            FragmentArticleForViewPager f = new FragmentArticleForViewPager();

            Bundle args = new Bundle();
            // putSerializable needs Serializable values, so Article must implement Serializable;
            // the ArrayList is serialized together with its contents.
            args.putSerializable(ARTICLE, article);
            args.putSerializable(CHANNEL_ARTICLES, channelArticles);
            args.putInt(POSITION, position);
            f.setArguments(args);
            return f;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // With a null parent, the layout_ attributes on the layout's root are not applied.
            View rootView = inflater.inflate(R.layout.issue, null);

            mArticle = (Article) getArguments().getSerializable(ARTICLE);
            mChannelArticles = (ArrayList<Article>) getArguments().getSerializable(CHANNEL_ARTICLES);
            position = getArguments().getInt(POSITION);
            mIvImage = (ImageView) rootView.findViewById(R.id.iv_issue_image);
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
            tvChannel = (TextView) rootView.findViewById(R.id.tv_channel);

            // The stored colour has no leading '#', so one is added; Color.parseColor throws
            // IllegalArgumentException on a malformed value.
            tvChannel.setTextColor(Color.parseColor("#"+ Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));
            subHeadlineTypeFace = TypefaceHelper.getFontByName(Gateway.content().styleInfoGet().getTextStyles().getSubheadline().getFontName());
            tvChannel.setTypeface(subHeadlineTypeFace);

            tvChannel.setText(mArticle.getChannel());
            //headline font size is a delta over the base 25sp
            int headlineTextSizeDelta = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontSize();
            // For example, a delta of 3 gives 28sp and a delta of -2 gives 23sp.
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25 + headlineTextSizeDelta);

            //change text font
            String headlineFontName = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontName();
            Typeface headlineTypeFace = TypefaceHelper.getFontByName(headlineFontName);
            tvTitle.setTypeface(headlineTypeFace);
            // The line height value is added as extra spacing, with the multiplier left at 1.
            tvTitle.setLineSpacing(Gateway.content().styleInfoGet().getTextStyles().getHeadline().getLineHeightSize(), 1.0f);

            tvTitle.setText(mArticle.getTitle());
            // position is the same index in mData and in mChannelArticles, because mData holds the
            // first articles in order, so the article screen opens on the tapped article.
            mIvImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ActivityMain) getActivity()).startArticlesFragment(position, mChannelArticles);
                }
            });

            ImageLoader.getInstance().displayImage(mArticle.getImageUrl(), mIvImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // The fade-in runs only when loading succeeds; a failure or cancel leaves the
                    // view as it is.
                    AnimationHelper.fadeIn(view);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

            return rootView;
        }

    }

    public TopThreeArticleFragmentPagerAdapter(FragmentManager fm, ArrayList<Article> articles) {
        super(fm);

        //Add all articles to have possabilyty move on them
        mChannelArticles.addAll(articles);

        //initiale fragment manager for ability delete them
        fragmentManager = fm;

        //Take at most the first three articles
        mData = new ArrayList<>();
        // Five articles give three pages, two give two pages, and an empty list gives a count of
        // 0.
        for(int i = 0; i < 3; i++){
            if (i < articles.size()){
                mData.add(articles.get(i));
            } else {
                break;
            }
        }
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;

        // The cache keeps repeated calls for the same index from creating a second fragment for
        // that page.
        if (mPageReferenceMap.containsKey(i)){
            fragment = mPageReferenceMap.get(i);
        } else {
            fragment = FragmentArticleForViewPager.newInstance(mData.get(i), i, mChannelArticles);
            mPageReferenceMap.put(i, fragment);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    /**
     * Remove created fragments
     */
    public void clearAll(){
        try {
            //Remove from fragment manager
            for(Fragment fragment : mPageReferenceMap.values()){
                // Each fragment is removed in its own transaction. commitAllowingStateLoss lets
                // the removal go ahead even after the host's state has been saved.
                fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            //Clear map
            mPageReferenceMap.clear();
        } catch (Exception e){
            // Any exception is printed and swallowed; if one is thrown before the clear below, the
            // map keeps its entries.
            e.printStackTrace();
        }
    }
}
