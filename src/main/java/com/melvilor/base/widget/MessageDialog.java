/*
 * Wraps CustomDialog in a simpler API: constructors take a title, a message or custom view, and
 * button texts, and a two-method listener receives the outcome. buildDialog passes everything to
 * CustomDialog.Builder. Each button handler dismisses the dialog, forwards the custom view to the
 * listener and then reapplies immersive window flags to AppHelper.currentActivity. The static
 * helpers change those flags only on certain device models when SystemConfig reports full screen.
 */
package com.melvilor.base.widget;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.melvilor.base.AppHelper;
import com.melvilor.software.settings.SystemConfig;

public class MessageDialog 
{
	/**
	 * Both callbacks receive the custom view, so callers can read inputs from it after the dialog
	 * has been dismissed.
	 */
	public interface OnButtonClickListener{
		void onPositiveClick(View customView, DialogInterface dialog, int which);
		void onNegativeClick(View customView,  DialogInterface dialog, int which);
	}
	
	private Context context = null;
	private View	customView = null;
	private String title = null;
	private String message = null;
	private String positiveText = null;
	private String negativeText = null;
	
	private boolean cancelable = true;
	private OnButtonClickListener listener = null;
	
	/**
	 * Delegates with layout id 0, which names no layout, so inflation fails and the catch leaves
	 * customView null; the message is what gets shown.
	 */
	public MessageDialog(@NonNull Context context,  @Nullable String title, @Nullable String message, @Nullable String positiveText, @Nullable String negativeText)
	{
		this(context, 0, title, message, positiveText, negativeText, true);
	}
	
	/**
	 * Each int is a string resource id resolved through getString, so all four must be valid ids;
	 * this form cannot leave out a button.
	 */
	public MessageDialog(@NonNull Context context, int title, int message, int positiveText, int negativeText)
	{
		this(	context,
				0,
				context.getString(title),
				context.getString(message),
				context.getString(positiveText),
				context.getString(negativeText),
				true);
	}
	
	public MessageDialog(@NonNull Context context, int title, int message, int positiveText, int negativeText, boolean cancelable)
	{
		this(	context,
				0,
				context.getString(title),
				context.getString(message),
				context.getString(positiveText),
				context.getString(negativeText),
				cancelable);
	}
	
	public MessageDialog(@NonNull Context context, View customView, @Nullable String title, @Nullable String positiveText, @Nullable String negativeText)
	{
		this(context, customView, title, null, positiveText, negativeText, true);
	}
	
	public MessageDialog(@NonNull Context context, View customView, @Nullable String title, @Nullable String positiveText, @Nullable String negativeText, boolean cancelable)
	{
		this(context, customView, title, null, positiveText, negativeText, cancelable);
	}
	
	/**
	 * Inflates the layout id into customView, and any failure leaves customView null. Without a
	 * message the dialog then keeps the layout's own content area.
	 */
	public MessageDialog(@NonNull Context context, int customView, @Nullable String title, @Nullable String message, @Nullable String positiveText, @Nullable String negativeText, boolean cancelable)
	{
		this.context = context;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.cancelable = cancelable;
		try
		{
			this.customView = LayoutInflater.from(context).inflate(customView, null,false);
		}
		catch (Exception e)
		{
			this.customView = null;
		}
	}
	public MessageDialog(@NonNull Context context, View customView, @Nullable String title, @Nullable String message, @Nullable String positiveText, @Nullable String negativeText, boolean cancelable)
	{
		this.context = context;
		this.title = title;
		this.message = message;
		this.positiveText = positiveText;
		this.negativeText = negativeText;
		this.cancelable = cancelable;
		this.customView = customView;		
	}
	
	public MessageDialog setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
		return this;
	}
	
	public MessageDialog setListener(OnButtonClickListener listener)
	{
		this.listener = listener;
		return this;
	}
	public void show()
	{		
		CustomDialog customDialog = buildDialog();
        
		customDialog.show();
	}

    /**
     * Builds the dialog without showing it, so callers can adjust it first. A null button text
     * hides that button in CustomDialog.Builder.create, but both listeners are still attached.
     */
    public CustomDialog buildDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(title);
        builder.setCancelable(cancelable);
        // A non-null message wins, and customView reaches the builder only when message is null;
        // it is still passed to the listener callbacks either way.
        if (message != null) {
            builder.setMessage(message);
        } else {
            builder.setCustomView(customView);
        }
        // 确定按钮
        builder.setPositiveButton(
                positiveText,
                new DialogInterface.OnClickListener() {
                    // Dismisses first and then notifies the listener, so the callback runs after
                    // the dialog is closed; immersive flags are reapplied last.
                    public void onClick(DialogInterface dialog, int which) // 关掉对话框
                    {
                        dialog.dismiss();

                        if (listener != null) {
                            listener.onPositiveClick(customView, dialog, which);
                        }

                        applyImmersiveToActivity();
                    }
                });

        // 返回按钮
        builder.setNegativeButton(
                negativeText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) // 关掉对话框
                    {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onNegativeClick(customView, dialog, which);
                        }
                        applyImmersiveToActivity();
                    }
                });
        // Runs on back or outside-touch cancel and on the non-cancelable back key; the listener is
        // not told, the dialog is only dismissed and immersive flags reapplied.
        builder.setCancelListener(
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) // 关掉对话框
                    {
                        dialog.dismiss();
                        applyImmersiveToActivity();
                    }
                });

        return builder.create();
    }

	/**
	 * AppHelper.currentActivity must be non-null here, since applyImmersive calls getWindow on it.
	 */
	public static void applyImmersiveToActivity()
    {
		applyImmersive(AppHelper.currentActivity);
	}

	public static void applyImmersive(Activity activity)
    {
		applyImmersiveFlags(activity.getWindow());
	}

    /**
     * Acts only when Build.MODEL equals one of three names, ignoring case, and SystemConfig
     * reports full screen; otherwise the window is left unchanged.
     */
    public static void applyImmersiveFlags(Window window)
    {
        String modelName = Build.MODEL;
        if (("ALPHA_Y".equalsIgnoreCase(modelName)
                        || "FOIF_TSPAD".equalsIgnoreCase(modelName)
                        || "Alpha_T_Android".equalsIgnoreCase(modelName))
                && SystemConfig.getInstance().isFullScreen())
        {
            // immersive sticky, full screen, hidden navigation bar
            window.getDecorView().setSystemUiVisibility(5894);
        }
    }
}
