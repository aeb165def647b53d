/*
 * Builds and starts an ActionQueue from event-to-state steps. forEvent names the event to listen
 * for, and then or thenAsync pairs it with the next state as an Action. create makes the queue
 * with its initial state. start adds each Action to the queue's transitions and only then starts
 * the queue, so every step must be built before start is called.
 */
package com.oblevex.justinmobile.obscured;

public class ActionBuilder<C extends EventContext> {

    private ActionQueue<C> queue;

    private ActionBuilder(NamedState initialState) {
        queue = new ActionQueue<>(initialState);
    }

    public static <C extends EventContext> ActionBuilder<C> create(NamedState initialState) {
        return new ActionBuilder<>(initialState);
    }

    public static StepBuilder forEvent(NamedEvent event) {
        return new StepBuilder(event);
    }

    public <C1 extends EventContext> ActionQueue<C1> start(Action... steps) {
        return start(false, steps);
    }

    /**
     * Steps are added in argument order before queue.start. The cast through the raw type retypes
     * the queue to whatever context type the caller asks for.
     */
    public <C1 extends EventContext> ActionQueue<C1> start(boolean lifo, Action... steps) {
        for (Action step : steps) {
            step.addTo(queue.getTransitions());
        }

        queue.start(lifo);

        return (ActionQueue<C1>) (ActionQueue) queue;
    }

    public static class StepBuilder {
        private NamedEvent eventToListen;

        private StepBuilder(NamedEvent event) {
            this.eventToListen = event;
        }

        public Action then(NamedState newState) {
            return new Action(eventToListen, newState, false);
        }

        public Action thenAsync(NamedState newState) {
            return new Action(eventToListen, newState, true);
        }
    }
}
