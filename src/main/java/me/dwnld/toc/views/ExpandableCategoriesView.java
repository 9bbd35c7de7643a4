/*
 * Shows channels in a ListView, with each row holding a channel image, a channel name and an
 * expandable area of that channel's articles. Two adapters offer two layouts. The first puts the
 * articles in a horizontal RecyclerView; the second inflates one vertical row per article and
 * rotates a close icon. Both first drop channels with no articles. When there is more than one
 * channel, tapping the channel image animates the article area's height between 0 and a stored
 * height. With a single channel, the area expands on every bind. mainView must be a ListView,
 * since both init methods cast it.
 */
package me.dwnld.toc.views;

import android.graphics.Typeface;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.adapters.toc.ExpandableArticlesAdapter;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.Channel;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.utils.AnimationHelper;
import me.dwnld.utils.TypefaceHelper;

public class ExpandableCategoriesView extends BaseTocView<View> {
	/**
	 * Length in milliseconds of the expand, collapse and icon-rotation animations.
	 */
	static final int ANIMATION_DURATION = 500;

	public ExpandableCategoriesView(View mainView) {
		super(mainView);
	}


	@Override
	public BaseTocView.Type getType() {
		return BaseTocView.Type.Simple;
	}

	/**
	 * Takes channels rather than articles, so it overloads the base initAdapter instead of
	 * overriding it, and it returns nothing. Divider height 0 removes the lines between channel
	 * rows.
	 */
	public void initAdapter(ArrayList<Channel> channels, FragmentTableOfContent fragmentTableOfContent) {
		ExpandableCategoriesAdapter1 adapter = new ExpandableCategoriesAdapter1(fragmentTableOfContent, 0, filterChannelsWithoutArticles(channels), (ListView) mainView);
		((ListView) mainView).setDividerHeight(0);
		((ListView) mainView).setAdapter(adapter);
	}

	public void initAdapter2(ArrayList<Channel> channels, FragmentTableOfContent fragmentTableOfContent) {
		ExpandableCategoriesAdapter2 adapter = new ExpandableCategoriesAdapter2(fragmentTableOfContent, 0, filterChannelsWithoutArticles(channels), (ListView) mainView);
		((ListView) mainView).setDividerHeight(0);
		((ListView) mainView).setAdapter(adapter);
	}

	/**
	 * Keeps the original order and drops every channel whose article list is empty. This is what
	 * lets getView fall back to the first article's image without an index error.
	 */
	private ArrayList<Channel> filterChannelsWithoutArticles(ArrayList<Channel> channels) {
		ArrayList<Channel> filteredChannels = new ArrayList<>();
		for (Channel channel : channels) {
			if (channel.getArticles().size() > 0) {
				filteredChannels.add(channel);
			}
		}
		return filteredChannels;
	}


	/**
	 * Binds one channel per row, with a horizontal RecyclerView of that channel's articles below
	 * the header.
	 */
	public class ExpandableCategoriesAdapter1 extends ArrayAdapter<Channel> {
		/**
		 * Headline style is read once from the style info when the adapter is built; later style
		 * changes reach only new adapters.
		 */
		private final Typeface headlineTypeFace;
		private final long headlineFontSizeDelta;
		private final int headlineLineHeightDelta;
		FragmentTableOfContent fragmentTableOfContent;
		LayoutInflater inflater;
		private final ListView listView;
		private ArrayList<Channel> channels;

		/**
		 * listHeight keeps the expanded height that the click handler animates to and from.
		 */
		class Holder {
			RecyclerView list;
			ImageView ivChannel;
			TextView tvChannel;
			int listHeight;
		}

