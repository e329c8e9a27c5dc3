/*
 * Holds a migration step for DailyUsage2 that extends AddColumnMigration and then copies rows into
 * DailyUsage2 from DailyUsage.
 */
package me.galnetra.android.powerstatus.data;

import com.raizlabs.android.dbflow.e.b.o;

import me.galnetra.android.powerstatus.AddColumnMigration;

public class DbMigrations {
  public static class PostMigrate extends AddColumnMigration<DailyUsage2>{

    public PostMigrate(Class<DailyUsage2> persistedTable){
      super(persistedTable);
    }

    /**
     * Copies date, hour and byte counts from DailyUsage into DailyUsage2.
     */
    @Override public void a(com.raizlabs.android.dbflow.structure.a.g database){
      // The parent migration step runs first, so the copy below sees the table as that step leaves
      // it.
      super.a(database);
      com.orhanobut.logger.Logger.d("onPostMigrate");
      // Only date, hour, mobile bytes and total bytes are selected from DailyUsage; the resulting
      // SQL string is logged and then passed to database.a.
      String sql=o.a(DailyUsage2.class)
        .c()
        .a(o.a(DailyUsageColumns.DATE,DailyUsageColumns.HOUR,
          DailyUsageColumns.MOBILE_BYTES,DailyUsageColumns.TOTAL_BYTES
          ).a(DailyUsage.class))
        .a();
      com.orhanobut.logger.Logger.d(sql);
      database.a(sql);
    }
  }
}
