package com.talteza.translatebro.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.talteza.translatebro.R;
import com.talteza.translatebro.data.DataItem;

import java.util.List;

/**
 * Actions that leave the app: the network settings and sharing.
 */
public class Actions {

	/**
	 * Shows the message with a button that opens the network settings and one that cancels.
	 */
	public static void requestConnect(final Context context, String message) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(message)
				.setPositiveButton(R.string.menu_settings, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/**
	 * Sends the items' texts, one after another, through the chooser.
	 */
	public static void share(Context context, List<DataItem> items) {
		StringBuilder text = new StringBuilder();
		for (DataItem item : items)
			text.append(item.detailsString(context)).append("\n\n");
		sendText(context, text.toString().trim());
	}

	public static void shareApp(Context context) {
		sendText(context, context.getString(R.string.share_app_text));
	}

	private static void sendText(Context context, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_chooser)));
	}
}
