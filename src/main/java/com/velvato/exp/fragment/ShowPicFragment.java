/*
 * One page of a picture viewer. newInstance stores the path in the arguments, and onCreateView
 * reads it back and loads it into a SimpleDraweeView. Long presses go to the hosting activity only
 * when it implements OnLongclickCallBack.
 */
package com.velvato.exp.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.velvato.exp.R;

import java.io.File;

/** 大图浏览中的一页，显示 "path" 指向的网络地址或本地文件；长按交给实现了 OnLongclickCallBack 的页面 **/
public class ShowPicFragment extends Fragment {

	public interface OnLongclickCallBack {
		void onLongClick(View view, String filepath);
	}

	public static ShowPicFragment newInstance(String path) {
		ShowPicFragment fragment = new ShowPicFragment();
		Bundle args = new Bundle();
		args.putString("path", path);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final String path = getArguments().getString("path");
		SimpleDraweeView picIv = (SimpleDraweeView) inflater.inflate(R.layout.fragment_show_pic, container, false);
		// A path starting with "/" is taken as a local file, so "/sdcard/a.jpg" becomes a file
		// Uri; anything else, such as an http address, is parsed as a Uri directly.
		picIv.setImageURI(path.startsWith("/") ? Uri.fromFile(new File(path)) : Uri.parse(path));
		picIv.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				if (getActivity() instanceof OnLongclickCallBack) {
					((OnLongclickCallBack) getActivity()).onLongClick(v, path);
				}
				// Returning true consumes the long press even when the activity does not take the
				// callback, so no click is delivered after it.
				return true;
			}
		});
		return picIv;
	}
}
