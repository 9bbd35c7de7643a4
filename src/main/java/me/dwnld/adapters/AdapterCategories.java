/*
 * Binds a list of CategoryItem name and image-URL pairs to rows of a caller-given layout. getView
 * inflates a row only when no recycled view is offered, caches its two child views in a ViewHolder
 * kept as the row's tag, then sets the title and hands the URL to the shared Universal Image
 * Loader, which loads and caches the image off the UI thread.
 */
package me.dwnld.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import me.dwnld.R;

/**
 * Rows of the categories list: each channel's name over the image of its first article. The row
 * layout needs @id/tv_title and @id/iv_image.
 */
public class AdapterCategories extends ArrayAdapter<AdapterCategories.CategoryItem> {

    /**
     * Row layout id passed by the caller, kept so getView can inflate new rows.
     */
    private final int mResource;

    public static class CategoryItem {
        private final String mName;
        private final String mImageUrl;

        public CategoryItem(String name, String imageUrl) {
            mName = name;
            mImageUrl = imageUrl;
        }

        public String getName() {
            return mName;
        }

        public String getImageUrl() {
            return mImageUrl;
        }
    }

    public AdapterCategories(Context context, int resource, List<CategoryItem> items) {
        super(context, resource, items);
        mResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(mResource, parent, false);
            holder = new ViewHolder();
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
            holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries its holder, so the findViewById lookups are not
            // repeated.
            holder = (ViewHolder) convertView.getTag();
        }
        CategoryItem item = getItem(position);
        holder.tvTitle.setText(item.getName());
        // Runs on every bind, recycled rows included, so each row's ImageView is given its current
        // item's URL.
        ImageLoader.getInstance().displayImage(item.getImageUrl(), holder.ivImage);
        return convertView;
    }

    private static class ViewHolder {
        TextView tvTitle;
        ImageView ivImage;
    }
}
