/*
 * Backs a three-column photo picker grid. Each entry of the path list fills one square cell, and
 * one extra cell after the photos shows the add icon until the list holds exactly maxPicCount
 * entries. Cells load remote paths as they are and local paths as file URIs, sized to a third of
 * the width passed to the constructor. Delete taps remove entries from the same list that getPaths
 * returns and then redraw the grid, so callers read the current selection from that list.
 */
package com.dallalix.teldatro.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.dallalix.teldatro.R;
import com.dallalix.teldatro.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class PhotoGridAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	private Context context;
	private List<String> paths;
	private int screenWidth;
	private int itemSize;
	private int maxPicCount;

	public PhotoGridAdapter(Context context, int width)
	{
		this.inflater = LayoutInflater.from(context);
		this.screenWidth = width;
		// For a width of 1080, itemSize is 360 pixels for image loading, while applyItemSize gives
		// each cell a height of 352.
		this.itemSize = screenWidth / 3;
		this.context = context;
		this.paths = new ArrayList<String>();
	}

	@Override
	public int getCount()
	{
		// Until setMaxPic is called maxPicCount is 0, so an empty list gives a count of 0 and a
		// non-empty list always gets the extra add cell.
		return paths.size() == maxPicCount ? paths.size() : (paths.size() + 1);
	}

	@Override
	public Object getItem(int position)
	{
		return paths == null ? null : paths.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public void setMaxPic(int maxPic)
	{
		this.maxPicCount = maxPic;
	}

	public int getMaxPic()
	{
		return maxPicCount;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (null == view)
		{
			view = inflater.inflate(R.layout.item_photo_grid, parent, false);
			applyItemSize(view);
		}

		ImageView photoView = (ImageView) ViewFinder.find(view, R.id.item_photo_grid_photo);
		ImageView deleteView = (ImageView) ViewFinder.find(view, R.id.item_photo_grid_delete);

		// the slot after the last photo shows the "add" button
		if (position == paths.size())
		{
			if (position == maxPicCount)
				photoView.setVisibility(View.GONE);
			deleteView.setVisibility(View.GONE);
			Glide.with(context).load(R.drawable.icon_addpic_focused).into(photoView);
		}
		else
		{
			String path = paths.get(position);

			boolean isRemote = path.startsWith("http");
			if (isRemote)
			{
				ImageLoader.loadWithSize(this.context, path, photoView, itemSize, itemSize);
			}
			else
			{
				ImageLoader.loadWithSize(this.context, "file://" + path, photoView, itemSize, itemSize);
			}

			if (maxPicCount == 1)
				deleteView.setVisibility(View.GONE);
			else
			{
				deleteView.setVisibility(View.VISIBLE);
				// The listener keeps the position from this bind; removing it shifts later photos
				// down one index, and notifyDataSetChanged rebinds every cell with fresh
				// positions.
				deleteView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						paths.remove(position);
						PhotoGridAdapter.this.notifyDataSetChanged();
					}
				});
			}
		}

		return view;
	}

	private void applyItemSize(View view)
	{
		int size = screenWidth / 3 - 8;
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size);
		view.setLayoutParams(params);
	}

	public List<String> getPaths()
	{
		return paths;
	}

	/**
	 * Stores the reference rather than copying it, so later deletes in the grid change the
	 * caller's list.
	 */
	public void setPaths(List<String> paths)
	{
		this.paths = paths;
	}
}
