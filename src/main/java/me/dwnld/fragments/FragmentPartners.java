/*
 * Shows partner apps fetched in the background by ApiHelper using the partner API id from
 * PreviewInfo. onCreateView builds the screen, tints the back icon and starts the AsyncTask;
 * onPostExecute either installs a PartnersAdapter and row click handler or shows an error toast,
 * and both paths hide the progress bar and reveal the list. Tapping a row opens the partner app if
 * it is installed and launchable, otherwise a store search by partner name, with analytics
 * recording which path ran. onDestroyView cancels a task still in flight.
 */
package me.dwnld.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Partner;
import me.dwnld.core.models.PartnerPair;
import me.dwnld.core.models.PreviewInfo;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.network.ApiHelper;
import me.dwnld.utils.AnimationHelper;

public class FragmentPartners extends NavFragment{

	/**
	 * Divider height in pixels, as setDividerHeight expects.
	 */
	private static final int DIVIDER_HEIGHT = 15;
	private AsyncTask<Void, Void, ArrayList<PartnerPair>> mLoadPartnersAsyncTask;
	private ProgressBar mProgress;
	private PreviewInfo previewInfo;
	private View rootView;
	private PartnersAdapter mPartnersAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		previewInfo = Gateway.content().previewInfoGet();
		rootView = inflater.inflate(R.layout.similar_apps, null);
		rootView.setBackgroundColor(StyleInfo.getBGColor());

		final ListView lvPartners = (ListView) rootView.findViewById(R.id.lv_partners);
		lvPartners.setDividerHeight(DIVIDER_HEIGHT);
        mProgress = (ProgressBar) rootView.findViewById(R.id.progressBar);

