/*
 * Builds an app-styled dialog from a layout with a title, a message or custom view, and up to two
 * buttons. The Dialog subclass lets an optional key listener consume keys before the default
 * handling runs. The Builder only collects values; create() inflates the layout, hides every part
 * whose text is null and wires the listeners to the buttons, to cancellation and to hardware keys.
 * Each listener receives BUTTON_POSITIVE, BUTTON_NEGATIVE or BUTTON_NEUTRAL so one callback can
 * tell the cases apart.
 */
package com.melvilor.base.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alpha.surpro.R;
import com.melvilor.base.AppHelper;

public class CustomDialog extends Dialog
{
	/**
	 * Consulted by onKeyDown before default handling; create() sets it only when a positive button
	 * text exists.
	 */
	private DialogInterface.OnKeyListener keyListener = null;

	public CustomDialog(@NonNull Context context, int themeResId)
	{
		super(context, themeResId);
	}

	public void setKeyListener(DialogInterface.OnKeyListener listener)
	{
		this.keyListener = listener;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{		
		// A listener that returns true consumes the key; otherwise the base Dialog handling,
		// including back-to-cancel, runs.
		if (keyListener!= null && keyListener.onKey(this, keyCode, event))
		{
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}

	public static class Builder
	{
		private String title;
		private String message;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnClickListener cancelListener;
		private Context context;
		/**
		 * Defaults to true and governs both outside-touch and back-key cancelling.
		 */
		private boolean cancelable = true;
		private View customView;

		public Builder(Context context)
		{
			this.context = context;
		}

		public Builder setMessage(String message)
		{
			this.message = message;
			return this;
		}
        public Builder setCustomView(View customView)
        {
            this.customView = customView;
            return this;
        }
		public Builder setCancelable(boolean cancelable)
		{
			this.cancelable = cancelable;
			return this;
		}
        public Builder setTitle(String title)
        {
            this.title = title;
            return this;
        }

		public Builder setPositiveButton(String positiveText,
										 DialogInterface.OnClickListener positiveListener)
		{
            this.positiveText = positiveText;
			this.positiveListener = positiveListener;
			return this;
		}

		public Builder setNegativeButton(String nagetivieText,
										 DialogInterface.OnClickListener listener)
		{
            this.negativeText = nagetivieText;
			this.negativeListener = listener;
			return this;
		}
		
		public Builder setCancelListener(DialogInterface.OnClickListener cancelListener)
		{
			this.cancelListener = cancelListener;
			return this;
		}

		/**
		 * Builds a new dialog from the builder's current fields on each call. When both message
		 * and customView are set, the message wins, and customView replaces the content area only
		 * when message is null.
		 */
		public CustomDialog create()
		{
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(context, R.style.CommonDialog);
			View layout = inflater.inflate(R.layout.layout_custom_dialog, null);
			dialog.addContentView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			// Both are driven by the same flag, so a dialog that cannot be cancelled by back
			// cannot be dismissed by touching outside either.
			dialog.setCanceledOnTouchOutside(cancelable);
			dialog.setCancelable(cancelable);			
			// Cancellation by back or outside touch reaches cancelListener as BUTTON_NEUTRAL, the
			// same code the key listener uses below.
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {	
				@Override
				public void onCancel(DialogInterface dialogInterface)
				{
					if(cancelListener != null)
					{
						cancelListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
					}					
				}
			});
			// set the dialog title
			if (title != null)
			{
				((TextView) layout.findViewById(R.id.custom_title_text_title))
						.setText(title);
			}
			else
			{
				layout.findViewById(R.id.custom_title_text_title).setVisibility(
						View.GONE);
			}
			// set the confirm button
			if (positiveText != null)
			{
				// Installed only with a positive button. Any key that AppHelper.isKnownDeviceCode
				// accepts acts as the positive button, but only when a positive listener exists;
				// otherwise the key falls through.
				dialog.setKeyListener(new DialogInterface.OnKeyListener()
				{
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
					{
						if (AppHelper.isKnownDeviceCode(keyCode))
						{
							if (positiveListener !=null )
							{
								positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
								return true;
							}
						}
						// With cancelable false the base handling will not cancel on back, so back
						// is sent to cancelListener here; with no cancel listener the key still
						// falls to the default handling.
						if (!cancelable && keyCode == KeyEvent.KEYCODE_BACK)
						{
							if (cancelListener !=null )
							{
								cancelListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
								return true;
							}
						}
						return false;
						}

				});
				((Button) layout.findViewById(R.id.dialog_button_ok))
						.setText(positiveText);
                // Without a listener the button is shown but clicking it does nothing, not even
                // dismiss.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_button_ok))
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                        }
                                    });
                }
			} else
			{
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.dialog_button_ok).setVisibility(
						View.GONE);
			}
			// set the cancel button
			if (negativeText != null)
			{
				((Button) layout.findViewById(R.id.dialog_button_cancel))
						.setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.dialog_button_cancel))
                            .setOnClickListener(
                                    new View.OnClickListener() {
                                        public void onClick(View v) {
                                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                        }
                                    });
                }
			} 
			else
			{
				// if no cancel button just set the visibility to GONE
				layout.findViewById(R.id.dialog_button_cancel).setVisibility(
						View.GONE);
			}			
			// Hides the whole button row when neither button has text.
			if (positiveText == null && negativeText == null)
			{
				layout.findViewById(R.id.dialog_layout_button).setVisibility(
						View.GONE);
			}
			// set the content message
			if (message != null)
			{
				((TextView) layout.findViewById(R.id.textView_Message))
						.setText(message);
			} 
			else if (customView != null)
			{
				// if no message set
				// add the contentView to the dialog body
				((LinearLayout) layout.findViewById(R.id.dialog_content))
						.removeAllViews();
				((LinearLayout) layout.findViewById(R.id.dialog_content))
						.addView(customView, new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.MATCH_PARENT));
			}
			
			// Sets the same inflated layout, configured above, as the dialog's content.
			dialog.setContentView(layout);

			return dialog;
		}
	}
}
