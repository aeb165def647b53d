/*
 * Tests MapTileStore's label rendering and its tile cache in the maptiles folder of the app's
 * files directory. It copies a tile out of the bundled assets, checks for a cached file, prunes
 * the cache down to a keep list, and stores the my-location flag. The files written persist within
 * the test, so later checks see the results of earlier calls.
 */
package com.oblevex.justinmobile.obscured;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapTileStoreTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void labelIsPaddedForTheStrokeOfItsScale() {
        // Even an empty label has a size that depends on its scale: 12 pixels wide at scale 1, and
        // 22 wide and 22 high at scale 2.
        assertEquals(22, MapTileStore.renderLabel("", 2f).getHeight());
        assertEquals(12, MapTileStore.renderLabel("", 1f).getWidth());
        assertEquals(22, MapTileStore.renderLabel("", 2f).getWidth());
    }

    @Test
    public void bundledTilesAreCopiedAndCachedTilesKeptOnlyWhenListed() throws Exception {
        // A name with no bundled asset returns false and leaves no cached file behind.
        assertFalse(MapTileStore.copyTileFromAssets(context, "1_2_3.png"));
        assertFalse(MapTileStore.hasCachedTile(context, "1_2_3.png"));
        // The copy closes the asset it opened: the asset manager counts no more open assets.
        Object openAssets = FieldUtils.readField(context.getAssets(), "mNumRefs", true);
        assertTrue(MapTileStore.copyTileFromAssets(context, "0_0_0.png"));
        assertEquals(openAssets, FieldUtils.readField(context.getAssets(), "mNumRefs", true));
        // The copy lands at the path getTileFile gives and is not empty.
        assertTrue(MapTileStore.getTileFile(context, "0_0_0.png").length() > 0);

        // Empty files are enough, since deleteTilesExcept works on file names alone.
        for (String name : new String[] {"a.png", "b.png", "c.png"}) {
            assertTrue(MapTileStore.getTileFile(context, name).createNewFile());
        }
        // Only the names in the list survive; afterwards the directory listing holds b.png alone.
        MapTileStore.deleteTilesExcept(context, new ArrayList<>(Arrays.asList("b.png")));
        assertArrayEquals(new String[] {"b.png"}, new File(context.getFilesDir(), "maptiles").list());
        assertTrue(MapTileStore.hasCachedTile(context, "b.png"));

        assertFalse(MapTileStore.isMyLocationEnabled(context));
        MapTileStore.setMyLocationEnabled(context, true);
        assertTrue(MapTileStore.isMyLocationEnabled(context));
    }
}
