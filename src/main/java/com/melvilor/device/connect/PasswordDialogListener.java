/*
 * Handles the Wi-Fi password dialog buttons. Connect reads the typed password and starts a
 * PasswordConnectTask. Cancel sends code 2, which clears the helper and hides the waiting layout.
 */
package com.melvilor.device.connect;

import android.content.DialogInterface;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.widget.CustomPasswordEditText;
import com.melvilor.base.widget.MessageDialog;

class PasswordDialogListener implements MessageDialog.OnButtonClickListener {
  final ConnectHandler owner;
  final View view;
  final String capabilities;

  PasswordDialogListener(ConnectHandler handler, View view, String caps) {
    owner = handler;
    this.view = view;
    capabilities = caps;
  }

  @Override
  public void onPositiveClick(View v, DialogInterface dialog, int which) {
    String password =
        ((CustomPasswordEditText) view.findViewById(R.id.editText_Password))
            .getText()
            .toString();
    // The password is read on the click thread, and the join then runs on a new thread.
    new Thread(new PasswordConnectTask(this, password)).start();
  }

  @Override
  public void onNegativeClick(View v, DialogInterface dialog, int which) {
    owner.fragment.connectHandler.sendEmptyMessage(2);
  }
}
