package com.melvilor.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.command.SendQueueCommand;

/**
 * Waiting overlay while a command queue is sent to the device. The queue (NtripCommandSender
 * unless setCommandSendManage gives another) is filled by the caller before start; the overlay
 * drives it (checkRetry sends and re-sends the items), shows the command in flight and hides
 * when the queue ends, times out or is cancelled.
 */
public class CustomCommandWaittingLayout extends LinearLayout
{
	public interface CommandListener
	{
		void onCommandFinished(boolean result);

		void onCancel();
	}

	private static final int		RETRY_INTERVAL	= 1000;

	private SendQueueCommand		sendManager		= NtripCommandSender.getInstance();
	private CommandListener			listener		= null;
	private boolean					cancelable		= true;
	private final Handler			handler			= new Handler(Looper.getMainLooper());
	private final TextView			textView;
	private final Button			cancelButton;

	private final Runnable			retryTask		= new Runnable()
	{
		@Override
		public void run()
		{
			if (getVisibility() == View.VISIBLE)
			{
				sendManager.checkRetry();
				handler.postDelayed(this, RETRY_INTERVAL);
			}
		}
	};

	public CustomCommandWaittingLayout(Context context)
	{
		this(context, null);
	}

	public CustomCommandWaittingLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setClickable(true);

		addView(new ProgressBar(context));
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		addView(textView);
		cancelButton = new Button(context);
		cancelButton.setText(android.R.string.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				cancel();
			}
		});
		addView(cancelButton);

		if (!isInEditMode())
		{
			setVisibility(View.GONE);
		}
	}

	public void setOnCommandListener(CommandListener listener)
	{
		this.listener = listener;
	}

	public void setCommandSendManage(SendQueueCommand sendManager)
	{
		this.sendManager = sendManager;
	}

	public void setCancelable(boolean cancelable)
	{
		this.cancelable = cancelable;
		cancelButton.setVisibility(cancelable ? View.VISIBLE : View.GONE);
	}

	public void start()
	{
		start(cancelable);
	}

	public void start(boolean cancelable)
	{
		start(cancelable, true);
	}

	/** Without a connection nothing is sent and the listener hears of a failure at once. */
	public void start(boolean cancelable, boolean connected)
	{
		setCancelable(cancelable);
		if (!connected)
		{
			finish(false);
			return;
		}
		textView.setText("");
		setVisibility(View.VISIBLE);
		sendManager.setListener(new SendQueueCommand.StateListener()
		{
			@Override
			public void onStateChanged(final SendQueueCommand.SendState state, final String commandName)
			{
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						onSendState(state, commandName);
					}
				});
			}
		});
		sendManager.startSending();
		handler.removeCallbacks(retryTask);
		handler.post(retryTask);
	}

	private void onSendState(SendQueueCommand.SendState state, String commandName)
	{
		if (getVisibility() != View.VISIBLE)
		{
			return;
		}
		switch (state)
		{
		case STATE_SEND_ITEM_START:
		case STATE_SEND_ITEM_END:
			textView.setText(commandName);
			break;
		case STATE_SEND_FINISH:
			finish(true);
			break;
		case STATE_SEND_ITEM_TIMEOUT:
		case STATE_SEND_STOP:
			sendManager.reset();
			finish(false);
			break;
		default:
			break;
		}
	}

	/** Hides the layout and stops the retries without telling the listener. */
	public void hideWaiting()
	{
		handler.removeCallbacks(retryTask);
		setVisibility(View.GONE);
	}

	private void finish(boolean result)
	{
		handler.removeCallbacks(retryTask);
		setVisibility(View.GONE);
		if (listener != null)
		{
			listener.onCommandFinished(result);
		}
	}

	private void cancel()
	{
		handler.removeCallbacks(retryTask);
		sendManager.reset();
		setVisibility(View.GONE);
		if (listener != null)
		{
			listener.onCancel();
		}
	}
}
