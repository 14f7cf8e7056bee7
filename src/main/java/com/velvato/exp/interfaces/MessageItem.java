/*
 * Contract for one row of a message list: it reports a view type, builds or reuses its row view,
 * and exposes its data and its list position.
 */
package com.velvato.exp.interfaces;

import android.view.View;

public interface MessageItem {
    
    /**
     * 获得每个item的value的类型
     * @return
     */
    public int getViewType();
    
    /**
     * 获得item对应的view;
     * @param convertView  api 机制中的view，内部可以复用
     * @param position  item的位置;
     * @return
     */
    public View getView(View convertView, int position);
    
    /**
     * 获取item的数据
     * @return
     */
    public <T> T getItem();
    
    /**
     * 获得这个msg在数据列表中的位置
     * @return
     */
    public int getPosition();
}
