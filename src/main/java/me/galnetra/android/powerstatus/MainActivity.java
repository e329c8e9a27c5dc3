package me.galnetra.android.powerstatus;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

import me.galnetra.android.powerstatus.pro.R;

/**
 * The launcher: the statistics tabs under the toolbar, and the menu to the other screens.
 */
public class MainActivity extends FragmentHostActivity {

    public static void start(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected Fragment createFragment() {
        return MainFragment.newInstance();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The saved notification patterns show the network name, which needs location.
        if (AppUtils.needsNetworkNamePermission(this)) {
            LocationPermissionHelper.requestLocationPermission(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // LocationPermissionHelper asks with request code 0.
        if (requestCode == 0) {
            if (PermissionUtils.verifyPermissions(grantResults)) {
                onLocationPermissionGranted();
            } else {
                onLocationPermissionDenied();
            }
        }
    }

    void showLocationRationale(final PermissionRequest request) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.location_permission_rationale)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    void onLocationPermissionGranted() {
        // The service reads the network name each time it updates the notification.
    }

    void onLocationPermissionDenied() {
        Toast.makeText(this, R.string.location_permission_denied, Toast.LENGTH_LONG).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_floating_window:
                startActivity(new Intent(this, FloatingEditActivity.class));
                return true;
            case R.id.action_notification:
                startActivity(new Intent(this, NotificationEditActivity.class));
                return true;
            case R.id.action_current_usage:
                startActivity(new Intent(this, CurrentUsageActivity.class));
                return true;
            case R.id.action_keep_running:
                KeepRunningDialog.newInstance().show(getSupportFragmentManager(), "keep_running");
                return true;
            case R.id.action_ad:
                AdDialogFragment.newInstance().show(getSupportFragmentManager(), "ad");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
