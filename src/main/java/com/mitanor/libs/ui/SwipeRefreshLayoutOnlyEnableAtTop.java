/*
 * Switches refreshing off for any gesture whose down event lands below a fixed offset and back on
 * at the up event, then passes each event to the base layout.
 */
package com.mitanor.libs.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;

import com.mitanor.utils.Utils;

// Allows the pull-to-refresh gesture only when the touch starts near the top of the layout
public class SwipeRefreshLayoutOnlyEnableAtTop extends SwipeRefreshLayout{
    private final static int ENABLED_OFFSET_PX = Utils.dpToPx(50);

    public SwipeRefreshLayoutOnlyEnableAtTop(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            // getY is relative to this view, so a touch at y=120 disables refresh for this gesture
            // if the offset is 100.
            if((int)ev.getY()>ENABLED_OFFSET_PX)
                setEnabled(false);
        }
        else if (ev.getAction() == MotionEvent.ACTION_UP) {
            // This resets the layout so the next gesture is checked again.
            if(!isEnabled())
                setEnabled(true);
        }
        // Runs after the toggle, so the base layout sees the updated enabled state for this same
        // event.
        return super.dispatchTouchEvent(ev);
    }
}
