/*
 * Shows a selectable list of shops in a RecyclerView. Each row has the shop name and, when
 * location display is on, its address, or a placeholder text when the address is empty. A row tap
 * first reports the row's current adapter position to the ItemClickListener and then, only with
 * location display on, opens CruiseShopChangeActivity for that shop's id. The showLocation flag is
 * fixed at construction and governs both the address line and the navigation.
 */
package com.dallalix.teldatro.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallalix.teldatro.R;
import com.dallalix.teldatro.result.ShopListObj;
import com.dallalix.teldatro.ui.CruiseShopChangeActivity;
import com.dallalix.teldatro.color.StringUtils;

public class ShopChooseAdapter extends BaseRecyclerAdapter<ShopListObj>
{

	private ItemClickListener listener;
	
	/**
	 * Defaults to true, which the two-argument constructor keeps.
	 */
	private boolean showLocation = true;
	
	public ShopChooseAdapter(Activity activity, ItemClickListener listener)
	{
		super(activity);
		this.listener = listener;
	}
	
	public ShopChooseAdapter(Activity activity, boolean showLocation, ItemClickListener listener)
	{
		super(activity);
		this.showLocation = showLocation;
		this.listener = listener;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_choose_list, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)
	{
		final ViewHolder viewHolder = (ViewHolder) holder;
        final ShopListObj data = mList.get(position);
        
        // A null entry is skipped, so its row keeps whatever name, address and click handler it
        // last had.
        if ( data != null )
        {
            viewHolder.nameView.setText(data.getName());
            
            // With showLocation off, the location layout's visibility is not touched and stays as
            // inflated or as the recycled row left it.
            if(showLocation)
        	{
	            viewHolder.locationLayout.setVisibility(View.VISIBLE);
	            viewHolder.locationView.setText(StringUtils.isEmpty((CharSequence) data.getAddress())?
	            								mActivity.getString(R.string.problem_operate_content_nothing):
	            								data.getAddress());
        	}
            
            viewHolder.layout.setOnClickListener(new View.OnClickListener()
            {
            	@Override
            	public void onClick(View view)
            	{
            		if (listener != null)
					{
            			// getAdapterPosition gives the row's position at tap time, which can
            			// differ from the bound position after items move, and can be
            			// RecyclerView.NO_POSITION while the row is being removed.
            			listener.onItemClick(viewHolder.getAdapterPosition());
					}
            		
            		if(showLocation)
            		{
	            		Intent intent = new Intent(mActivity, CruiseShopChangeActivity.class);
						// data is the entry captured at bind time, not re-read from the list at
						// tap time; its id goes under the extra key "id".
						intent.putExtra("id", data.getId());
						mActivity.startActivity(intent);
            		}
            	}
            });
        }
	}
	
	private class ViewHolder extends RecyclerView.ViewHolder
    {
        LinearLayout  layout;
        LinearLayout locationLayout;
        TextView      nameView;
        TextView   locationView;

        ViewHolder(View itemView)
        {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.item_shop_choose_list_layout);
            locationLayout = (LinearLayout) itemView.findViewById(R.id.item_shop_choose_location_layout);
            nameView = (TextView) itemView.findViewById(R.id.item_shop_choose_list_item);
            locationView = (TextView) itemView.findViewById(R.id.item_shop_choose_list_location);
        }
    }
	
	public interface ItemClickListener
	{
		void onItemClick(int position);
 	}
}
