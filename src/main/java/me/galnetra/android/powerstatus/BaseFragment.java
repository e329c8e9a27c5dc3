/*
 * Base for fragments whose views live in a separate holder object of type T. onCreateView asks the
 * subclass for a holder through createViewHolder and returns the root it inflated. onViewCreated
 * then forwards to the holder, so view setup runs there. Subscriptions in disposables are disposed
 * when the fragment is destroyed, and the toolbar home button acts as a back press.
 */
package me.galnetra.android.powerstatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment<T extends BaseFragmentView> extends Fragment {

    protected T viewHolder;

    /**
     * Subscriptions added here are released together in onDestroy().
     */
    protected io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    /**
     * Final, so every subclass goes through createViewHolder; a null holder yields no view, and
     * onViewCreated then skips the holder callback.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.viewHolder = createViewHolder(inflater, container, savedInstanceState);
        if (viewHolder != null) {
            return viewHolder.getRootView();
        }
        return null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (viewHolder != null) {
            viewHolder.dispatchViewCreated(viewHolder.getRootView(), savedInstanceState);
        }
    }

    public T getViewHolder() {
        return this.viewHolder;
    }

    public abstract T createViewHolder(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                // The action bar's up arrow becomes a back press on the host activity, and the
                // event is consumed.
                getActivity().onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }
}
