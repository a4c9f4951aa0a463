/*
 * Checks DragonPlugin's two-button dialog and clipboard copy. What the plug-in sent to Unity is
 * read back from the log entries tagged "Unity", in the order they were logged.
 */
package com.brimelio.encom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class DragonPluginTest {

    @Before
    public void setUp() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static AlertDialog showDialog() {
        DragonPlugin.showTwoButtonDialog("Quit?", "Leave the match?", "Yes", "No");
        // Each call shows a new dialog; getLatestDialog returns that newest one.
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** What reached Unity, as UnityPlayer logs it. */
    private static List<String> sentToUnity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void dialogReportsYesNoAndBack() {
        showDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        showDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs the work the two clicks posted to the main looper, so their messages are logged
        // before the back-key dialog is tested.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = showDialog();
        // The back key cancels the dialog, which must send callback 2 and close it.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // Yes, No and Back map to 0, 1 and 2, in the order the three dialogs were answered.
        assertEquals(List.of("AndroidDragonPlugin.OnDialogPopUpCallBack(0)",
                "AndroidDragonPlugin.OnDialogPopUpCallBack(1)",
                "AndroidDragonPlugin.OnDialogPopUpCallBack(2)"), sentToUnity());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void copyPutsTheTextOnTheClipboard() {
        DragonPlugin.copyToClipboard("ROOM-4821");
        ClipboardManager clipboard = (ClipboardManager) UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
        // getText returns a CharSequence, so it is turned into a String before the comparison.
        assertEquals("ROOM-4821", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
