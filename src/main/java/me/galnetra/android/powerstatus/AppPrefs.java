/*
 * Static accessors for the app's non-UI settings, each one a typed read with a default or a write
 * of one key. Most keys go through the MultiprocessPreferences default store, using the generic
 * getters here and editors that call commit. The disclaimer, donate, app-usage-never-shown and
 * notification up/down flags use the androidx PreferenceManager default SharedPreferences instead.
 * Keys come either from string constants in this class or from string resources resolved with
 * context.getString. Some keys are built by appending numbers to a constant, as with
 * per-orientation window positions and per-month data offsets.
 */
package me.galnetra.android.powerstatus;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import androidx.preference.PreferenceManager;

import me.galnetra.android.powerstatus.pro.R;

/**
 * Global preferences(non-ui)
 */

public class AppPrefs {
  /**
   * Each generic getter fetches the MultiprocessPreferences default store afresh on every call and
   * passes defValue straight to that store's getter; nothing is cached in this class.
   */
  public static boolean getBoolean3(Context context,String key,boolean defValue){
    MultiprocessPreferences.MultiprocessSharedPreferences sharedPreferences=
      MultiprocessPreferences.getDefaultSharedPreferences(
        context);
    return sharedPreferences.getBoolean(key,defValue);
  }

  public static int getInt(Context context,String key,int defValue){
    MultiprocessPreferences.MultiprocessSharedPreferences sharedPreferences=
      MultiprocessPreferences.getDefaultSharedPreferences(
        context);
    return sharedPreferences.getInt(key,defValue);
  }

  public static long getLong2(Context context,String key,long defValue){
    MultiprocessPreferences.MultiprocessSharedPreferences sharedPreferences=
      MultiprocessPreferences.getDefaultSharedPreferences(
        context);
    return sharedPreferences.getLong(key,defValue);
  }

  public static String getString(Context context,String key,String defValue){
    MultiprocessPreferences.MultiprocessSharedPreferences sharedPreferences=
      MultiprocessPreferences.getDefaultSharedPreferences(
        context);
    return sharedPreferences.getString(key,defValue);
  }

  public static float getFloat(Context context,String key,float defValue){
    MultiprocessPreferences.MultiprocessSharedPreferences sharedPreferences=
      MultiprocessPreferences.getDefaultSharedPreferences(
        context);
    return sharedPreferences.getFloat(key,defValue);
  }

  /**
   * Resolves the resource id to its string and uses that text as the key, so the stored key is the
   * resource text, not the number; getString(Context,int,String) below does the same for strings.
   */
  public static boolean getBoolean2(Context context,int resId,boolean defValue){
    return getBoolean3(context,context.getString(resId),defValue);
  }

  public static String getString(Context context,int resId,String defaultValue){
    return getString(context,context.getString(resId),defaultValue);
  }

  /**
   * Read through getBoolean3 with default false, so the service counts as not paused until
   * setServicePaused(true) is stored.
   */
  private static final String KEY_SERVICE_PAUSE="KEY_SERVICE_PAUSE";

  public static void setServicePaused(Context context,boolean paused){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    // Written with commit, as is every MultiprocessPreferences write in this class.
    editor.putBoolean(KEY_SERVICE_PAUSE,paused).commit();
  }

  public static boolean isServicePaused(Context context){
    return getBoolean3(context,KEY_SERVICE_PAUSE,false);
  }

  private static final String KEY_DISCLAIMER_SHOW="KEY_DISCLAIMER_SHOW";

