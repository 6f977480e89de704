/*
 * Checks and requests runtime permissions for a Fragment with the same flow as PermissionsManager,
 * but without a delegate. Checks always use ContextCompat and requests always go through
 * Fragment.requestPermissions. A request stores the callback and Fragment, and the host forwards
 * the system result to onRequestPermissionResult. That method sorts the permissions into granted,
 * denied and no-rationale lists and calls back once. Asked-before flags live in a preferences file
 * named after this class, so they are kept apart from PermissionsManager's.
 */
package com.pelbetor.cordova.plugin.logic.managers;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class PermissionsVideoManager {

    /**
     * Codes are echoed back to the callback unchanged; this class has no Bluetooth scan code.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 9001;
    public static final int RECORD_AUDIO_REQUEST_CODE = 9002;
    public static final int WRITE_EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 9003;
    public static final int LOCATION_REQUEST_CODE = 9004;
    public static final int READ_PHONE_STATE_PERMISSION_REQUEST_CODE = 9005;

    /**
     * Holds only the latest request, so a second request replaces the first. The CallbackInfo is
     * also held strongly until the result returns, so it is not collected in the meantime.
     */
    private WeakReference<CallbackInfo> permissionCallbackInfoWeakReference;
    private CallbackInfo permissionCallbackInfo;
    /**
     * Because the file name comes from this class, marking a permission as asked here does not
     * affect PermissionsManager's flags.
     */
    private static final String SP_TAG = PermissionsVideoManager.class.getName();

    private Context context;

    /**
     * Holds the callback and the Fragment queried for rationale when the result comes back.
     */
    public static class CallbackInfo {
        public final PermissionsCallback permissionsCallback;
        public final Fragment fragment;

        public CallbackInfo(PermissionsCallback permissionsCallback, Fragment fragment) {
            this.permissionsCallback = permissionsCallback;
            this.fragment = fragment;
        }
    }

    public interface PermissionsCallback {
        void onPermissionsRequested(int requestCode, Collection<String> granted, Collection<String> denied,
                                    Collection<String> needsRationale);
    }

    public PermissionsVideoManager(Context context) {
        this.context = context;
    }

    /**
     * commit writes synchronously, so isFirstTimeAsked returns false for this permission from the
     * next read on.
     */
    private void setFirstTimeAsked(String permission)
    {   context.getApplicationContext().getSharedPreferences(SP_TAG, Context.MODE_PRIVATE).edit().putBoolean(permission, false).commit() ;
        isFirstTimeAsked(permission);
    }

    /**
     * False whenever the permission is granted, and always false below API 23 because
     * isPermissionNeverAskDenied is then true.
     */
    public boolean isPermissionRequestRequired(String permission, Fragment fragment){
        return !isPermissionGranted(permission) && !isPermissionNeverAskDenied(permission, fragment);
    }

    /**
     * ANDs every answer from a true start: an empty array yields true, and one permission needing
     * no request makes the result false.
     */
    public boolean arePermissionRequestRequired(String[] permissions, Fragment fragment){
        boolean requestRequired = true;
        for (String permission: permissions) {
            requestRequired &= isPermissionRequestRequired(permission,fragment);
        }
        return requestRequired;
    }

    /**
     * An empty array counts as all granted.
     */
    public boolean arePermissionsGranted(String[] permissions){
        boolean premissionsGranted = true;
        for (String permission: permissions) {
            premissionsGranted &= isPermissionGranted(permission);
        }
        return premissionsGranted;
    }

    /**
     * Always asks ContextCompat against the application context; there is no delegate path here.
     */
    public boolean isPermissionGranted(String permission)
    {
            return ContextCompat.checkSelfPermission(context.getApplicationContext(),permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Parsed as: below API 23, or (not granted and no rationale and asked before). The
     * asked-before flag separates a first request from a never-ask denial, since neither shows a
     * rationale.
     */
    private boolean isPermissionNeverAskDenied(String permission, Fragment fragment){
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || !isPermissionGranted(permission) &&
                !fragment.shouldShowRequestPermissionRationale(permission) && !isFirstTimeAsked(permission);
    }

    /**
     * Returns true until setFirstTimeAsked has stored false for this permission.
     */
    public boolean isFirstTimeAsked(String permission) {
        return context.getApplicationContext().getSharedPreferences(SP_TAG, Context.MODE_PRIVATE).getBoolean(permission, true);
    }

    public void requestPermission(Fragment fragment, String permission, PermissionsCallback permissionsCallback, int requestCode){
        requestPermissions(fragment,new String[]{permission},permissionsCallback,requestCode);
    }

    public void requestPermissions(Fragment fragment, String[] permissions, PermissionsCallback permissionsCallback, int requestCode){
        // Permissions already granted are dropped, so only the missing ones are requested.
        ArrayList<String> pendingPermissions = getPendingPermissions(permissions);

        if (pendingPermissions.size() > 0) {
            // Overwrites any earlier pending request; below API 23 nothing is sent after storing
            // it.
            permissionCallbackInfo = new CallbackInfo(permissionsCallback, fragment);
            permissionCallbackInfoWeakReference = new WeakReference<>(permissionCallbackInfo);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    fragment.requestPermissions(pendingPermissions.toArray(new String[pendingPermissions.size()]), requestCode);
            }
        } else {
            // When nothing is pending, the callback fires immediately with all requested
            // permissions as granted and empty denied and rationale lists.
            permissionsCallback.onPermissionsRequested(requestCode, Arrays.asList(permissions), Collections.<String>emptyList(),
                    Collections.<String>emptyList());
        }
    }

    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        CallbackInfo callbackInfo = permissionCallbackInfoWeakReference.get();
        if (callbackInfo != null) {

            // Returning here skips the clearing below, so the pending info remains.
            if(grantResults.length == 0) return;

            List<String> grantedPermissions = new ArrayList<>();
            List<String> deniedPermissions = new ArrayList<>();

            List<String> rationalPermissions = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++) {
                setFirstTimeAsked(permissions[i]);

                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissions[i]);
                } else {
                    deniedPermissions.add(permissions[i]);
                    // A denied permission without a rationale also goes into needsRationale.
                    // Example: LOCATION denied with no rationale appears in both denied and
                    // needsRationale.
                    if (!showRationaleRequest(callbackInfo.fragment, permissions[i])) {
                        rationalPermissions.add(permissions[i]);
                    }
                }
            }
            callbackInfo.permissionsCallback.onPermissionsRequested(requestCode, grantedPermissions, deniedPermissions, rationalPermissions);
        }

        // Ends the pending request after the callback has run.
        permissionCallbackInfoWeakReference.clear();
        permissionCallbackInfo = null;
    }

    private ArrayList<String> getPendingPermissions(String[] permissions) {
        ArrayList<String> pendingPermissions = new ArrayList<>();

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context.getApplicationContext(), permission) !=
                    PackageManager.PERMISSION_GRANTED) {
                pendingPermissions.add(permission);
            }
        }
        return pendingPermissions;
    }

    private boolean showRationaleRequest(Fragment fragment, List<String> permissions) {
        boolean result = true;

        for (String permission : permissions) {
            result = result & showRationaleRequest(fragment, permission);
        }

        return result;
    }

    /**
     * Always true below API 23, so no denied permission is added to needsRationale there.
     */
    private boolean showRationaleRequest(Fragment fragment, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return fragment.shouldShowRequestPermissionRationale(permission);
        } else {
            return true;
        }
    }


    /**
     * Calls ActivityCompat.shouldShowRequestPermissionRationale through reflection.
     *
     * @param activity   The Activity over which the dialog should appear
     * @param permission An Android permission string such as Camera, Location, etc
     * @return boolean Whether the rationale dialog should be displayed; true if the call fails
     */
    protected boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        boolean result = true;

        try {
            // The reflective call uses a null receiver because the target method is static.
            result = (Boolean) ActivityCompat.class.getMethod("shouldShowRequestPermissionRationale", Activity.class,
                    String.class).invoke(null, activity, permission);
        } catch (Exception e) {
            // ignore any exceptions
        }
        return result;
    }
}
