/*
 * Looks up a package's signing certificates through PackageManager with GET_SIGNATURES. An unknown
 * package name passes NameNotFoundException on to the caller.
 */
package app.emoji;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import provider.MainCompanion;

public final class PackageSignatureProvider extends MainCompanion {
    @Override
    public final Signature[] getSignatures(PackageManager packageManager, String packageName) throws PackageManager.NameNotFoundException {
        PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
        return packageInfo.signatures;
    }
    public PackageSignatureProvider(int i) {
    	super(i);
    }
}
