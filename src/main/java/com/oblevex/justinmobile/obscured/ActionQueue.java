package com.oblevex.justinmobile.obscured;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A state machine: its transitions, listeners and handlers. Firing an event through a bound
 * context looks for a transition from the context's state on that event (the one added last wins),
 * moves the context to its target, tells the listeners, runs the handler registered for the event,
 * then the handler registered for entering the target. The entering handler runs on a background
 * thread when it was registered with onEnterAsync or the transition is async; the other handlers
 * run on the thread that fired. Each state and each event has at most one handler: a later
 * registration replaces the earlier one.
 */
public class ActionQueue<C extends EventContext> {
    private static final String TAG = SaltoLog.tag(ActionQueue.class);

    private final NamedState initialState;
    /**
     * Kept in insertion order. findTransition searches from the end, so later entries win.
     */
    private final List<Action> transitions = new ArrayList<>();
    private final List<DefaultStateMachineListener> listeners = new ArrayList<>();
    private final Map<NamedState, StateAction<? super C>> enterActions = new HashMap<>();
    private final Set<NamedState> asyncStates = new HashSet<>();
    private final Map<NamedEvent, StateAction<? super C>> eventActions = new HashMap<>();
    private final SingleThreadExecutor executor = new SingleThreadExecutor();
    /**
     * Events posted with EventContext.fireEvent while a handler runs.
     */
    private final Deque<Runnable> postedEvents = new ArrayDeque<>();
    /**
     * Depth of fire calls now running handlers. Posted events wait while it is above 0.
     */
    private int runningHandlers;
    private boolean lifo;

    public ActionQueue(NamedState initialState) {
        this.initialState = initialState;
    }

    /**
     * Returns the list itself, which Action.addTo fills.
     */
    public List<Action> getTransitions() {
        return transitions;
    }

    /**
     * With lifo, events posted while a handler runs are handled newest first; otherwise in the
     * order posted.
     */
    public void start(boolean lifo) {
        this.lifo = lifo;
    }

    /**
     * As start(lifo), and binds the context so that its events go through this queue. The
     * context's state is left as it is.
     */
    public void start(boolean lifo, C context) {
        start(lifo);
        // Binding only sets the queue. A context bound earlier to another queue moves to this one.
        context.queue = this;
    }

    @SuppressWarnings("unchecked")
    public <T extends EventContext> ActionQueue<T> addListener(DefaultStateMachineListener listener) {
        listeners.add(listener);
        // Unchecked cast, as in ActionBuilder.start: the caller names the context type it binds.
        return (ActionQueue<T>) (ActionQueue) this;
    }

    public ActionQueue<C> onEnter(NamedState state, StateAction<? super C> action) {
        enterActions.put(state, action);
        // Keeps a state registered earlier with onEnterAsync from staying async.
        asyncStates.remove(state);
        return this;
    }

    public ActionQueue<C> onEnterAsync(NamedState state, StateAction<? super C> action) {
        enterActions.put(state, action);
        asyncStates.add(state);
        return this;
    }

    public ActionQueue<C> onEvent(NamedEvent event, StateAction<? super C> action) {
        eventActions.put(event, action);
        return this;
    }

    boolean fire(EventContext context, NamedEvent event) {
        NamedState from = context.getState();
        Action transition = findTransition(from, event);
        if (transition == null) {
            return false;
        }

        NamedState to = transition.getTarget();
        // The state changes before listeners and handlers run, so they all see the target state.
        context.setState(to);
        for (DefaultStateMachineListener listener : listeners) {
            listener.onTransition(from, event, to);
        }

        // Counted around both handlers so that fireEvent calls made inside them are queued, not
        // nested.
        runningHandlers++;
        try {
            run(eventActions.get(event), context, false);
            // An async entering handler is only scheduled here. The count drops before it runs, so
            // its fireEvent calls fire at once on the background thread.
            run(enterActions.get(to), context, transition.isAsync() || asyncStates.contains(to));
        } finally {
            runningHandlers--;
        }

        // Only the outermost fire drains the queue. Each drained event goes through fire itself,
        // so events it posts are drained too.
        if (runningHandlers == 0) {
            Runnable posted;
            while ((posted = postedEvents.poll()) != null) {
                posted.run();
            }
        }
        return true;
    }

    void post(final EventContext context, final NamedEvent event) {
        Runnable firing = new Runnable() {
            @Override
            public void run() {
                fire(context, event);
            }
        };

        // With no handler running, for example when called from outside the queue, the event is
        // handled now.
        if (runningHandlers == 0) {
            firing.run();
        } else if (lifo) {
            postedEvents.addFirst(firing);
        } else {
            postedEvents.addLast(firing);
        }
    }

    private Action findTransition(NamedState state, NamedEvent event) {
        // Runs backwards so the transition added last wins. States and events are compared by
        // identity.
        for (int i = transitions.size() - 1; i >= 0; i--) {
            Action action = transitions.get(i);
            // A null source means the transition leaves the initial state.
            NamedState source = action.getSource() == null ? initialState : action.getSource();
            if (source == state && action.getEvent() == event) {
                return action;
            }
        }
        return null;
    }

    private void run(final StateAction<? super C> action, final EventContext context, boolean async) {
        if (action == null) {
            return;
        }

        if (async) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    execute(action, context);
                }
            });
        } else {
            execute(action, context);
        }
    }

    @SuppressWarnings("unchecked")
    private void execute(StateAction<? super C> action, EventContext context) {
        // Catches so that one failing handler does not stop the other handler or the draining; the
        // error is only logged.
        try {
            action.execute((C) context);
        } catch (Exception e) {
            SaltoLog.error(TAG, "State handler failed in " + context.getState().name(), e);
        }
    }
}
