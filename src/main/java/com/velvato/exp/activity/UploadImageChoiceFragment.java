/*
 * Dialog fragment that asks whether an image should come from the camera or the album and passes
 * the choice back to its host activity. The host must implement OnUploadImageChoiceListener, which
 * onAttach checks, and must supply an "uploadFlag" argument, which is returned unchanged with the
 * choice so the host knows which image the dialog was for.
 */
package com.velvato.exp.activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velvato.exp.R;

public class UploadImageChoiceFragment extends DialogFragment {

	/** 父窗口返回数据的监听器 **/
	private OnUploadImageChoiceListener uploadImageChoiceListener;

	public UploadImageChoiceFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// getArguments() must be non-null here, so the fragment has to be created with a Bundle
		// holding "uploadFlag"; a missing key reads as 0.
		final int uploadWhatFlag = this.getArguments().getInt("uploadFlag");
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragement_upload_image_choice,
				container, false);

		// 拍照按钮
		view.findViewById(R.id.upload_image_take_photo_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Source code 0 means the camera; the dialog closes right after the host
						// is notified.
						uploadImageChoiceListener.onFragmentInteraction(
								uploadWhatFlag, 0);
						dismiss();
					}
				});

		// 从相册中选择按钮
		view.findViewById(R.id.upload_image_from_album_btn)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Source code 1 means the album.
						uploadImageChoiceListener.onFragmentInteraction(
								uploadWhatFlag, 1);
						dismiss();
					}
				});

		// 取消按钮
		view.findViewById(R.id.upload_image_canncel).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		return view;
	}

	/**
	 * 本Fragment的父窗口需要实现此接口,进行图片选取后者进行拍照获取本地图片的选择
	 * 
	 */
	public interface OnUploadImageChoiceListener {
		/**
		 * uploadWhatFlag echoes the "uploadFlag" argument; uploadFromFlag is 0 for the camera and
		 * 1 for the album.
		 */
		void onFragmentInteraction(int uploadWhatFlag, int uploadFromFlag);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// To make sure that the parent activity has implemented the
		// callback interface. If not, it throws an exception.
		try {
			// onAttach runs before onCreateView, so the button handlers can count on this field
			// being set.
			uploadImageChoiceListener = (OnUploadImageChoiceListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnUploadImageChoiceListener");
		}
	}

}
