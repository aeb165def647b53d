package com.oblevex.justinmobile.obscured;

/**
 * The current state of one run of a state machine. ActionQueue.start binds the context to its
 * queue; before that, firing an event does nothing and returns false.
 */
public class EventContext {
    /**
     * Null until setState runs. ActionQueue.fire reads it to find the transition.
     */
    private NamedState state;
    /**
     * Set only by ActionQueue.start. Binding again moves the context to the other queue.
     */
    ActionQueue<?> queue;

    public NamedState getState() {
        return state;
    }

    /**
     * Moves to the state without any transition, listener or handler.
     */
    public void setState(NamedState state) {
        this.state = state;
    }

    /**
     * Handles the event now, handlers included, before returning. Returns true when a transition
     * from the current state takes the event, and false otherwise (the state is then unchanged and
     * no handler runs).
     */
    public boolean fire(NamedEvent event) {
        // When called from a handler, the new transition and its handlers run nested inside that
        // handler, before it continues.
        return queue != null && queue.fire(this, event);
    }

    /**
     * Handles the event once the handler running now has returned, on the same thread; with no
     * handler running it is handled at once.
     */
    public void fireEvent(NamedEvent event) {
        // With no bound queue, the event is dropped silently.
        if (queue != null) {
            queue.post(this, event);
        }
    }
}
