package com.melvilor.device.connect;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Parcelable;

import com.melvilor.device.command.DeviceModel;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One-tap connect: reads the Bluetooth name and address of a receiver from the NFC tag the pad
 * is held to, while the activity in front has NFC foreground dispatch on.
 */
public class NfcDeviceConnector
{
	public interface DeviceInfoListener
	{
		void onDeviceInfo(DeviceModel deviceModel, String strName, String strAdr);
	}

	private static final Pattern ADDRESS_PATTERN = Pattern.compile("([0-9A-Fa-f]{2}[:-]){5}[0-9A-Fa-f]{2}");

	private WeakReference<Activity> activityRef = null;

	private DeviceInfoListener listener = null;

	public Activity getActivity()
	{
		if (activityRef == null)
		{
			return null;
		}
		return activityRef.get();
	}

	public void setActivity(Activity activity)
	{
		activityRef = new WeakReference<>(activity);
	}

	public void setDeviceInfoListener(DeviceInfoListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Hands each NDEF record of an NFC intent to parseDeviceInfo until one names a device.
	 */
	public boolean handleIntent(Activity activity, DeviceModel deviceModel, Intent intent)
	{
		if (intent == null || listener == null)
		{
			return false;
		}
		String action = intent.getAction();
		if (!NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) && !NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				&& !NfcAdapter.ACTION_TAG_DISCOVERED.equals(action))
		{
			return false;
		}
		Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
		if (rawMsgs == null)
		{
			return false;
		}
		for (Parcelable rawMsg : rawMsgs)
		{
			for (NdefRecord record : ((NdefMessage) rawMsg).getRecords())
			{
				byte[] payload = record.getPayload();
				if (parseDeviceInfo(deviceModel, payload, payload.length, listener))
				{
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Reads a Bluetooth OOB record (2-byte little-endian length, the address in reversed byte
	 * order, then EIR fields with the local name), or a text naming the address as
	 * "11:22:33:44:55:66" with the device name before it. Calls the listener and returns true when
	 * an address was found.
	 */
	public static boolean parseDeviceInfo(DeviceModel deviceModel, byte[] data, int length, DeviceInfoListener listener)
	{
		if (data == null || listener == null)
		{
			return false;
		}
		length = Math.min(length, data.length);

		if (length >= 8 && ((data[0] & 0xFF) | ((data[1] & 0xFF) << 8)) == length)
		{
			StringBuilder address = new StringBuilder();
			for (int i = 7; i >= 2; i--)
			{
				if (address.length() > 0)
				{
					address.append(':');
				}
				address.append(String.format("%02X", data[i] & 0xFF));
			}
			String name = "";
			int pos = 8;
			while (pos + 1 < length)
			{
				int fieldLength = data[pos] & 0xFF;
				if (fieldLength == 0 || pos + 1 + fieldLength > length)
				{
					break;
				}
				int fieldType = data[pos + 1] & 0xFF;
				if (fieldType == 0x08 || fieldType == 0x09)
				{
					name = new String(data, pos + 2, fieldLength - 1, StandardCharsets.UTF_8);
				}
				pos += fieldLength + 1;
			}
			listener.onDeviceInfo(deviceModel, name, address.toString());
			return true;
		}

		// A text record starts with its status byte (the length of the language code that follows).
		int start = 0;
		if (length > 0 && (data[0] & 0xFF) < 0x20)
		{
			start = Math.min(length, 1 + (data[0] & 0x3F));
		}
		String text = new String(data, start, length - start, StandardCharsets.UTF_8);
		Matcher matcher = ADDRESS_PATTERN.matcher(text);
		if (!matcher.find())
		{
			return false;
		}
		String address = matcher.group().replace('-', ':').toUpperCase();
		String name = text.substring(0, matcher.start()).replaceAll("[\\s,;|=]+$", "").trim();
		listener.onDeviceInfo(deviceModel, name, address);
		return true;
	}

	/**
	 * Turns on foreground dispatch, so tags read while the activity is in front come to it
	 * through onNewIntent.
	 */
	public void onActivityResume(Activity activity)
	{
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter == null || !adapter.isEnabled())
		{
			return;
		}
		Intent intent = new Intent(activity, activity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
		PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, intent, flags);
		try
		{
			adapter.enableForegroundDispatch(activity, pendingIntent, null, null);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	public void onActivityPause(Activity activity)
	{
		NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
		if (adapter == null)
		{
			return;
		}
		try
		{
			adapter.disableForegroundDispatch(activity);
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
	}

	public void release()
	{
		activityRef = null;
		listener = null;
	}
}
