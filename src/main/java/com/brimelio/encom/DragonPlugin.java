/*
 * Gives Unity two helpers. One shows a modal two-button alert dialog and sends its outcome to the
 * Unity object "AndroidDragonPlugin", method OnDialogPopUpCallBack: "0" for the positive button,
 * "1" for the negative one, "2" for the back key. The other copies plain text to the clipboard.
 */
package com.brimelio.encom;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

public class DragonPlugin {
	private static final String UNITY_GAME_OBJECT = "AndroidDragonPlugin";
	private static final String TAG = "DragonPlugin";

	/**
	 * setCancelable(false) stops the back key and outside touches from cancelling the dialog, so
	 * the shared key listener is the only way the back key closes it; the listener sends "2" first
	 * and then dismisses the dialog.
	 */
	public static void showTwoButtonDialog(final String title, final String content,
			final String buttonYesText, final String buttonNoText)
	{
		Log.w(TAG, "showTwoButtonDialog()");
		AlertDialog.Builder dialogPopupBuilder = new AlertDialog.Builder(UnityPlayer.currentActivity);
		dialogPopupBuilder.setTitle(title);
		dialogPopupBuilder.setMessage(content);
		dialogPopupBuilder.setPositiveButton(buttonYesText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnDialogPopUpCallBack", "0");
			}
		});
		dialogPopupBuilder.setNegativeButton(buttonNoText, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnDialogPopUpCallBack", "1");
			}
		});
		dialogPopupBuilder.setOnKeyListener(KeyListener);
		dialogPopupBuilder.setCancelable(false);
		dialogPopupBuilder.show();
	}

	private static DialogInterface.OnKeyListener KeyListener = new DialogInterface.OnKeyListener() {
	    @Override
	    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        // Only the back key is acted on; every other key passes through untouched.
	        if(keyCode == KeyEvent.KEYCODE_BACK) {
	        	Log.d(TAG, "showTwoButtonDialog - back button");

	        	UnityPlayer.UnitySendMessage(UNITY_GAME_OBJECT, "OnDialogPopUpCallBack", "2");
	        	dialog.dismiss();
	        }
	        // Returns false for every key, so the dialog does not treat the event as consumed.
	        return false;
	    }
	};

	public static void copyToClipboard(String text) {
		ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		// The same string is used as both the clip's label and its content.
		ClipData clip = ClipData.newPlainText(text, text);
		clipboard.setPrimaryClip(clip);
	}
}
