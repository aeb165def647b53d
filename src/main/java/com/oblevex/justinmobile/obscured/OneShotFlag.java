package com.oblevex.justinmobile.obscured;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class implements a very simple flag that can only be set once.
 *
 */
public class OneShotFlag {

    private AtomicBoolean flag = new AtomicBoolean(false);
    public OneShotFlag()
    {

    }

    public boolean isSet() {
        return this.flag.get();
    }

    /**
     * Once set, the flag is never cleared; repeated calls have no further effect.
     */
    public void markSet()
    {
        if (!this.isSet())
        {
            this.flag.set(true);
        }
    }
}
