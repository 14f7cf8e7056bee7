/*
 * Display entry with the fixed view type 0, whose view creation returns null and whose refresh
 * step is empty, so it supplies no row content of its own.
 */
package com.velvato.exp.adapter;

import android.app.Activity;
import android.view.View;

import com.easemob.chat.EMMessage;
import com.velvato.exp.handler.MessageViewBaseHolder;

public class MessageTextItem extends MessageBaseItem {
	private EMMessage mMsg;
	private Activity mCtx;

	@Override
	public int getViewType() {
		return 0;
	}

	@Override
	protected void freshConvertView(MessageViewBaseHolder convertView) {

	}

	@Override
	protected View createConvertView() {
		return null;
	}

}
