/*
 * Package-private contract for a password entry view: read, set and clear its text, switch its
 * type and visibility, and observe changes.
 */
package com.velvato.common.widget.pwd;

interface PasswordView {
    void togglePasswordVisibility();

    String getPassWord();

    void setPasswordType(PasswordType type);

    void setPasswordVisibility(boolean visible);

    void clearPassword();

    void setPassword(String text);

    void setOnPasswordChangedListener(GridPasswordView.OnPasswordChangedListener onPasswordChangedListener);
}
