/*
 * Callback that fills in the SwipeMenu passed to create.
 */
package com.velvato.common.widget;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
