/*
 * Checks whether this app is the default home app and opens a way for the user to change that.
 * isDefaultLauncher compares getDefaultHomePackage with the app's own package and reports the
 * outcome to stats. launchHomeChooser first resets the stored home choice through resetFakeHome
 * and enables the FakeHome component. It then opens either a ROM settings screen or a home intent,
 * and disables FakeHome again in the same call. From API 21 the reset uses setPreferredHome's
 * reflection. Below 21 the FakeHome enabled state is toggled directly, and disableIfNotDefault
 * switches it off when this app is not the default.
 */
package com.bridera.launcher.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import com.bridera.launcher.R;
import com.bridera.launcher.main.FakeHome;
import com.bridera.support.cloud.stats.StatsManager;
import com.bridera.support.util.Logger;
import com.bridera.support.util.RomUtil;

import java.lang.reflect.Method;

public class HomeSettingUtil {

    public static boolean isDefaultLauncher(Context context) {
        final String defaultHome = getDefaultHomePackage(context);
        if (context.getPackageName() != null && context.getPackageName().equals(defaultHome)) {
            // One stats id, passed as-is, is reported when this app is the default and marked
            // changed when it is not.
            StatsManager.reportSwitchIfNotNew(398007);
            return true;
        } else {
            StatsManager.markSwitchChanged(398007);
            return false;
        }
    }

