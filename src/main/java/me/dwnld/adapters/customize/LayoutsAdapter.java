/*
 * Feeds a pager that previews the twelve layout templates a user can choose from. Each page is a
 * FragmentLayoutTypeForViewPager that shows one template's title and preview image. The adapter
 * passes each page its title and its position in the template list. The fragment turns the
 * position into a drawable through a switch, so the list order and the switch cases must stay
 * aligned. Built pages are cached by position, and getCurrentLayoutName turns a pager position
 * back into a template title.
 */
package me.dwnld.adapters.customize;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import me.dwnld.ActivityMain;
import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.fragments.BaseFragment;
import me.dwnld.pageradapter.FragmentStatePagerAdapter;

public class LayoutsAdapter extends FragmentStatePagerAdapter{

    ArrayList<String> mTemplates;
    
    /**
     * Public cache of built pages keyed by position; entries are added in getItem and never
     * removed here.
     */
    public HashMap<Integer, Fragment> mPageReferenceMap = new HashMap<>();

    /**
     * Template titles are read through the application instance in initTemplates, not through the
     * context argument.
     */
    public LayoutsAdapter(FragmentManager fm, Context context){
        super(fm);
        initTemplates();
    }

    /**
     * The activity must be an ActivityMain, or the cast throws ClassCastException.
     */
    public LayoutsAdapter(Activity activity){
        this( ((ActivityMain)activity).getFragmentManager(), activity);
    }

    /**
     * The order here is the position order the preview switch relies on, e.g. index 7 is the
     * waterfall title and case 7 the waterfall image.
     */
    private void initTemplates() {
        Context context = App.getInstance();
        mTemplates = new ArrayList<>();
        mTemplates.add(context.getString(R.string.label_small_image_squares));
        mTemplates.add(context.getString(R.string.label_side_image_text));
        mTemplates.add(context.getString(R.string.label_full_images));
        mTemplates.add(context.getString(R.string.label_articles_cards));
        mTemplates.add(context.getString(R.string.label_small_squares));
        mTemplates.add(context.getString(R.string.label_text_only));
        mTemplates.add(context.getString(R.string.label_mixed_grid));
        mTemplates.add(context.getString(R.string.label_waterfall));
        mTemplates.add(context.getString(R.string.label_channels_list));
        mTemplates.add(context.getString(R.string.label_expandable_layout1));
        mTemplates.add(context.getString(R.string.label_expandable_layout2));
        mTemplates.add(context.getString(R.string.label_video_wall));
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        if (mPageReferenceMap.containsKey(position)){
            fragment = mPageReferenceMap.get(position);
        }
        else {
            // The title and position go into the fragment's arguments, which Android keeps when it
            // recreates the fragment.
            fragment = FragmentLayoutTypeForViewPager.newInstance(mTemplates.get(position), position);
            mPageReferenceMap.put(position, fragment);
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return mTemplates.size();
    }

    /**
     * Returns the title at a pager position; a position outside 0 to 11 throws
     * IndexOutOfBoundsException.
     */
    public String getCurrentLayoutName(int position) {
        return mTemplates.get(position);
    }

    /**
     * Page showing the preview image and title of one layout template.
     */
    public static class FragmentLayoutTypeForViewPager extends BaseFragment{
        private ImageView mIvImage;
        private TextView tvTitle;
        private String mTemplate;
        private int position;

        private static final String TEMPLATE = "template";
        private static final String POSITION = "position";
        /**
         * Use this factory rather than the constructor, since onCreateView reads both values from
         * the arguments bundle.
         */
        public static FragmentLayoutTypeForViewPager newInstance(String template, int position) {
            FragmentLayoutTypeForViewPager fragment = new FragmentLayoutTypeForViewPager();
            Bundle args = new Bundle();
            args.putString(TEMPLATE, template);
            args.putInt(POSITION, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Inflating with a null parent means the root's layout parameters from the XML are not
            // applied against the container.
            View rootView = inflater.inflate(R.layout.layout_type_for_view_pager, null);
            mTemplate = getArguments().getString(TEMPLATE);
            position = getArguments().getInt(POSITION);
            mIvImage = (ImageView) rootView.findViewById(R.id.iv_template_image);
            tvTitle = (TextView) rootView.findViewById(R.id.tv_title);

            // position follows the order of the templates list
            int imageRes = 0;
            // A position with no case leaves imageRes at 0, so no template drawable is chosen.
            switch (position){
                case 0:
                    imageRes = R.drawable.toc_layout_small_image_square;
                    break;
                case 1:
                    imageRes = R.drawable.toc_layout_side_image_text;
                    break;
                case 2:
                    imageRes = R.drawable.toc_layout_full_image;
                    break;
                case 3:
                    imageRes = R.drawable.toc_layout_card;
                    break;
                case 4:
                    imageRes = R.drawable.toc_layout_small_square;
                    break;
                case 5:
                    imageRes = R.drawable.toc_layout_text;
                    break;
                case 6:
                    imageRes = R.drawable.toc_layout_mixed_grid;
                    break;
                case 7:
                    imageRes = R.drawable.toc_layout_waterfall;
                    break;
                case 8:
                    imageRes = R.drawable.toc_layout_channel_list;
                    break;
                case 9:
                    imageRes = R.drawable.toc_layout_expandable1;
                    break;
                case 10:
                    imageRes = R.drawable.toc_layout_expandable2;
                    break;
                case 11:
                    imageRes = R.drawable.toc_layout_video_wall;
                    break;
            }
            mIvImage.setImageResource(imageRes);
            tvTitle.setText(mTemplate);

            return rootView;
        }
    }
}
