/*
 * Implements the Google Play expansion downloader client interface and keeps the last reported
 * state, pause flag, cell-permission flag and progress in volatile fields that ObbDownloader polls
 * from other threads. StartDownloadingObbIfRequired posts StartDownloadObbRunnable to the UI
 * thread. That runnable asks the library to start ObbDownloaderService if a download is needed; if
 * so, it connects a stub so that the service calls onServiceConnected, onDownloadStateChanged and
 * onDownloadProgress. onServiceConnected stores the proxy used by the pause, unpause and cellular
 * methods, which do nothing before then. ReadyToQueryDownload becomes true only after the runnable
 * has decided, so callers should wait for it before trusting the state.
 */
package com.landetia.unity3d.obb_downloader;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

public class ObbDownloaderClient implements IDownloaderClient
{
	/**
	 * False from each start request until the runnable finishes deciding; it stays false if the
	 * runnable throws.
	 */
	private volatile boolean mDownloadStarted;
	
    /**
     * Holds the latest IDownloaderClient STATE_* code and is 0 before the runnable or any callback
     * sets it.
     */
    private volatile int mState;
    private volatile boolean mNeedToGetCellPermisions;
    private volatile boolean mStatePaused;
	
	private volatile IDownloaderService mRemoteService;
    /**
     * Created by the runnable when a download is required; on a later start, the previous stub is
     * disconnected before it is replaced.
     */
    private IStub mDownloaderClientStub;
    private volatile DownloadProgressInfo mDownloadProgressInfo;
	
	public void StartDownloadingObbIfRequired( Activity mainActivity )
	{
		// Reset before posting, so a poller does not read the ready flag left by an earlier start.
		mDownloadStarted = false;
		
		mainActivity.runOnUiThread(new StartDownloadObbRunnable( mainActivity, this ) );
		
	}
	
	public boolean ReadyToQueryDownload()
	{
		return mDownloadStarted;
	}
	
	public boolean GetIsOBBFinishedDownloaded()
	{
		// Also true when the runnable found that no download was needed, because it sets
		// STATE_COMPLETED itself in that case.
		return mState == IDownloaderClient.STATE_COMPLETED;
	}
	
	public int GetDownloadState()
	{
		return mState;
	}
	
	public boolean GetIsDownloadPaused()
	{
		return mStatePaused;
	}
	
	public boolean GetNeedToGetCellPermisions()
	{
		return mNeedToGetCellPermisions;
	}
	
	public DownloadProgressInfo GetDownloadProgressInfo()
	{
		// Until the first progress callback arrives, this returns a zero-filled placeholder, which
		// is kept and reused.
		if( mDownloadProgressInfo == null )
		{
			mDownloadProgressInfo = new DownloadProgressInfo(0, 0, 0, 0);
		}
		return mDownloadProgressInfo;
	}
	
	public void SetPauseDownload()
	{
		if( mRemoteService != null )
		{
			mRemoteService.requestPauseDownload( );
		}
	}
	
	public void SetUnpauseDownload()
	{
		if( mRemoteService != null )
		{
			mRemoteService.requestContinueDownload();
		}
	}
	
	public void SetCanDownloadOverCell( boolean canDownloadOverCell )
	{
		if( mRemoteService != null )
		{
			// The flags are set first and requestContinueDownload is called afterwards, so a
			// download paused for cellular permission can resume under the new flags.
			if( canDownloadOverCell == true )
			{
				mRemoteService.setDownloadFlags( IDownloaderService.FLAGS_DOWNLOAD_OVER_CELLULAR );
			}
			else
			{
				mRemoteService.setDownloadFlags( 0x0 );
			}
			mRemoteService.requestContinueDownload();
		}
	}

	@Override
	public void onServiceConnected(Messenger m)
	{
		// Relies on mDownloaderClientStub, which the runnable sets before connecting. Registering
		// the stub's messenger makes the service send its state and progress updates to this
		// client.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
	    mRemoteService.onClientUpdated(mDownloaderClientStub.getMessenger());
	}

