/*
 * Lists the two proxy modes with the label shown for each, and keeps the mode in use in a mutable
 * static field that starts at GLOBAL.
 */
package com.dranetor.fifa;

/**
 * The proxy modes, each with its label. ModeDialog sets curMode once the lines of the new mode
 * have arrived.
 */
public enum Mode {
    GLOBAL("全局模式"), SHUNT_FLOW("分流模式");

    public static Mode curMode = GLOBAL;

    public final String str;

    Mode(String str) {
        this.str = str;
    }

    public static Mode getCurMode() {
        return curMode;
    }
}