  /**
   * This flag lives in the PreferenceManager default SharedPreferences, not the
   * MultiprocessPreferences store, and apply queues the write in the background, so read it back
   * through isDisclaimerShown rather than getBoolean3.
   */
  public static void setDisclaimerShown(Context context,boolean shown){
    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_DISCLAIMER_SHOW,
      shown).apply();
  }

  public static boolean isDisclaimerShown(Context context){
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_DISCLAIMER_SHOW,
      false);
  }

  private static final String KEY_DONATE_CLICKED="KEY_DONATE_CLICKED";

  /**
   * Same PreferenceManager store and apply-style write as the disclaimer flag; isDonateClicked
   * reads it back with default false.
   */
  public static void setDonateClicked(Context context,boolean clicked){
    PreferenceManager.getDefaultSharedPreferences(context)
      .edit()
      .putBoolean(KEY_DONATE_CLICKED,clicked)
      .apply();
  }

  public static boolean isDonateClicked(Context context){
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getBoolean(KEY_DONATE_CLICKED,false);
  }

  private static final String KEY_DONATE_LAST_SHOW="KEY_DONATE_LAST_SHOW";

  public static void setDonateLastShown(Context context,long time){
    PreferenceManager.getDefaultSharedPreferences(context)
      .edit()
      .putLong(KEY_DONATE_LAST_SHOW,time)
      .apply();
  }

  /**
   * Returns -1 when no time was stored, so callers can test for that before doing time arithmetic
   * with the value.
   */
  public static long getDonateLastShown(Context context){
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getLong(KEY_DONATE_LAST_SHOW,-1);
  }

  /**
   * Reads through getBoolean2 under the pref_hide_on_status_key resource string, with default
   * false.
   */
  public static boolean isHideOnStatus(Context context){
    return AppPrefs.getBoolean2(context,R.string.pref_hide_on_status_key,false);
  }

  private static final String KEY_NOTI_TITLE_PATTERN="KEY_NOTI_TITLE_PATTERN";

  /**
   * The stored pattern is one space-separated string split into tokens; with nothing stored, the
   * default "speed" yields {"speed"}, and a stored empty string yields one empty token.
   */
  public static String[] getNotiTitlePattern(Context context){
    return getString(context,KEY_NOTI_TITLE_PATTERN,"speed")
      .split(" ");
  }

  /**
   * Stores the string as given, so tokens must be joined with single spaces for the getters to
   * split them back.
   */
  public static void setNotiTitlePattern(Context context,String pattern){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putString(KEY_NOTI_TITLE_PATTERN,pattern).commit();
  }

  private static final String KEY_NOTI_INFO_PATTERN="KEY_NOTI_INFO_PATTERN";

  /**
   * The default "traffic_data traffic_wifi" splits into {"traffic_data", "traffic_wifi"}; because
   * the split is on a single space, "a  b" gives {"a", "", "b"} with an empty token between.
   */
  public static String[] getNotiInfoPattern(Context context){
    return getString(context,KEY_NOTI_INFO_PATTERN,"traffic_data traffic_wifi")
      .split(" ");
  }

  public static void setNotiInfoPattern(Context context,String pattern){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putString(KEY_NOTI_INFO_PATTERN,pattern).commit();
  }

  public static boolean isExcludeRecent(Context context){
    return getBoolean2(context,R.string.pref_exclude_recent_key,false);
  }

  /**
   * The same prefix serves two key families: the plain key, and the key with an orientation number
   * appended.
   */
  private static final String KEY_FLOATING_WINDOW_X_POS="KEY_FLOATING_WINDOW_X_POS";

  public static int getFloatingWindowX(Context context){
    return getInt(context,KEY_FLOATING_WINDOW_X_POS,-1);
  }

  /**
   * Appends the orientation number to the key, so orientation 2 reads
   * "KEY_FLOATING_WINDOW_X_POS2", kept apart from the plain key; returns -1 when nothing was
   * stored for that orientation.
   */
  public static int getFloatingWindowX(Context context,int orientation){
    return getInt(context,KEY_FLOATING_WINDOW_X_POS+orientation,-1);
  }

  public static void setFloatingWindowX(Context context,int x){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putInt(KEY_FLOATING_WINDOW_X_POS,x).commit();
  }

  /**
   * A write must use the same orientation value as the matching read, since the number is part of
   * the key.
   */
  public static void setFloatingWindowX(Context context,int orientation,int x){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putInt(KEY_FLOATING_WINDOW_X_POS+orientation,x).commit();
  }

  private static final String KEY_FLOATING_WINDOW_Y_POS="KEY_FLOATING_WINDOW_Y_POS";

  /**
   * Y mirrors X: it returns -1 when unset and has its own per-orientation keys built the same way.
   */
  public static int getFloatingWindowY(Context context){
    return getInt(context,KEY_FLOATING_WINDOW_Y_POS,-1);
  }

  public static int getFloatingWindowY(Context context,int orientation){
    return getInt(context,KEY_FLOATING_WINDOW_Y_POS+orientation,-1);
  }

  public static void setFloatingWindowY(Context context,int y){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putInt(KEY_FLOATING_WINDOW_Y_POS,y).commit();
  }

  public static void setFloatingWindowY(Context context,int orientation,int y){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putInt(KEY_FLOATING_WINDOW_Y_POS+orientation,y).commit();
  }

  private static final String KEY_APP_USAGE_NEVER_SHOW="KEY_APP_USAGE_NEVER_SHOW";

  /**
   * Reads from the PreferenceManager store with default false.
   */
  public static boolean isAppUsageNeverShown(Context context){
    return PreferenceManager.getDefaultSharedPreferences(context)
      .getBoolean(KEY_APP_USAGE_NEVER_SHOW,false);
  }

  /**
   * Can only store true; nothing in this class sets the flag back to false.
   */
  public static void setAppUsageNeverShown(Context context){
    PreferenceManager.getDefaultSharedPreferences(context)
      .edit()
      .putBoolean(KEY_APP_USAGE_NEVER_SHOW,true)
      .apply();
  }

  public static final String KEY_FLOATING_BG_COLOR="KEY_FLOATING_BG_COLOR";

  /**
   * The default is looked up from the color resource on each read, so it is resolved against the
   * given context.
   */
  public static int getFloatingBgColor(Context context){
    return getInt(context,KEY_FLOATING_BG_COLOR,
      androidx.core.content.ContextCompat.getColor(context,R.color.default_floating_bg_color));
  }

  public static void setFloatingBgColor(Context context,int color){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putInt(KEY_FLOATING_BG_COLOR,color).commit();
  }
  public static final String KEY_FLOATING_TEXT_COLOR="KEY_FLOATING_TEXT_COLOR";

  /**
   * Defaults to Color.WHITE when no text color was stored.
   */
  public static int getFloatingTextColor(Context context){
    return getInt(context,KEY_FLOATING_TEXT_COLOR,Color.WHITE);
  }

  public static void setFloatingTextColor(Context context,int color){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putInt(KEY_FLOATING_TEXT_COLOR,color).commit();
  }

  /**
   * Writes under the pref_floating_show_up_key resource string through the MultiprocessPreferences
   * store; this class has no getter for that key.
   */
  public static void setFloatingShowUp(Context context,boolean showUp){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putBoolean(context.getString(R.string.pref_floating_show_up_key),showUp).commit();
  }

  public static final String KEY_FLOATING_BG_RADIUS="KEY_FLOATING_BG_RADIUS";

  public static void setFloatingBgRadius(Context context,int radius){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putInt(KEY_FLOATING_BG_RADIUS,radius).commit();
  }

  /**
   * Radius defaults to 2 when nothing is stored.
   */
  public static int getFloatingBgRadius(Context context){
    return getInt(context,KEY_FLOATING_BG_RADIUS,2);
  }

  public static final String KEY_FLOATING_SHOW_ICON="KEY_FLOATING_SHOW_ICON";

  public static boolean isFloatingShowIcon(Context context){
    return getBoolean3(context,KEY_FLOATING_SHOW_ICON,false);
  }

  public static void setFloatingShowIcon(Context context,boolean show){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putBoolean(KEY_FLOATING_SHOW_ICON,show).commit();
  }

  public static final String KEY_FLOATING_TEXT_ALIGNMENT="KEY_FLOATING_TEXT_ALIGNMENT";

  /**
   * Alignment defaults to 1 when nothing is stored.
   */
  public static int getFloatingTextAlignment(Context context){
    return getInt(context,KEY_FLOATING_TEXT_ALIGNMENT,1);
  }

  public static void setFloatingTextAlignment(Context context,int alignment){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putInt(KEY_FLOATING_TEXT_ALIGNMENT,alignment).commit();
  }

  public static final String KEY_FLOATING_SCALE="KEY_FLOATING_SCALE";

  /**
   * Scale defaults to 1.0f when nothing is stored.
   */
  public static float getFloatingScale(Context context){
    return getFloat(context,KEY_FLOATING_SCALE,1.0f);
  }

  public static void setFloatingScale(Context context,float scale){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putFloat(KEY_FLOATING_SCALE,scale).commit();
  }

  /**
   * Unlike the other resource-key setters, this one writes through the PreferenceManager store,
   * and commit blocks until the write finishes; the boolean result of commit is ignored.
   */
  public static void setNotiUpDown(Context context,boolean isUpDown){
    PreferenceManager.getDefaultSharedPreferences(context)
      .edit()
      .putBoolean(context.getString(R.string.pref_noti_up_down_key),isUpDown)
      .commit();
  }

  public static final String KEY_MONTH_DATA_OFFSET="KEY_MONTH_DATA_OFFSET";

  /**
   * The concatenation runs left to right from a String, so year and month are appended as digits,
   * not summed. Year 2024, month 5 gives "KEY_MONTH_DATA_OFFSET20245".
   */
  public static void setMonthDataOffset(Context context,int year,int month,long offset){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putLong(KEY_MONTH_DATA_OFFSET+year+month,offset).commit();
  }

  /**
   * Returns 0 for any year and month with nothing stored.
   */
  public static long getMonthDataOffset(Context context,int year,int month){
    return getLong2(context,KEY_MONTH_DATA_OFFSET+year+month,0);
  }

  public static final String KEY_MONTH_START_DAY="KEY_MONTH_START_DAY";

  /**
   * Stores the day as given; getMonthStartDay falls back to 1 when nothing is stored.
   */
  public static void setMonthStartDay(Context context,int day){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putInt(KEY_MONTH_START_DAY,day).commit();
  }

  public static int getMonthStartDay(Context context){
    return getInt(context,KEY_MONTH_START_DAY,1);
  }

  /**
   * Writes under the pref_noti_hide_key resource string through the MultiprocessPreferences store.
   */
  public static void setNotiHide(Context context,boolean hide){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putBoolean(context.getString(R.string.pref_noti_hide_key),hide).commit();
  }

  /**
   * isFirstPermission reads this key with default true, so it reads true until
   * clearFirstPermission stores false; no method here stores true again.
   */
  final static String KEY_IS_FIRST_PERMISSION="KEY_IS_FIRST_PERMISSION";

  public static boolean isFirstPermission(Context context){
    return getBoolean3(context,KEY_IS_FIRST_PERMISSION,true);
  }

  public static void clearFirstPermission(Context context){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putBoolean(KEY_IS_FIRST_PERMISSION,false).commit();
  }

  /**
   * Below API 23 (Build.VERSION_CODES.M) this returns false whatever is stored, although
   * setUseSystemApi still writes the value on any version.
   */
  static boolean isUseSystemApi(Context context){
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
      return false;
    }
    return getBoolean2(context,R.string.pref_use_system_api_key,false);
  }

  public static void setUseSystemApi(Context context,boolean isUse){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putBoolean(context.getString(R.string.pref_use_system_api_key),isUse).commit();
  }

  /**
   * Also returns false below API 23; on newer versions it defaults to true until
   * setFirstAppUsageGranted stores false.
   */
  public static boolean isFirstAppUsageGranted(Context context){
    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
      return false;
    }
    return getBoolean2(context,R.string.pref_first_app_usage_granted,true);
  }

  public static void setFirstAppUsageGranted(Context context,boolean isFirst){
    MultiprocessPreferences.MultiprocessSharedPreferences.Editor editor=
      MultiprocessPreferences.getDefaultSharedPreferences(context).edit();
    editor.putBoolean(context.getString(R.string.pref_first_app_usage_granted),isFirst).commit();
  }
}