		public ExpandableCategoriesAdapter1(FragmentTableOfContent fragmentTableOfContent, int layoutResourceId, ArrayList<Channel> data, ListView listView) {
			// The layout id passed to super is 0; rows come from expandable_item_list1, which
			// getView inflates itself.
			super(fragmentTableOfContent.getActivity(), layoutResourceId, data);

			this.channels = data;
			this.listView = listView;
			this.fragmentTableOfContent = fragmentTableOfContent;
			this.inflater = fragmentTableOfContent.getActivity().getLayoutInflater();

			//init custom fonts
			String headlineFontName = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontName();
			headlineTypeFace = TypefaceHelper.getFontByName(headlineFontName);
			headlineFontSizeDelta = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontSize();
			headlineLineHeightDelta = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getLineHeightSize();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final Holder holder;
			if (row == null) {

				holder = new Holder();

				row = inflater.inflate(R.layout.expandable_item_list1, parent, false);
				holder.list = ((RecyclerView) row.findViewById(R.id.list_channel));
				holder.tvChannel = (TextView) row.findViewById(R.id.tv_channel);
				holder.ivChannel = (ImageView) row.findViewById(R.id.iv_channel);

				// Layout manager, orientation and animator are set up only once per new row, and
				// recycled rows keep them.
				holder.list.setHasFixedSize(true);
				LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
				holder.list.setLayoutManager(mLayoutManager);
				mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
				holder.list.setItemAnimator(new DefaultItemAnimator());
				// Half the parent's height plus 250 px; a 1000 px tall list gives 750 px. This is
				// fixed when the row is created.
				holder.list.getLayoutParams().height = parent.getHeight() / 2 + 250;
				holder.listHeight = holder.list.getLayoutParams().height;
				row.setTag(holder);
			} else {
				holder = (Holder) row.getTag();
			}
			// A new article adapter is created on every bind. Card width is half the parent width
			// plus 50 px, so 720 px gives 410 px.
			ExpandableArticlesAdapter adapter = new ExpandableArticlesAdapter(channels.get(position).getArticles(), getContext(), parent.getWidth() / 2 + 50, fragmentTableOfContent.getFragmentTextColor(), fragmentTableOfContent.getBackGroundColor());
			holder.list.setAdapter(adapter);

			Channel item = channels.get(position);
			// With no thumbnail URL the first article's image is used; the filter guarantees that
			// article exists.
			if (item.getThumbnailUrl() != null) {
				ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), holder.ivChannel);
			} else {
				ImageLoader.getInstance().displayImage(item.getArticles().get(0).getImageUrl(), holder.ivChannel);
			}

			holder.tvChannel.setText(item.getName());

			setHeadlineParameters(holder.tvChannel);

