/*
 * Empty class; it declares no fields or methods.
 */
package com.velvato.common.widget;

public class SwipeMenu {
}
