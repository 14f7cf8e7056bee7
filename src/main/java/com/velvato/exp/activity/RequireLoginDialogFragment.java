/*
 * Dialog that tells the user to log in first. One button starts LoginActivity and the cancel
 * button only closes the dialog.
 */
package com.velvato.exp.activity;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

/** 需要登录时的提示框，可转到登录界面 **/
public class RequireLoginDialogFragment extends DialogFragment {

	public void show(FragmentManager manager) {
		// Uses a fixed tag, so the fragment can be found in the manager under require_login.
		show(manager, "require_login");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// AlertDialog in this package is the activity of that name.
		return new android.app.AlertDialog.Builder(getActivity())
				.setTitle("提示")
				.setMessage("您还未登录，请先登录")
				.setPositiveButton("去登录", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes by itself after the button is pressed; this only
						// starts the login screen.
						startActivity(new Intent(getActivity(), LoginActivity.class));
					}
				})
				.setNegativeButton("取消", null)
				.create();
	}
}
