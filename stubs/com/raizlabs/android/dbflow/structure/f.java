// Stand-in for DBFlow 3.x (Model, called as f): a row type of a table.
package com.raizlabs.android.dbflow.structure;

public interface f {
}
