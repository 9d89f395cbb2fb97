/*
 * Answers whether a package must be spared, both by the process cleaner and by freezing. The
 * general whitelist is read once, from the D entry of PackageListConfig, when the singleton is
 * built. If that config is null the list stays null and isInWhiteList returns false. isProtected
 * applies only to the FROZEN scene and checks a resource array and input method services.
 */
package com.bridera.launcher.biz.process;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.provider.Settings;

import com.bridera.launcher.R;
import com.bridera.launcher.base.LauncherApplication;
import com.bridera.launcher.config.PackageListConfig;
import com.bridera.support.process.model.ProcessInfo;

import java.util.List;
import java.util.Map;

public class WhiteListManager {

    public static enum KillScene {
        //清理器自动清理
        AUTO_KILL,
        //冻结管理
        FROZEN
    }

    ;

    private static WhiteListManager sInstance;

    public static synchronized WhiteListManager getInstance() {
        if (sInstance == null) {
            sInstance = new WhiteListManager();
        }
        return sInstance;
    }

    /**
     * 白名单包名
     */
    private List<String> mWhiteListPackages;

    private WhiteListManager() {
        Map<String, List<String>> map = PackageListConfig.getPackageLists();

        if (map != null) {
            mWhiteListPackages = map.get("D");
        }
    }

    public boolean isMediaButtonReceiver(String pkgRunning) {
        String settingName = "media_button_receiver";
        String pkgString = Settings.System.getString(LauncherApplication.getContext()
                .getContentResolver(), settingName);

        // The setting holds either a package or a package/component string. For
        // com.a.player/com.a.player.Receiver, com.a.player matches but com.a does not, because the
        // slash is part of the prefix. An unset setting matches nothing.
        return pkgRunning.equals(pkgString) || (pkgString != null && pkgString.startsWith(pkgRunning + "/"));
    }

    public boolean isInWhiteList(ProcessInfo processInfo) {
        if (mWhiteListPackages == null || mWhiteListPackages.size() == 0) {
            return false;
        }
        if (mWhiteListPackages.contains(processInfo.packageName)) {
            return true;
        }

        return false;
    }

    /**
     * 判断指定情景下指定应用是否受保护（在冻结白名单中或为输入法应用）
     *
     * @param scene   情景
     * @param pkgName 需要判断的包名
     * @return 受保护时为 true
     */
    public boolean isProtected(KillScene scene, String pkgName) {

        // 仅关注FROZEN情景
        if (scene != KillScene.FROZEN) {
            return false;
        }

        // The array is loaded from resources on every call, not cached.
        String pkgs[] = LauncherApplication.getContext()
                .getResources()
                .getStringArray(R.array.freeze_white_list);

        for (int i = 0; i < pkgs.length; i++) {
            if (pkgs[i].equals(pkgName)) {
                return true;
            }
        }

        // 输入法应用禁止关闭
        if (hasInputMethodService(pkgName)) {
            return true;
        }

        return false;
    }

    public static boolean hasInputMethodService(String packageName) {
        PackageManager pm = LauncherApplication.getContext()
                .getPackageManager();

        try {
            // A package counts as an input method when any declared service requires
            // BIND_INPUT_METHOD. An unknown package or any other error is logged and gives false.
            PackageInfo info = pm.getPackageInfo(packageName, PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (int i = 0; i < info.services.length; i++) {
                    ServiceInfo sInfo = info.services[i];
                    if (sInfo.permission != null && sInfo.permission.equals("android.permission.BIND_INPUT_METHOD")) {
                        return true;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
