package com.melvilor.base;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * CommonGridBaseActivity that receives events from the default EventBus (onEventMainThread methods) while it exists.
 */
public abstract class CommonGridEventBaseActivity extends CommonGridBaseActivity {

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
}
