/*
 * Keeps one process-wide helper that checks runtime permissions against a stored context and asks
 * an activity for them when they are missing. initialize must run before getInstance, which
 * otherwise throws, and reset drops the instance so that a later initialize can bind a new
 * context. Each request method returns true when the permission is already granted and false after
 * starting a request, whose result reaches the activity with the given requestCode.
 */
package net.galnorio.janetter.android.l;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.core.app.ActivityCompat;

public class PermissionHandler
{
  private static PermissionHandler instance;
  private static Object lock = new Object();
  private Context context;

  private PermissionHandler(Context context)
  {
    this.context = context;
  }

  public static void reset() {
    synchronized (lock) {
      if (instance != null) {
        instance = null;
      }
      return;
    }
  }

  public static PermissionHandler getInstance()
  {
    if (instance == null) {
      throw new IllegalStateException("Permission grant handler is not initialized.");
    }
    return instance;
  }

  public static void initialize(Context context) {
    synchronized (lock) {
      // A later initialize with another context is ignored until reset runs.
      if (instance == null) {
        instance = new PermissionHandler(context);
      }
      return;
    }
  }

  // Runtime permissions exist only from API 23 on.
  private boolean hasPermission(String permission) {
    if (Build.VERSION.SDK_INT < 23) {
      return true;
    }
    // 0 is PackageManager.PERMISSION_GRANTED.
    return context.checkSelfPermission(permission) == 0;
  }

  public boolean requestLocationPermission(Activity activity, int requestCode) {
    // Only fine location is checked, but both fine and coarse location are requested.
    if (hasPermission("android.permission.ACCESS_FINE_LOCATION")) {
      return true;
    }

    ActivityCompat.requestPermissions(activity, new String[] { "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION" }, requestCode);
    return false;
  }

  public boolean requestStoragePermission(Activity activity, int requestCode)
  {
    if (hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
      return true;
    }

    ActivityCompat.requestPermissions(activity, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, requestCode);
    return false;
  }
}
