/*
 * Static helpers for formatting byte counts, speeds, dates and colors, checking the Android
 * version and permissions, and opening settings screens, the donation dialog and the keyboard. The
 * traffic formatters share one NumberFormat. formatTraffic and formatTrafficValue both go through
 * formatTrafficFull, reading the static unitLimit each time they are called, and the speed helpers
 * read bitMode in the same way. The version checks compare Build.VERSION.SDK_INT, and several
 * settings helpers return false instead of throwing when no screen can be started.
 */
package me.galnetra.android.powerstatus;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.raizlabs.android.dbflow.config.FlowManager;

import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import me.galnetra.android.powerstatus.pro.R;

public class AppUtils {

    /**
     * One formatter is shared by all size and traffic output; the static block caps it at one
     * fraction digit. It uses the default locale in effect when the class loads.
     */
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    static {
        numberFormat.setMaximumFractionDigits(1);
    }

    /**
     * Upper unit for formatTrafficValue and formatTraffic: 0 caps at G, 1 caps at M, and any other
     * value leaves the unit uncapped.
     */
    public static int unitLimit;

    /**
     * 0 reports speeds in bytes per second; any other value switches both getSpeedUnit and
     * toSpeedValue to bits.
     */
    public static int bitMode;

    public static String getSpeedUnit() {
        if (bitMode == 0) {
            return "B/s";
        } else {
            return "bps";
        }
    }

    /**
     * In bit mode the value is multiplied by 8, e.g. 1500 B/s becomes 12000 bps.
     */
    public static long toSpeedValue(long speedInBytesPerSecond) {
        if (bitMode == 0) {
            return speedInBytesPerSecond;
        } else {
            return speedInBytesPerSecond * 8;
        }
    }

    /**
     * Get the start time of the current day in local time.
     *
     * @return The local time at midnight of the current day, in milliseconds since epoch.
     */
    public static long getStartOfDay() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // clear() resets hour, minute, second and millisecond; without it, set(year, month, day)
        // would keep the current time of day instead of midnight.
        calendar.clear();

        calendar.set(year, month, day);

