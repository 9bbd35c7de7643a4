/*
 * Renders a table of contents of social posts as list rows. Each row holds a network icon and
 * name, the post text, and an optional image sized to half the list width. A post whose type is
 * "instagram" gets the Instagram branding, and every other type is shown as Twitter. Clicking a
 * row asks ActivityMain to open the articles screen at that position with a copy of the current
 * list. The list passed to the constructor is kept and mutated in place by updateData.
 */
package me.dwnld.adapters.toc;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.core.models.Article;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.toc.TOCAdapter;
import me.dwnld.utils.Utils;

public class AdapterTableOfContentSocial
	extends ArrayAdapter<Article> implements TOCAdapter {

	private final int resourceId;

	int backGroundColor;
	int textColor;


	public class ItemHolder {
		ImageView ivImage;
		TextView tvSummary;
		TextView tvName;
		View root;
	}

	private ArrayList<Article> mData = new ArrayList<>();
	@Override
	public ArrayList<Article> getData(){
		return mData;
	}
	
	/**
	 * Instantiates a new adapter table of content social.
	 *
	 * @param context the context
	 * @param layoutResourceId the layout resource id
	 * @param data the data
	 * @param bgColor the bg color
	 * @param textColor the text color
	 */
	public AdapterTableOfContentSocial(Context context,
			int layoutResourceId,
            ArrayList<Article> data,
			int bgColor,
			int textColor) {

		super(context, layoutResourceId, data);
		
		resourceId = layoutResourceId;
		
		// The same list object is passed to super, so clearing and refilling it in updateData also
		// changes the ArrayAdapter's backing list.
		mData = data;
		backGroundColor = bgColor;
		this.textColor = textColor;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView;
		ItemHolder holder;
		
		// A recycled row tagged with the waterfall adapter's ItemHolder is inflated again, because
		// casting that tag to this ItemHolder would fail.
		if (row == null || row.getTag().getClass().getCanonicalName().contains("AdapterTOCWaterFall.ItemHolder")) {
            final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			holder = new ItemHolder();
			row = inflater.inflate(resourceId, parent, false);
			holder.root = row.findViewById(R.id.ll_root);
			holder.tvName = (TextView) row.findViewById(R.id.tv_title);
			
			holder.tvSummary = (TextView) row.findViewById(R.id.tv_summary);
			
			holder.ivImage = (ImageView) row.findViewById(R.id.iv_image);
			row.setTag(holder);
		} else {
			holder = (ItemHolder) row.getTag();
		}
		
		Article article = mData.get(position);

		// With a blurred background the row is transparent so the blur shows through; otherwise it
		// uses the colour given at construction.
		if(StyleInfo.isBlurBG()){
			holder.root.setBackgroundColor(Color.TRANSPARENT);
		} else {

			holder.root.setBackgroundColor(backGroundColor);
		}
		holder.tvName.setText(article.getTitle());
		holder.tvSummary.setTextColor(textColor);
		
		Utils.setSubHeadlineParameters(holder.tvName);

		// Instagram posts get two summary lines and other posts four, and the title set above is
		// replaced by the network name.
		if(article.getType().equals("instagram"))
		{
			holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_instagram,0,0,0);
			holder.tvName.setText(getContext().getString(R.string.instagram));
			holder.tvSummary.setMaxLines(2);
			
		}
		else
		{
			holder.tvName.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_twit,0,0,0);
			holder.tvName.setText(getContext().getString(R.string.twitter));
			holder.tvSummary.setMaxLines(4);
			
		}
	
		Utils.setBodyParameters(holder.tvSummary);
		holder.tvSummary.setText(article.getSummary());
		
		// The literal text "null" marks a post without an image; then the image height collapses
		// to 0, so a recycled row shows no leftover picture.
		if(!article.getImageUrl().equals("null")){
			// The image height is half the list width, e.g. 320 px for a 640 px wide list.
			holder.ivImage.getLayoutParams().height = parent.getWidth() / 2;
			ImageLoader.getInstance().displayImage(article.getImageUrl(), holder.ivImage);
		}
		else {
			holder.ivImage.getLayoutParams().height = 0;
		}
		
		// The click passes a copy of the list, so later updateData calls do not change what the
		// articles screen received.
		holder.root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((ActivityMain)getContext()).startArticlesFragment(position, new ArrayList<Article>(mData));
			}
		});
		return row;
	}

	/**
	 * Update data.
	 *
	 * @param channelArticles the channel articles
	 */
	public void updateData(ArrayList<Article> channelArticles) {
		// Does not call notifyDataSetChanged; the caller must do so. Passing mData itself would
		// empty it, because clear runs before addAll.
		mData.clear();
		mData.addAll(channelArticles);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public void showAllArticles() {
		
	}

	@Override
	public void updateListView(AbsListView listView) {
		
	}


}
