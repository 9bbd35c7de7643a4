package me.dwnld.adapters.toc;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import me.dwnld.App;
import me.dwnld.R;
import me.dwnld.core.models.Channel;
import me.dwnld.utils.Utils;

/**
 * The album layout of the latest channel: one row per channel, each with the channel name over a
 * horizontal strip of its articles (layout album_view_toc, items from AlbumAdapter). The resource
 * passed to the constructor is not used.
 */
public class ListOfAlbumsAdapter extends ArrayAdapter<Channel> {

    public ListOfAlbumsAdapter(Context context, int resource, List<Channel> channels) {
        super(context, resource, channels);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.album_view_toc, parent, false);
            RecyclerView list = (RecyclerView) convertView.findViewById(R.id.list_album);
            list.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        }
        Channel channel = getItem(position);

        TextView tvChannel = (TextView) convertView.findViewById(R.id.tv_channel);
        tvChannel.setText(channel.getName());
        Utils.setSubHeadlineParameters(tvChannel);

        // As in the single-channel album, an item takes two thirds of the list width.
        int width = parent.getWidth() > 0 ? parent.getWidth() : App.getInstance().getScreenWidth();
        RecyclerView list = (RecyclerView) convertView.findViewById(R.id.list_album);
        list.setAdapter(new AlbumAdapter(channel.getArticles(), getContext(), width - width / 3, false));
        return convertView;
    }
}
