/*
 * Single-method callback that hands a Bundle back to the caller.
 */
package com.velvato.exp.storage;

import android.os.Bundle;

public interface CallbackBundle {
    public void callback(Bundle bundle);
}
