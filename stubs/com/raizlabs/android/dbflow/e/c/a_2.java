// Stand-in for DBFlow 3.x (BaseMigration, called as a_2): one step run when an older database opens.
package com.raizlabs.android.dbflow.e.c;

import com.raizlabs.android.dbflow.structure.a.g;

public abstract class a_2 {

    /** migrate(DatabaseWrapper) */
    public abstract void a(g database);

    /** onPostMigrate(): runs after a(). */
    public void b() {
    }
}
