/*
 * Binds FavorShop rows for a shop list grouped by sort letter. Each row shows the name,
 * customer-flow and sales lines in two-colour text, a favourite icon, up to two device buttons and
 * a more button, plus a letter header on the first row of each letter group. Headers come from
 * getSectionForPosition and getPositionForSection, which compare the uppercased first character of
 * each sort letter, so a header shows only on the first row carrying that letter. Favourite and
 * device taps go to the ActionListener, while the more button and the row itself start activities
 * directly with the shop's data.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.model.Device;
import com.dallalix.teldatro.model.FavorShop;
import com.dallalix.teldatro.ui.MendianActivity;
import com.dallalix.teldatro.ui.MineDeviceActivity;
import com.teldatro.framework.util.KeyboardUtils;
import com.teldatro.framework.widgets.DrawableText;

import java.util.List;
import java.util.Locale;

public class ShopListAdapter extends BaseListAdapter<FavorShop>
{
    /**
     * Set by the only constructor; false hides every letter header.
     */
    private boolean showLetter = true;

	private ActionListener listener;
	
	public ShopListAdapter(Activity activity, boolean showLetter, ActionListener listener)
	{
		super(activity);
		this.listener = listener;
		this.showLetter = showLetter;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		if (view == null)
		{
			// Inflated with no parent, and every child view is looked up through ViewFinder again
			// on each bind.
			view = getLayoutInflater().inflate(R.layout.list_item_shop, null);
		}

		// container
		LinearLayout containerLayout = (LinearLayout) ViewFinder.find(view, R.id.list_item_shop_container);

		// letter
		TextView letter = (TextView) ViewFinder.find(view, R.id.list_item_shop_letter);

		// shop name
		TextView name = (TextView) ViewFinder.find(view, R.id.list_item_shop_name);

		// keliu
		TextView keliu = (TextView) ViewFinder.find(view, R.id.list_item_shop_keliu);

		// sales
		TextView sales = (TextView) ViewFinder.find(view, R.id.list_item_shop_sales);

		// favor
		final ImageButton favorButton = (ImageButton) ViewFinder.find(view, R.id.list_item_shop_favor);

		// video container
		LinearLayout videoContainer = (LinearLayout) ViewFinder.find(view, R.id.list_item_shop_video_container);

		// video1
		final DrawableText videoOne = (DrawableText) ViewFinder.find(view, R.id.list_item_shop_video_01);

		// video2
		final DrawableText videoTwo = (DrawableText) ViewFinder.find(view, R.id.list_item_shop_video_02);

		// video more
		ImageView videoMore = (ImageView) ViewFinder.find(view, R.id.list_item_shop_video_more);

		// A null entry skips all text, icon and device binding, but the click handlers below are
		// still installed with the null reference. The more button returns early on it; the video
		// buttons hand it to onVideo as is.
		final FavorShop itemData = items.get(position);
		if (itemData != null)
		{
			// An empty name is written as "" so a recycled row does not keep the previous shop's
			// name.
			if (!TextUtils.isEmpty(itemData.getName()))
			{
				name.setText(itemData.getName());
			}
			else
			{
				name.setText("");
			}

			// set keliu
			String customers = itemData.getCustomers();
			StringBuffer sbKeliu = new StringBuffer();

			// The label is the index_flow text followed by the customer count, or by the flow_none
			// text when the count is null or empty.
			sbKeliu.append(activity.getString(R.string.index_flow));
			if (customers != null && !TextUtils.isEmpty(customers))
			{
				sbKeliu.append(customers);
			}
			else
			{
				sbKeliu.append(activity.getString(R.string.flow_none));
			}

			String keliuStr = sbKeliu.toString().trim();
			SpannableStringBuilder keliuSpannableStringBuilder = new SpannableStringBuilder(keliuStr.toString().trim());
			// 设置字体颜色
			keliuSpannableStringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.shop_list_normal_color)), 0,
					2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The first two characters keep the normal colour and everything from index 2 to the
			// end turns yellow, so the split lines up with the prefix only when index_flow is two
			// characters long.
			keliuSpannableStringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.main_text_yellow_color)), 2,
					keliuStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			keliu.setText(keliuSpannableStringBuilder);

			// set total sale
			String totalSale = itemData.getTotalSale();
			StringBuffer sbTotalSale = new StringBuffer();

			sbTotalSale.append(activity.getString(R.string.index_sales));

			if (totalSale != null && !TextUtils.isEmpty(totalSale))
			{
				sbTotalSale.append(totalSale);
			}
			else
			{
				sbTotalSale.append(activity.getString(R.string.flow_none));
			}

			String totalSaleStr = sbTotalSale.toString().trim();
			// 设置字体颜色
			SpannableStringBuilder salesSpannableStringBuilder = new SpannableStringBuilder(totalSaleStr);
			// Same scheme as the flow line but split at index 3: the first three characters keep
			// the normal colour and the rest is yellow.
			salesSpannableStringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.shop_list_normal_color)), 0, 3,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			salesSpannableStringBuilder.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.main_text_yellow_color)), 3,
					totalSaleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sales.setText(salesSpannableStringBuilder);
			// Shows the letter only on the first row whose sort letter starts with the same
			// character: with sort letters A, A, B the headers appear at positions 0 and 2. An
			// empty or null sort letter gives section -1, which never equals a position, so its
			// header stays hidden.
			int section = getSectionForPosition(position);
			if (showLetter && position == getPositionForSection(section))
			{
				letter.setVisibility(View.VISIBLE);
				letter.setText(itemData.getSortLetter());
			}
			else
			{
				letter.setVisibility(View.GONE);
			}

			// favor
			if (itemData.isFavored())
			{
				favorButton.setImageResource(R.drawable.videopark_collection_pressed);
			}
			else
			{
				favorButton.setImageResource(R.drawable.videopark_collection);
			}

			favorButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Returns early whenever KeyboardUtils.isFastClick(600L) is true, so those
					// taps never reach onFavor.
					if (KeyboardUtils.isFastClick(600L))
						return;
					if (listener != null)
					{
						// Besides the shop id, onFavor receives the button itself and the row
						// position captured at bind time.
						listener.onFavor(itemData.getId(), favorButton, position);
					}
				}
			});

			List<Device> itemDevices = itemData.getDevices();
			// The device area is hidden for a null or empty device list; otherwise bindVideos
			// fills the slots according to the list's size.
			if (itemDevices != null && !itemDevices.isEmpty())
			{
				videoContainer.setVisibility(View.VISIBLE);
				int size = itemDevices.size();
				bindVideos(size, itemData, videoOne, videoTwo, videoMore);
			}
			else
			{
				videoContainer.setVisibility(View.GONE);
			}
		}

		videoOne.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View holder)
			{
				if (listener != null)
				{
					// Indexes 0 and 1 match the first and second devices that bindVideos shows.
					listener.onVideo(itemData, 0);
				}
			}
		});

		videoTwo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View holder)
			{
				if (listener != null)
				{
					listener.onVideo(itemData, 1);
				}
			}
		});

		videoMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// An id of -1 opens nothing; otherwise the id goes as a string extra together with
				// the shop name.
				if (itemData == null || itemData.getId() == -1)
					return;

				Bundle extras = new Bundle();
				extras.putString("INTENT_ROOT_ID_TAG", "" + itemData.getId());
				extras.putString("INTENT_SHOP_NAME", itemData.getName());
				Intent intent = new Intent(activity, MineDeviceActivity.class);
				intent.putExtras(extras);
				activity.startActivity(intent);
			}
		});

		containerLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Checks only that the list is non-empty; the captured itemData is what gets
				// parcelled into the MendianActivity extras.
				if (items == null || items.size() == 0)
					return;

				Bundle extras = new Bundle();
				extras.putParcelable("INTENT_PARCEL_TAG", itemData);
				Intent intent = new Intent(activity, MendianActivity.class);
				intent.putExtras(extras);
				activity.startActivity(intent);
			}
		});
		return view;
	}

	/**
	 * Scans items from the start and returns the first index whose uppercased sort letter begins
	 * with the character code sectionIndex, or -1 when none does. Empty sort letters are skipped.
	 * A null sort letter or null list throws NullPointerException, which is caught here and ends
	 * the scan with -1. Each call is linear in the list size, and getView calls it once per bound
	 * row.
	 */
	public int getPositionForSection(int sectionIndex)
	{
		try
		{
			int size = items.size();
			for (int i = 0; i < size; i++)
			{
				String sortStr = items.get(i).getSortLetter();
				if ("".equals(sortStr))
					continue;
				char firstChar = sortStr.toUpperCase(Locale.getDefault()).charAt(0);
				if (firstChar == sectionIndex)
				{
					return i;
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
		return -1;
	}

	/**
	 * Returns the uppercased first character of the row's sort letter as an int, so "b" and "B"
	 * both give 66. It returns -1 when the list is null or empty, the position is past the end, or
	 * the sort letter is null or empty. Uppercasing uses the default locale, so a letter such as i
	 * can map to a different code under a Turkish locale.
	 */
	public int getSectionForPosition(int position)
	{
		if (items == null || items.isEmpty() || position >= items.size())
			return -1;
		String sortStr = items.get(position).getSortLetter();
		if (sortStr != null && !TextUtils.isEmpty(sortStr))
		{
			return sortStr.toUpperCase(Locale.getDefault()).charAt(0);
		}
		return -1;
	}

	/**
	 * 设置摄像头显示信息
	 */
	private void bindVideos(int size, FavorShop itemData, DrawableText videoOne, DrawableText videoTwo, ImageView videoMore)
	{
		// Fills up to two device slots from the first two devices. More than two shows both slots
		// and the more button, exactly two shows both and hides more, and one hides the second
		// slot. INVISIBLE keeps each hidden view's space, so rows keep the same layout. size must
		// equal the device list's size for the indexed reads to stay in range.
		List<Device> itemDevices = itemData.getDevices();

		if (size > 2)
		{
			videoTwo.setVisibility(View.VISIBLE);
			videoMore.setVisibility(View.VISIBLE);
			videoOne.setText(itemDevices.get(0).getName());
			videoTwo.setText(itemDevices.get(1).getName());
			// Status 0 picks the offline icon and background, status 1 the online ones; ptzEnable
			// 0 picks the plain shoplist icon and 1 the ballmachine icon. Any other status or
			// ptzEnable value leaves the slot's icon and background unchanged, which on a recycled
			// row belong to another shop's device.
			if (itemDevices.get(0).getStatus() == 0)
			{
				if (itemDevices.get(0).getPtzEnable() == 0)
				{
					videoOne.setDrawableResource(R.drawable.shoplist_offline);
					videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
				}
				else if (itemDevices.get(0).getPtzEnable() == 1)
				{
					videoOne.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
					videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
				}
			}
			else if (itemDevices.get(0).getStatus() == 1)
			{
				if (itemDevices.get(0).getPtzEnable() == 0)
				{
					videoOne.setDrawableResource(R.drawable.shoplist_online);
					videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
				}
				else if (itemDevices.get(0).getPtzEnable() == 1)
				{
					videoOne.setDrawableResource(R.drawable.shoplist_ballmachine_online);
					videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
				}
			}

			if (itemDevices.get(1).getStatus() == 0)
			{
				if (itemDevices.get(1).getPtzEnable() == 0)
				{
					videoTwo.setDrawableResource(R.drawable.shoplist_offline);
					videoTwo.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
				}
				else if (itemDevices.get(1).getPtzEnable() == 1)
				{
					videoTwo.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
					videoTwo.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
				}
			}
			else if (itemDevices.get(1).getStatus() == 1)
			{
				if (itemDevices.get(1).getPtzEnable() == 0)
				{
					videoTwo.setDrawableResource(R.drawable.shoplist_online);
					videoTwo.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
				}
				else if (itemDevices.get(1).getPtzEnable() == 1)
				{
					videoTwo.setDrawableResource(R.drawable.shoplist_ballmachine_online);
					videoTwo.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
				}
			}
		}
		else
		{
			// The more button is hidden whenever there are one or two devices.
			videoMore.setVisibility(View.INVISIBLE);
			if (size == 1)
			{
				videoTwo.setVisibility(View.INVISIBLE);
				videoOne.setText(itemDevices.get(0).getName());
				if (itemDevices.get(0).getStatus() == 0)
				{
					if (itemDevices.get(0).getPtzEnable() == 0)
					{
						videoOne.setDrawableResource(R.drawable.shoplist_offline);
						videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
					}
					else if (itemDevices.get(0).getPtzEnable() == 1)
					{
						videoOne.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
						videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
					}
				}
				else if (itemDevices.get(0).getStatus() == 1)
				{
					if (itemDevices.get(0).getPtzEnable() == 0)
					{
						videoOne.setDrawableResource(R.drawable.shoplist_online);
						videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
					}
					else if (itemDevices.get(0).getPtzEnable() == 1)
					{
						videoOne.setDrawableResource(R.drawable.shoplist_ballmachine_online);
						videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
					}
				}

			}
			else
			{
				videoTwo.setVisibility(View.VISIBLE);
				videoOne.setText(itemDevices.get(0).getName());
				videoTwo.setText(itemDevices.get(1).getName());
				if (itemDevices.get(0).getStatus() == 0)
				{
					if (itemDevices.get(0).getPtzEnable() == 0)
					{
						videoOne.setDrawableResource(R.drawable.shoplist_offline);
						videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
					}
					else if (itemDevices.get(0).getPtzEnable() == 1)
					{
						videoOne.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
						videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
					}
				}
				else if (itemDevices.get(0).getStatus() == 1)
				{
					if (itemDevices.get(0).getPtzEnable() == 0)
					{
						videoOne.setDrawableResource(R.drawable.shoplist_online);
					}
					else if (itemDevices.get(0).getPtzEnable() == 1)
					{
						videoOne.setDrawableResource(R.drawable.shoplist_ballmachine_online);
					}
					// In this branch an online first device gets the online background whatever
					// its ptzEnable value, unlike the other branches, where the background changes
					// only for ptzEnable 0 or 1.
					videoOne.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
				}

				if (itemDevices.get(1).getStatus() == 0)
				{
					if (itemDevices.get(1).getPtzEnable() == 0)
					{
						videoTwo.setDrawableResource(R.drawable.shoplist_offline);
						videoTwo.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
					}
					else if (itemDevices.get(1).getPtzEnable() == 1)
					{
						videoTwo.setDrawableResource(R.drawable.shoplist_ballmachine_offline);
						videoTwo.setBackgroundResource(R.drawable.shop_list_item_video_bg_offline_selector);
					}
				}
				else if (itemDevices.get(1).getStatus() == 1)
				{
					if (itemDevices.get(1).getPtzEnable() == 0)
					{
						videoTwo.setDrawableResource(R.drawable.shoplist_online);
						videoTwo.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
					}
					else if (itemDevices.get(1).getPtzEnable() == 1)
					{
						videoTwo.setDrawableResource(R.drawable.shoplist_ballmachine_online);
						videoTwo.setBackgroundResource(R.drawable.shop_list_item_video_bg_online_selector);
					}
				}
			}
		}
	}
	
	/**
	 * onFavor receives the shop id, the tapped button and the row position; onVideo receives the
	 * shop and the slot index, 0 or 1.
	 */
	public interface ActionListener
	{
		void onFavor(int shopId, ImageButton favorButton, int position);
		
		void onVideo(FavorShop shop, int index);
	}
}
