/*
 * Checks that FontManager.applyFont walks a view tree from its root and gives every TextView a
 * typeface loaded from a bundled font chosen by the view's current style. Nested views and Button,
 * a TextView subclass, are included. The family name that Robolectric's typeface shadow records is
 * compared with the asset path of the expected font.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FontManagerTest {
    @Test
    public void everyNestedTextViewGetsTheBundledFontOfItsStyle() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout root = new LinearLayout(context);
        FrameLayout group = new FrameLayout(context);
        TextView bold = new TextView(context);
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        TextView italic = new TextView(context);
        italic.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
        // The Button has no style set; after applyFont it holds the very same Typeface object as
        // the italic view, so the plain and italic styles map to one font.
        Button plain = new Button(context);
        group.addView(bold);
        group.addView(italic);
        root.addView(group);
        root.addView(plain);

        // One call on the root also reaches the views inside the nested FrameLayout.
        FontManager.applyFont(context, root);

        assertEquals("fonts/Roboto-Bold.ttf", family(bold));
        assertEquals("fonts/Roboto-Light.ttf", family(italic));
        assertSame(italic.getTypeface(), plain.getTypeface());
    }

    /**
     * Reads the family name that Robolectric's typeface shadow records for the view's current
     * typeface.
     */
    private static String family(TextView view) {
        return shadowOf(view.getTypeface()).getFontDescription().getFamilyName();
    }
}
