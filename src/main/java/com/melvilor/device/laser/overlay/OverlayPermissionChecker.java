/*
 * Decides whether the app may draw overlay windows and, when it may not, shows a prompt that leads
 * to the matching settings screen. checkOrRequestPermission is the public entry: it returns true
 * when permission is held, otherwise starts the request and returns false. Below API 23
 * RomDetector picks one of four vendor checkers and guides in a fixed order; otherwise
 * canDrawOverlaysLegacy calls Settings.canDrawOverlays by reflection from API 23 and treats older
 * systems as granted. Each vendor pairs a check helper with a guide helper, and each guide opens
 * the same non-cancelable dialog whose OK button calls that vendor's applyPermission.
 */
package com.melvilor.device.laser.overlay;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.alpha.surpro.R;
import com.melvilor.base.widget.MessageDialog;
import com.melvilor.device.laser.overlay.rom.FloatPermissionRomOne;
import com.melvilor.device.laser.overlay.rom.FloatPermissionRomThree;
import com.melvilor.device.laser.overlay.rom.FloatPermissionRomTwo;
import com.melvilor.device.laser.overlay.rom.PermissionSettingsPage;
import com.melvilor.device.laser.overlay.rom.RomDetector;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 悬浮窗权限检查器
 */
public class OverlayPermissionChecker {
    
    /**
     * Volatile so the double-checked lock in getInstance never hands out a half-built instance.
     */
    private static volatile OverlayPermissionChecker instance;
    
    public static OverlayPermissionChecker getInstance() {
        if (instance == null) {
            synchronized (OverlayPermissionChecker.class) {
                if (instance == null) {
                    instance = new OverlayPermissionChecker();
                }
            }
        }
        return instance;
    }
    
