/*
 * Shows a related-items block as a horizontal row of cells, each with a thumbnail and a title,
 * taken by index from a RelatedListBlock. Without a block, as when built with the no-arg
 * constructor, it shows no cells. Tapping a cell only logs whether the entry is a related article,
 * with its id, or web content, with its URL.
 */
package me.dwnld.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import me.dwnld.R;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.core.view.article.RelatedListBlock;
import me.dwnld.utils.DLog;

public class ArticleRelatedItemsAdapter extends RecyclerView.Adapter<ArticleRelatedItemsAdapter.RelatedHolder> {

    RelatedListBlock relatedListBlock;

    /**
     * Used as a placeholder that reports zero items.
     */
    public ArticleRelatedItemsAdapter() {
    }

    public ArticleRelatedItemsAdapter(RelatedListBlock relatedListBlock) {
        this.relatedListBlock = relatedListBlock;
    }

    @Override
    public RelatedHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RelatedHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_article_block_related_subblock, parent, false));
    }

    /**
     * The thumbnail is loaded without a size override, and the title colour comes from the shared
     * style on every bind.
     */
    @Override
    public void onBindViewHolder(final RelatedHolder holder, int position) {
        Glide.with(holder.itemView.getContext())
                .load(relatedListBlock.getImageUrl(position))
                .into(holder.ivThumbnail);
        holder.tvTitle.setText(relatedListBlock.getTitle(position));
        holder.tvTitle.setTextColor(StyleInfo.getTextColor());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read from the holder at tap time, not captured at bind time, so
                // it follows any shifts made after the cell was bound.
                int position = holder.getAdapterPosition();
                boolean isArticle = relatedListBlock.isArticle(position);
                if (isArticle) {
                    DLog.i("RELATED_ITEM_SELECTED", "It is article related with next id: " + relatedListBlock.getArticleId(position));
                } else {
                    DLog.i("RELATED_ITEM_SELECTED", "It is web related with next content url: " + relatedListBlock.getWebContentUrl(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null block yields zero cells.
        return relatedListBlock != null ? relatedListBlock.size() : 0;
    }

    /**
     * Holds the title and thumbnail views, looked up once when the cell is created.
     */
    class RelatedHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        ImageView ivThumbnail;

        public RelatedHolder(View itemView) {
            super(itemView);
            tvTitle = ButterKnife.findById(itemView, R.id.tv_title);
            ivThumbnail = ButterKnife.findById(itemView, R.id.iv_thumbnail);
        }
    }
}
