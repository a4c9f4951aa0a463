/*
 * An activity that prints a message and finishes at once in onCreate, without showing any
 * interface.
 */
package com.landetia.unity3d.obb_downloader;

import android.app.Activity;
import android.os.Bundle;

public class ObbDownloaderGameRestarterActivity extends Activity 
{

    public void onCreate( Bundle savedInstanceState ) 
    {
        super.onCreate( savedInstanceState );
        System.out.print( "Restarting Main App..." );
        finish( );
    }
}