	@Override
	public void onDownloadStateChanged(int newState)
	{
		mState = newState;
		// Cleared on every update; only the two cellular-permission states below set it again.
		mNeedToGetCellPermisions = false;
		
		// mStatePaused ends up false for idle, connecting, fetching, downloading and completed,
		// and true for every failure, pause or unrecognised state.
		switch (newState) {
        case STATE_IDLE:
        	mStatePaused = false;
            break;
        case STATE_CONNECTING:
        case STATE_FETCHING_URL:
            mStatePaused = false;
            break;
        case STATE_DOWNLOADING:
        	mStatePaused = false;
            break;

        case STATE_FAILED_CANCELED:
        case STATE_FAILED:
        case STATE_FAILED_FETCHING_URL:
        case STATE_FAILED_UNLICENSED:
        	mStatePaused = true;
            break;

        case STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION:
        case STATE_PAUSED_NEED_CELLULAR_PERMISSION:
        	mNeedToGetCellPermisions = true;
        	mStatePaused = true;
            break;

        case STATE_PAUSED_BY_REQUEST:
        	mStatePaused = true;
            break;

        case STATE_PAUSED_ROAMING:
        case STATE_PAUSED_SDCARD_UNAVAILABLE:
        	mStatePaused = true;
            break;

        case STATE_COMPLETED:
            mStatePaused = false;
            return;
        default:
        	mStatePaused = true;
            break;
    }

	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress)
	{
		// Replaced as a whole object, so readers see one update's values unless they fetch the
		// object again between fields.
		mDownloadProgressInfo = progress;
	}
	
	public class StartDownloadObbRunnable implements Runnable
	{
		Activity mMainActivity;
		ObbDownloaderClient mClient;
		
		StartDownloadObbRunnable(  Activity mainActivity, ObbDownloaderClient client  )
		{
			super();
			mMainActivity = mainActivity;
			mClient = client;
		}
		
		 public void run()
		 {
			 try
			 {
				 // Relaunches the main activity's own class, wrapped in a PendingIntent that is
				 // passed to the library together with the service class.
				 Intent launchIntent = new Intent( mMainActivity, mMainActivity.getClass() );
				 
				 PendingIntent pendingIntent = PendingIntent.getActivity( mMainActivity.getApplicationContext(), 0,
						 launchIntent, PendingIntent.FLAG_IMMUTABLE);
				 
				 int startResult = DownloaderClientMarshaller.startDownloadServiceIfRequired( mMainActivity, pendingIntent, ObbDownloaderService.class);
				 // Resets the shared flags before choosing a path, so pollers see a fresh start
				 // rather than results from an earlier one.
				 mClient.mNeedToGetCellPermisions = false;
				 mClient.mState = IDownloaderClient.STATE_IDLE;
				 mClient.mStatePaused = false;
				 if( startResult != DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED )
				 {
					 if( mClient.mDownloaderClientStub != null )
					 {
						 // Disconnects the stub from any earlier start before a new one replaces
						 // it.
						 mClient.mDownloaderClientStub.disconnect( mMainActivity );
					 }
					 mClient.mDownloaderClientStub  = DownloaderClientMarshaller.CreateStub( mClient, ObbDownloaderService.class );
			    	 mClient.mDownloaderClientStub.connect( mMainActivity );
			    	 mClient.mDownloadStarted = true;
				 }
				 else
				 {
					 // No download is needed, so no callbacks will arrive; the runnable marks the
					 // state completed and ready by itself.
					 mClient.mState = IDownloaderClient.STATE_COMPLETED;
					 mClient.mDownloadStarted = true;
					 
				 }
				 
			 }
			 catch( PackageManager.NameNotFoundException e )
			 {
				 // After this exception mDownloadStarted stays false, so ReadyToQueryDownload
				 // never turns true for this attempt.
				 e.printStackTrace();
			 }
		 }
	}
}
