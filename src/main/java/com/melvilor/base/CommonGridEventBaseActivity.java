package com.melvilor.base;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * CommonGridBaseActivity that receives events from the default EventBus (onEventMainThread methods) while it exists.
 */
public abstract class CommonGridEventBaseActivity extends CommonGridBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    onPreInit();
    super.onCreate(savedInstanceState);

    // Registration here is paired with unregistration in onDestroy.
    EventBus.getDefault().register(this);
    onPostInit(selectionManager == null ? 0 : selectionManager.getCount());
  }

  /**
   * Called before the layout and views are set up.
   */
  protected void onPreInit() {
  }

  /**
   * Called once the views and the adapter are set up, with the number of items the grid holds.
   */
  protected void onPostInit(int initResult) {
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }
}
