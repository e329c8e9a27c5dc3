/*
 * Lets the user arrange notification content through a NotificationEditView, which createView
 * builds and stores in viewHolder. onCreate turns on an options menu, and its save item opens a
 * confirmation dialog. Confirming makes the view persist the layout and settings and push the
 * changed keys to the service, then finishes the activity. Cancel only dismisses the dialog, and
 * nothing is saved. The service binding opened by the view must be live when save runs, because
 * saveSettings sends keys through it.
 */
package me.galnetra.android.powerstatus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.galnetra.android.powerstatus.pro.R;

/**
 * The service connection is opened in onActivityCreated and closed in onDestroy, both through the view holder.
 */
public class NotificationEditFragment extends BaseFragment {
    @NonNull
    @Override
    public BaseFragmentView createViewHolder(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    /**
     * Attaches an empty arguments bundle, so the fragment reads no parameters.
     */
    public static NotificationEditFragment newInstance() {
        Bundle args = new Bundle();
        NotificationEditFragment notificationEditFragment = new NotificationEditFragment();
        notificationEditFragment.setArguments(args);
        return notificationEditFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework never calls onCreateOptionsMenu for the fragment, and
        // the save item would not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_edit_noti, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The save item only opens the dialog. The result from super is returned for every item,
        // so this method does not report the save item as consumed.
        if (menuItem.getItemId() == R.id.action_save) {
            showSaveDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super runs first, then the holder creates and binds the connection that saveSettings
        // later uses.
        super.onActivityCreated(savedInstanceState);
        ((NotificationEditView)viewHolder).startService();
    }

    @NonNull
    public NotificationEditView createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The holder is stored here because onActivityCreated, the dialog buttons and onDestroy
        // all cast viewHolder back to NotificationEditView.
        viewHolder = new NotificationEditView(this, inflater, container);
        return (NotificationEditView) viewHolder;
    }

    public void showSaveDialog() {
        if ("paid".equals("google")){
            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .setTitle(R.string.save_pro_title)
                    .setMessage(R.string.save_pro_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationEditView)viewHolder).openMarketPage();
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else {
            // Save path: confirming writes the settings through the view, and cancel closes the
            // dialog with nothing stored.
            new androidx.appcompat.app.AlertDialog.Builder(getContext())
                    .setTitle(R.string.save_title)
                    .setMessage(R.string.save_msg)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationEditView)viewHolder).saveSettings();
                            // finish comes after saveSettings, so all keys are sent before the
                            // activity closes and onDestroy unbinds the connection.
                            getActivity().finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds the connection opened in onActivityCreated, so it must have run first.
        super.onDestroy();
        ((NotificationEditView)viewHolder).stopService();
    }
}