			// With more than one channel, only a tap expands or collapses a row.
			if (channels.size() > 1) {
				holder.ivChannel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Animation a;
						// The direction comes from the current visibility: a gone list expands
						// from 0 to listHeight, and a shown one collapses to 0.
						if (holder.list.getVisibility() == View.GONE) {
							a = new AnimationHelper.HeightAnimation(holder.list, 0, holder.listHeight);
						} else {
							a = new AnimationHelper.HeightAnimation(holder.list, holder.listHeight, 0);
						}
						a.setDuration(ANIMATION_DURATION);
						// The animation targets holder.list through its constructor but is started
						// on the enclosing ListView.
						listView.startAnimation(a);
					}
				});
			} else {
				// With one channel there is nothing to choose between, so its articles expand each
				// time the row is bound.
				Animation a = new AnimationHelper.HeightAnimation(holder.list, 0, holder.listHeight);
				a.setDuration(ANIMATION_DURATION);
				listView.startAnimation(a);
			}

			return row;
		}

		/**
		 * Base size 25 sp plus the style's delta, so a delta of 3 gives 28 sp. The line-height
		 * delta is added as extra spacing with a multiplier of 1.
		 */
		protected void setHeadlineParameters(final TextView tvName) {
			//init custom fonts for Headline
			tvName.setTypeface(headlineTypeFace);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25 + headlineFontSizeDelta);
			tvName.setLineSpacing(headlineLineHeightDelta, 1);
		}

		@Override
		public int getCount() {
			return channels.size();
		}
	}

	/**
	 * Binds one channel per row. Its articles are inflated as vertical rows into a LinearLayout,
	 * with a close icon that rotates on expand and collapse.
	 */
	public class ExpandableCategoriesAdapter2 extends ArrayAdapter<Channel> {
		private final Typeface headlineTypeFace;
		private final long headlineFontSizeDelta;
		private final int headlineLineHeightDelta;
		FragmentTableOfContent fragmentTableOfContent;
		LayoutInflater inflater;
		private final ListView listView;
		private ArrayList<Channel> channels;

		/**
		 * ivClose is the icon rotated to 0° when expanded and to 45° when collapsed; listHeight is
		 * the expanded height.
		 */
		class Holder {
			LinearLayout list;
			ImageView ivChannel;
			ImageView ivClose;
			TextView tvChannel;
			int listHeight;
		}

		public ExpandableCategoriesAdapter2(FragmentTableOfContent fragmentTableOfContent, int layoutResourceId, ArrayList<Channel> data, ListView listView) {
			super(fragmentTableOfContent.getActivity(), layoutResourceId, data);

			this.channels = data;
			this.listView = listView;
			this.fragmentTableOfContent = fragmentTableOfContent;
			this.inflater = fragmentTableOfContent.getActivity().getLayoutInflater();

			//init custom fonts
			String headlineFontName = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontName();
			headlineTypeFace = TypefaceHelper.getFontByName(headlineFontName);
			headlineFontSizeDelta = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getFontSize();
			headlineLineHeightDelta = Gateway.content().styleInfoGet().getTextStyles().getHeadline().getLineHeightSize();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View row = convertView;
			final Holder holder;
			if (row == null) {

				holder = new Holder();

				row = inflater.inflate(R.layout.expandable_item_list2, parent, false);
				holder.list = ((LinearLayout) row.findViewById(R.id.list_channel));
				holder.tvChannel = (TextView) row.findViewById(R.id.tv_channel);
				holder.ivChannel = (ImageView) row.findViewById(R.id.iv_channel);
				holder.ivClose = (ImageView) row.findViewById(R.id.iv_close);

				row.setTag(holder);
			} else {
				holder = (Holder) row.getTag();
			}
			// Article rows are rebuilt on each bind, so a recycled row must drop the previous
			// channel's rows first.
			holder.list.removeAllViews();
			for (int i = 0; i < channels.get(position).getArticles().size(); i++) {
				final Article article = channels.get(position).getArticles().get(i);
				View expandableItemView = inflater.inflate(R.layout.expandable2_item, null);
				// A copy of the loop index for the click listener; a tap opens the articles screen
				// at this index within a new list of this channel's articles.
				final int articleIndex = i;
				expandableItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityMain activityMain = (ActivityMain) getContext();
						activityMain.startArticlesFragment(articleIndex, new ArrayList<>(channels.get(position).getArticles()));
					}
				});
				TextView tvTitle = (TextView) expandableItemView.findViewById(R.id.tv_title);
				setHeadlineParameters(tvTitle);
				tvTitle.setTextColor(fragmentTableOfContent.getFragmentTextColor());
				tvTitle.setText(article.getTitle());
				expandableItemView.findViewById(R.id.expandable_background).setBackgroundColor(fragmentTableOfContent.getBackGroundColor());
				ImageView ivImage = (ImageView) expandableItemView.findViewById(R.id.iv_image);
				// Square images one third of the parent width on each side; 720 px gives 240 px.
				ivImage.getLayoutParams().height = parent.getWidth() / 3;
				ivImage.getLayoutParams().width = parent.getWidth() / 3;
				ImageLoader.getInstance().displayImage(article.getImageUrl(), ivImage);
				holder.list.addView(expandableItemView);
			}
			// Expanded height is the article count times a third of the width, evaluated left to
			// right: 4 articles at 720 px gives 2880 / 3 = 960.
			holder.listHeight = channels.get(position).getArticles().size() * parent.getWidth() / 3;

			// getItem reads the list handed to super, the same list held in channels.
			Channel item = getItem(position);
			if (item.getThumbnailUrl() != null) {
				ImageLoader.getInstance().displayImage(item.getThumbnailUrl(), holder.ivChannel);
			} else {
				// The first-article fallback relies on the filter that removed channels with no
				// articles.
				ImageLoader.getInstance().displayImage(item.getArticles().get(0).getImageUrl(), holder.ivChannel);
			}

			holder.tvChannel.setText(item.getName());

			setHeadlineParameters(holder.tvChannel);

			if (channels.size() > 1) {
				holder.ivChannel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						Animation a;
						Animation b;
						// Expanding rotates the icon from its current angle to 0°, and collapsing
						// rotates it to 45°; both animations share one duration.
						if (holder.list.getVisibility() == View.GONE) {
							a = new AnimationHelper.HeightAnimation(holder.list, 0, holder.listHeight);
							b = new AnimationHelper.RotateAnim(holder.ivClose, holder.ivClose.getRotation(), 0);
						} else {
							a = new AnimationHelper.HeightAnimation(holder.list, holder.listHeight, 0);
							b = new AnimationHelper.RotateAnim(holder.ivClose, holder.ivClose.getRotation(), 45);
						}
						a.setDuration(ANIMATION_DURATION);
						b.setDuration(ANIMATION_DURATION);
						holder.ivClose.startAnimation(b);
						listView.startAnimation(a);
					}
				});
			} else {
				// A single channel expands on every bind and resets the icon to 0°, with no tap
				// handler attached.
				Animation a = new AnimationHelper.HeightAnimation(holder.list, 0, holder.listHeight);
				Animation b = new AnimationHelper.RotateAnim(holder.ivClose, holder.ivClose.getRotation(), 0);
				a.setDuration(ANIMATION_DURATION);
				b.setDuration(ANIMATION_DURATION);
				holder.ivClose.startAnimation(b);
				listView.startAnimation(a);

			}

			return row;
		}

		/**
		 * Same styling as the first adapter but with an 18 sp base, so a delta of 2 gives 20 sp.
		 */
		protected void setHeadlineParameters(final TextView tvName) {
			//init custom fonts for Headline
			tvName.setTypeface(headlineTypeFace);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18 + headlineFontSizeDelta);
			tvName.setLineSpacing(headlineLineHeightDelta, 1);
		}

		@Override
		public int getCount() {
			return channels.size();
		}
	}

}
