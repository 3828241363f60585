package com.melvilor.base;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * CommonBaseActivity that receives events from the default EventBus (onEventMainThread methods) while it exists.
 */
public class CommonEventBaseActivity extends CommonBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registration here is paired with unregistration in onDestroy.
    EventBus.getDefault().register(this);
  }

  @Override
  protected void onDestroy() {
    EventBus.getDefault().unregister(this);
    super.onDestroy();
  }

  /**
   * Called when the data the screen shows has changed.
   */
  protected void onDataChanged() {
  }
}
