/*
 * Scans for a QR code by polling camera frames and returns the decoded text as the "result" extra
 * with RESULT_OK. scanTask grabs one frame through CameraFrame.capture and decodes it with ZXing's
 * QRCodeReader. When there is no frame or no code, it re-posts itself on mHandler one second
 * later. Polling starts in onResume and stops in onPause, so no scan runs while the screen is
 * hidden.
 */
package com.velvato.exp.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.velvato.exp.R;
import com.velvato.stubs.camera.CameraFrame;

/** 扫描二维码，识别出的内容以 "result" 返回 **/
public class MipcaActivityCapture extends Activity {

	private Handler mHandler = new Handler();

	private Runnable scanTask = new Runnable() {

		@Override
		public void run() {
			CameraFrame frame = CameraFrame.capture();
			if (frame != null) {
				try {
					// The whole frame is decoded: the crop starts at 0,0, spans the full width and
					// height, and is not mirrored.
					Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
							new PlanarYUVLuminanceSource(frame.luminance, frame.width, frame.height,
									0, 0, frame.width, frame.height, false))));
					Intent data = new Intent();
					data.putExtra("result", result.getText());
					setResult(RESULT_OK, data);
					finish();
					// Returning here skips the re-post below, so no further scan is scheduled
					// after a result.
					return;
				} catch (ReaderException e) {
					// 这一帧没有识别出二维码，稍后再取下一帧
				}
			}
			mHandler.postDelayed(this, 1000);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mipca_capture);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(R.layout.actionbar_my_custom);
		View view = actionBar.getCustomView();
		view.findViewById(R.id.actionbar_custom_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) view.findViewById(R.id.actionbar_custom_tv)).setText("扫一扫");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHandler.post(scanTask);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This pairs with the post in onResume; without it, a delayed scan would keep firing after
		// the screen is hidden.
		mHandler.removeCallbacks(scanTask);
	}
}
