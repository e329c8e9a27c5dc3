/*
 * Fragment whose whole screen is a CurrentUsageView; it builds that holder in createViewHolder and
 * passes every other lifecycle call straight to the base class.
 */
package me.galnetra.android.powerstatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

public class CurrentUsageFragment extends BaseFragment {

    CurrentUsageView usageView;

    /**
     * Creates the fragment with an empty arguments bundle; nothing is read from it.
     */
    public static CurrentUsageFragment newInstance() {
        Bundle args = new Bundle();
        CurrentUsageFragment fragment = new CurrentUsageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public BaseFragmentView createViewHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The holder is kept both here and, through the base class, in viewHolder.
        usageView = new CurrentUsageView(this, inflater, container);

        return usageView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Plain value pair of a label and a speed.
     */
    public static class Record {
        long speed;
        String label;

        public Record(String label, long speed) {
            this.label = label;
            this.speed = speed;
        }
    }

}
