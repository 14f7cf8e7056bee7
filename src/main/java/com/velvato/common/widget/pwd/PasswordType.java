/*
 * Four input modes a password view can be switched between through setPasswordType.
 */
package com.velvato.common.widget.pwd;

public enum PasswordType {
    NUMBER,
    TEXT,
    TEXTVISIBLE,
    TEXTWEB;
}