        // The back button asks ActivityMain to remove this fragment.
        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AnimationHelper.viewClickedAnimation(v);
                ((ActivityMain)getActivity()).deleteFragment(FragmentPartners.this);
            }
        });

        Drawable arrow = getResources().getDrawable(R.drawable.dwnld_icon_back);
        arrow.setColorFilter(new PorterDuffColorFilter(StyleInfo.getMenuHighLightColor(), PorterDuff.Mode.SRC_ATOP));
        ((ImageView) rootView.findViewById(R.id.iv_back)).setImageDrawable(arrow);

		mLoadPartnersAsyncTask = new AsyncTask<Void, Void, ArrayList<PartnerPair>>() {

			@Override
			protected ArrayList<PartnerPair> doInBackground(Void... params) {
                // Runs off the main thread; a null result is treated as a failed load in
                // onPostExecute.
                return ApiHelper.getPartners(Gateway.content().previewInfoGet().getPartnerApiId());
			}

			@Override
			protected void onPostExecute(final ArrayList<PartnerPair> pairs) {
				// Only null counts as failure; an empty list still takes this path and shows an
				// empty list.
				if(pairs != null){
					mPartnersAdapter = new PartnersAdapter(getActivity(), R.layout.item_partners_list, pairs, previewInfo);
					lvPartners.setAdapter(mPartnersAdapter);
					lvPartners.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

							// The partner's display name, used only as a store search query, not
							// as a package id.
							final String packageName = pairs.get(position).getSecondPartner().getName();
							final PackageManager packageManager = getActivity().getPackageManager();
							try {
                                // The partner's package is the id in its store URL. getLaunchIntentForPackage
                                // returns null when no launchable activity matches. Throwing sends
                                // that case down the same store path as a missing package.
                                final String appPackage = Uri.parse(pairs.get(position).getSecondPartner().getStoreUrl()).getQueryParameter("id");
                                // A store URL without an id parameter gives null and skips the
                                // lookup.
                                Intent intent = appPackage == null ? null : packageManager.getLaunchIntentForPackage(appPackage);
                                if (intent == null) {
                                    throw new PackageManager.NameNotFoundException();
                                }
                                // true records that an installed partner app was opened.
                                AnalyticsApp.getInstance().copromoteDidTapPartner(pairs.get(position).getSecondPartner(), true);
                                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                startActivity(intent);
							} catch (PackageManager.NameNotFoundException e) {
                                // The store app handles the market scheme; when nothing does,
                                // ActivityNotFoundException falls back to the web store. A name
                                // like "News Daily" is encoded as News%20Daily.
                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + Uri.encode(packageName) + "&c=apps")));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/search?q=" + Uri.encode(packageName) + "&c=apps")));
                                }
                                // false records that the store was opened instead of the app.
                                AnalyticsApp.getInstance().copromoteDidTapPartner(pairs.get(position).getSecondPartner(), false);
							}
							((ActivityMain)getActivity()).showMenu();
						}
					});
					// On success the progress bar fades out and the filled list fades in.
					AnimationHelper.fadeOut(mProgress);
					AnimationHelper.fadeIn(lvPartners);
				} else {
					// On failure the list is still revealed, empty, after the error toast.
					Toast.makeText(getActivity(), getString(R.string.error), Toast.LENGTH_SHORT).show();
					AnimationHelper.fadeOut(mProgress);
					AnimationHelper.fadeIn(lvPartners);
				}
			}
		};
		mLoadPartnersAsyncTask.execute();

		return rootView;
	}

	@Override
	public void onDestroyView() {
		// Cancelling means AsyncTask calls onCancelled instead of onPostExecute, so no adapter is
		// installed on a destroyed view.
		if (mLoadPartnersAsyncTask != null) {
			mLoadPartnersAsyncTask.cancel(true);
		}
		super.onDestroyView();
	}

	/**
	 * Each row shows the second partner of a PartnerPair: name, summary and image, coloured by the
	 * current StyleInfo.
	 */
	public class PartnersAdapter extends ArrayAdapter<PartnerPair>{
		private ArrayList<PartnerPair> mData = new ArrayList<PartnerPair>();
		private int mLayoutResourceId;
		private Context mContext;

		public PartnersAdapter(Context context, int layoutResId, ArrayList<PartnerPair> data, PreviewInfo previewInfo) {
			super(context, layoutResId, data);
			mLayoutResourceId = layoutResId;
			mContext = context;
			// Rows read from this copy; the copy and the pairs list the click handler uses hold
			// the same pairs in the same order.
			mData = new ArrayList<PartnerPair>(data);

		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			View row = convertView;
			ItemHolder itemHolder = null;

			if(row == null)
			{
				LayoutInflater inflater = ((Activity)mContext).getLayoutInflater();
				row = inflater.inflate(mLayoutResourceId, parent, false);

				itemHolder = new ItemHolder();
				itemHolder.tvName = (TextView) row.findViewById(R.id.tv_display_name);
				itemHolder.tvSummary = (TextView) row.findViewById(R.id.tv_summary);
				itemHolder.ivImage = (ImageView) row.findViewById(R.id.iv_image);

				row.setTag(itemHolder);
			}
			else
			{
				itemHolder = (ItemHolder)row.getTag();
			}

			// Click handling in onPostExecute also uses getSecondPartner, so the row shown and the
			// app opened match.
			final Partner partner = mData.get(position).getSecondPartner();

			itemHolder.tvName.setText(partner.getName());
			itemHolder.tvName.setTextColor(StyleInfo.getTextColor());
			itemHolder.tvSummary.setText(partner.getSummary());
			itemHolder.tvSummary.setTextColor(StyleInfo.getTextColor());
            // The dark colour theme gets a dark gray row background; every other value gets gray.
            if (StyleInfo.getColorThemeStatic() == StyleInfo.COLOR_THEME_DARK) {
                row.setBackgroundColor(getResources().getColor(R.color.dark_gray));
            } else {
                row.setBackgroundColor(getResources().getColor(R.color.gray));
            }

            // Final copy so the anonymous listener can reach the holder.
            final ItemHolder holder = itemHolder;
            ImageLoader.getInstance().displayImage(partner.getImageUrl(), itemHolder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    // Scales the image height to the list width while keeping its aspect ratio: a
                    // 400x200 image in a list 1080 pixels wide gets 1080 / 400 * 200 = 540.
                    double height = loadedImage.getHeight();
                    double width = loadedImage.getWidth();
                    holder.ivImage.getLayoutParams().height = (int) (parent.getWidth() / width * height);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });

			return row;
		}

		class ItemHolder
		{
			TextView tvName;
			TextView tvSummary;
			ImageView ivImage;
		}

	}



}
