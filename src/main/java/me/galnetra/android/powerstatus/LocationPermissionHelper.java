package me.galnetra.android.powerstatus;

import android.Manifest;
import android.content.Context;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

/**
 * Asks for coarse location for MainActivity. It calls onLocationPermissionGranted right away if
 * already granted, shows the rationale first if needed, and otherwise requests it directly.
 */
final class LocationPermissionHelper {

    /**
     * Both requestPermissions calls use request code 0, so the activity's result handling must
     * expect that code.
     */
    private static final String[] locationPermissions = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION
    };

    static void requestLocationPermission(
            MainActivity requestingActivity) {

        // Perform check.
        if (permissions.dispatcher.PermissionUtils.hasSelfPermissions((Context) requestingActivity,
                LocationPermissionHelper.locationPermissions)) {
            // Permission has already been granted, proceed immediately.
            requestingActivity.onLocationPermissionGranted();
            return;
        }

        // Take action and/or display relevant UI in line with permission's usage.
        if (permissions.dispatcher.PermissionUtils.shouldShowRequestPermissionRationale(requestingActivity,
                LocationPermissionHelper.locationPermissions)) {
            // Display additional context-sensitive information for the user before asking
            // again for the permission.
            requestingActivity.showLocationRationale(new PermissionCallback(requestingActivity));

            return;
        }

        // The permission is directly requested without displaying a dialog. The user will be
        // presented with a dialog to grant or deny.
        ActivityCompat.requestPermissions(requestingActivity,
                LocationPermissionHelper.locationPermissions,
                0);

    }

    /**
     * Holds the activity weakly so a rationale still on screen doesn't keep it alive. Once it is
     * collected, both answers do nothing.
     */
    private static final class PermissionCallback implements permissions.dispatcher.PermissionRequest {
        private final WeakReference<MainActivity> activityRef;

        private PermissionCallback(MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        /**
         * The user accepted the rationale, so ask again.
         */
        @Override
        public void proceed() {
            MainActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            ActivityCompat.requestPermissions(activity,
                    LocationPermissionHelper.locationPermissions,
                    0);
        }

        /**
         * The user declined the rationale, so report the denial without asking.
         */
        @Override
        public void cancel() {
            MainActivity activity = activityRef.get();

            if (activity == null) {
                return;
            }

            activity.onLocationPermissionDenied();
        }
    }
}
