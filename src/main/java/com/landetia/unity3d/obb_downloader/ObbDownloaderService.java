package com.landetia.unity3d.obb_downloader;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * The app's expansion-file download service, started and bound by ObbDownloaderClient.
 */
public class ObbDownloaderService extends DownloaderService {
}
