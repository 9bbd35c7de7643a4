/*
 * Loads the app's bundled fonts once and serves them by style name. fontNames and getFontFileName
 * form a parallel table: entry i in fontNames is the name, and getFontFileName(i) is the asset
 * file under "fonts/" that backs it. loadFonts walks that table on a background AsyncTask and
 * fills the shared static map, and getFontByName and getTypefaces read from it. Lookups return
 * null until the task has stored the requested name, so loadFonts has to run before views ask for
 * fonts.
 */
package me.dwnld.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.AsyncTask;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class TypefaceHelper {
    /**
     * Shared by every caller; insertion order follows fontNames because loadFonts fills it by
     * index.
     */
    private static final LinkedHashMap<String, Typeface> typefaces = new LinkedHashMap<>();
    // Index of each name matches the file returned by getFontFileName()
    private static String[] fontNames = {"AbrilDisplay-Bold","Avenir-Black", "Avenir-BlackOblique",
            "Avenir-Book", "Avenir-BookOblique", "Avenir-Heavy", "Avenir-HeavyOblique", "Avenir-Light",
            "Avenir-LightOblique", "Avenir-Medium", "Avenir-MediumOblique", "Avenir-Oblique", "Avenir-Roman",
            "Baskerville", "Baskerville-Bold","Baskerville-Italic","Baskerville-SemiBold","Baskerville-SemiBoldItalic",
            "CenturyGothic", "CenturyGothic-Bold", "CenturyGothic-BoldItalic", "CenturyGothic-Italic", "Futura-Bold",
            "Futura-BoldOblique","Futura-Book","Futura-BookOblique","Futura-ExtraBold", "Futura-ExtraBoldOblique",
            "Gotham-Black", "Gotham-BlackItalic", "Helvetica", "Helvetica-Bold", "Helvetica-BoldOblique", "Helvetica-Light",
            "Helvetica-LightOblique", "Helvetica-Oblique", "Interstate-Black", "Interstate-Bold", "Interstate-Regular",
            "Interstate-RegularItalic", "Lora-Bold","Lora-BoldItalic","Lora-Italic","Lora-Regular",
            "LyonDisplay-Bold","LyonDisplay-BoldItalic", "LyonText-Bold","LyonText-BoldItalic","LyonText-Regular",
            "LyonText-RegularItalic", "PTSerif-Bold","PTSerif-BoldItalic","PTSerif-Italic","PTSerif-Regular"};

    /**
     * Maps a fontNames index to its asset file name; indices 0 to 53 match the 54 names, and
     * several names share one file.
     */
    public static String getFontFileName(int index) {
        final String mFileName;

        switch (index) {
            case 0:
                mFileName = "AbrilFatface-Regular.ttf";
                break;
            case 1:
                mFileName = "Avenir-Black.ttf";
                break;
            case 2:
                mFileName = "Avenir-BlackOblique.ttf";
                break;
            case 3:
                mFileName = "Avenir-Book.ttf";
                break;
            case 4:
                mFileName = "Avenir-BookOblique.ttf";
                break;
            case 5:
                mFileName = "Avenir-Heavy.ttf";
                break;
            case 6:
                mFileName = "Avenir-HeavyOblique.ttf";
                break;
            case 7:
                mFileName = "Avenir-Light.ttf";
                break;
            case 8:
                mFileName = "Avenir-LightOblique.ttf";
                break;
            case 9:
                mFileName = "Avenir-Medium.ttf";
                break;
            case 10:
                mFileName = "Avenir-MediumOblique.ttf";
                break;
            case 11:
                mFileName = "Avenir-Oblique.ttf";
                break;
            case 12:
                mFileName = "Avenir-Roman.ttf";
                break;
            case 13:
                mFileName = "LibreBaskerville-Regular.ttf";
                break;
            case 14:
                mFileName = "LibreBaskerville-Bold.ttf";
                break;
            // Indices 15 and 17 share the italic file, just as 14 and 16 share the bold one.
            case 15:
            case 17:
                mFileName = "LibreBaskerville-Italic.ttf";
                break;
            case 16:
                mFileName = "LibreBaskerville-Bold.ttf";
                break;
            case 18:
                mFileName = "CenturyGothic.ttf";
                break;
            case 19:
                mFileName = "CenturyGothic-Bold.ttf";
                break;
            case 20:
                mFileName = "CenturyGothic-BoldItalic.ttf";
                break;
            case 21:
                mFileName = "CenturyGothic-Italic.ttf";
                break;
            case 22:
                mFileName = "Futura-Bold.ttf";
                break;
            case 23:
                mFileName = "Futura-BoldOblique.ttf";
                break;
            case 24:
                mFileName = "Futura-Book.ttf";
                break;
            case 25:
                mFileName = "Futura-BookOblique.ttf";
                break;
            case 26:
                mFileName = "Futura-ExtraBold.ttf";
                break;
            case 27:
                mFileName = "Futura-ExtraBoldOblique.ttf";
                break;
            case 28:
                mFileName = "Gotham-Black.ttf";
                break;
            case 29:
                mFileName = "Gotham-BlackItalic.ttf";
                break;
            // Indices 30 to 35 are served by Roboto files.
            case 30:
                mFileName = "Roboto-Regular.ttf";
                break;
            case 31:
                mFileName = "Roboto-Bold.ttf";
                break;
            case 32:
                mFileName = "Roboto-BoldItalic.ttf";
                break;
            case 33:
                mFileName = "Roboto-Light.ttf";
                break;
            case 34:
                mFileName = "Roboto-LightItalic.ttf";
                break;
            case 35:
                mFileName = "Roboto-MediumItalic.ttf";
                break;
            case 36:
                mFileName = "Interstate-Black.ttf";
                break;
            case 37:
                mFileName = "Interstate-Bold.ttf";
                break;
            case 38:
                mFileName = "Interstate-Regular.ttf";
                break;
            case 39:
                mFileName = "Interstate-RegularItalic.ttf";
                break;
            case 40:
                mFileName = "Lora-Bold.ttf";
                break;
            case 41:
                mFileName = "Lora-BoldItalic.ttf";
                break;
            case 42:
                mFileName = "Lora-Italic.ttf";
                break;
            case 43:
                mFileName = "Lora-Regular.ttf";
                break;
            case 44:
                mFileName = "LyonDisplay-Bold.ttf";
                break;
            case 45:
                mFileName = "LyonDisplay-BoldItalic.ttf";
                break;
            case 46:
                mFileName = "LyonText-Bold.ttf";
                break;
            case 47:
                mFileName = "LyonText-BoldItalic.ttf";
                break;
            case 48:
                mFileName = "LyonText-Regular.ttf";
                break;
            case 49:
                mFileName = "LyonText-RegularItalic.ttf";
                break;
            case 50:
                mFileName = "PTSerif-Bold.ttf";
                break;
            case 51:
                mFileName = "PTSerif-BoldItalic.ttf";
                break;
            case 52:
                mFileName = "PTSerif-Italic.ttf";
                break;
            case 53:
                mFileName = "PTSerif-Regular.ttf";
                break;
            // Any index outside 0 to 53 yields null; loadFonts never asks for one, since it stops
            // at fontNames.length.
            default:
                mFileName = null;
        }

        return mFileName;
    }

    /**
     * Runs the font loading off the calling thread and returns at once, so fonts appear in the map
     * only as the task stores them.
     */
    public static void loadFonts(final Context baseContext) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Resources res = baseContext.getResources();
                AssetManager am = res.getAssets();
                // Index i ties name and file together, so reordering fontNames without changing
                // the switch would attach fonts to the wrong names.
                for (int i = 0; i < fontNames.length; i++) {
                    typefaces.put(fontNames[i], Typeface.createFromAsset(am, "fonts/" + getFontFileName(i)));
                }
                return null;
            }
        }.execute();
    }

    /**
     * Returns null for a name that is not in fontNames, or that the loading task has not stored
     * yet.
     */
    public static Typeface getFontByName(final String name) {
        return typefaces.get(name);
    }

    /**
     * Returns the shared map itself, not a copy, so changes made through it affect every later
     * lookup.
     */
    public static HashMap<String, Typeface> getTypefaces() {
        return typefaces;
    }
}
