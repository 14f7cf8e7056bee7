/*
 * Listener with the same arguments as onActivityResult, so a result can be forwarded.
 */
package com.velvato.common;

import android.content.Intent;

public interface FragmentCallback {
	void onFragmentResult(int requestCode, int resultCode, Intent data);
}
