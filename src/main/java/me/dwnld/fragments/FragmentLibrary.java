package me.dwnld.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import me.dwnld.ActivityMain;
import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.Article;

/**
 * Library: the bookmarked articles. A tap opens the article pager over them; bookmarked articles
 * are read from the local store, so they open offline.
 */
public class FragmentLibrary extends NavFragment {

    private ArrayList<Article> bookmarks;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_library, container, false);
        ListView lvLibrary = (ListView) rootView.findViewById(R.id.lv_library);
        lvLibrary.setEmptyView(rootView.findViewById(R.id.tv_library_empty));
        lvLibrary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ((ActivityMain) getActivity()).startArticlesFragment(position, bookmarks);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * Sets the action bar up and reads the list again, so bookmarks changed in the pager show on
     * return (ActivityMain calls this when the pager goes).
     */
    public void refresh() {
        ((ActivityMain) getActivity()).getActionBarController().initBookmarksActionBar(getActivity());
        bookmarks = Gateway.database().bookmarksGet();
        ArrayList<String> titles = new ArrayList<>();
        for (Article article : bookmarks) {
            titles.add(article.getTitle());
        }
        ListView lvLibrary = (ListView) getView().findViewById(R.id.lv_library);
        lvLibrary.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.item_library, R.id.tv_title, titles));
    }
}
