// Stand-in for DBFlow 3.x (BaseProviderModel<T>, called as a_2): a model stored through a
// ContentProvider; each subclass names its URIs.
package com.raizlabs.android.dbflow.structure.b;

import android.net.Uri;

import com.raizlabs.android.dbflow.structure.f;

public abstract class a_2<T extends f> implements f {

    /** getDeleteUri() */
    public abstract Uri f();

    /** getInsertUri() */
    public abstract Uri g();

    /** getUpdateUri() */
    public abstract Uri h();

    /** getQueryUri() */
    public abstract Uri i();
}
