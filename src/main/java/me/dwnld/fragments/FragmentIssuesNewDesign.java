/*
 * Lists the issues passed in through newInstance as rows of title plus cover image. Tapping a row
 * removes this fragment from ActivityMain, selects that issue by id and position, shows the menu
 * and reports the choice to analytics. The back button only removes the fragment. The nested
 * adapter sizes each cover to the list width while keeping the image's aspect ratio.
 */
package me.dwnld.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.analytics.AnalyticsApp;
import me.dwnld.core.models.Issue;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.utils.AnimationHelper;

public class FragmentIssuesNewDesign extends NavFragment {
    private static final String ISSUES = "issues";
    private ArrayList<Issue> mIssues;
    private ProgressBar mProgress;
    private View rootView;

    /**
     * Creating the fragment with the plain constructor would leave getArguments() null and make
     * onCreateView fail, so this is the way to build it.
     */
    public static FragmentIssuesNewDesign newInstance(ArrayList<Issue> issues) {
        FragmentIssuesNewDesign fragmentIssuesNewDesign = new FragmentIssuesNewDesign();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ISSUES, issues);
        fragmentIssuesNewDesign.setArguments(bundle);
        return fragmentIssuesNewDesign;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.issues_new_design, null);
        rootView.setBackgroundColor(StyleInfo.getBGColor());
        // Unchecked cast of the list that newInstance stored under the same key.
        mIssues = (ArrayList<Issue>) getArguments().getSerializable(ISSUES);

        ListView lvIssues = (ListView) rootView.findViewById(R.id.lv_issues);
        mProgress = (ProgressBar) rootView.findViewById(R.id.progressBar);
        // INVISIBLE keeps the progress bar's layout space while hiding it.
        mProgress.setVisibility(View.INVISIBLE);

        Drawable arrow = getResources().getDrawable(R.drawable.dwnld_icon_back);
        // SRC_ATOP recolors only the arrow's drawn pixels with the menu highlight color, so its
        // shape and transparency stay as they are.
        arrow.setColorFilter(new PorterDuffColorFilter(StyleInfo.getMenuHighLightColor(), PorterDuff.Mode.SRC_ATOP));
        ((ImageView) rootView.findViewById(R.id.iv_back)).setImageDrawable(arrow);
        IssuesAdapter issuesAdapter = new IssuesAdapter(getActivity(), R.layout.item_issues, mIssues);
        lvIssues.setAdapter(issuesAdapter);
        lvIssues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // position indexes mIssues directly; the adapter's copy holds the same issues in the
            // same order, so the row tapped matches the issue selected.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                ((ActivityMain) getActivity()).deleteFragment(FragmentIssuesNewDesign.this);

                ((ActivityMain) getActivity()).setIssue(mIssues.get(position).getId(), position);
                ((ActivityMain) getActivity()).showMenu();

                // Analytics receives the whole Issue object, not just its id.
                AnalyticsApp.getInstance().allIssuesDidSelectIssue(mIssues.get(position));
            }
        });

        rootView.findViewById(R.id.ivBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click animation runs before the fragment is removed.
                AnimationHelper.viewClickedAnimation(v);
                ((ActivityMain) getActivity()).deleteFragment(FragmentIssuesNewDesign.this);
            }
        });

        return rootView;
    }


    /**
     * Rows are read from mData, a copy made when the adapter is built, rather than from the list
     * handed to ArrayAdapter.
     */
    private class IssuesAdapter extends ArrayAdapter {
        private int mLayoutResourceId;
        private Context mContext;
        private ArrayList<Issue> mData = new ArrayList<Issue>();


        /**
         * context must be an Activity, because getView casts it to get a LayoutInflater; the
         * fragment passes getActivity().
         */
        public IssuesAdapter(Context context, int layoutResourceId, ArrayList<Issue> data) {
            super(context, layoutResourceId, data);
            mLayoutResourceId = layoutResourceId;
            mContext = context;
            mData = new ArrayList<Issue>(data);
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            View row = convertView;
            final ItemHolder holder;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its child views are cached in a holder stored as the row's tag. Recycled rows reuse
            // that holder and skip the findViewById lookups.
            if (row == null) {
                LayoutInflater inflater = ((Activity) mContext).getLayoutInflater();
                // Passing parent with attachToRoot false applies the list's layout params without
                // adding the row to the list.
                row = inflater.inflate(mLayoutResourceId, parent, false);
                holder = new ItemHolder();
                holder.tvTitle = (TextView) row.findViewById(R.id.tv_title);
                holder.ivImage = (ImageView) row.findViewById(R.id.iv_image);
                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }

            Issue issue = mData.get(position);
            holder.tvTitle.setText(issue.getTitle());
            ImageLoader.getInstance().displayImage(issue.getUrl(), holder.ivImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {}

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {}

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // Width and height are held as doubles so the ratio below is not cut off by
                    // integer division.
                    double height = bitmap.getHeight();
                    double width = bitmap.getWidth();
                    // The height is scaled so the image fills the list width at its own aspect
                    // ratio; e.g. a 600x400 bitmap in a 1080-pixel-wide list gives 1080 / 600 *
                    // 400 = 720 pixels.
                    holder.ivImage.getLayoutParams().height = (int) ((parent.getWidth() / width) * height);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {}
            });

            return row;
        }

        class ItemHolder {
            TextView tvTitle;
            ImageView ivImage;
        }
    }



}
