package com.oblevex.justinmobile.obscured;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.ClipboardManager;

public class ClipboardUtils
{
	/**
	 * Sets the clipboard text.
	 * @param context
	 * @param text
	 */
	@SuppressWarnings("deprecation")
	public static void setClipboardText(Context context, String text)
	{
		ClipboardManager clipboardManager = 
				(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		
		// This uses the pre-Honeycomb text clipboard API.
		clipboardManager.setText(text);
	}

	/**
	 * Empties the clipboard text.
	 * @param context
	 */
	@SuppressWarnings("deprecation")
	public static void clearClipboard(Context context)
	{
		ClipboardManager clipboardManager = 
				(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboardManager.setText("");
	}

	/**
	 * Sets the clipboard text.
	 * @param context
	 * @param text
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void setClipboardClip(Context context, String text)
	{
		android.content.ClipboardManager clipboardManager = 
			(android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

		// The clip has no label. The text becomes its single item.
		ClipData newData = ClipData.newPlainText(null, text);		
		clipboardManager.setPrimaryClip(newData);
	}
	
	/**
	 * Returns the number of items in the primary clip.
	 * @param context
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static int getClipboardItemCount(Context context)
	{
		android.content.ClipboardManager clipboardManager = 
			(android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		
		// getPrimaryClip returns null when the clipboard is empty, which counts as no items.
		ClipData data = clipboardManager.getPrimaryClip();
		return data == null ? 0 : data.getItemCount();
	}
	
	/**
	 * Gets a clipboard text at the given index on the primary clip data.
	 * @param context
	 * @param index
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static String getClipboardTextAt(Context context, int index)
	{
		android.content.ClipboardManager clipboardManager = 
				(android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);				
		ClipData data = clipboardManager.getPrimaryClip();

		String result = null;
		// Returns null when there is no clip or the index is past the last item. A negative index
		// is not rejected.
		if (data != null && data.getItemCount() > index)
		{
			// coerceToText turns non-text items, such as URIs or intents, into text.
			CharSequence text = data.getItemAt(index).coerceToText(context);
			result = String.valueOf(text);
		}
		
		return result;
	}

	/**
	 * Gets the first clipboard text on the primary clip data.
	 * @param context
	 * @return
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static String getClipboardText(Context context)
	{
		android.content.ClipboardManager clipboardManager = 
				(android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);				
		ClipData data = clipboardManager.getPrimaryClip();

		String result = null;
		if (data != null && data.getItemCount() > 0)
		{
			CharSequence text = data.getItemAt(0).coerceToText(context);
			result = String.valueOf(text);
		}
		
		return result;
	}	
}
