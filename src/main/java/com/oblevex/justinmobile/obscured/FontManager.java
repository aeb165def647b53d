/*
 * Swaps each TextView in a view tree to a bundled Roboto typeface, chosen by whether its current
 * typeface is bold. applyFont walks the tree, loadTypefaceForStyle maps the style to a font key,
 * and loadTypeface loads the asset for that key through FONT_PATHS once into a static cache shared
 * by all callers.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Applies the bundled Roboto fonts to the TextViews of a view hierarchy,
 * keeping loaded typefaces in a cache.
 */
public class FontManager
{

    public interface FontStyle
    {
        String STYLE_LIGHT = "Light";
        String STYLE_BOLD = "Bold";
    }

    private static Map<String,String> FONT_PATHS;
    private static Map<String,Typeface> TYPEFACE_CACHE;

    static
    {
        FONT_PATHS = new HashMap<String,String>();
        FONT_PATHS.put(FontStyle.STYLE_LIGHT,"fonts/Roboto-Light.ttf");
        FONT_PATHS.put(FontStyle.STYLE_BOLD, "fonts/Roboto-Bold.ttf");

        TYPEFACE_CACHE = new HashMap<String, Typeface>();
    }

    private static Typeface loadTypeface(Context context, String font)
    {
        final String fontPath = FONT_PATHS.get(font);
        // The asset is created on first use of a key, and the same Typeface object is reused for
        // every later view.
        if (!TYPEFACE_CACHE.containsKey(font))
        {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            TYPEFACE_CACHE.put(font, typeface);
        }

        return TYPEFACE_CACHE.get(font);
    }

    private static Typeface loadTypefaceForStyle(Context context, Typeface style)
    {
        String fontName = FontStyle.STYLE_LIGHT;

        if (style != null)
        {
            // Only plain BOLD maps to the bold file; null, NORMAL, ITALIC and BOLD_ITALIC all fall
            // back to Light.
            switch (style.getStyle())
            {
                case Typeface.BOLD:
                    fontName = FontStyle.STYLE_BOLD;
                    break;
            }
        }

        return loadTypeface(context, fontName);
    }

    public static void applyFont(Context context, View view)
    {
        if (view instanceof ViewGroup)
        {
            // Recursion is depth first, and a ViewGroup is never itself styled. TextView
            // subclasses such as Button also match the second branch.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                View child = ((ViewGroup) view).getChildAt(i);
                applyFont(context, child);
            }
        }
        else if (view instanceof TextView)
        {
            Typeface typeface = ((TextView)view).getTypeface();
            ((TextView)view).setTypeface(loadTypefaceForStyle(context, typeface));
        }
    }
}
