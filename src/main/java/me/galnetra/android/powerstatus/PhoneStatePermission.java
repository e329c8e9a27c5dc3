/*
 * Runs StatisticsFragment's data load only once the READ_PHONE_STATE runtime permission is held.
 * loadWithPermission loads at once when the permission is granted. Otherwise it stores the load
 * arguments in a pending request and either hands that request to the fragment to show a
 * rationale, whose proceed() opens the system dialog, or opens the dialog itself. The fragment
 * must forward its permission result to onRequestPermissionsResult. On a grant that method runs
 * the pending load; on a denial with no rationale left, it asks the fragment to show its
 * never-ask-again message.
 */
package me.galnetra.android.powerstatus;

import android.Manifest;
import android.os.Build;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class PhoneStatePermission {

    private static final int PERMISSIONS_REQUEST_PHONE_STATE = 1;

    private static final String[] REQUIRED_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE};

    /**
     * Shared by every caller: a second loadWithPermission before a result replaces the first
     * request, and any result for this request code clears it.
     */
    private static GrantableRequest pendingRequest;


    static void loadWithPermission(StatisticsFragment fragment, long start, long end, int period) {
        if (PermissionUtils.hasSelfPermissions(fragment.getActivity(),
                REQUIRED_PERMISSIONS)) {
            fragment.loadData(start, end, period);
        } else {
            pendingRequest = new PermissionRequest(fragment, start, end, period);
            if (PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), REQUIRED_PERMISSIONS)) {
                fragment.requestPhonePermission(pendingRequest);
            } else {
                fragment.requestPermissions(REQUIRED_PERMISSIONS, PERMISSIONS_REQUEST_PHONE_STATE);
            }
        }
    }

    static void onRequestPermissionsResult(StatisticsFragment fragment, int requestCode,
                                           @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_PHONE_STATE) {
            // Targets below 23 without the permission: nothing to do, the pending request is kept.
            if (fragment.getActivity().getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.M &&
                    !PermissionUtils.hasSelfPermissions(fragment.getActivity(), REQUIRED_PERMISSIONS)) {
                return;
            }
            // Check if the only required permission has been granted
            if (PermissionUtils.verifyPermissions(grantResults)) {
                if (pendingRequest != null) {
                    pendingRequest.grant();
                }
            } else {
                // A denial with no rationale to show means the system will no longer prompt, so
                // the fragment is told to explain this instead.
                if (!PermissionUtils.shouldShowRequestPermissionRationale(fragment.getActivity(), REQUIRED_PERMISSIONS)) {
                    fragment.showNeverAskAgain();
                }
            }
            pendingRequest = null;
        }
    }

    private static final class PermissionRequest implements GrantableRequest {
        /**
         * Held weakly because the request lives in a static field; if the fragment has been
         * collected, proceed and grant do nothing.
         */
        private final WeakReference<StatisticsFragment> hostRef;
        private final long startTime;
        private final long endTime;
        private final int periodType;

        private PermissionRequest(StatisticsFragment host, long start, long end, int period) {
            hostRef = new WeakReference<>(host);
            this.startTime = start;
            this.endTime = end;
            this.periodType = period;
        }

        @Override
        public void proceed() {
            StatisticsFragment host = hostRef.get();
            if (host == null) {
                return;
            }

            host.requestPermissions(REQUIRED_PERMISSIONS, PERMISSIONS_REQUEST_PHONE_STATE);
        }

        @Override
        public void cancel() {

        }

        @Override
        public void grant() {
            StatisticsFragment host = hostRef.get();
            if (host == null) {
                return;
            }

            host.loadData(startTime, endTime, periodType);
        }
    }

}
