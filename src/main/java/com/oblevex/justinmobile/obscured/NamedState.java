/*
 * Anything that exposes a name, used as a state in the action queue.
 */
package com.oblevex.justinmobile.obscured;

public interface NamedState {
    public String name();
}
