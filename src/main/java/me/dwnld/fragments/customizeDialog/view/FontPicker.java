/*
 * Shows every font name from TypefaceHelper in a single-choice list, with each row drawn in its
 * own typeface, and reports the chosen typeface and name when Done is tapped. newInstance stores
 * the starting name in the arguments, and onCreateView finds the views and then calls setFont,
 * which builds the name list, marks the starting font and wires up row clicks. The index
 * mPickedFont is shared: row clicks write it, and AdapterFonts.getView reads it to draw the chosen
 * row in the accent colour and all others in grey.
 */
package me.dwnld.fragments.customizeDialog.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import me.dwnld.R;
import me.dwnld.core.gateway.Gateway;
import me.dwnld.fragments.BaseDialogFragment;
import me.dwnld.fragments.customizeDialog.CustomizeDialogWithTitleFragment;
import me.dwnld.fragments.customizeDialog.OnFontPickedListener;
import me.dwnld.utils.TypefaceHelper;
import me.dwnld.utils.Utils;

public class FontPicker extends BaseDialogFragment implements CustomizeDialogWithTitleFragment {
    /**
     * Argument key under which newInstance stores the starting font name for onCreateView to read
     * back.
     */
    private static final String FONT_NAME = "font name";
    private ListView lvFonts;
    private Button btDone;
    private HashMap<String, Typeface> mTypeFaces;
    private ArrayList<String> mFontNames;
    private String mFontName;
    /**
     * Index of the chosen font in mFontNames, updated together with mFontName.
     */
    private int mPickedFont;
    private OnFontPickedListener onFontPickedListener;

    public void setOnFontPickedListener(OnFontPickedListener onFontPickedListener) {
        this.onFontPickedListener = onFontPickedListener;
    }

    public static FontPicker newInstance(String fontName) {
        FontPicker fontPicker = new FontPicker();
        Bundle args = new Bundle();
        args.putString(FONT_NAME, fontName);
        fontPicker.setArguments(args);
        return fontPicker;
    }

    /**
     * Needs lvFonts, so it runs from onCreateView after the view lookups.
     */
    private void setFont(String fontName) {
        mFontName = fontName;
        mTypeFaces = TypefaceHelper.getTypefaces();
        // Names come in HashMap key order, not alphabetical order; indexOf, the click handler and
        // the adapter all use this one list, so their positions agree.
        mFontNames = new ArrayList<>(mTypeFaces.keySet());

        mPickedFont = mFontNames.indexOf(mFontName);
        // The adapter is set first: a list without one ignores setSelection.
        AdapterFonts adapterFonts = new AdapterFonts(getActivity(), R.layout.item_font_list, mFontNames);
        lvFonts.setAdapter(adapterFonts);

        // A name that is not in the map, or a missing argument, falls back to the first entry, so
        // an unknown name gives index 0 and that entry's name. This expects at least one font,
        // since get(0) on an empty list throws.
        if (mPickedFont == -1) {
            lvFonts.setSelection(0);
            mPickedFont = 0;
            mFontName = mFontNames.get(mPickedFont);
        } else {
            lvFonts.setSelection(mPickedFont);
        }
        lvFonts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPickedFont = position;
                mFontName = mFontNames.get(mPickedFont);
                // Redraws the rows so the old choice turns grey and the new one takes the accent
                // colour.
                adapterFonts.notifyDataSetChanged();
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_customize_font_picker, null);
        lvFonts = (ListView) rootView.findViewById(R.id.lv_fonts);
        lvFonts.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        btDone = (Button) rootView.findViewById(R.id.bt_done);

        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener gets the typeface looked up by the current name, which setFont has
                // already set to an entry in the map.
                dismiss();
                if (onFontPickedListener != null) {
                    onFontPickedListener.onFontPicked(mTypeFaces.get(mFontName), mFontName);
                }
            }
        });

        setFont(getArguments().getString(FONT_NAME));
        return rootView;
    }


    @Override
    public String getTitle(Context context) {
        return null;
    }

    @Override
    public int getIcon(Context context) {
        // -1 stands for no icon resource.
        return -1;
    }


    /**
     * Non-static inner class, so getView reads the outer mTypeFaces and mPickedFont directly.
     */
    public class AdapterFonts extends ArrayAdapter<String> {
        private Context mContext;
        int layoutResource;
        private ArrayList<String> mData = null;
        int selectedTextColor;

        public AdapterFonts(Context context, int layoutResourceId, ArrayList<String> data) {
            super(context, layoutResourceId, data);
            mContext = context;
            mData = data;
            this.layoutResource = layoutResourceId;
            // The accent colour is read once, when the adapter is built.
            selectedTextColor = Gateway.content().styleInfoGet().getAccentColor(mContext, Utils.ACCENT_COLOR);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ItemHolder holder = null;
            View row = convertView;
            LayoutInflater inflater;

            if (row == null) {
                holder = new ItemHolder();
                // Casts the context to Activity, so the adapter must be built with one, as setFont
                // does with getActivity().
                inflater = ((Activity) mContext).getLayoutInflater();
                row = inflater.inflate(layoutResource, parent, false);

                holder.tvName = (TextView) row.findViewById(R.id.tv_title);
                // The holder is kept in the row's tag so that recycled rows skip findViewById.
                row.setTag(holder);
            } else {
                holder = (ItemHolder) row.getTag();
            }

            holder.tvName.setTypeface(mTypeFaces.get(mData.get(position)));
            holder.tvName.setText(mData.get(position));

            // Both branches set a colour because a recycled row keeps the colour of the position
            // it last showed.
            if (position == mPickedFont) {
                holder.tvName.setTextColor(selectedTextColor);
            } else {
                holder.tvName.setTextColor(Color.GRAY);
            }


            return row;
        }

        class ItemHolder {
            TextView tvName;
        }
    }

}
