/*
 * Builds an upgrade prompt from the fragment arguments "version" and "url". When the version
 * equals the fixed string compared below, only a confirm button that does nothing extra is
 * offered. Otherwise the upgrade button starts UpdateService with an app name and the download
 * URL, and the other button just dismisses.
 */
package com.velvato.exp.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.velvato.exp.service.UpdateService;

@SuppressLint("NewApi")
public class AppUpdateFragment extends DialogFragment {

	/**
	 * Delegates unchanged to DialogFragment.show.
	 */
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		return super.show(transaction, tag);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Bundle bundle = getArguments();
		// Arguments must be set and must contain "version", since equals is called on it.
		String version = bundle.getString("version");
		int is_force = bundle.getInt("is_force");
		final String url = bundle.getString("url");
		builder.setTitle("升级提示");
		if (version.equals("2.2.2")) {
			builder.setMessage("已经是最新版本");
			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		} else {
			builder.setMessage("我们推出了新版本，进行了多处更新优化，快升级体验吧！");
			builder.setPositiveButton("马上升级",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							String appName="示例应用";
							// The service gets its inputs as the Key_App_Name and Key_Down_Url
							// extras. url is final so this listener can capture it.
							Intent intent = new Intent(getActivity(),
									UpdateService.class);
							intent.putExtra("Key_App_Name",
									appName);
							intent.putExtra("Key_Down_Url", url);
							getActivity().startService(intent);
							Log.v("updateApp", "here");

						}
					}).setNegativeButton("以后再说",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
		}
		return builder.create();
	}
}
