/*
 * Runs a fragment's runtime-permission flow. checkPermission either reports an already granted
 * permission at once or shows a confirmation dialog, and onRequestPermissionsResult reports the
 * outcome of a system request. Both calls share the permission, request code and preferences tag
 * that checkPermission stores, so only the most recent check can be answered. A stored flag, set
 * after a denial with no rationale to show, changes the dialog's allow button from requesting the
 * permission to asking the listener to open settings.
 */
package com.dorvedor.mon.ui.handler;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.listener.RequiresOpenSettings;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.utils.preferences.AppPreferences;

public class PermissionHandler {

    private final Fragment fragment;
    private final RequestPermissionsListener permissionStatusListener;
    private final RequiresOpenSettings openSettingsListener;

    /**
     * These three fields are overwritten by every checkPermission call and read later by the
     * delayed result handler.
     */
    private String permission;
    private String preferencesTag;
    private int permissionTag;

    public PermissionHandler(Fragment aFragment, RequestPermissionsListener listener, RequiresOpenSettings openSettingsListener) {
        this.fragment = aFragment;
        this.permissionStatusListener = listener;
        this.openSettingsListener = openSettingsListener;
    }

    public void checkPermission(final String myPermission, final int aRequestCode, final String pPreferencesTag, final int showDialogRequestCode) {
        this.permission = myPermission;
        this.permissionTag = aRequestCode;
        this.preferencesTag = pPreferencesTag;

        int permissionCheck = ContextCompat.checkSelfPermission(fragment.getActivity(), myPermission);
        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // If the activity cannot commit fragment transactions, the method returns without
            // showing the dialog and without calling either listener method. This cast requires
            // the fragment's activity to be a BaseActivity.
            if (!((BaseActivity) fragment.getActivity()).isAvailableToCommit()) {
                return;
            }
            RMONDialogFragmentFactory.confirmationDialog(
                    showDialogRequestCode,
                    R.string.permission_allow,
                    new RMONDialogFragment.OnClickDialogButton() {
                        @Override
                        public void onClick() {
                            AppPreferences.getAppInstance();
                            // This is true once a denial has been recorded under this tag with no
                            // rationale left to show. In that case the user is sent to settings
                            // rather than to the system prompt.
                            boolean permissionButtonAllowChecked = AppPreferences.getBoolean(pPreferencesTag);
                            if (permissionButtonAllowChecked) {
                                openSettingsListener.onOpenSettingsRequired();
                            } else {
                                // For the result to be handled here, it must be passed to
                                // onRequestPermissionsResult with aRequestCode, the value stored
                                // in permissionTag.
                                ActivityCompat.requestPermissions(fragment.getActivity(),
                                        new String[]{myPermission},
                                        aRequestCode);
                            }

                        }
                    },
                    R.string.permission_not_now,
                    new RMONDialogFragment.OnClickDialogButton() {
                        @Override
                        public void onClick() {
                            // The "not now" button reports a denial without asking the system.
                            permissionStatusListener.onPermissionDenied(myPermission);
                        }
                    }).show(fragment.getChildFragmentManager(), "com.dorvedor.mon.ui.fragment.dialog.tag");

        } else {
            permissionStatusListener.onPermissionGranted(myPermission);
        }
    }

    public void onRequestPermissionsResult(int requestCode, final String permissions[], final int[] grantResults) {
        // An empty result array, as Android delivers for an interrupted request, reports nothing.
        if(grantResults.length <= 0) {
            return;
        }
        // Results for other request codes are ignored. For example, a check made with code 5
        // ignores a result carrying code 7.
        if(requestCode != permissionTag) {
            return;
        }

        // A Handler built without a looper binds to the calling thread's looper, so this must be
        // called on a thread that has one, such as the main thread.
        Handler h = new Handler();

        // The outcome is reported 300 ms later using the fields as they are at that moment. A
        // checkPermission call made in between changes which permission gets reported.
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    permissionStatusListener.onPermissionGranted(permission);
                } else {
                    // After a denial, false here means the system will no longer explain the
                    // request. The flag saved under preferencesTag then routes the next allow
                    // click to settings.
                    boolean showRequestPermissionRationale = fragment.shouldShowRequestPermissionRationale(permission);
                    if (!showRequestPermissionRationale) {
                        AppPreferences.getAppInstance();
                        AppPreferences.putBoolean(preferencesTag, true);
                    }
                    permissionStatusListener.onPermissionDenied(permission);
                }
            }
        }, 300);
    }

    /**
     * onPermissionGranted runs at once for an already granted permission, or after the delay for a
     * granted system result. onPermissionDenied comes from the "not now" button or from a denied
     * system result.
     */
    public interface RequestPermissionsListener {
        void onPermissionGranted(String permission);
        void onPermissionDenied(String permission);
    }
}
