/*
 * Adds a detail text to a timed error. reset clears the detail and exception but keeps the stop
 * watch.
 */
package com.oblevex.justinmobile.obscured;

public final class ResettableSaltoError extends TimedSaltoError
{
    public String detail;

    @Override
    public void reset()
    {
        detail = null;
        exception = null;
    }

}
