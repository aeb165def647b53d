package com.oblevex.justinmobile.obscured;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;

/**
 * This class can increase the touch area of a View beyond its bounds.
 *
 * <pre>
 *     // These applies a 2x multiplier to the area
 *     ExpandedTouchDelegate.setExpandedTouchArea(parentView, echoButton, new RectF(-0.5f, -0.5f, 1.5f, 1.5f));
 * </pre>
 */
public class ExpandedTouchDelegate extends TouchDelegate
{
    private View hostView;
    private View delegateView;
    private Rect hitRect = new Rect();
    private Rect lastHitRect = new Rect();
    private Rect expandedRect = new Rect();
    private RectF touchFraction;
    private boolean pressed;

    /**
     * Base constructor.
     */
    public ExpandedTouchDelegate(View host, View delegate, RectF touchFraction)
    {
        // The base class gets an empty rect, because hit testing is done in onTouchEvent.
        super(new Rect(0,0,0,0), delegate);

        this.hostView = host;
        this.delegateView = delegate;
        this.touchFraction = touchFraction;
    }


    public static void setExpandedTouchArea(View host, View delegate, RectF touchFraction)
    {
        host.setTouchDelegate(new ExpandedTouchDelegate(host, delegate, touchFraction));
    }

    /**
     * Updates the hit area of the delegate.
     */
    private void updateExpandedRect()
    {
        // The expanded area is recomputed only when the host's hit rect changes.
        hostView.getHitRect(hitRect);

        if (!hitRect.equals(lastHitRect))
        {
            // Save as last rect
            lastHitRect.set(hitRect);

            int width = lastHitRect.width();
            int height = lastHitRect.height();

            // The fractions scale the host width and height. A fraction of -0.5 with width 100
            // gives left -50. The resulting rect is in the host's own coordinates.
            expandedRect.left = (int)(touchFraction.left * width);
            expandedRect.top = (int)(touchFraction.top * height);

            expandedRect.right = (int)(touchFraction.right * width);
            expandedRect.bottom = (int)(touchFraction.bottom * height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        boolean wasEventHandled = false;

        // Update hit rectangle position
        updateExpandedRect();

        // Check if event is in hit rectangle
        boolean isWithinBounds, sendToChild;
        int x = (int)event.getX();
        int y = (int)event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                // A press starts only inside the expanded rect. Later events are forwarded only
                // while a press is active.
                if (expandedRect.contains(x, y))
                {
                    pressed = true;
                    isWithinBounds = true;

                    sendToChild = true;
                }
                else
                {
                    isWithinBounds = sendToChild = false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                sendToChild = pressed;
                isWithinBounds = true;
                pressed = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                sendToChild = pressed;
                // While pressed, a point outside the rect is flagged as out of bounds, so the
                // child sees the press leave.
                isWithinBounds = !(sendToChild && !expandedRect.contains(x, y));
                break;
            default:
                sendToChild = isWithinBounds = false;
                break;
        }

        if (sendToChild)
        {
            if (isWithinBounds)
            {
                // Relocate event at the center of the inner view, so that action is correctly interpreted
                event.setLocation(delegateView.getWidth() / 2, delegateView.getHeight() / 2);
            }
            else
            {
                // Cancel current event
                event.setLocation(-1, -1);
            }

            wasEventHandled = delegateView.dispatchTouchEvent(event);
        }

        return wasEventHandled;
    }

}
