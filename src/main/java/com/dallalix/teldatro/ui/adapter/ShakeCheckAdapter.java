/*
 * Binds ShakeCheckEntity rows, each with an image, a label, and share, download and play buttons.
 * Image, play and share taps are forwarded by position to the ItemActionListener given at
 * construction. The download button fetches the entry's image itself, saves it as a PNG under the
 * camera storage folder and then shows a toast. Views are reused through a ViewHolder stored in
 * the row's tag, so every bind resets the image and label and installs all four click handlers
 * again.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.config.Constants;
import com.dallalix.teldatro.image.ImageLoader;
import com.dallalix.teldatro.model.ShakeCheckEntity;
import com.teldatro.framework.util.FileUtil;
import com.teldatro.framework.util.KeyboardUtils;

public class ShakeCheckAdapter extends BaseListAdapter<ShakeCheckEntity>
{
	private ItemActionListener listener;
	
	public ShakeCheckAdapter(Activity activity, ItemActionListener listener)
	{
		super(activity);
		this.listener = listener;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if(convertView == null)
		{
			holder = new ViewHolder();
			// With no parent given, the row root's layout attributes from the XML are not applied
			// against the list.
			convertView = getLayoutInflater().inflate(R.layout.list_item_shake_chek, null);
			holder.imageView= (ImageView) convertView.findViewById(R.id.list_item_shake_check_image);
			holder.nameView = (TextView) convertView.findViewById(R.id.list_item_shake_check_name);
			holder.shareView= (ImageView) convertView.findViewById(R.id.list_item_shake_check_share);
			holder.downloadView= (ImageView) convertView.findViewById(R.id.list_item_shake_check_download);
			holder.playView= (ImageView) convertView.findViewById(R.id.list_item_shake_check_play);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final ShakeCheckEntity obj = items.get(position);
		final String url = obj.getUrl();
		if (!TextUtils.isEmpty(url))
		{
			ImageLoader.loadImage(activity, url, holder.imageView);
		}
		else
		{
			// Clears the image so a recycled row does not keep the picture of the entry it showed
			// before.
			holder.imageView.setImageDrawable(null);
		}

		final String name = obj.getName();
		final String shopName = obj.getShopName();
		// Builds the label as shop(name): shop "A" and name "B" give "A(B)". With only one of them
		// set the label is that value alone, and with neither it is empty.
		StringBuffer sb = new StringBuffer();
		if (shopName != null && !TextUtils.isEmpty(shopName))
		{
			sb.append(shopName);
			if (name != null && !TextUtils.isEmpty(name))
			{
				sb.append("(");
				sb.append(name);
				sb.append(")");
			}
		}
		else if (name != null && !TextUtils.isEmpty(name))
		{
			sb.append(name);
		}

		holder.nameView.setText(sb.toString().trim());
		
		// A null listener makes the image, play and share taps do nothing.
		holder.imageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onImageClick(position);
				}
			}
		});
		
		holder.playView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onPlayClick(position);
				}
			}
		});
		
		holder.downloadView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				if (!TextUtils.isEmpty(url))
				{
					// Only a non-null bitmap is saved, under a name from FileUtil.createFileName
					// with a png extension; when no bitmap arrives nothing is written and no toast
					// is shown.
					ImageLoader.loadBitmap(activity, url, new ImageLoader.BitmapCallback()
					{
						@Override
						public void onBitmapLoaded(Bitmap bitmap)
						{
							if (bitmap != null)
							{
								FileUtil.saveBitmap(activity, FileUtil.createFileName("png"), Constants.StoragePaths.cameraDir, bitmap);
								KeyboardUtils.showToast(activity, activity.getString(R.string.picture_saved_to_album));
							}
						}
					});				
				}
			}
		});
		
		holder.shareView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onShareClick(position);
				}
			}
		});

		return convertView;
	}

	class ViewHolder
	{
		ImageView imageView;
		TextView nameView;
		ImageView shareView;
		ImageView downloadView;
		ImageView playView;
	}
	
	/**
	 * Each callback receives the adapter position captured when the row was bound.
	 */
	public interface ItemActionListener
	{
		void onImageClick(int position);
		
		void onPlayClick(int position);
		
		void onShareClick(int position);
	}
}
