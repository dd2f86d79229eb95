/*
 * Checks which packages are installed against a snapshot of the installed package list taken once
 * in the constructor. Packages installed or removed later are not seen until a new instance is
 * made. filterInstalled matches a list of names, and isInstalled checks the single target package
 * given to the three-argument constructor.
 */
package ru.velretix.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import ru.velretix.presentation.ui.activity.BaseActivity;

public class PackageHelper {
    private static final String TAG = PackageHelper.class.getSimpleName();
    public List installedPackages;

    private PackageManager packageManager;
    private String targetPackage;
    private List packages = new ArrayList();
    private String currentPackage = "";

    public PackageHelper(Context context) {
        packageManager = context.getPackageManager();
        currentPackage = context.getPackageName();
        installedPackages = packageManager.getInstalledPackages(0);
    }

    public PackageHelper(BaseActivity activity) {
        packageManager = activity.getPackageManager();
        currentPackage = activity.getPackageName();
        installedPackages = packageManager.getInstalledPackages(0);
    }

    public PackageHelper(BaseActivity activity, String targetPackage) {
        packageManager = activity.getPackageManager();
        this.targetPackage = targetPackage;
        currentPackage = activity.getPackageName();
        installedPackages = packageManager.getInstalledPackages(0);
    }

    /**
     * Returns the names from the given list, spelled as given, that match an installed package
     * ignoring case, in installed-list order. A name repeated in the input appears once per
     * repetition.
     */
    public List filterInstalled(List packages) {
        List installed = new ArrayList();
        for (Object installedPackage : installedPackages) {
            String installedPackageName = ((PackageInfo) installedPackage).packageName;
            for (Object package_ : packages) {
                String packageName = (String) package_;
                if (packageName.equalsIgnoreCase(installedPackageName)) {
                    installed.add(packageName);
                }
            }
        }
        return installed;
    }

    /**
     * Returns false whenever no target package was given, which is always the case for the two
     * shorter constructors.
     */
    public boolean isInstalled() {
        for (Object installedPackage : installedPackages) {
            String installedPackageName = ((PackageInfo) installedPackage).packageName;
            if(targetPackage == null) {
                return false;
            } else if (targetPackage.equalsIgnoreCase(installedPackageName)) {
                return true;
            }
        }
        return false;
    }
}
