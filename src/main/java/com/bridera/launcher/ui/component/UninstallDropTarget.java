/*
 * Shows the uninstall icon and label once inflated, and accepts only app icons (ShortcutInfo with
 * itemType 0) whose package is installed without FLAG_SYSTEM. A drop there sends the package to
 * the system's uninstall screen rather than removing anything itself.
 */
package com.bridera.launcher.ui.component;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.AttributeSet;

import com.bridera.launcher.R;
import com.bridera.launcher.model.DragSourceItem;
import com.bridera.launcher.model.ItemInfo;
import com.bridera.launcher.model.ShortcutInfo;

/**
 * Drop target that asks the system to uninstall the app of a dropped app icon.
 */
public class UninstallDropTarget extends DropTargetView {

    public UninstallDropTarget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UninstallDropTarget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setDrawable(R.drawable.icon_uninstall_48);
        labelView.setText(R.string.delete_target_uninstall_label);
    }

    /**
     * Whether the app info opens may be uninstalled: an installed app that is not part of the
     * system.
     */
    public static boolean isUninstallable(Context context, ItemInfo info) {
        Intent intent = info.getIntent();
        ComponentName component = intent == null ? null : intent.getComponent();
        // No intent, or an intent without an explicit component, names no package, so there is
        // nothing to uninstall.
        if (component == null) {
            return false;
        }
        try {
            // MATCH_DISABLED_COMPONENTS lets a disabled app still be found, so it counts as
            // installed rather than missing.
            ApplicationInfo app = context.getPackageManager().getApplicationInfo(component.getPackageName(),
                    PackageManager.MATCH_DISABLED_COMPONENTS);
            // Any app whose flags carry FLAG_SYSTEM is refused, even when updated by the user.
            return (app.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is no longer installed cannot be uninstalled.
            return false;
        }
    }

    /**
     * App icons (itemType 0) of uninstallable apps.
     */
    @Override
    protected boolean acceptDrop(DragSourceItem source, Object dragInfo) {
        return dragInfo instanceof ShortcutInfo && ((ShortcutInfo) dragInfo).itemType == 0
                && isUninstallable(getContext(), (ItemInfo) dragInfo);
    }

    @Override
    public void deleteItem(DragObject d) {
        // Casts without checking, relying on acceptDrop having taken only ShortcutInfo items.
        String packageName = ((ShortcutInfo) d.dragInfo).getTargetComponent().getPackageName();
        // ACTION_DELETE with a package URI, for example "package:" + "a.b", opens the system's
        // uninstall confirmation for a.b.
        getContext().startActivity(new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName)));
    }
}
