package me.galnetra.android.powerstatus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import me.galnetra.android.powerstatus.pro.R;

/**
 * The service connection is opened in d and closed in A, both through the view holder.
 */
public class NotificationEditFragment extends BaseFragment {
    @NonNull
    @Override
    public BaseFragmentView createViewHolder(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // createView stores the holder in viewHolder as well as returning it. The casts to
        // NotificationEditView below rely on that.
        return createView(inflater, container, savedInstanceState);
    }

    public static NotificationEditFragment newInstance() {
        Bundle args = new Bundle();
        NotificationEditFragment notificationEditFragment = new NotificationEditFragment();
        notificationEditFragment.g(args);
        return notificationEditFragment;
    }

    @Override
    public void d(Bundle savedInstanceState) {
        // viewHolder must already be set here, because startService is called on it next.
        super.d(savedInstanceState);
        ((NotificationEditView)viewHolder).startService();
    }

    @NonNull
    public NotificationEditView createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        viewHolder = new NotificationEditView(this, inflater, container);
        return (NotificationEditView) viewHolder;
    }

    /**
     * In both branches OK finishes the host activity, while cancel only dismisses and leaves the
     * edits unsaved.
     */
    public void showSaveDialog() {
        if ("paid".equals("google")){
            new androidx.appcompat.app.b.a_2(n())
                    .a(R.string.save_pro_title)
                    .b(R.string.save_pro_msg)
                    .a(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationEditView)viewHolder).openMarketPage();
                            p().finish();
                        }
                    })
                    .b(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .c();
        }else {
            new androidx.appcompat.app.b.a_2(n())
                    .a(R.string.save_title)
                    .b(R.string.save_msg)
                    .a(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ((NotificationEditView)viewHolder).saveSettings();
                            // Settings are saved and their keys sent before the activity finishes.
                            p().finish();
                        }
                    })
                    .b(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .c();
        }
    }

    @Override
    public void A() {
        // Unbinds the connection opened in d, so d must have run first.
        super.A();
        ((NotificationEditView)viewHolder).stopService();
    }
}
