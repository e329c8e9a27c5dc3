/*
 * Holder that inflates a fragment's layout and keeps the owning fragment, giving subclasses its
 * activity, strings and a view-created hook. The fragment calls dispatchViewCreated once its view
 * exists.
 */
package me.galnetra.android.powerstatus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragmentView<T extends BaseFragment> {

    protected T fragment;

    protected View rootView;

    public BaseFragmentView(T fragment, LayoutInflater inflater, ViewGroup container) {
        this(fragment, inflater, container, null);
    }

    public BaseFragmentView(T fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.fragment = fragment;
        // getLayoutResId runs inside this superclass constructor, before any subclass field is
        // set, so implementations must return a constant; attachToRoot is false because the
        // fragment attaches the returned root itself.
        rootView = inflater.inflate(getLayoutResId(), container, false);
    }


    public abstract int getLayoutResId();

    public androidx.fragment.app.FragmentActivity getActivity() {
        return fragment.getActivity();
    }

    public T getFragment() {
        return fragment;
    }

    void dispatchViewCreated(View view, Bundle savedInstanceState){
        onViewCreated(view, savedInstanceState);
    }

    public void onViewCreated(View view, Bundle savedInstanceState){

    }

    public View getRootView() {
        return rootView;
    }

    protected String getString2(int id) {
        return fragment.getString(id);
    }
}
