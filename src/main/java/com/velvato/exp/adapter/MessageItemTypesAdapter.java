/*
 * Backs a list view with two parallel lists: the raw data in arrayList and the MessageItem entries
 * that the subclass's convertDataToMessageItem builds from it. Count, item, view type and row view
 * are all read from mMessageItem, so what is shown follows that list alone. setDatas replaces both
 * lists, appendDatas extends both, and resetDatas rebuilds only the display list from new data.
 */
package com.velvato.exp.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velvato.exp.holder.GstoneMessageType;
import com.velvato.exp.interfaces.MessageItem;

import java.util.ArrayList;
import java.util.List;

public abstract class MessageItemTypesAdapter<T> extends BaseAdapter {
	private List<T> arrayList = new ArrayList<T>();
	final List<MessageItem> mMessageItem = new ArrayList<MessageItem>();

	public List<T> getArrayList() {
		return arrayList;
	}

	public List<MessageItem> getMessageItem() {
		return mMessageItem;
	}

	protected MessageItemTypesAdapter() {
	}

	public void setDatas(List<T> datas) {
		mMessageItem.clear();
		arrayList.clear();
		if (arrayList != null && datas != null) {
			arrayList.addAll(datas);
		}
		for (int i = 0; i < datas.size(); i++) {
			this.mMessageItem.add(convertDataToMessageItem(datas.get(i), i));
		}
		// Changed rather than invalidated, so the list view picks up the new item count.
		this.notifyDataSetChanged();
	}

	public void appendDatas(List<T> datas) {
		if (arrayList != null && datas != null) {
			arrayList.addAll(datas);
		}
		// Indexes given to the converter count from zero within datas, so appending three items to
		// ten existing ones passes 0 to 2, not 10 to 12.
		for (int i = 0; i < datas.size(); i++) {
			this.mMessageItem.add(convertDataToMessageItem(datas.get(i), i));
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Inserts an item at the given position without notifying the list.
	 * 
	 * @param msgItem
	 * @param position
	 */
	public void appendData(MessageItem msgItem, int position) {
		this.mMessageItem.add(position, msgItem);
	}

	/**
	 * reset datas
	 * 
	 * @param datas
	 */
	public void resetDatas(List<T> datas) {
		mMessageItem.clear();
		for (int i = 0; i < datas.size(); i++) {
			this.mMessageItem.add(convertDataToMessageItem(datas.get(i), i));
		}
		this.notifyDataSetChanged();
	}

	@Override
	public int getViewTypeCount() {
		// Each MessageItem's getViewType must fall between 0 and this count minus one, because the
		// list view uses the type to choose a pool of recycled views.
		return GstoneMessageType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return this.mMessageItem.get(position).getViewType();
	}

	@Override
	public int getCount() {
		return this.mMessageItem.size();
	}

	@Override
	public Object getItem(int position) {
		return this.mMessageItem.get(position).getItem();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflating and binding are both left to the MessageItem, which receives the recycled view
		// exactly as the list passes it.
		return mMessageItem.get(position).getView(convertView, position);
	}

	/**
	 * define the way that converting your data to MessageItem,should @Override
	 * it in your sub class.
	 */
	protected abstract MessageItem convertDataToMessageItem(T msg, int position);

	public void clear() {
		if (mMessageItem != null) {
			mMessageItem.clear();
		}
		if (arrayList != null) {
			arrayList.clear();
		}
	}

	public void remove(T data) {
		// Only the first display entry whose wrapped item is the same object as data, or equals
		// it, is removed; arrayList.remove likewise drops only its first equal element.
		for (int i = 0; i < mMessageItem.size(); i++) {
			Object item = mMessageItem.get(i).getItem();
			if (item == data || (item != null && item.equals(data))) {
				mMessageItem.remove(i);
				break;
			}
		}
		arrayList.remove(data);
		this.notifyDataSetChanged();
	}
	
	public void remove(int index) {
		mMessageItem.remove(index);
		this.notifyDataSetChanged();
	}

}
