/*
 * Tracks whether the app may write to external storage and asks the system for permissions. The
 * constructor fixes five permission names and runs checkPermissions, whose result isGranted
 * returns from a cached field, so checkPermissions must run again to see a change after a request.
 * Only WRITE_EXTERNAL_STORAGE decides the result; the other four are only part of the request.
 */
package com.belrano.djmixer;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PermissionHelper {
    Context context;
    private String[] permissions;
    /**
     * granted is copied from storageGranted and has no other input.
     */
    private boolean granted = false, storageGranted = false;

    public PermissionHelper(Context context){
        this.context = context;
        this.permissions = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.VIBRATE,
                android.Manifest.permission.WAKE_LOCK,
                android.Manifest.permission.MODIFY_AUDIO_SETTINGS,
                android.Manifest.permission.INTERNET,
        };

        checkPermissions();
    }

    public void checkPermissions(){

        //Storage writing permissions

        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.KITKAT){
            // Checked at run time only above API 19.
            storageGranted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED;
        }
        else {
            // At API 19 and below the permission is taken as granted without a check.
            storageGranted = true;
        }

        granted = storageGranted;
    }
    public boolean isGranted(){
        return granted;
    }

    /**
     * Returns false when forceRequest is false and the system gives no rationale to show.
     * Otherwise it requests all five permissions with request code 1.
     */
    public boolean requestStoragePermission(Activity activity, boolean forceRequest){
        boolean appCanRequestPermission = true;

        if(!forceRequest){
            // Without force, the request goes ahead only when the system says a rationale for
            // storage should be shown.
            forceRequest = ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The whole permissions array goes out in one request, and code 1 comes back to the
        // activity with the result.
        if (forceRequest)
            ActivityCompat.requestPermissions(activity, permissions, 1);
        else {
            appCanRequestPermission = false;
        }

        return appCanRequestPermission;
    }
}
