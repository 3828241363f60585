package com.melvilor.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.melvilor.device.command.NtripCommandSender;
import com.melvilor.device.command.SendQueueCommand;

/**
 * Line of the main screen that sends the queued receiver commands (NtripCommandSender) without
 * blocking the screen: show() starts the sending and shows the command in flight; the listener
 * hears when sending starts and when the queue has ended (finished, timed out or stopped).
 */
public class CustomCommandTextView extends TextView
{
	public interface CommandListener
	{
		void onCommandStart();

		void onCommandStop();
	}

	private static final int	RETRY_INTERVAL	= 200;

	private CommandListener		listener		= null;
	private final Handler		handler			= new Handler(Looper.getMainLooper());

	private final Runnable		retryTask		= new Runnable()
	{
		@Override
		public void run()
		{
			if (getVisibility() == View.VISIBLE)
			{
				NtripCommandSender.getInstance().checkRetry();
				handler.postDelayed(this, RETRY_INTERVAL);
			}
		}
	};

	public CustomCommandTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setOnCommandListener(CommandListener listener)
	{
		this.listener = listener;
	}

	public void show()
	{
		setText("");
		setVisibility(View.VISIBLE);
		NtripCommandSender.getInstance().setListener(new SendQueueCommand.StateListener()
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
		if (listener != null)
		{
			listener.onCommandStart();
		}
		NtripCommandSender.getInstance().startSending();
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
			setText(commandName);
			break;
		case STATE_SEND_ITEM_TIMEOUT:
			NtripCommandSender.getInstance().reset();
			stop();
			break;
		case STATE_SEND_FINISH:
		case STATE_SEND_STOP:
			stop();
			break;
		default:
			break;
		}
	}

	private void stop()
	{
		handler.removeCallbacks(retryTask);
		setVisibility(View.GONE);
		if (listener != null)
		{
			listener.onCommandStop();
		}
	}
}
