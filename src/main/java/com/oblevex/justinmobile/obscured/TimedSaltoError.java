/*
 * Base for error contexts that carry a StopWatch for timing and the SaltoException that occurred.
 * Subclasses override reset to clear their own fields.
 */
package com.oblevex.justinmobile.obscured;

import com.oblevex.justinmobile.sdk.exceptions.SaltoException;

import org.apache.commons.lang3.time.StopWatch;

public abstract class TimedSaltoError extends EventContext {
    public final static long serialVersionUID = 1;

    protected void reset() {
    }

    public StopWatch stopWatch = new StopWatch();

    public SaltoException exception;
}
