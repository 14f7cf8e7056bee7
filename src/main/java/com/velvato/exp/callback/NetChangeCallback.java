/*
 * Callback contract for reporting whether network connectivity is present.
 */
package com.velvato.exp.callback;

public interface NetChangeCallback {
    public void netChange(boolean isConnected);
}