        return calendar.getTimeInMillis();
    }

    /**
     * Get the start time of the current hour in local time.
     *
     * @return The local time at the beginning of the current hour, in milliseconds since epoch.
     */
    public static long getStartOfHour() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        calendar.clear();

        // Rebuilt from cleared fields, so minutes, seconds and milliseconds are all zero.
        calendar.set(year, month, day, hour, 0);

        return calendar.getTimeInMillis();
    }

    public static String formatMonthYear(Context context, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(time);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);

        Locale locale = Locale.getDefault();

        String pattern;

        // getBestDateTimePattern exists only from API 18, so older versions read a fixed pattern
        // from resources instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            pattern = context.getResources().getString(R.string.mdtp_date_v1_monthyear);

        } else {
            pattern = DateFormat.getBestDateTimePattern(locale, "MMMM yyyy");
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        formatter.applyLocalizedPattern(pattern);

        return formatter.format(calendar.getTime());
    }

    public static String formatYear(Context context, long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.setTimeInMillis(time);

        Locale locale = Locale.getDefault();

        String pattern;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            pattern = context.getResources().getString(R.string.mdtp_date_v1_year);

        } else {
            pattern = DateFormat.getBestDateTimePattern(locale, "yyyy");
        }

        SimpleDateFormat formatter = new SimpleDateFormat(pattern, locale);
        formatter.applyLocalizedPattern(pattern);

        return formatter.format(calendar.getTime());
    }

    public static String formatDate(long time) {
        return java.text.DateFormat
                .getDateInstance(java.text.DateFormat.LONG, Locale.getDefault())
                .format(new Date(time));
    }

    public static String formatSize(long bytes) {
        // digitGroups is the floor of the base-1024 logarithm, clamped to at least 1 so anything
        // under 1024 bytes still shows in K. For 0 the logarithm is negative infinity and the
        // clamp gives K too, e.g. 500 bytes prints "0K".
        int digitGroups = (int) (Math.log(bytes) / Math.log(1024));
        if (digitGroups < 1) {
            digitGroups = 1;
        }
        // From 1,024,000 to 1,048,575 bytes the value would read as 1000K or more; moving it to M
        // keeps K at three integer digits. For example, 1,024,000 bytes is 0.977 in M and prints
        // "1M".
        if (bytes >= 1024_000 && digitGroups == 1) {
            digitGroups = 2;
        }
        String unit = "" + "KMGTPE".charAt(digitGroups - 1);
        double value = (double) bytes / Math.pow(1024, digitGroups);
        // K values are truncated to whole numbers, e.g. 2048 gives "2K"; M and above use the
        // one-decimal formatter.
        String valueString =
                digitGroups > 1 ? numberFormat.format(value) : (long) value + "";
        return valueString + unit;
    }

    public static String formatTrafficValue(long value, boolean smallSize) {
        return formatTrafficFull(value, unitLimit, smallSize);
    }

    public static String formatTrafficFull(long trafficInBytes, int unitLimit, boolean smallSize) {
        // Under 1024 bytes the raw count is returned. smallSize drops the "B" suffix here and
        // after the unit below, e.g. 1500 bytes gives "1.5KB" or "1.5K".
        if (trafficInBytes < 1024) {
            return (!smallSize) ? (trafficInBytes + "B") : ((trafficInBytes + ""));
        }
        int digitGroups = (int) (Math.log(trafficInBytes) / Math.log(1024));
        // Example: 3 GiB (3,221,225,472 bytes) gives digitGroups 3. With unitLimit 1 that is
        // capped to 2, so it prints 3072 (with the locale's grouping) followed by MB.
        if (unitLimit == 0 && digitGroups > 3) {
            digitGroups = 3;
        }
        if (unitLimit == 1 && digitGroups > 2) {
            digitGroups = 2;
        }

        String unit = "" + ("KMGTPE".charAt(digitGroups - 1));
        String value = numberFormat.format(trafficInBytes / Math.pow(1024, digitGroups));
        return value + ((!smallSize) ? (unit + "B") : (unit));
    }

    /**
     * @param bytes traffic in byte
     * @param unit  largest unit: 0 up to GB, 1 up to MB
     * @return human readable traffic value with unit
     */
    public static String formatTrafficInUnit(long bytes, int unit) {
        // Always keeps the "B" after the unit letter.
        return formatTrafficFull(bytes, unit, false);
    }

    public static String formatTraffic(long bytes) {
        return formatTrafficInUnit(bytes, unitLimit);
    }

    @TargetApi(21)
    public static boolean hasUsageStatsPermission(Context context) {
        AppOpsManager appOps = (AppOpsManager)
                context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                android.os.Process.myUid(), context.getPackageName());
        boolean granted;
        // MODE_DEFAULT means the app-op has no explicit setting, so the answer falls back to
        // whether PACKAGE_USAGE_STATS is granted. Any other mode counts as granted only if it is
        // MODE_ALLOWED.
        if (mode == AppOpsManager.MODE_DEFAULT) {
            granted = (context.checkCallingOrSelfPermission(android.Manifest.permission
                    .PACKAGE_USAGE_STATS) == PackageManager.PERMISSION_GRANTED);
        } else {
            granted = (mode == AppOpsManager.MODE_ALLOWED);
        }
        return granted;
    }

    public static boolean hasAllPermissions(Context context) {
        // Below Android 6.0 this is always false. Otherwise both usage access and READ_PHONE_STATE
        // must be held.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && hasUsageStatsPermission(context)
                && permissions.dispatcher.PermissionUtils.hasSelfPermissions(context,
                new String[]{Manifest.permission.READ_PHONE_STATE});
    }

    public static boolean openUsageAccessSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            // A non-Activity context needs FLAG_ACTIVITY_NEW_TASK to start an activity. Any
            // failure, such as no screen handling the action, is printed and reported as false.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 打开系统设置
     */
    public static void openAppDetails(Context context) {
        // A null context is ignored. The package URI points the details screen at this app, and
        // NEW_TASK is added so any context can start it.
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void donateViaAlipay(final Activity activity) {
        // The clicked flag is stored first, so it is set even if a later step fails.
        AppPrefs.setDonateClicked(FlowManager.b(), true);
        // copy email to clipboard
        String donateEmail = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getString("donate_email");
        ClipboardManager clipboard = (ClipboardManager) activity
                .getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("支付宝账号", donateEmail);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(activity.getApplicationContext(), "支付宝账号已复制到剪贴板。非常感谢你的支持！", Toast.LENGTH_SHORT)
                .show();
        // If the payment app's package cannot be launched, the exception goes to Crashlytics
        // instead of crashing, and the copied account stays on the clipboard.
        try {
            activity.startActivity(activity.getApplicationContext()
                    .getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone"));
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * The positive button runs donateViaAlipay; the negative button only dismisses the dialog.
     */
    public static void showDonateDialog(final Activity activity) {
        new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setTitle(R.string.donate_title)
                .setMessage(R.string.donate_msg)
                .setPositiveButton(R.string.open_pay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                       donateViaAlipay(activity);
                    }
                })
                .setNegativeButton(R.string.refuse_pay, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .show();
    }

    public static boolean isChineseMarket() {
        Locale currentLocale = Resources.getSystem().getConfiguration().locale;
        boolean isPaid = "paid".equals("paid");
        if (isPaid) {
            return false;
        }
        return "paid".equals("coolapk") || currentLocale != null &&
                Locale.CHINA.equals(currentLocale);
    }

    public static void applyIntentFlags(Intent intent, boolean newTask) {
        if (newTask) {
            // setFlags(0) wipes whatever flags the intent already had. The result is exactly
            // NEW_TASK | CLEAR_TOP, plus EXCLUDE_FROM_RECENTS when newTask is true.
            intent.setFlags(0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        } else {
            intent.setFlags(0);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    /**
     * Calls a TelephonyManager method that takes one int argument, looked up by name, so
     * per-subscription variants can be tried. Any failure, whether the method is absent, not
     * public or throws, becomes GeminiMethodNotFoundException carrying the name. A null return
     * gives null rather than the text "null".
     */
    public static String invokeTelephonyMethod(Context context, String name, int subId)
            throws GeminiMethodNotFoundException {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        try {
            // getClass() yields the concrete runtime class, so methods declared on a subclass of
            // TelephonyManager can be found too.
            Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
            Method method = telephonyClass.getMethod(name, int.class);
            Object result = method.invoke(telephonyManager, subId);
            if (result != null) {
                return result.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GeminiMethodNotFoundException(name);
        }

        return null;
    }

    public static String formatColor(int color) {
        // %08X prints all 32 ARGB bits as eight uppercase hex digits, so 0xFF00FF00 gives
        // "#FF00FF00" and alpha is never dropped.
        return String.format("#%08X", color);
    }

    public static boolean isSamsung() {
        return "samsung".equals(Build.MANUFACTURER);
    }

    public static boolean isOreoOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isSdkAtLeast(int sdkVersion) {
        return Build.VERSION.SDK_INT >= sdkVersion;
    }

    public static boolean isMarshmallowOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 是否启用了App通知监听权限
     *
     * @param context Context
     * @return 是否启用了App通知监听权限
     */
    public static boolean isNotificationListenerEnabled(Context context) {
        ComponentName cn = new ComponentName(context, NotificationListener.class);
        String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");
        // The secure setting is searched for this app's flattened component name as a substring; a
        // missing setting counts as disabled.
        return flat != null && flat.contains(cn.flattenToString());
    }

    public static boolean openNotificationListenerSettings(Context context) {
        try {
            Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            // Same pattern as openUsageAccessSettings: NEW_TASK for non-Activity contexts, and
            // false on any failure.
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Class getNotificationServiceClass(Context context) {
        // Android 8.0 and later get NotificationListener, older versions get MainService; the
        // context argument is not read.
        if (isOreoOrLater()) {
            return NotificationListener.class;
        } else {
            return MainService.class;
        }
    }

    public static void openAppSettings(Context context, String packageName) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.parse("package:" + packageName));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app-details screen can be found, the general applications list is opened
            // instead.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    public static void hideKeyboard(View view) {
        // A null view or context makes this a no-op. The keyboard is hidden for the window the
        // view belongs to.
        if (view == null) {
            return;
        }
        Context context = view.getContext();
        if (context == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static boolean needsNetworkNamePermission(Context context) {
        // Before Android 8.1 this is always false. After that it is true as soon as the token
        // "netname" appears in the info patterns, then in the title patterns.
        if (!isSdkAtLeast(Build.VERSION_CODES.O_MR1)) {
            return false;
        }

        String[] notiInfoPatterns = AppPrefs.getNotiInfoPattern(context);
        for (String pattern : notiInfoPatterns) {
            if ("netname".equals(pattern)) {
                return true;
            }
        }
        String[] notiTitlePatterns = AppPrefs.getNotiTitlePattern(context);
        for (String pattern : notiTitlePatterns) {
            if ("netname".equals(pattern)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isAndroidQOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
