// Replacement for the APK expansion downloader library's DownloaderServiceMarshaller: the game
// ships the real library. The proxy sends each IDownloaderService call to the service as a Message.
package com.google.android.vending.expansion.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE_DOWNLOAD = 2;
    public static final int MSG_REQUEST_CONTINUE_DOWNLOAD = 3;
    public static final int MSG_SET_DOWNLOAD_FLAGS = 4;
    public static final int MSG_REQUEST_CLIENT_UPDATE = 5;

    /** Sends what and arg1, with replyTo, to target; a dead target is logged. */
    public static void send(Messenger target, int what, int arg1, Messenger replyTo) {
        Message message = Message.obtain(null, what, arg1, 0);
        message.replyTo = replyTo;
        try {
            target.send(message);
        } catch (RemoteException e) {
            Log.w("DownloaderMarshaller", "message " + what + " not delivered", e);
        }
    }

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                send(service, MSG_REQUEST_PAUSE_DOWNLOAD, 0, null);
            }

            @Override
            public void requestContinueDownload() {
                send(service, MSG_REQUEST_CONTINUE_DOWNLOAD, 0, null);
            }

            @Override
            public void setDownloadFlags(int flags) {
                send(service, MSG_SET_DOWNLOAD_FLAGS, flags, null);
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                send(service, MSG_REQUEST_CLIENT_UPDATE, 0, clientMessenger);
            }
        };
    }
}
