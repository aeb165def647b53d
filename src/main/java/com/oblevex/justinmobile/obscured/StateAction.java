package com.oblevex.justinmobile.obscured;

/**
 * Work run by an ActionQueue when a state is entered or an event is taken. An exception it throws
 * is logged by the queue and does not reach the code that fired the event.
 */
public interface StateAction<C> {
    /**
     * C is whatever object the queue passes in. execute may throw any exception.
     */
    void execute(C context) throws Exception;
}
