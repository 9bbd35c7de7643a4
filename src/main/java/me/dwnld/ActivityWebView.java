/*
 * Opens the URL passed in the intent inside a WebView set up for video playback, under an action
 * bar whose title comes from the intent and whose font and colour come from the stored style info.
 * The close button finishes the activity.
 */
package me.dwnld;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import me.dwnld.controllers.ActionBarController;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.core.models.StyleInfo;
import me.dwnld.utils.ArticleInflater;
import me.dwnld.utils.TypefaceHelper;

public class ActivityWebView extends BaseActivity {
    /**
     * Intent extra keys; callers put the page address under URL and the bar text under TITLE.
     */
    public static final String URL = "url";
    public static final String TITLE = "title";
    private String title = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        WebView wb = (WebView) findViewById(R.id.wv_web_view);
        ArticleInflater.setupWebViewForVideoPlaying(wb);
        wb.loadUrl(getIntent().getStringExtra(URL));
        // Must be read before initActionBar, which shows this value as the title.
        title = getIntent().getStringExtra(TITLE);
        initActionBar();
    }

    private void initActionBar() {
        ActionBarController actionBarController = new ActionBarController(findViewById(R.id.action_bar_layout));
        actionBarController.getRightButton().setImageResource(R.drawable.ic_menu_close_invert);
        actionBarController.getLeftButton().setVisibility(View.GONE);
        // The font name is looked up by name in the stored nav title style and turned into a
        // typeface for the title view.
        final String fontName = Gateway.content().styleInfoGet().getTextStyles().getNavTitle().getFontName();
        final Typeface fontTypeface = TypefaceHelper.getFontByName(fontName);
        actionBarController.getTitleView().setTypeface(fontTypeface);
        actionBarController.getTitleView().setTextColor(StyleInfo.getNavBarTitleColor());
        actionBarController.setTitle(title);
        actionBarController.getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
