package com.oblevex.justinmobile.obscured;

import java.util.ArrayList;
import java.util.List;

/**
 * One transition: on the event, move to the target state. Actions given to transit are the
 * transitions out of this action's target state; an action that is not nested in another leaves
 * the queue's initial state.
 */
public class Action {
    private final NamedEvent event;
    private final NamedState target;
    private final boolean async;
    /**
     * Null until the action is nested with transit; null stands for the queue's initial state.
     */
    private NamedState source;
    private final List<Action> nestedActions = new ArrayList<>();

    Action(NamedEvent event, NamedState target, boolean async) {
        this.event = event;
        this.target = target;
        this.async = async;
    }

    /**
     * Makes each given action leave this action's target. An action nested twice keeps the later
     * parent's target.
     */
    public Action transit(Action... actions) {
        for (Action action : actions) {
            action.source = target;
            nestedActions.add(action);
        }
        return this;
    }

    /**
     * Adds this transition, then the nested ones, depth first.
     */
    public void addTo(List<Action> transitions) {
        // Parent goes before children, so each nested transition lands after the one reaching its
        // source. ActionQueue prefers later entries when source and event match.
        transitions.add(this);
        for (Action action : nestedActions) {
            action.addTo(transitions);
        }
    }

    NamedEvent getEvent() {
        return event;
    }

    NamedState getTarget() {
        return target;
    }

    /**
     * When true, the handler for entering the target state runs on the queue's background thread.
     */
    boolean isAsync() {
        return async;
    }

    NamedState getSource() {
        return source;
    }
}
