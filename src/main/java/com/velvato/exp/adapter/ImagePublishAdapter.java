/*
 * Backs a picture grid for composing a post: one cell for each chosen image, followed by an add
 * button, up to nine cells in all. getView asks isShowAddItem whether a position equals the list
 * size, and shows the add button there. Image cells are drawn by ImageDisplayer from each item's
 * thumbnail and source paths.
 */
package com.velvato.exp.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velvato.exp.R;
import com.velvato.exp.data.ImageItem;
import com.velvato.exp.utils.ImageDisplayer;

import java.util.ArrayList;
import java.util.List;

public class ImagePublishAdapter extends BaseAdapter
{
	private Context mContext;
	private LayoutInflater mInflater;
	private List<ImageItem> mDataList=new ArrayList<ImageItem>();


	public ImagePublishAdapter(Context context, List<ImageItem> dataList)
	{
		mContext = context;
		this.mDataList = dataList;
		this.mInflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount()
	{
		// A null list still shows the single add cell. With 3 images the count is 4 and position 3
		// is the add button; with 9 images the count stays 9 and no add cell is shown.
		if (mDataList == null)
		{
			return 1;
		} else if (mDataList.size() == 9)
		{
			return 9;
		} else
		{
			return mDataList.size() + 1;
		}
	}

	@Override
	public Object getItem(int position)
	{
		// With nine images positions map one to one. Below nine, position p returns item p - 1 and
		// position 0 returns null.
		if(mDataList!=null&&mDataList.size()==9){
			return mDataList.get(position);
		}else if(mDataList!=null&&position-1>=0&&position<=mDataList.size()){
			return mDataList.get(position - 1);
		}else{
			return null;
		}
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_publish, null);
			holder=new ViewHolder();
			holder.imageIv=(ImageView) convertView.findViewById(R.id.item_grid_image);
			convertView.setTag(holder);
		} else
		{
			holder=(ViewHolder) convertView.getTag();
		}
		if (isShowAddItem(position))
		{
			holder.imageIv.setImageResource(R.drawable.btn_add_pic);
			holder.imageIv.setBackgroundResource(R.color.bg_gray);
		} else
		{
			// Uses position directly, so image cells occupy positions 0 to size - 1 ahead of the
			// add cell.
			ImageItem item = mDataList.get(position);
			System.out.println("--------->path==" + item.sourcePath);
			ImageDisplayer.getInstance(mContext).displayBmp(holder.imageIv,
					item.thumbnailPath, item.sourcePath);
		}
		return convertView;
	}
	private boolean isShowAddItem(int position)
	{
		// Treats a null list as empty, so position 0 is then the add cell.
		int size = mDataList == null ? 0 : mDataList.size();
		return position == size;
	}
    public class ViewHolder{
        public ImageView imageIv;

    }


}
