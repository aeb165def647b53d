/*
 * Handles map tiles kept both as bundled assets under maptiles and as copies in the app's internal
 * files directory. It also renders outlined text labels as bitmaps and stores a my-location flag
 * in default shared preferences. The label paints live in static fields and are rebuilt only when
 * the requested scale changes. The asset listing is read once and cached for the process, and
 * copyTileFromAssets checks that listing before writing into the file from getTileFile.
 */
package com.oblevex.justinmobile.obscured;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Manages local map data.
 */
public class MapTileStore {
    
    private static final String TAG = SaltoLog.tag(MapTileStore.class);
    
    private static final String PREF_MY_LOCATION_ENABLED = "map_mylocation_enabled";
    
    private static final String TILES_DIR = "maptiles";
    
    private static final float STROKE_WIDTH_DP = 3.5f;
    private static final int TEXT_SIZE_DP = 14;
    private static final int DEFAULT_SCALE = 2;
    
    /**
     * Starts at -1, so the first renderLabel call with a real scale differs from it and builds the
     * paints. textPaint and strokePaint stay null until then.
     */
    private static float scale = -1;
    private static Paint textPaint;
    private static Paint strokePaint = null;
    private static int padding;
    
    private static String[] tileNames;
    
    /**
     * The stroke paint copies the text paint's size and adds a translucent black outline. SRC mode
     * makes the stroke replace pixels instead of blending with them.
     */
    private static void updatePaints() {
        float strokeWidth = STROKE_WIDTH_DP * scale;
        
        textPaint = new Paint();
        textPaint.setTextSize(TEXT_SIZE_DP * scale);
        textPaint.setColor(Color.WHITE);
        textPaint.setAntiAlias(true);

        strokePaint = new Paint(textPaint);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(0x99000000);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        
        // The padding leaves room for the outline. For example, at scale 2 the stroke is 7, so
        // padding is ceil(7 + 4) = 11.
        padding = (int) Math.ceil(strokeWidth + 2 * scale);
    }
    
    /**
     * getTextBounds gives bounds relative to the baseline, so bounds.top is negative for the
     * ascent. The bitmap is bounds.right plus twice the padding wide, and the ascent plus twice
     * the padding high. For example, with padding 11, top -20 and right 60, the bitmap is 82x42
     * and the baseline is at y=31.
     */
    public static Bitmap renderLabel(String label, float scale) {
        if (scale != MapTileStore.scale) {
            MapTileStore.scale = scale;
            updatePaints();
        }
        
        Rect bounds = new Rect();
        textPaint.getTextBounds(label, 0, label.length(), bounds);
        
        int height = padding * 2 + Math.abs(bounds.top);
        Bitmap bitmap = Bitmap.createBitmap(bounds.right + padding * 2, height, Bitmap.Config.ARGB_8888);
        
        Canvas canvas = new Canvas(bitmap);
        // The outline is drawn first so the white fill covers its inner half, leaving a dark rim
        // around the letters.
        canvas.drawText(label, padding, height - padding, strokePaint);
        canvas.drawText(label, padding, height - padding, textPaint);
        return bitmap;
    }
    
    /**
     * Checks if the tile with the given name is bundled as asset.
     */
    public static boolean hasTileAsset(Context context, String assetName) {
        // The listing is cached on the first call. If listing fails, an empty array is cached, so
        // later calls return false without retrying.
        if (tileNames == null) {
            try {
                tileNames = context.getAssets().list(TILES_DIR);
            } catch (IOException e) {
                tileNames = new String[0];
            }
        }
        // Names must match exactly, including case.
        for (String name : tileNames) {
            if (name.equals(assetName)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Copies a bundled asset to internal storage.
     */
    public static boolean copyTileFromAssets(Context context, String assetName) {
        // Only names found in the cached listing are copied. On any IOException the method returns
        // false and no partly written file is left.
        if (hasTileAsset(context, assetName)) {
            File outputFile = getTileFile(context, assetName);
            // Copy bundled asset to internal file; both streams are closed whatever happens.
            try (InputStream input = context.getAssets().open(TILES_DIR + File.separator + assetName);
                 FileOutputStream output = new FileOutputStream(outputFile)) {
                // The asset is copied in 1 KB chunks until read reports no more bytes.
                byte[] buffer = new byte[1024];
                int length;
                while((length = input.read(buffer)) > 0) {
                    output.write(buffer, 0, length);
                }

                return true;
            } catch (IOException e) {
                outputFile.delete();
            }
        }
        return false;
    }
    
    /**
     * Creates the tiles directory on demand, so callers can open the returned file for writing.
     */
    public static File getTileFile(Context context, String name) {
        File dir = new File(context.getFilesDir(), TILES_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
    
    /**
     * Deletes all tiles except the ones given in the list of names.
     */
    public static void deleteTilesExcept(Context context, final ArrayList<String> keep) {
        // The filter selects every file whose name is not in keep. Only entries directly inside
        // the tiles directory are deleted.
        File dir = new File(context.getFilesDir(), TILES_DIR);
        File[] files = dir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return !keep.contains(filename);
            }
        });
        // The tiles directory may not exist yet.
        if (files == null) {
            return;
        }
        for (File file : files) {
            file.delete();
        }
    }
    
    /**
     * Goes through getTileFile, so it also creates the tiles directory if it is missing.
     */
    public static boolean hasCachedTile(Context context, String name) {
        return getTileFile(context, name).exists();
    }
    
    /**
     * Returns false until the flag has been set.
     */
    public static boolean isMyLocationEnabled(Context context) {
        return PreferenceManager
                .getDefaultSharedPreferences(context).getBoolean(PREF_MY_LOCATION_ENABLED, false);
    }

    public static void setMyLocationEnabled(Context context, boolean enabled) {
        SaltoLog.verbose(TAG, "Set my location enabled: " + enabled);
        // apply saves the preference in the background, not synchronously.
        PreferenceManager
                .getDefaultSharedPreferences(context).edit().putBoolean(PREF_MY_LOCATION_ENABLED, enabled).apply();
    }
}
