/*
 * Checks ObbDownloader's static getters and controls, with and without the expansion file.
 * ObbDownloader.mClient is static and so carries over between tests; setUp nulls it so that each
 * test starts as if no download had begun. startAndBindService does the host's part in a fixed
 * order: it registers the binder, starts the download, delivers the start intent, then idles the
 * looper. Tests then read state, or push progress and state changes straight into mClient.
 */
package com.landetia.unity3d.obb_downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class ObbDownloaderTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Without this reset, a client left by an earlier test would answer the getters here.
        ObbDownloader.mClient = null;
    }

    /** Starts the download as Unity does, doing the host's part: the service is built, started and bound. */
    private void startAndBindService() {
        ObbDownloaderService service = Robolectric.buildService(ObbDownloaderService.class).create().get();
        // Must precede the start call so that its bind gets this service's binder.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, ObbDownloaderService.class), service.onBind(new Intent()));
        ObbDownloader.StartDownloadingObbIfRequired(activity);
        // peekNextStartedService leaves the intent queued, so a test can still take it with
        // getNextStartedService afterwards.
        service.onStartCommand(shadowOf(activity.getApplication()).peekNextStartedService(), 0, 1);
        // Delivers the messages passed between the service and the client before any getter is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startCompletesAtOnceWhenTheExpansionFileIsThere() throws Exception {
        // Gives Robolectric an external storage directory before the expansion file is created.
        ShadowEnvironment.addExternalDir("sdcard");
        int versionCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        activity.getObbDir().mkdirs();
        // The file is named main.<versionCode>.<packageName>.obb in the obb directory; for
        // example, version code 1 and package a.b give "main.1.a.b.obb".
        assertTrue(new File(activity.getObbDir(), "main." + versionCode + "." + activity.getPackageName() + ".obb").createNewFile());

        ObbDownloader.StartDownloadingObbIfRequired(activity);

        assertTrue(ObbDownloader.ReadyToQueryDownload());
        assertTrue(ObbDownloader.GetIsOBBFinishedDownloaded());
        assertEquals(IDownloaderClient.STATE_COMPLETED, ObbDownloader.GetDownloadState());
        // With the file present, no download service is started.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void startRunsTheServiceWhenTheExpansionFileIsMissing() {
        startAndBindService();

        Intent started = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(ObbDownloaderService.class.getName(), started.getComponent().getClassName());
        // The start intent carries a PendingIntent back to this activity, which must be immutable.
        ShadowPendingIntent notificationClient = shadowOf(
                started.getParcelableExtra(DownloaderClientMarshaller.EXTRA_PENDING_INTENT, PendingIntent.class));
        assertEquals(activity.getComponentName(), notificationClient.getSavedIntent().getComponent());
        assertTrue(notificationClient.isImmutable());
        assertTrue(ObbDownloader.ReadyToQueryDownload());
        assertFalse(ObbDownloader.GetIsOBBFinishedDownloaded());
    }

    @Test
    public void stateAndProgressComeFromTheService() {
        // Before any download has started, all four readings are zero.
        assertEquals(0, ObbDownloader.GetDownloadTotal());
        assertEquals(0, ObbDownloader.GetDownloadProgress());
        assertEquals(0, ObbDownloader.GetDownloadTimeRemaining());
        assertEquals(0f, ObbDownloader.GetDownloadCurrentSpeed(), 0f);

        startAndBindService();
        // After the start in this environment, the state is STATE_FAILED_UNLICENSED and the
        // download reads as paused.
        assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, ObbDownloader.GetDownloadState());
        assertTrue(ObbDownloader.GetIsDownloadPaused());

        // The constructor arguments are total, progress, time remaining and speed, read back as
        // 1000, 250, 30000 and 12.5.
        ObbDownloader.mClient.onDownloadProgress(new DownloadProgressInfo(1000, 250, 30000, 12.5f));
        assertEquals(1000, ObbDownloader.GetDownloadTotal());
        assertEquals(250, ObbDownloader.GetDownloadProgress());
        assertEquals(30000, ObbDownloader.GetDownloadTimeRemaining());
        assertEquals(12.5f, ObbDownloader.GetDownloadCurrentSpeed(), 0f);

        ObbDownloader.mClient.onDownloadStateChanged(IDownloaderClient.STATE_PAUSED_NEED_CELLULAR_PERMISSION);
        // The cellular-permission flag follows only the latest state: it is true for
        // STATE_PAUSED_NEED_CELLULAR_PERMISSION and false again once downloading.
        assertTrue(ObbDownloader.GetNeedToGetCellPermisions());
        ObbDownloader.mClient.onDownloadStateChanged(IDownloaderClient.STATE_DOWNLOADING);
        assertFalse(ObbDownloader.GetNeedToGetCellPermisions());
        assertFalse(ObbDownloader.GetIsDownloadPaused());
    }

    @Test
    public void pauseResumeAndCellularReachTheService() {
        // With no client yet, these controls must not throw, and the state stays 0.
        ObbDownloader.SetPauseDownload();
        ObbDownloader.SetUnpauseDownload();
        ObbDownloader.SetCanDownloadOverCell(true);
        assertEquals(0, ObbDownloader.GetDownloadState());

        startAndBindService();
        ObbDownloader.SetPauseDownload();
        // Idling lets the pause request reach the service and its new state come back.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(IDownloaderClient.STATE_PAUSED_BY_REQUEST, ObbDownloader.GetDownloadState());
        assertTrue(ObbDownloader.GetIsDownloadPaused());

        ObbDownloader.SetUnpauseDownload();
        shadowOf(Looper.getMainLooper()).idle();
        // Unpausing returns to the failed-unlicensed state.
        assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, ObbDownloader.GetDownloadState());

        ObbDownloader.SetPauseDownload();
        ObbDownloader.SetCanDownloadOverCell(true);
        shadowOf(Looper.getMainLooper()).idle();
        // After pause followed by allowing cellular, the state is expected back at
        // STATE_FAILED_UNLICENSED.
        assertEquals(IDownloaderClient.STATE_FAILED_UNLICENSED, ObbDownloader.GetDownloadState());
    }

    @Test
    public void restarterFinishesOnCreate() {
        // The restarter activity must be finishing right after onCreate.
        assertTrue(Robolectric.buildActivity(ObbDownloaderGameRestarterActivity.class).create().get().isFinishing());
    }
}
