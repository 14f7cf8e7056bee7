/*
 * Base for chat message rows. getView records the position, asks the subclass for a new view only
 * when none is reused, and then refreshes the view through the holder stored in its tag.
 */
package com.velvato.exp.adapter;

import android.view.View;

import com.velvato.exp.handler.MessageViewBaseHolder;
import com.velvato.exp.interfaces.MessageItem;

/**
 * 聊天消息行的基类：没有可复用的view时由子类创建（holder放在tag中），再由子类刷新
 */
public abstract class MessageBaseItem implements MessageItem {
	protected Object mItem;
	private int mPosition;

	@Override
	public View getView(View convertView, int position) {
		mPosition = position;
		if (convertView == null) {
			convertView = createConvertView();
		}
		// createConvertView must put a MessageViewBaseHolder in the view's tag, or this cast
		// fails.
		freshConvertView((MessageViewBaseHolder) convertView.getTag());
		return convertView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public <T> T getItem() {
		return (T) mItem;
	}

	@Override
	public int getPosition() {
		return mPosition;
	}

	protected abstract View createConvertView();

	protected abstract void freshConvertView(MessageViewBaseHolder holder);
}
