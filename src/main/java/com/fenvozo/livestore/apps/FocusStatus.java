package com.fenvozo.livestore.apps;

// Which row of the full-screen info bar holds focus.
public enum FocusStatus {
    /**
     * Ordinals follow declaration order: first is 0, third is 2.
     */
    first, second, third
}
