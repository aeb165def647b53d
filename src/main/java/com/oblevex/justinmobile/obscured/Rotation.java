package com.oblevex.justinmobile.obscured;

/**
 * Holds only the Direction enum and has no state or behaviour of its own.
 */
public class Rotation {
    /**
     * LEFT moves each byte one place towards the start, RIGHT one place towards the end.
     */
    public enum Direction {
        LEFT,
        RIGHT
    }
}
