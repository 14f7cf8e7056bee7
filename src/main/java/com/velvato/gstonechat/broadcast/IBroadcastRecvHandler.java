/*
 * BroadcastReceiver that hands every broadcast to the callback given at construction, so callers
 * need not subclass it.
 */
package com.velvato.gstonechat.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 把收到的广播交给回调处理
 */
public class IBroadcastRecvHandler extends BroadcastReceiver {
	private RecvCallBack callBack;

	public IBroadcastRecvHandler(RecvCallBack callBack) {
		this.callBack = callBack;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// callBack must be non-null, or this throws on the first broadcast.
		callBack.onReceive(context, intent);
	}

	public interface RecvCallBack {
		void onReceive(Context context, Intent intent);
	}
}
