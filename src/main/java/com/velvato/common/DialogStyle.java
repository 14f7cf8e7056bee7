/*
 * Two int constants, 1 and 2, for choosing a dialog's button style.
 */
package com.velvato.common;

public interface DialogStyle {
	int OK = 1;
	int OK_CANCEL = 2;
}
