package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Encapsulates some common methods to get easy access to the keyboard and enable to hide/show
 * it at any given time.
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class KeyboardUtils {
    
    /**
     * Hides the keyboard if there's a focused element.
     *
     * @param activity Activity used to get the current input method manager to hide the
     *                 keyboard.
     */
    @Deprecated
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
    
    /**
     * Toggles the keyboard on or off
     *
     * @param context to get the service from
     */
    public static void toggleKeyboard(Context context) {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
    
    /**
     * Shows the keyboard for a certain view.
     *
     * @param view View that receives the keyboard input.
     * @return <code>true</code> if keyboard was successfully shown, <code>false</code>
     *         otherwise
     */
    public static boolean showKeyboard(View view) {
        return ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * Shows the keyboard with the currently focused view
     *
     * @param activity to get the focused view from
     * @return <code>true</code> if keyboard was successfully shown, <code>false</code>
     *         otherwise
     */
    public static boolean showKeyboardOnFocus(Activity activity) {
        View view = activity.getCurrentFocus();
        return view != null && ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
                .showSoftInput(view, InputMethodManager.SHOW_FORCED);
    }
    
    /**
     * Tries to hide the keyboard from the provided view
     *
     * @param view {@link android.view.View} to get the Context from
     * @return <code>true</code> if hidden <code>false</code> otherwise
     */
    public static boolean hideKeyboardFromView(View view) {
        return view != null && ((InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
    
    /**
     * Tries to hide the keyboard from the provided activity if and only if there's a view
     * focused.
     *
     * @param activity {@link android.app.Activity} to get the Context from
     * @return <code>true</code> if hidden <code>false</code> otherwise
     */
    public static boolean hideFocusedKeyboard(Activity activity) {
        return activity.getCurrentFocus() != null && ((InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }
    
    /**
     * Tries to get information about of the Keyboard(if exists) is active
     *
     * @param context to get the service from
     * @return <code>true</code> if active <code>false</code> otherwise
     */
    public static boolean isKeyboardActive(Context context) {
        return ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive();
    }
}