    public static String getDefaultHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // Resolving the home intent gives the chosen default. When none is chosen, the system
        // resolver in package android comes back, which maps to null, as does a failed resolve.
        ResolveInfo info = context.getPackageManager().resolveActivity(
                intent, 0);
        return info != null && info.activityInfo != null && !info.activityInfo.packageName
                .equals("android") ? info.activityInfo.packageName : null;

    }

    public static void launchHomeChooser(Context context) {
        HomeSettingUtil.resetFakeHome(context);
        PackageManager packageManager = context.getPackageManager();
        ComponentName fakeHome = new ComponentName(context, FakeHome.class);
        // FakeHome is enabled only for the span of this call. The last line disables it again
        // whether or not a launch succeeded.
        packageManager.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        boolean isOpenSucc = false;
        // Custom ROMs try a settings screen first. The home intent below is the fallback when that
        // attempt fails or the ROM is not custom.
        if (RomUtil.isCustomRom()) {
            isOpenSucc = tryOpenPreferredSettings(context);
        }
        if (!isOpenSucc) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (hasResolverActivity(context)) {
                // When the system resolver activity exists, the home intent targets it directly;
                // otherwise the plain home intent is started.
                intent.setComponent(new ComponentName("android", "com.android.internal.app.ResolverActivity"));
            }
            try {
                // A failure to start is logged and printed rather than thrown.
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.log("HomeSettingUtil", "No ResolverActivity found");
                e.printStackTrace();
            }
        }

        packageManager.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
    }

    private static boolean tryOpenPreferredSettings(Context context) {
        // Returns true when either the explicit settings activity or the PREFERRED_SETTINGS action
        // starts. The second is tried only after the first throws.
        boolean isOpenSucc = true;
        try {
            IntentFilter homeFilter = new IntentFilter(Intent.ACTION_MAIN);
            homeFilter.addCategory(Intent.CATEGORY_HOME);
            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
            homeIntent.addCategory(Intent.CATEGORY_HOME);
            Intent intent = new Intent();
            if (!(context instanceof Activity)) {//非Activity上下文需要加此flag
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.setClassName("com.android.settings", "com.android.settings.Settings$PreferredSettingsActivity");
            // The extras carry this package, the home intent and the filter it is to be preferred
            // for, a confirmation flag and a label from resources.
            intent.putExtra("preferred_app_package_name", context.getPackageName());
            intent.putExtra("is_user_confirmed", true);
            intent.putExtra("preferred_app_intent", homeIntent);
            intent.putExtra("preferred_app_intent_filter", homeFilter);
            intent.putExtra("preferred_app_label", context.getResources().getString(R.string.default_home_set_select));
            context.startActivity(intent);
        } catch (Exception e) {
            try {
                Intent intent = new Intent("com.android.settings.PREFERRED_SETTINGS");
                if (!(context instanceof Activity)) {//非Activity上下文需要加此flag
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            } catch (Exception e2) {
                isOpenSucc = false;
            }
        }
        return isOpenSucc;
    }

    public static void resetFakeHome(Context context) {
        // From API 21 the stored choice is reset through setPreferredHome. Earlier versions only
        // re-enable FakeHome when it is disabled and leave any other state as it is.
        if (Build.VERSION.SDK_INT >= 21) {
            setPreferredHome(context);
        } else {
            PackageManager packageManager = context.getPackageManager();
            ComponentName fakeHome = new ComponentName(context, FakeHome.class);
            if (packageManager.getComponentEnabledSetting(fakeHome) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                packageManager.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    public static void disableIfNotDefault(Context context) {//检测launcher是否默认，如果不是，则设置FakeHome状态为禁用
        // Acts only below API 21, matching the pre-21 branch of resetFakeHome. The
        // isDefaultLauncher call also reports stats here.
        if (Build.VERSION.SDK_INT < 21) {
            if (!isDefaultLauncher(context)) {
                PackageManager packageManager = context.getPackageManager();
                ComponentName fakeHome = new ComponentName(context, FakeHome.class);
                packageManager.setComponentEnabledSetting(fakeHome, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
            }
        }
    }

    public static void setPreferredHome(Context ctx) {
        try {
            IntentFilter aIntentFilter = new IntentFilter();
            aIntentFilter.addAction(Intent.ACTION_MAIN);
            aIntentFilter.addCategory(Intent.CATEGORY_HOME);
            aIntentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            Intent aIntent = new Intent(Intent.ACTION_MAIN);

            aIntent.addCategory(Intent.CATEGORY_HOME);
            // The recorded choice points at FakeHome, for a home intent and a filter that also
            // carries CATEGORY_DEFAULT.
            aIntent.setComponent(new ComponentName(ctx, FakeHome.class));
            Class<?> appGlobalsClass = Class.forName("android.app.AppGlobals");
            Method method = appGlobalsClass.getMethod("getPackageManager");
            // getPackageManager is static, so invoke ignores the receiver passed to it. The
            // returned object is then used through IPackageManager.
            Object currentPackageManager = method.invoke(appGlobalsClass);
            Class<?> packageManagerClass = Class.forName("android.content.pm.IPackageManager");
            Class<?>[] parameterTypes = new Class[6];
            parameterTypes[0] = Intent.class;
            parameterTypes[1] = String.class;
            parameterTypes[2] = int.class;
            parameterTypes[3] = IntentFilter.class;
            parameterTypes[4] = int.class;
            parameterTypes[5] = ComponentName.class;
            // The hidden method is looked up by its six parameter types. A missing class or
            // method, or a failed call, lands in the catch and is only logged.
            Method setLastChosenActivity = packageManagerClass.getMethod("setLastChosenActivity", parameterTypes);
            int flags = PackageManager.MATCH_DEFAULT_ONLY;
            int match = 0x108000;
            Object[] args = new Object[6];
            args[0] = aIntent;
            // The MIME type is resolved through the content resolver to fill the String parameter.
            args[1] = aIntent.resolveTypeIfNeeded(ctx.getContentResolver());
            args[2] = Integer.valueOf(flags);
            args[3] = aIntentFilter;
            args[4] = Integer.valueOf(match);
            args[5] = aIntent.getComponent();
            setLastChosenActivity.invoke(currentPackageManager, args);
        } catch (Exception e) {
            Logger.log("HomeSettingUtil", "Error:" + e.getMessage());
        }
    }

    private static boolean hasResolverActivity(Context ctx) {
        boolean isResolverActivityExist = false;
        Intent intent = new Intent();
        ComponentName compName = new ComponentName("android", "com.android.internal.app.ResolverActivity");
        intent.setComponent(compName);
        try {
            // Any exception while resolving counts the same as no match, so the method returns
            // false.
            ResolveInfo rti = ctx.getPackageManager().resolveActivity(intent, 0);
            if (rti != null) {
                isResolverActivityExist = true;
            }
        } catch (Exception e) {
        }
        return isResolverActivityExist;
    }
}
