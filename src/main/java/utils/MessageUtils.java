/*
 * All overloads funnel into the four-argument form, which posts the dialog's creation to the
 * activity's UI thread. The two shorter forms choose between a titled message that leaves the
 * screen open and an untitled one that may close the screen.
 */
package utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.epoints.ae.fivestar.R;

/**
 * Shows a message in an AlertDialog with an OK button. The dialog is built on the UI thread, so it
 * may be called from a background thread too.
 */
public class MessageUtils {

	public static void showMessage(Activity activity, String title, String message) {
		showMessage(activity, title, message, false);
	}

	public static void showMessage(Activity activity, String message, boolean closeActivity) {
		showMessage(activity, "", message, closeActivity);
	}

	/**
	 * With closeActivity true, OK also finishes the activity. An empty title shows none.
	 */
	public static void showMessage(final Activity activity, final String title, final String message,
			final boolean closeActivity) {
		// runOnUiThread runs the code at once when already on the UI thread, and posts it
		// otherwise.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity)
						.setIcon(R.drawable.ic_launcher)
						.setTitle(title)
						.setMessage(message)
						.setPositiveButton(R.string.quit_button_ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Only OK finishes the activity; closing the dialog with Back or
								// an outside touch leaves the activity open.
								if (closeActivity) {
									activity.finish();
								}
							}
						}).show();
			}
		});
	}
}
