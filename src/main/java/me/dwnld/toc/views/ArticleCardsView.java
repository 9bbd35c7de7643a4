/*
 * Shows articles as image cards in a parallax list view. initAdapter builds the card adapter with
 * an offset into the full article list and installs it on the list. setHeaderView adds the header
 * as either a plain or a parallaxed list header. The adapter shows one card per row on phones and
 * two per row on tablets. Tapping a card opens the articles screen at that article's index in the
 * full list.
 */
package me.dwnld.toc.views;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.nirhart.parallaxscroll.views.ParallaxListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.adapters.toc.BaseTableOfContentAdapter;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.Channel;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;
import me.dwnld.utils.TextSizeCalculator;

public class ArticleCardsView extends BaseTocView<ParallaxListView> {

	public ArticleCardsView(ParallaxListView mainView) {
		super(mainView);
	}

	/**
	 * Returns the adapter it installs, so the caller can keep a reference to the same object the
	 * list uses.
	 */
	public TOCAdapter initAdapter(FragmentTableOfContent fragmentTableOfContent, ArrayList<Article> articlesWithoutFirstThree,
				      Channel currentChannel, ArrayList<Article> fullArticles) {
		int topThreeArticlesOffset = 0;
		if (currentChannel != null || !StyleInfo.isShowBrandedHeader()) {
			//offset into the full article list is 0 only on the main page with a branded header
			topThreeArticlesOffset = 3;
		}
		// A card's position in the shorter list plus this offset gives its index in fullArticles
		// when the card is tapped; with offset 3, card 0 opens index 3.
		BaseTableOfContentAdapter adapter = new AdapterTableOfContentCards(R.layout.item_card_toc_layout, articlesWithoutFirstThree, fragmentTableOfContent, mainView, fragmentTableOfContent.getBackGroundColor(), fragmentTableOfContent.getFragmentTextColor(), fullArticles, topThreeArticlesOffset);
		mainView.setAdapter(adapter);
		return adapter;
	}

	@Override
	public Type getType() {
		// ParallaxHeader tells callers that this view takes a header, which setHeaderView
		// attaches.
		return Type.ParallaxHeader;
	}

	@Override
	public void setHeaderView(View headerView, boolean brandedHeader) {
		// The base implementation does nothing, so the call only keeps the shared contract.
		super.setHeaderView(headerView, brandedHeader);
		// A branded header is added as an ordinary header that scrolls normally; any other header
		// gets the parallax effect.
		if (brandedHeader) {
			mainView.addHeaderView(headerView);
		} else {
			mainView.addParallaxedHeaderView(headerView);
		}
	}

	/**
	 * Binds the article cards. Rows map to articles pairwise on tablets and one to one on phones,
	 * and clicks map back to the full list through topThreeArticlesOffset.
	 */
	public class AdapterTableOfContentCards extends BaseTableOfContentAdapter {
		/**
		 * Applied to each card's root view on every bind.
		 */
		public int backGroundColor;
		private final int textColor;
		private int topThreeArticlesOffset;


		/**
		 * Read once from a boolean resource; it decides both the articles per row and how getCount
		 * rounds.
		 */
		private boolean isTablet;

		/**
		 * Caches the card views of a row. The second-card fields are filled only on tablets and
		 * stay null on phones.
		 */
		class ItemHolder {
			ImageView ivImage1;
			TextView tvName1;
			TextView tvChannel1;
			TextView tvSummary1;
			View root1;

			ImageView ivImage2;
			TextView tvName2;
			TextView tvChannel2;
			TextView tvSummary2;
			View root2;
		}

		public AdapterTableOfContentCards(int layoutResourceId, ArrayList<Article> data, FragmentTableOfContent fragmentTOC, AbsListView listView, int backGroundColor, int textColor, ArrayList<Article> fullArticles, int topThreeArticlesOffset) {
			super(fragmentTOC.getActivity(), layoutResourceId, data, fragmentTOC, listView, true, fullArticles);
			isTablet = fragmentTOC.getActivity().getResources().getBoolean(R.bool.isTablet);
			this.backGroundColor = backGroundColor;
			this.textColor = textColor;
			this.topThreeArticlesOffset = topThreeArticlesOffset;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			//on tablet one position holds two articles, on phone one article
			final int rowOffset = position * (isTablet ? 2 : 1);
			ItemHolder holder;

			// Image height as a fraction of the list width; a 720 px wide list gives 360 px tall
			// images.
			double heightRatio = 0.5;

			// Only a new row is inflated and has its views looked up; a recycled row reuses the
			// holder stored in its tag.
			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());

				holder = new ItemHolder();

				row = inflater.inflate(layoutResourceId, parent, false);

