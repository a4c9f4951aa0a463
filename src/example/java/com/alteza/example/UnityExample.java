/*
 * Runs one pass through every plug-in the way the game's C# side calls them, and prints each
 * result and callback to standard output instead of asserting on it. The built activity goes into
 * the static UnityPlayer.currentActivity before any plug-in call, the same order each test's setup
 * uses. This class is also the billing and SKU-details handler, so the billing callbacks arrive
 * through the println methods below, mixed in with the direct reads. The expansion-file step does
 * by hand what the Android host would do: it builds the service, registers its binder and delivers
 * its start intent.
 */
package com.alteza.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.alteza.apesync.ApeSyncPlugin;
import com.alteza.sharedpayments.BillingManager;
import com.alteza.sharedpayments.GetSkuDetailsCommand;
import com.alteza.sharedpayments.IUnityAndroidBillingHandler;
import com.alteza.sharedpayments.IUnityAndroidSkuDetailsHandler;
import com.brimelio.encom.DragonPlugin;
import com.landetia.unity3d.obb_downloader.ObbDownloader;
import com.landetia.unity3d.obb_downloader.ObbDownloaderService;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays Unity's part under Robolectric, the Android host. It makes the activity that
 * Unity runs in, calls each plug-in as the game's C# side does, and prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample implements IUnityAndroidBillingHandler, IUnityAndroidSkuDetailsHandler {

    /**
     * BillingManager and GetSkuDetailsCommand are given this object as their handler, so each
     * callback they make prints a line here in the order it arrives.
     */
    @Override public void setupFinished(int responseCode) { System.out.println("billing setupFinished: " + responseCode); }
    @Override public void disconnected() { System.out.println("billing disconnected"); }
    @Override public void purchasesUpdated(int responseCode, String purchasesJson) { System.out.println("purchasesUpdated: " + responseCode + " " + purchasesJson); }
    @Override public void skuDetailsResponse(String skuDetailsJson) { System.out.println("skuDetailsResponse: " + skuDetailsJson); }
    @Override public void skuDetailsError(int code) { System.out.println("skuDetailsError: " + code); }

    @Test
    public void run() {
        // Sends the log output Robolectric captures to standard output, so plug-in log lines
        // appear between the printed results.
        ShadowLog.stream = System.out;
        // setup() takes the activity through create, start and resume, so it is a visible activity
        // that a dialog can be shown on.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        System.out.println("getNetworkClass: " + ApeSyncPlugin.getNetworkClass());
        System.out.println("getNetworkClassCode: " + ApeSyncPlugin.getNetworkClassCode());
        System.out.println("getWifiStrength: " + ApeSyncPlugin.getWifiStrength());
        System.out.println("getMobileStrength: " + ApeSyncPlugin.getMobileStrength());

        DragonPlugin.showTwoButtonDialog("Quit", "Leave the match?", "Yes", "No");
        // getLatestDialog returns the most recent dialog shown in this run; the cast assumes the
        // plug-in built an android.app.AlertDialog.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("dialog shown: " + dialog.isShowing() + "; the player presses Yes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted to the main looper now, before the clipboard step,
        // instead of leaving it queued.
        shadowOf(Looper.getMainLooper()).idle();
        DragonPlugin.copyToClipboard("ROOM-4821");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // getPrimaryClip is null if nothing was copied, and this chain would then throw rather
        // than print.
        System.out.println("clipboard: " + clipboard.getPrimaryClip().getItemAt(0).getText());

        // connect answers setupFinished on this object, so that line prints before the SKU query
        // starts.
        BillingManager billing = new BillingManager(this);
        billing.connect();
        // SKUs go in as one newline-separated string, here two. No product was added to the
        // catalogue, so the expected output is "skuDetailsResponse: []".
        new GetSkuDetailsCommand(billing, this).querySkuDetailsAsync(GetSkuDetailsCommand.SKU_TYPE_INAPP, "gems_100\ngems_500");

        // The host's part, which Robolectric leaves out: the download service is built and bound.
        ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class).create().get();
        // Must come before the start call: when the plug-in binds to ObbDownloaderService,
        // Robolectric hands back this service's binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ObbDownloaderService.class), service.onBind(new Intent()));
        ObbDownloader.StartDownloadingObbIfRequired(activity);
        // getNextStartedService takes the intent that the start call recorded off the queue, and
        // passes it to the service as the host would.
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
        // Delivers the messages passed between the service and the client, so the getters below
        // read the state the service reported.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ReadyToQueryDownload: " + ObbDownloader.ReadyToQueryDownload());
        System.out.println("GetIsOBBFinishedDownloaded: " + ObbDownloader.GetIsOBBFinishedDownloaded());
        System.out.println("GetDownloadState: " + ObbDownloader.GetDownloadState());
        System.out.println("GetIsDownloadPaused: " + ObbDownloader.GetIsDownloadPaused());
        System.out.println("GetNeedToGetCellPermisions: " + ObbDownloader.GetNeedToGetCellPermisions());
        System.out.println("GetDownloadProgress: " + ObbDownloader.GetDownloadProgress() + " of " + ObbDownloader.GetDownloadTotal());
    }
}