    /**
     * 仅检查权限（不触发权限请求）
     * @return 是否有权限
     */
    private boolean hasOverlayPermission(final Context context) {
        // Order matters: a ROM matching several detectors takes the first branch, so a ROM that is
        // both RomTwo and RomOne uses the RomTwo check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomDetector.isRomTwo()) {
                return checkRomPermissionThree(context);
            } else if (RomDetector.isRomOne()) {
                return checkRomPermissionTwo(context);
            } else if (RomDetector.isSettingsPageRom()) {
                return checkRomPermissionOne(context);
            } else if (RomDetector.isRomThree()) {
                return checkRomPermissionFour(context);
            }
        }
        
        // From API 23 every ROM ends here; below it only a ROM none of the detectors match does,
        // and then the result is true unless it is RomOne.
        return canDrawOverlaysLegacy(context);
    }
    
    /**
     * 请求权限
     */
    private void requestOverlayPermission(final Context context) {
        // After any ROM guide except RomOne's, requestStandardPermission still runs.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (RomDetector.isRomTwo()) {
                showRomGuideThree(context);
            } else if (RomDetector.isRomOne()) {
                showRomGuideTwo(context);
                return;
            } else if (RomDetector.isSettingsPageRom()) {
                showRomGuideOne(context);
            } else if (RomDetector.isRomThree()) {
                showPermissionGuide(context);
            }
        }
        
        // From API 23 this is the only prompt, a system-settings dialog, unless the ROM is RomOne.
        // Below API 23 it shows nothing more unless RomOne also matched an earlier branch.
        requestStandardPermission(context);
    }
    
    /**
     * 检查并请求权限
     */
    public boolean checkOrRequestPermission(final Context context) {
        if (hasOverlayPermission(context)) {
            return true;
        }
        
        requestOverlayPermission(context);
        // False even though a dialog may now be open, because the grant happens later on a
        // settings screen; callers have to check again.
        return false;
    }
    
    private boolean canDrawOverlaysLegacy(final Context context) {
        // RomOne uses its own check on every API level, before the reflection path.
        if (RomDetector.isRomOne()) {
            return checkRomPermissionTwo(context);
        }
        
        // Starts as true, so below API 23, or when the reflective call throws, permission is
        // reported as held.
        Boolean result = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                Class<?> clazz = Settings.class;
                Method canDrawOverlays = clazz.getDeclaredMethod("canDrawOverlays", Context.class);
                result = (Boolean) canDrawOverlays.invoke(null, context);
            } catch (Exception ignored) {}
        }
        
        return result;
    }
    
    private void requestStandardPermission(final Context context) {
        if (RomDetector.isRomOne()) {
            showRomGuideTwo(context);
            return;
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            showPermissionDialog(context, new MessageDialog.OnButtonClickListener() {
                @Override
                public void onPositiveClick(View view, DialogInterface dlg, int which) {
                    try {
                        Class<?> clazz = Settings.class;
                        Field field = clazz.getDeclaredField("ACTION_MANAGE_OVERLAY_PERMISSION");
                        
                        // The action comes from the ACTION_MANAGE_OVERLAY_PERMISSION field, and
                        // the package URI opens this app's own entry; NEW_TASK lets a non-Activity
                        // context start it.
                        Intent intent = new Intent(field.get(null).toString());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                        context.startActivity(intent);
                    } catch (Exception ignored) {}
                }
                
                @Override
                public void onNegativeClick(View view, DialogInterface dlg, int which) {}
            });
        }
    }
    
    private boolean checkRomPermissionOne(final Context context) {
        // Used below API 23 for ROMs that match only isSettingsPageRom.
        return PermissionSettingsPage.checkPermission(context);
    }
    
    private void showRomGuideOne(final Context context) {
        showPermissionDialog(context, new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view, DialogInterface dlg, int which) {
                PermissionSettingsPage.applyPermission(context);
            }
            
            @Override
            public void onNegativeClick(View view, DialogInterface dlg, int which) {}
        });
    }
    
    private boolean checkRomPermissionTwo(final Context context) {
        // Used for RomOne both in the pre-23 chain and in canDrawOverlaysLegacy on every API
        // level.
        return FloatPermissionRomOne.checkPermission(context);
    }
    
    private void showRomGuideTwo(final Context context) {
        showPermissionDialog(context, new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view, DialogInterface dlg, int which) {
                FloatPermissionRomOne.applyPermission(context);
            }
            
            @Override
            public void onNegativeClick(View view, DialogInterface dlg, int which) {}
        });
    }
    
    private boolean checkRomPermissionThree(final Context context) {
        // Used below API 23 when isRomTwo matches.
        return FloatPermissionRomTwo.checkPermission(context);
    }
    
    private void showRomGuideThree(final Context context) {
        showPermissionDialog(context, new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view, DialogInterface dlg, int which) {
                FloatPermissionRomTwo.applyPermission(context);
            }
            
            @Override
            public void onNegativeClick(View view, DialogInterface dlg, int which) {}
        });
    }
    
    private boolean checkRomPermissionFour(final Context context) {
        // Used below API 23 for RomThree, the last branch checked.
        return FloatPermissionRomThree.checkPermission(context);
    }
    
    private void showPermissionGuide(final Context context) {
        showPermissionDialog(context, new MessageDialog.OnButtonClickListener() {
            @Override
            public void onPositiveClick(View view, DialogInterface dlg, int which) {
                FloatPermissionRomThree.applyPermission(context);
            }
            
            @Override
            public void onNegativeClick(View view, DialogInterface dlg, int which) {}
        });
    }
    
    private void showPermissionDialog(final Context context, MessageDialog.OnButtonClickListener listener) {
        final String content = context.getString(R.string.string_prompt_permission_floating_window);
        MessageDialog dlg = new MessageDialog(
            context,
            context.getString(R.string.string_prompt),
            content,
            context.getString(R.string.button_ok),
            context.getString(R.string.button_cancel)
        );
        // Not cancelable, so the user must choose OK or Cancel; Cancel only closes it, as every
        // listener here leaves onNegativeClick empty.
        dlg.setCancelable(false);
        dlg.setListener(listener);
        dlg.show();
    }
}