				holder.root1 = row.findViewById(R.id.ll_root1);
				holder.tvName1 = (TextView) row.findViewById(R.id.tv_title1);
				holder.tvChannel1 = (TextView) row.findViewById(R.id.tv_channel1);
				holder.tvSummary1 = (TextView) row.findViewById(R.id.tv_summary1);
				holder.ivImage1 = (ImageView) row.findViewById(R.id.iv_image1);

				if (isTablet) {
					holder.root2 = row.findViewById(R.id.ll_root2);
					holder.tvName2 = (TextView) row.findViewById(R.id.tv_title2);
					holder.tvChannel2 = (TextView) row.findViewById(R.id.tv_channel2);
					holder.tvSummary2 = (TextView) row.findViewById(R.id.tv_summary2);
					holder.ivImage2 = (ImageView) row.findViewById(R.id.iv_image2);
				}
				row.setTag(holder);
			} else {
				holder = (ItemHolder) row.getTag();
			}

			// On a tablet, row 2 reads index 4 here and index 5 for its second card.
			final Article article1 = mData.get(rowOffset);
			// INVISIBLE hides the card but keeps its space, so the row layout does not shift.
			if (article1 == null) {
				holder.root1.setVisibility(View.INVISIBLE);
			} else {
				// If the inflated layout has no title view, the row is returned without binding.
				if (holder.tvName1 == null) {
					return row;
				}
				holder.root1.setVisibility(View.VISIBLE);
				holder.root1.setBackgroundColor(backGroundColor);
				holder.tvName1.setText(article1.getTitle());
				holder.tvName1.setTextColor(textColor);
				setHeadlineParameters(holder.tvName1);
				holder.tvSummary1.setText(article1.getSummary());
				setBodyParameters(holder.tvSummary1);
				holder.tvChannel1.setText(article1.getChannel());
				holder.tvChannel1.setTypeface(subHeadlineTypeFace);
				holder.tvChannel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
				// The category label color is stored without a leading '#', so one is added before
				// parsing.
				holder.tvChannel1.setTextColor(Color.parseColor("#" + Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));
				// The image height is reset on every bind because recycled rows may have been
				// sized against a different list width.
				holder.ivImage1.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);
				ImageLoader.getInstance().displayImage(article1.getImageUrl(), holder.ivImage1);

				// Captures rowOffset and passes a new list built from allArticles, so the articles
				// screen gets its own list object.
				holder.root1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityMain activityMain = (ActivityMain) getContext();
						activityMain.startArticlesFragment(rowOffset + topThreeArticlesOffset, new ArrayList<>(allArticles));
					}
				});
			}

			if (isTablet) {
				// Any exception while reading or binding the second article hides that card; with
				// 5 articles, row 2 asks for index 5, which is past the end.
				try {
					// This is the same as rowOffset + 1 on tablets.
					final Article article2 = mData.get(position * 2 + 1);

					if (article2 == null) {
						holder.root2.setVisibility(View.INVISIBLE);
					} else {
						holder.root2.setVisibility(View.VISIBLE);
						holder.root2.setBackgroundColor(backGroundColor);
						holder.tvName2.setText(article2.getTitle());
						holder.tvName2.setTextColor(textColor);
						setHeadlineParameters(holder.tvName2);
						holder.tvSummary2.setText(article2.getSummary());
						setBodyParameters(holder.tvSummary2);
						holder.tvChannel2.setText(article2.getChannel());
						holder.tvChannel2.setTypeface(subHeadlineTypeFace);
						holder.tvChannel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, TextSizeCalculator.getArticleAuthorTextSize(Gateway.content().styleInfoGet()));
						holder.tvChannel2.setTextColor(Color.parseColor("#" + Gateway.content().styleInfoGet().getAppColors().getCategoryLabel()));
						holder.ivImage2.getLayoutParams().height = (int) (parent.getWidth() * heightRatio);
						ImageLoader.getInstance().displayImage(article2.getImageUrl(), holder.ivImage2);

						holder.root2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ActivityMain activityMain = (ActivityMain) getContext();
								//position*2+1 = secondary position
								activityMain.startArticlesFragment(position * 2 + 1 + topThreeArticlesOffset,  new ArrayList<>(allArticles));
							}
						});
					}
				} catch (Exception e) {
					//we take articles pairwise, so second article can be absent
					holder.root2.setVisibility(View.INVISIBLE);
				}
			}

			return row;

		}

		/**
		 * On tablets the count rounds up so that an odd last article still gets a row: 5 articles
		 * give 2 + 1 = 3 rows, and 4 give 2.
		 */
		@Override
		public int getCount() {
			int residueFromDivision = mData.size() % 2;
			return isTablet ? mData.size() / 2 + (residueFromDivision != 0 ? 1 : 0) : mData.size();
		}

	}
}
