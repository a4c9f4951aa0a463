/*
 * Static entry points that forward each call to one shared ObbDownloaderClient stored in mClient.
 * Every method first creates the client if it is missing and then delegates. Queries made before
 * StartDownloadingObbIfRequired read the client's defaults: state 0, false flags, and zeros from a
 * placeholder progress object.
 */
package com.landetia.unity3d.obb_downloader;

import android.app.Activity;

public class ObbDownloader
{
	 /**
	  * The single client shared by every static method; it is null until the first call creates
	  * it.
	  */
	 static ObbDownloaderClient mClient;
	 
	 /**
	  * Replaces any existing client, so calling it directly throws away that client's state,
	  * progress and stub.
	  */
	 public static void CreateClient()
	 {
		 mClient= new ObbDownloaderClient();
	 }
	 
	 public static void StartDownloadingObbIfRequired( Activity mainActivity )
	 {
		 if( mClient == null )
		 {
			 CreateClient();
		 }
		 mClient.StartDownloadingObbIfRequired( mainActivity );
	 }
	 
	 public static boolean GetIsOBBFinishedDownloaded()
	 {
		 if( mClient == null )
		 {
			 CreateClient();
		 }
		 return mClient.GetIsOBBFinishedDownloaded();
	 }
	 
	 public static boolean ReadyToQueryDownload()
	 {
		 if( mClient == null )
		 {
			 CreateClient();
		 }
		 return mClient.ReadyToQueryDownload();
	 }
	 
	 public static int GetDownloadState()
	 {
		 if( mClient == null )
 		 {
 			 CreateClient();
 		 }
		 return mClient.GetDownloadState();
	 }
	 
	 public static boolean GetIsDownloadPaused()
	 {
		 if( mClient == null )
 		 {
 			 CreateClient();
 		 }
		 return mClient.GetIsDownloadPaused();
	 }
	 
	 public static boolean GetNeedToGetCellPermisions()
	 {
		 if( mClient == null )
 		 {
 			 CreateClient();
 		 }
		 return mClient.GetNeedToGetCellPermisions();
	 }
	 
	 /**
	  * Each progress getter fetches the progress object separately, so values from consecutive
	  * calls can come from different progress updates.
	  */
	 public static long GetDownloadTotal()
	 {
		 if( mClient == null )
 		 {
 			 CreateClient();
 		 }
		 return mClient.GetDownloadProgressInfo().mOverallTotal;
	 }
	 
	 public static long GetDownloadProgress()
	 {
		 if( mClient == null )
		 {
			 CreateClient();
		 }
		 return mClient.GetDownloadProgressInfo().mOverallProgress;
	 }
	 
	 public static long GetDownloadTimeRemaining()
	 {
		 if( mClient == null )
		 {
			 CreateClient();
		 }
		 return mClient.GetDownloadProgressInfo().mTimeRemaining;
	 }
	 
	 public static float GetDownloadCurrentSpeed()
	 {
		 if( mClient == null )
		 {
			 CreateClient();
		 }
		 return mClient.GetDownloadProgressInfo().mCurrentSpeed;
	 }
	 
	 public static void SetPauseDownload()
	 {
		 if( mClient == null )
		 {
			 CreateClient();
		 }
		 mClient.SetPauseDownload();
	 }
	 
	 public static void SetUnpauseDownload()
	 {
		 if( mClient == null )
		 {
			 CreateClient();
		 }
		 mClient.SetUnpauseDownload();
	 }
	 
	 /**
	  * Has no effect until the download service has connected, because the client ignores the
	  * request while it has no remote service.
	  */
	 public static void SetCanDownloadOverCell(boolean canDownloadOverCell)
	 {
		 if( mClient == null )
		 {
			 CreateClient();
		 }
		 mClient.SetCanDownloadOverCell(canDownloadOverCell);  
	 }
}
