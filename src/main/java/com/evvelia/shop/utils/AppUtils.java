package com.evvelia.shop.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import java.io.File;

public class AppUtils {

	/**
	 * This app's PackageInfo (versionName, versionCode), or null when the package manager does not
	 * know the package.
	 */
	public static PackageInfo getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * An intent that installs the APK at path. From targetSdk 24 a file:// Uri may not leave the app,
	 * so the file goes out through the manifest's FileProvider with read permission granted.
	 */
	public static Intent installApp(Context context, String path) {
		Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(path));
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return intent;
	}
}
