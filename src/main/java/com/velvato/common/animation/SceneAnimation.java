/*
 * Shows drawable frames one after another in an ImageView: play stores the view and callback, then
 * playScene decodes each frame, schedules the next one through postDelayed with the fixed
 * duration, and calls onComplete after the last frame.
 */
package com.velvato.common.animation;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class SceneAnimation {
	private ImageView iv;
	private int[] mFrameRess;
	private int mLastFrameNo;
	private int mDuration;
	private Bitmap bmp;
	private Callback callback;

	public SceneAnimation(int[] frameRess, int duration) {
		super();
		this.mFrameRess = frameRess;
		this.mDuration = duration;
		// With one frame this is 0, so onComplete fires right after frame 0 is shown, with no
		// delay.
		this.mLastFrameNo = frameRess.length - 1;

	}

	private void playScene(final int frameNO) {
		if (frameNO == 0) {
			this.bmp = BitmapFactory.decodeResource(iv.getResources(),
					mFrameRess[0]);
			iv.setImageBitmap(bmp);
			if (mLastFrameNo == 0) {
				if (callback != null)
					callback.onComplete();
			} else {
				this.playScene(1);
			}

		} else {
			iv.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Recycling the shown bitmap before decoding the next one means only one
					// decoded frame is held at a time.
					bmp.recycle();
					bmp = BitmapFactory.decodeResource(iv.getResources(),
							mFrameRess[frameNO]);
					iv.setImageBitmap(bmp);
					if (frameNO == mLastFrameNo) {
						if (callback != null)
							callback.onComplete();
					} else {
						playScene(frameNO + 1);
					}

				}
			}, mDuration);
		}
	}

	public void play(ImageView iv, Callback callback) {
		this.iv = iv;
		this.callback = callback;

		this.playScene(0);

	}

	public interface Callback {
		public void onComplete();
	}
}
