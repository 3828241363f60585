package com.melvilor.base.custom;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvilor.base.MenuStyle;
import com.melvilor.software.settings.MenuConfigManager;
import com.melvilor.splash.MenuType;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Tiles of the main menu (icon on its background, title). In the grouped main menu the tiles
 * follow the order the user arranged by dragging, which is kept by MenuConfigManager; the flat
 * menus of the licensed brands keep their fixed order.
 */
public class CustomMenuGridAdapter extends RecyclerView.Adapter<CustomMenuGridAdapter.MenuViewHolder>
{
	public interface MenuItemClickListener
	{
		void onMenuItemClick(MenuType menuType);
	}

	public interface MenuItemLongClickListener
	{
		boolean onMenuItemLongClick(MenuType menuType);
	}

	static class MenuViewHolder extends RecyclerView.ViewHolder
	{
		final ImageView	iconView;
		final TextView	titleView;

		MenuViewHolder(View itemView, ImageView iconView, TextView titleView)
		{
			super(itemView);
			this.iconView = iconView;
			this.titleView = titleView;
		}
	}

	private ArrayList<MenuType>		menuList			= new ArrayList<>();
	private MenuStyle				menuStyle			= MenuStyle.MENU_TYPE_GRID;
	// item layout set by the caller, 0: the one of the menu style
	private int						itemLayout			= 0;
	private boolean					groupEnabled		= false;
	private int						selection			= -1;
	private MenuItemClickListener	clickListener		= null;
	private MenuItemLongClickListener	longClickListener	= null;

	public void setMenuStyle(int style)
	{
		menuStyle = MenuStyle.fromValue(style);
	}

	public void setItemLayout(int layoutRes)
	{
		itemLayout = layoutRes;
	}

	/** Layout of the tiles. */
	public int getItemStyle()
	{
		return itemLayout != 0 ? itemLayout : menuStyle.getLayoutRes();
	}

	public int getColumnCount()
	{
		return menuStyle.getColumnCount();
	}

	public void setGroupEnabled(boolean enabled)
	{
		groupEnabled = enabled;
	}

	public void setMenuList(ArrayList<MenuType> list)
	{
		menuList = groupEnabled ? MenuConfigManager.getInstance().applyOrder(list) : new ArrayList<>(list);
		selection = -1;
		notifyDataSetChanged();
	}

	public void setOnMenuItemClickListener(MenuItemClickListener listener)
	{
		clickListener = listener;
	}

	public void setOnMenuItemLongClickListener(MenuItemLongClickListener listener)
	{
		longClickListener = listener;
	}

	public void refreshItem(MenuType menuType)
	{
		int index = menuList.indexOf(menuType);
		if (index >= 0)
		{
			notifyItemChanged(index);
		}
	}

	public void selectItem(MenuType menuType)
	{
		setSelection(menuList.indexOf(menuType));
	}

	public void setSelection(int position)
	{
		selection = position;
		notifyDataSetChanged();
	}

	/** Drag of a tile; the new order of the grouped menu is kept. */
	public void moveItem(int fromPosition, int toPosition)
	{
		if (fromPosition < 0 || toPosition < 0 || fromPosition >= menuList.size() || toPosition >= menuList.size())
		{
			return;
		}
		if (fromPosition < toPosition)
		{
			for (int i = fromPosition; i < toPosition; i++)
			{
				Collections.swap(menuList, i, i + 1);
			}
		}
		else
		{
			for (int i = fromPosition; i > toPosition; i--)
			{
				Collections.swap(menuList, i, i - 1);
			}
		}
		notifyItemMoved(fromPosition, toPosition);
		if (groupEnabled)
		{
			MenuConfigManager.getInstance().saveOrder(menuList);
		}
	}

	@Override
	public int getItemCount()
	{
		return menuList.size();
	}

	@NonNull
	@Override
	public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
	{
		ViewGroup itemView = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(getItemStyle(), parent, false);
		LinearLayout tile = new LinearLayout(parent.getContext());
		tile.setOrientation(menuStyle == MenuStyle.MENU_TYPE_LIST ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		tile.setGravity(Gravity.CENTER);
		ImageView iconView = new ImageView(parent.getContext());
		TextView titleView = new TextView(parent.getContext());
		titleView.setGravity(Gravity.CENTER);
		tile.addView(iconView);
		tile.addView(titleView);
		itemView.addView(tile);
		return new MenuViewHolder(itemView, iconView, titleView);
	}

	@Override
	public void onBindViewHolder(@NonNull MenuViewHolder holder, int position)
	{
		final MenuType menuType = menuList.get(position);
		holder.itemView.setBackgroundResource(menuType.getIconResId());
		holder.iconView.setImageResource(menuType.getMainIconResId());
		holder.titleView.setText(menuType.getTitle());
		holder.itemView.setActivated(position == selection);
		holder.itemView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (clickListener != null)
				{
					clickListener.onMenuItemClick(menuType);
				}
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v)
			{
				return longClickListener != null && longClickListener.onMenuItemLongClick(menuType);
			}
		});
	}
}
