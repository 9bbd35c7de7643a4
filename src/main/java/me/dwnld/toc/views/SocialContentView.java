/*
 * Binds articles to a plain ListView through AdapterTableOfContentSocial, built with the
 * item_social layout and the fragment's background and text colours, and returns that adapter. It
 * reports Type.Simple and does not override header handling.
 */
package me.dwnld.toc.views;

import android.widget.ListView;

import java.util.ArrayList;

import me.dwnld.R;
import me.dwnld.adapters.toc.AdapterTableOfContentSocial;
import me.dwnld.core.models.Article;
import me.dwnld.fragments.FragmentTableOfContent;
import me.dwnld.toc.TOCAdapter;

public class SocialContentView extends BaseTocView<ListView> {

    public SocialContentView(ListView mainView) {
        super(mainView);
    }

    @Override
    public TOCAdapter initAdapter(FragmentTableOfContent fragmentTOC, ArrayList<Article> articles) {
        AdapterTableOfContentSocial adapterTOCSocial = new AdapterTableOfContentSocial(fragmentTOC.getActivity(), R.layout.item_social, articles, fragmentTOC.getBackGroundColor(), fragmentTOC.getFragmentTextColor());
        mainView.setAdapter(adapterTOCSocial);

        return adapterTOCSocial;
    }

    @Override
    public Type getType() {
        return Type.Simple;
    }
}
