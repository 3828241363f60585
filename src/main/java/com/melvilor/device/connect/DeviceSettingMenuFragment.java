/*
 * Shows the device menu list without the two communication entries and opens the chosen entry's
 * screen. Taps within 1200 ms of the previous one are ignored. A shown click is reported as a
 * "survey" analytics event when the application is initialized.
 */
package com.melvilor.device.connect;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alpha.surpro.R;
import com.umeng.analytics.MobclickAgent;
import com.melvilor.base.AppHelper;
import com.melvilor.base.CommonV4Fragment;
import com.melvilor.base.custom.CustomMenuGridAdapter;
import com.melvilor.splash.MainMenuController;
import com.melvilor.splash.MenuType;
import com.melvilor.splash.ProgramApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class DeviceSettingMenuFragment extends CommonV4Fragment
    implements CustomMenuGridAdapter.MenuItemClickListener {
  // 全局变量
  private RecyclerView menuView = null;
  private CustomMenuGridAdapter menuAdapter = null;

  private long lastClickTime = 0;

  private void initMenu() {
    menuView = (RecyclerView) rootView.findViewById(R.id.gridView_Menu);
    menuView.setLayoutManager(new GridLayoutManager(getContext(), 1));

    try {
      // If the adapter can't be built, menuAdapter stays null and loadData returns without filling
      // the list.
      menuAdapter = new CustomMenuGridAdapter();
    } catch (Exception e) {
      return;
    }

    menuAdapter.setItemLayout(R.layout.layout_gridview_menu_list_item);
    menuView.setAdapter(menuAdapter);

    menuAdapter.setOnMenuItemClickListener(this);
  }

  @Nullable
  @Override
  public View onCreateView(
      LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
    if (rootView != null) {
      return rootView;
    }

    rootView = inflater.inflate(R.layout.layout_custom_menu_list, container, false);
    initMenu();
    loadData();

    return rootView;
  }

  @Override
  public boolean isInputValid() {
    return true;
  }

  @Override
  public void loadData() {
    if (null == menuAdapter) {
      return;
    }

    ArrayList<MenuType> menuTypes = MainMenuController.getDeviceMenuTypes();
    // Communication entries are removed, so the list shows only the other device menus.
    menuTypes.remove(MenuType.MENU_TYPE_DEVICE_COMMUNICATION);
    menuTypes.remove(MenuType.MENU_TYPE_TPS_DEVICE_COMMUNICATION);

    menuAdapter.setMenuList(menuTypes);
    menuAdapter.notifyDataSetChanged();
  }

  /**
   * 是否快速点击
   */
  public boolean isRapidClick() {
    boolean flag = false;
    long curClickTime = System.currentTimeMillis();
    long time = curClickTime - lastClickTime;
    // Compares against the previous tap, whether or not that tap was ignored. Taps at 1000 and
    // 1900 ms differ by 900 ms, so the second is ignored. A zero or negative gap, or the first tap
    // against a start value of 0, isn't counted as rapid.
    if (0 < time && time < 1200L) {
      flag = true;
    }

    lastClickTime = curClickTime;
    return flag;
  }

  @Override
  public void onMenuItemClick(MenuType menuType) {
    if (isRapidClick()) {
      return;
    }

    Intent intent = MainMenuController.buildMenuIntent(getContext(), menuType);
    if (intent != null) {
      // The analytics event is sent only after the application has initialized.
      if (ProgramApplication.initialized) {
        HashMap<String, String> mapEvent = new HashMap<>();
        mapEvent.put("menu", menuType.toString());
        MobclickAgent.onEvent(getContext(), "survey", mapEvent);
      }

      // The entry's title goes to the opened screen as the "Name" extra.
      intent.putExtra("Name", menuType.getTitle());
      startActivity(intent);
    }
  }

  @Override
  public String getTitle() {
    return AppHelper.getStringById(R.string.string_device_setting);
  }
}
