/*
 * ActionQueue calls onTransition after moving the context's state and before any handler runs.
 */
package com.oblevex.justinmobile.obscured;

/**
 * Logs every transition an ActionQueue takes.
 */
public class DefaultStateMachineListener {
    private static final String TAG = SaltoLog.tag(DefaultStateMachineListener.class);

    public void onTransition(NamedState from, NamedEvent event, NamedState to) {
        // Each line reads from --event--> to, logged at verbose level.
        SaltoLog.verbose(TAG, from.name() + " --" + event.name() + "--> " + to.name());
    }
}
