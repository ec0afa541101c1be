package com.cyleto.nboost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.cyleto.nboost.boost.clean.CleanManager;
import com.cyleto.nboost.boost.receiver.BoostReceiver;
import com.cyleto.nboost.boost.service.MainService;
import com.cyleto.nboost.boost.util.AppSettings;
import com.cyleto.nboost.boost.util.WhiteListManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The test application's state, shared by the tests of every screen. */
public final class TestApps {

    /**
     * Robolectric keeps the app's classes between tests, so the singletons that hold the previous
     * test's application are dropped.
     */
    public static Application reset() {
        ReflectionHelpers.setStaticField(AppSettings.class, "prefs", null);
        ReflectionHelpers.setStaticField(CleanManager.class, "instance", null);
        ReflectionHelpers.setStaticField(WhiteListManager.class, "instance", null);
        ReflectionHelpers.setStaticField(BoostReceiver.class, "instance", null);
        ReflectionHelpers.setStaticField(MainService.class, "promptAllowed", true);
        ReflectionHelpers.setStaticField(MainService.class, "freedMemory", 0L);
        return RuntimeEnvironment.getApplication();
    }

    /** Installs a package with this label and these ApplicationInfo flags. */
    public static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
