/*
 * Test helper: installs the stand-ins of the two sibling apps in Robolectric, i.e. registers their
 * content providers (stubs/ RuneProvider, ErbarioProvider) under the real authorities and installs
 * the packages, each with a launcher activity, through Robolectric's package manager. Call it
 * before the splash screen runs.
 */
package siblings;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.obbetra.wiccaerbario.ErbarioProvider;
import com.paganway.wiccarune.RuneProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import static org.robolectric.Shadows.shadowOf;

public final class SiblingApps {

    public static final String RUNE_APP = "com.paganway.wiccarune";
    public static final String ERBARIO_APP = "com.obbetra.wiccaerbario";

    private SiblingApps() {
    }

    public static void install() {
        installRune();
        installErbario();
    }

    /** Returns the provider, whose estraiRuna fixes today's rune. */
    public static RuneProvider installRune() {
        // create(authority) registers the provider under that authority, so resolver queries on it
        // reach this instance.
        RuneProvider provider = Robolectric.buildContentProvider(RuneProvider.class).create(RuneProvider.AUTHORITY).get();
        installPackage(RUNE_APP, 1);
        return provider;
    }

    /** versionCode 5: the first herbarium version with the provider. */
    public static void installErbario() {
        Robolectric.buildContentProvider(ErbarioProvider.class).create(ErbarioProvider.AUTHORITY);
        installPackage(ERBARIO_APP, 5);
    }

    /**
     * Adds one package with a MainActivity that answers MAIN in the LAUNCHER and DEFAULT
     * categories, so a launch intent for the package can resolve.
     */
    private static void installPackage(String packageName, int versionCode) {
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        // The versionName is just the code as text, for example "5".
        info.versionName = String.valueOf(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        pm.installPackage(info);
        ComponentName launcher = new ComponentName(packageName, packageName + ".MainActivity");
        pm.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(launcher, filter);
    }
}
