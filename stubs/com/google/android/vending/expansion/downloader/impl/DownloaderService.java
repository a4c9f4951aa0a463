// Replacement for the APK expansion downloader library's DownloaderService: the game ships the real
// library, and the app subclasses this base. The licence server behind it is a stand-in that always
// refuses, so a start and each continue request end in STATE_FAILED_UNLICENSED and no download
// runs. It answers the commands that DownloaderServiceMarshaller's proxy sends and reports each
// state to the client that registered last.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

public abstract class DownloaderService extends Service {
    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
                    setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
                    checkLicence();
                    break;
                case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
                    // Flags are kept but nothing here reads them; the library's service lets
                    // FLAGS_DOWNLOAD_OVER_CELLULAR allow mobile data.
                    downloadFlags = msg.arg1;
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
                    client = msg.replyTo;
                    setState(state);
                    break;
            }
        }
    });
    private Messenger client;
    private int state = IDownloaderClient.STATE_IDLE;
    private int downloadFlags;

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicence();
        return START_NOT_STICKY;
    }

    /** The licence server's stand-in refuses every app. */
    private void checkLicence() {
        setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
    }

    private void setState(int newState) {
        state = newState;
        if (client != null) {
            DownloaderServiceMarshaller.send(client, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, null);
        }
    }
}
