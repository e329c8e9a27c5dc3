/*
 * Dialog fragment base class whose static registration hook does nothing.
 */
package me.galnetra.android.powerstatus;

public class BaseDialogFragment extends androidx.fragment.app.DialogFragment {

    public static void registerFragment(androidx.fragment.app.FragmentManager fragmentManager) {
    }
}
