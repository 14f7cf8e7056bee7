/*
 * Generic adapter base that owns its item list. getView creates a row through createConvertView
 * only when no recycled view is given, then always calls freshConvertView to bind the item at that
 * position. Every appendData, remove and clear edits the list and then calls notifyDataSetChanged.
 */
package com.velvato.common.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器：convertView为空时createConvertView，再freshConvertView刷新数据
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	private List<T> list = new ArrayList<T>();

	public BaseListAdapter(Context context) {
	}

	/**
	 * Returns the live list. Edits made through it skip notifyDataSetChanged, so call that
	 * yourself afterwards.
	 */
	public List<T> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when items are inserted or removed before them.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = createConvertView(position, parent);
		}
		freshConvertView(position, convertView, parent);
		return convertView;
	}

	protected abstract View createConvertView(int position, ViewGroup parent);

	protected abstract void freshConvertView(int position, View convertView, ViewGroup parent);

	public void appendData(List<T> data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	public void appendData(T data) {
		list.add(data);
		notifyDataSetChanged();
	}

	/**
	 * position must lie within 0..size, or the list throws IndexOutOfBoundsException.
	 */
	public void appendData(int position, List<T> data) {
		list.addAll(position, data);
		notifyDataSetChanged();
	}

	public void appendData(int position, T data) {
		list.add(position, data);
		notifyDataSetChanged();
	}

	/**
	 * Removes only the first element equal to data. Absent data changes nothing, but the view is
	 * still notified.
	 */
	public void remove(T data) {
		list.remove(data);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}
}
