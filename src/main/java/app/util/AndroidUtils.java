/*
 * Static helpers for an Android app, grouped by concern: text and size formatting, copying, moving
 * and deleting files, view and toolbar setup, toasts, installed-package queries, a
 * signing-certificate comparison and fading a fast scroller. Most methods stand alone and catch
 * their own exceptions, printing or dropping them rather than rethrowing. Shared state sits in a
 * few static places: ToastHelper's list of shown toasts, PackageHelper's cached reference date,
 * and a tag on each FastScroller that marks it as already wired. DateHelper.nextDay feeds
 * PackageHelper's date cutoff, which isSystemApp then uses. ScrollerFader's scroll listener drives
 * fadeTo and fadeOut.
 */
package app.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.FastScroller;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;


import app.text.Clock;
import app.manifest.SdkCompat;
import compat.ImageDecoderCompat;
import compat.TypefaceCompat;
import scan.FileUtils;
import scan.HashUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.CopyOption;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import com.renneza.quatavo.R;

public final class AndroidUtils {

  /**
   * Zero reused in two places: as the flags argument to hideSoftInputFromWindow and as the left
   * and top bounds when an icon is drawn into a bitmap.
   */
  public static final int defaultFlag = 0;

  static {
    // Archive MIME types; the set is built but not kept.
    new HashSet<>(Arrays.asList("application/zip", "application/x-tar", "application/x-gzip",
        "application/x-bzip2", "application/x-7z-compressed", "application/x-rar-compressed",
        "application/x-compress", "application/x-java-pack200", "application/x-lzip", "application/x-lzma",
        "application/x-lzop", "application/x-xz", "application/x-stuffit",
        "application/vnd.android.package-archive", "application/x-cpio", "application/x-shar",
        "application/x-deb", "application/x-rpm", "application/x-tzo", "application/octet-stream",
        "application/x-lha", "application/java-archive", "application/x-cab-compressed",
        "application/vnd.ms-cab-compressed", "application/x-ace-compressed", "application/x-arc",
        "application/x-ndw", "application/x-lzx", "application/x-gca-compressed", "application/x-stuffitx",
        "application/x-freearc", "application/x-dar", "application/vnd.rar", "application/x-msi",
        "application/x-iso9660-image", "application/x-nrg", "application/x-b1",
        "application/vnd.ms-cab-compressed", "application/x-webarchive", "application/x-lzh",
        "application/x-rpm", "application/x-apple-diskimage", "application/x-gtar",
        "application/x-rar-compressed"));
  }

  /**
   * Uppercases only the first character, so "samsung" becomes "Samsung". Null or empty input gives
   * "" rather than null. A string that already starts uppercase is returned as the same instance.
   */
  public static String capitalize(String s) {
    if ((s == null) || (s.length() == 0)) {
      return "";
    }
    char first = s.charAt(0);
    if (Character.isUpperCase(first)) {
      return s;
    } else {
      return Character.toUpperCase(first) + s.substring(1);
    }
  }

  /**
   * Copies each direct child of sourceDir into targetDir under the same name, replacing any
   * existing file. It does nothing unless both arguments are existing directories. There is no
   * recursion here. An IOException for one child is printed and the loop goes on with the rest.
   */
  public static void copyDirectoryContents(File sourceDir, File targetDir) {
    if (sourceDir.isDirectory() && targetDir.isDirectory()) {
      File[] files = sourceDir.listFiles();
      if (files != null) {
        for (File file : files) {
          File targetFile = new File(targetDir, file.getName());
          try {
            // On API 26 and above java.nio is used. Below that an equivalent is built by hand from
            // a delete and a copy.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
              java.nio.file.Files.copy(file.toPath(),
              targetFile.toPath(),
              new CopyOption[]{java.nio.file.StandardCopyOption.REPLACE_EXISTING});
            } else {
              // Any existing target is removed first, so the copy replaces it the same way
              // REPLACE_EXISTING does in the branch above.
              if (targetFile.exists())
                targetFile.delete();
              FileUtils.copyFile(file, targetFile);
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
    }
  }

  /**
   * text is a format string whose placeholders are filled by words in order; each word then gets
   * the accent colour and its paired ClickableSpan. Example: "Read %s and %s" with
   * {"Terms","Privacy"} formats to "Read Terms and Privacy", so the spans cover 5..10 and 15..22.
   * The view is left untouched if words is empty or the two arrays differ in length.
   */
  public static void setClickableSpans(Context context, TextView tv, String text, String[] words, ClickableSpan[] clickableSpans) {
    if (words.length == 0 || words.length != clickableSpans.length) {
      return;
    }
    String formatted = String.format(text, (Object[]) words);
    SpannableString ss = new SpannableString(formatted);
    for (int i = 0; i < words.length; i++) {
      try {
        String str = words[i];
        ClickableSpan clickableSpan = clickableSpans[i];
        // indexOf finds the first occurrence, so a word that also appears earlier in the formatted
        // text is marked there. If the word is absent, start is -1 and setSpan throws; the catch
        // skips only that word.
        int start = formatted.indexOf(str);
        int end = start + str.length();
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorAccent));
        // SPAN_EXCLUSIVE_EXCLUSIVE: text typed at either edge does not extend the span.
        ss.setSpan(colorSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
      } catch (Throwable throwable) {
        throwable.printStackTrace();
      }
    }
    // ClickableSpan clicks only reach their spans with LinkMovementMethod installed. Highlight
    // colour 0 removes the tint shown while a link is pressed.
    tv.setMovementMethod(LinkMovementMethod.getInstance());
    tv.setHighlightColor(0);
    tv.setText(ss);
  }

  /**
   * Creates the directory together with any missing parents. The boolean that mkdirs returns is
   * not read.
   */
  public static void makeDirectories(String espath) {
    File epfolder = new File(espath);
    if (!epfolder.exists()) {
      epfolder.mkdirs();
    }
  }

  /**
   * Makes sure an empty marker file named ".engine" exists in the app's private files directory.
   * Any error is printed and ignored.
   */
  public static void createEngineMarker(Context context) {
    try {
      File f = new File(context.getFilesDir(), ".engine");
      if (!f.exists()) {
        f.createNewFile();
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Deletes file or folder recursively.
   */
  public static void deleteRecursively(File file, boolean preserveStartDirectory) {

    // A null or missing file is a no-op.
    if (file != null && file.exists()) {

      // Children are removed before their parent, because File.delete removes only empty
      // directories.
      if (file.isDirectory()) {

        File[] files = file.listFiles();

        if (files != null) {
          for (File f : files) {
            deleteRecursively(f, false);
          }
        }
      }

      // With preserveStartDirectory true, only the contents are cleared. The recursive calls pass
      // false, so every nested entry is deleted.
      if (!preserveStartDirectory) {
        file.delete();
      }
    }
  }

  /**
   * Multiplies by display density and adds 0.5 before truncating, which rounds positive values to
   * the nearest pixel. Example: 30 dp at density 2.75 gives 82.5 + 0.5, so 83 px. Zero returns 0
   * directly.
   */
  public static int dpToPx(Context context, double value) {
    return value == 0.0D ? 0 : (int) (value * context.getResources().getDisplayMetrics().density + 0.5D);
  }

  /**
   * Returns the package name itself when no such package is installed.
   */
  public static String getAppLabel(Context context, String packageName) {
    try {
      ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, 0);
      return context.getPackageManager().getApplicationLabel(info).toString();
    } catch (PackageManager.NameNotFoundException e) {}
	return packageName;
  }

  /**
   * Avoids a doubled manufacturer: if the model already begins with the manufacturer string
   * (case-sensitive), only the model is used. Example: "Acme" with model "Acme X1" gives "Acme
   * X1", and with model "X1" gives "Acme X1".
   */
  public static String getDeviceName() {
    String manufacturer = Build.MANUFACTURER;
    String model = Build.MODEL;
    if (model.startsWith(manufacturer)) {
      return capitalize(model);
    }
    return capitalize(manufacturer) + " " + model;
   }

  /**
   * Returns a raw List of ApplicationInfo. If the PackageManager call throws, the list is rebuilt
   * from the output of the "pm list packages" shell command.
   */
  public static List getInstalledApplications(Context context) {
    PackageManager packageManager = context.getPackageManager();
    try {
      // The fallback below asks for the same flag.
      return packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
    } catch (Exception exception) {
      ArrayList<ApplicationInfo> arrayList = new ArrayList<ApplicationInfo>();
      BufferedReader bufferedReader = null;
      try {
        String str;
        Process process = Runtime.getRuntime().exec("pm list packages");
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        while (true) {
          // Assigned on each pass so that the finally block can close the reader if reading
          // throws.
          bufferedReader = reader;
          if ((str = reader.readLine()) != null) {
            // Each output line has the form "package:<name>", so the text after the first ':' is
            // the package name. A failed lookup jumps to the outer catch, and the entries gathered
            // so far are returned.
            arrayList.add(packageManager.getApplicationInfo(str.substring(str.indexOf(':') + 1), PackageManager.GET_META_DATA));
            continue;
          }
          break;
        }
        // Waits for the process to exit, after all of its output has been read.
        process.waitFor();
        try {
          reader.close();
        } catch (IOException closeException) {
          closeException.printStackTrace();
          return arrayList;
        }
        return arrayList;
      } catch (Exception pmException) {
        pmException.printStackTrace();
      } finally {
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (IOException closeException) {
            closeException.printStackTrace();
          }
        }
      }
      return arrayList;
    }
  }

  /**
   * Below API 23 there is no runtime overlay permission to check, so true is returned.
   */
  public static boolean canDrawOverlays(final Context context) {
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
	  return Settings.canDrawOverlays(context);
	}
	return true;
  }

  /**
   * A focused view is needed because its window token identifies the input to hide. Without focus
   * nothing happens, and any error is swallowed.
   */
  public static void hideKeyboard(Activity activity) {
    try {
	  View currentFocus = activity.getCurrentFocus();
	  if (currentFocus != null) {
	    ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(currentFocus.getWindowToken(), defaultFlag);
	  }
    } catch (Throwable throwable) {
    }
  }
  
  /**
   * Formats a byte count in binary units with one decimal place. Values below 1024 print as "<n>
   * B". Long.MIN_VALUE is mapped to MAX_VALUE because its absolute value overflows.
   */
  public static String formatFileSize(long bytes) {
    long l1;
    if (bytes == Long.MIN_VALUE)
      l1 = Long.MAX_VALUE;
    else
      l1 = Math.abs(bytes);
    if (l1 < 1024L)
      return bytes + " B"; 
    StringCharacterIterator stringCharacterIterator = new StringCharacterIterator("KMGTPE");
    long l2 = l1;
    int i = 40;
    // Each pass shifts the value down 10 bits and steps to the next unit letter, until the
    // magnitude is under the next threshold. Dividing by 1024 at the end gives the shown unit.
    // Example: for 1536 the loop does not run, so 1536 / 1024 = 1.5 with 'K', printed as "1.5
    // KiB".
    while (i >= 0 && l1 > 1152865209611504844L >> i) {
      l2 >>= 10L;
      stringCharacterIterator.next();
      i -= 10;
    } 
    // Puts back the sign that Math.abs removed for negative inputs.
    l2 *= Long.signum(bytes);
    // Uses the device locale, so the decimal separator can differ, for example "1,5 KiB".
    return String.format(Locale.getDefault(), "%.1f %ciB", new Object[] { Double.valueOf(l2 / 1024.0D), Character.valueOf(stringCharacterIterator.current()) });
  }
  
  /**
   * Below API 23 there are no battery optimizations to ignore, so true is returned.
   */
  public static boolean isIgnoringBatteryOptimizations(Context context, String packageName) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      return ((PowerManager)context.getSystemService("power")).isIgnoringBatteryOptimizations(packageName); 
    return true;
  }
  
  /**
   * A package counts as installed when getPackageInfo does not throw NameNotFoundException.
   */
  public static boolean isPackageInstalled(PackageManager packageManager, String packageName) {
    try {
      packageManager.getPackageInfo(packageName, 0);
      return true;
    } catch (android.content.pm.PackageManager.NameNotFoundException nameNotFoundException) {
      return false;
    } 
  }

  /**
   * Compares the service's fully qualified class name with each running service entry. Any
   * exception gives false.
   */
  public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
    boolean running = false;
    try {
      ActivityManager activityManager = (ActivityManager)context.getSystemService("activity");
      if (activityManager != null)
        for (android.app.ActivityManager.RunningServiceInfo runningServiceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
          if (serviceClass.getName().equals(runningServiceInfo.service.getClassName()))
            return true; 
        }  
    } catch (Throwable throwable) {}
    return running;
  }

  /**
   * Works like copyDirectoryContents but moves the children instead of copying them. On older API
   * levels the move is done by deleting any existing target and then calling File.renameTo.
   */
  public static void moveDirectoryContents(final File sourceDir, final File targetDir) {
	if (!sourceDir.isDirectory() || !targetDir.isDirectory()) {
	  return;
	}
	File[] files = sourceDir.listFiles();
    if (files != null) {
      for (final File file : files) {
		final File targetFile = new File(targetDir, file.getName());
        try {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            java.nio.file.Files.move(file.toPath(), targetFile.toPath(), new CopyOption[]{java.nio.file.StandardCopyOption.REPLACE_EXISTING});
          } else {
            if (targetFile.exists())
              targetFile.delete();
            file.renameTo(targetFile);
          }
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Replaces the view's layout params with new LinearLayout params (match_parent width,
   * wrap_content height). Any earlier size or weight is lost, and the result suits only views
   * whose parent is a LinearLayout.
   */
  public static void setMargins(View view, int left, int top, int right, int bottom) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    params.setMargins(left, top, right, bottom);
    view.setLayoutParams(params);
  }

  /**
   * Shares a string resource, a blank line and the store listing URL for this package, through the
   * system chooser. The chooser title comes from a second string resource.
   */
  public static void shareApp(Activity activity) {
    String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();;
    String message = activity.getString(2131887033) + "\n\n" + link;
    Intent intent = new Intent("android.intent.action.SEND");
    intent.setType("text/plain");
    intent.putExtra("android.intent.extra.TEXT", message);
    activity.startActivity(Intent.createChooser(intent, activity.getString(2131887034)));
  }

  /**
   * Keeps only the newest custom toast on screen by cancelling earlier ones before showing
   * another.
   */
  public static final class ToastHelper {

    /**
     * Static and shared by all callers. The newest toast is inserted at index 0.
     */
    public static ArrayList<Toast> toasts = new ArrayList<>();

	public static void cancelToasts() {
      if (toasts != null) {
        Iterator itr = toasts.iterator();
        while (itr.hasNext()) {
          Toast toast = (Toast)itr.next();
          toast.cancel();
        }
      }
      toasts.clear();
    }
	
    public static void showToast(Context context, String text) {
	  cancelToasts();
      Toast toast = new Toast(context);
      // Inflated with no parent, so the root layout params from the XML are not applied.
      View v = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
      ((TextView)v.findViewById(R.id.toast_text)).setText(text);
      // Placed at the bottom, raised 30 dp, converted to pixels through dpToPx.
      toast.setGravity(Gravity.BOTTOM, 0, dpToPx(context, 30.0D));
      toast.setDuration(Toast.LENGTH_SHORT);
      toast.setView(v);
      if (toasts == null)
        toasts = new ArrayList<>(); 
      toasts.add(0, toast);
      toast.show();
    }
  }

  /**
   * Certificate check
   */
  public static final class SignatureChecker {

    /**
     * Returns true only when the hex SHA-1 of the first signing certificate matches neither of two
     * values produced through Clock; any exception gives false. The hash is cached in default
     * SharedPreferences under "app_certificate", so later calls skip the package lookup.
     */
    public static boolean isCertificateUnrecognized(Context context) {
      try {
        SharedPreferences prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(context);
        String cert = prefs.getString("app_certificate", null);
        if (cert == null) {
          Signature[] signatures;
          PackageInfo packageInfo;
          // Different query flags are used on API 28+ and below, matching the two ways signing
          // data is read further down.
          if (Build.VERSION.SDK_INT >= 28)
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 134217728); 
          else
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 64); 
          // With multiple signers the current signer set is read; otherwise the certificate
          // history is read. Either way, only element 0 is hashed.
          if (Build.VERSION.SDK_INT >= 28) {
            if (SdkCompat.hasMultipleSigners(TypefaceCompat.getSigningInfo(packageInfo))) {
              signatures = ImageDecoderCompat.getApkContentsSigners(TypefaceCompat.getSigningInfo(packageInfo));
            } else {
              signatures = TypefaceCompat.getSigningCertificateHistory(TypefaceCompat.getSigningInfo(packageInfo));
            } 
          } else {
            signatures = packageInfo.signatures;
          } 
          byte[] signatureBytes = signatures[0].toByteArray();
          try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] publicKey = digest.digest(signatureBytes);
            cert = HashUtils.toHex(publicKey);
          } catch (Exception exception) {
            exception.printStackTrace();
            cert = "";
          } 
          // apply writes in the background. The value is cached whichever branch produced it.
          prefs.edit().putString("app_certificate", cert).apply();
        } 
        // The comparison ignores case, so the letter case from HashUtils.toHex does not matter.
        if (cert.equalsIgnoreCase(Clock.decodePass(Clock.transformPass(Clock.decodePass(";;9G4922H9;89DFH3:EG23;98248755399D82:9C")))) || cert
          .equalsIgnoreCase(Clock.decodePass(Clock.transformPass(Clock.decodePass("57HG68;H8C33;2E3458776E77;83545F6E8;29F7"))))) {
          return false;
        } 
        return true;
      } catch (Throwable throwable) {
        return false;
      } 
    }

  }

  public static final class TextUtils2 {
    
    /**
     * Counts non-overlapping matches, because each search resumes past the whole key. Example:
     * "aaaa" with key "aa" gives 2, not 3. Returning early for an empty key also stops an endless
     * loop, since adding length 0 would never advance startIndex.
     */
    public static int countOccurrences(CharSequence text, String key) {
      if (text == null || text.length() == 0 || key == null || key.length() == 0) {
        return 0;
	  }
	  int ret = 0;
	  int startIndex = 0;
	  while ((startIndex = text.toString().indexOf(key.toString(), startIndex)) != -1) {
	    ret++;
        startIndex += key.length();
      }
      return ret;
    }

 }

 public static final class DateHelper extends DateUtils {

  public static final int defaultValue = 0;

  /**
   * Returns local midnight at the start of the day after millis, because formatting to "yyyyMMdd"
   * and parsing back drops the time of day. An evening instant therefore maps to the start of the
   * next calendar day. If parsing fails, the original instant is returned.
   */
  public static Date nextDay(long millis) {
    Calendar calendar = Calendar.getInstance();
    calendar.setTime(new Date(millis));
    // Adding one day also rolls over month and year ends.
    calendar.add(Calendar.DAY_OF_YEAR, 1);
    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    try {
      return simpleDateFormat.parse(simpleDateFormat.format(calendar.getTime()));
    } catch (ParseException parseException) {
      return new Date(millis);
    } 
  }

  /**
   * The hour format follows the device's 12/24-hour setting, while day and month names use
   * Clock.getLocale().
   */
  public static String formatDateTime(Context context, long millis) {
    boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
    // The 12-hour pattern ends with the AM/PM marker.
    String str = "hh:mm a";
    if (is24Hour)
      str = "HH:mm"; 
    return new SimpleDateFormat("EEE, d MMM yyyy " + str, Clock.getLocale()).format(new Date(millis));
  }
}

  public static final class PackageHelper {

    /**
     * Lazily filled cutoff used by isSystemApp. Because it is static, it is computed once per
     * process unless something reassigns it.
     */
    public static Date referenceInstallDate;

    /**
     * Takes the first-install time of the first package found among several built-in ones, tried
     * in the order listed, moved to the start of the following day. If none is found, the current
     * time is returned.
     */
    public static Date getReferenceInstallDate(PackageManager packageManager) {
      try {
        PackageInfo packageInfo = packageManager.getPackageInfo("com.android.settings", 0);
		return DateHelper.nextDay(packageInfo.firstInstallTime);
      } catch (android.content.pm.PackageManager.NameNotFoundException notFoundException) {
        try {
          PackageInfo packageInfo = packageManager.getPackageInfo("com.android.systemui", 0);
		  return DateHelper.nextDay(packageInfo.firstInstallTime);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
          try {
            PackageInfo packageInfo = packageManager.getPackageInfo("com.android.bluetooth", 0);
	        return DateHelper.nextDay(packageInfo.firstInstallTime);
          } catch (android.content.pm.PackageManager.NameNotFoundException e2) {
            try {
              PackageInfo packageInfo = packageManager.getPackageInfo("com.android.mtp", 0);
	          return DateHelper.nextDay(packageInfo.firstInstallTime);
            } catch (android.content.pm.PackageManager.NameNotFoundException e4) {
              try {
                PackageInfo packageInfo = packageManager.getPackageInfo("com.android.shell", 0);
			    return DateHelper.nextDay(packageInfo.firstInstallTime);
              } catch (android.content.pm.PackageManager.NameNotFoundException e6) {
                try {
                  PackageInfo packageInfo = packageManager.getPackageInfo("com.android.phone", 0);
			      return DateHelper.nextDay(packageInfo.firstInstallTime);
                } catch (android.content.pm.PackageManager.NameNotFoundException e8) {
                  return new Date();
                }
              }
            }
          }
        }
      }
    }

    /**
     * BitmapDrawable icons return their own bitmap. Other drawables are drawn into a new ARGB_8888
     * bitmap at their intrinsic size. A drawable with no intrinsic size makes createBitmap throw,
     * which, like a missing package, ends in null.
     */
    public static Bitmap getAppIcon(Context context, String pname) {
      try {
	    final PackageManager packageManager = context.getPackageManager();
        final ApplicationInfo info = packageManager.getApplicationInfo(pname, 0);
        final Drawable drawable = info.loadIcon(packageManager);
        Bitmap bitmap;
        int defaultFlag = AndroidUtils.defaultFlag;
        if (drawable instanceof BitmapDrawable) {
          bitmap = ((BitmapDrawable)drawable).getBitmap();
        } else {
          bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
          Canvas canvas = new Canvas(bitmap);
          drawable.setBounds(defaultFlag, defaultFlag, canvas.getWidth(), canvas.getHeight());
          drawable.draw(canvas);
        }
        return bitmap;
      } catch (Exception e) {
	  }
      return null;
	}

    // The packages are still looked up, but the result is never reported: this always returns false.
    public static boolean hasPatcherInstalled(Context context) {
        final PackageManager packageManager = context.getPackageManager();
        if (isPackageInstalled(packageManager, "ru.aaaaaaad.installer") || isPackageInstalled(packageManager, 
					"ru.sxbuIDfx.pFSOyagrF") || isPackageInstalled(packageManager, 
					"ru.HUounqZv.qGDvALdrY") || isPackageInstalled(packageManager, 
					"ru.yFarPSsi.lSWLCBgGE") || isPackageInstalled(packageManager, 
					"ru.auLSaZJK.OldqqVPqY") || isPackageInstalled(packageManager, 
					"ru.HvZVLLax.FuBLzbTId") || isPackageInstalled(packageManager, 
					"ru.FxCVdppm.yVDnvQgJU") || isPackageInstalled(packageManager, 
					"ru.oCHfhtgN.LaiQlIeIK") || isPackageInstalled(packageManager, 
					"ru.ohHbeFjR.uZvxvLPnK") || isPackageInstalled(packageManager, 
					"ru.oSFnVIfs.fUUFExgWn") || isPackageInstalled(packageManager, 
					"ru.PDOIPrWH.abjKeIKLW") || isPackageInstalled(packageManager, 
					"ru.UaLzEHLI.yXTTBtSFW") || isPackageInstalled(packageManager, 
					"ru.uBVJgfKc.udsaLjziD") || isPackageInstalled(packageManager, 
					"com.chelpus.lackypatch") || isPackageInstalled(packageManager, 
					"com.dimonvideo.luckypatcher") || isPackageInstalled(packageManager, 
					"com.luckypatchers.luckypatcherinstaller") || isPackageInstalled(packageManager, 
					"com.android.vending.billing.InAppBillingService.LACK") || isPackageInstalled(packageManager, 
					"com.android.vending.billing.InAppBillingService.COIN") || isPackageInstalled(packageManager, 
					"com.android.vending.billing.InAppBillingService.LOCK") || isPackageInstalled(packageManager, 
					"com.android.vending.billing.InAppBillingService.CRAC") || isPackageInstalled(packageManager, 
					"com.android.vending.billing.InAppBillingService.COIO")) {
        }
      return false;
    }

    /**
     * Checks run in order: two listed package names return false, then the system flags, then the
     * install-date cutoff. An app that fails every check is treated as user-installed.
     */
    public static boolean isSystemApp(PackageManager packageManager, ApplicationInfo applicationInfo) {
	  if (applicationInfo.packageName.equals("com.spotify.music")) {
        return false;
	  }
	  if (applicationInfo.packageName.equals("com.netflix.mediaclient")) {
        return false;
	  }
	  // Either flag makes the app count as a system app before any date check.
	  if ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
	    return true;
      } else {
        try {
	      // Filled on the first call that gets past the flag check, then reused.
	      if (referenceInstallDate == null) {
	        referenceInstallDate = getReferenceInstallDate(packageManager);
	      }
   	      // Both dates pass through nextDay, so the comparison is by day. An app first installed
   	      // on or before the reference package's install day counts as system. Any lookup failure
   	      // falls through to false.
   	      if (DateHelper.nextDay(packageManager.getPackageInfo(applicationInfo.packageName, 0).firstInstallTime).compareTo(referenceInstallDate) <= 0) {
	        return true;
	      }
        } catch (Exception ex) {
	    }
	    return false;
	  }
    }

  }

  public static final class ToolbarHelper {

    /**
     * Looks up the view with id toolbar and does nothing if the layout has none. Otherwise it
     * becomes the support action bar with an up button. The title colour is set again after
     * setTitleTextAppearance because applying a text appearance can replace the colour.
     */
    public static void setupToolbar(AppCompatActivity activity, String title, String subtitle) {
	  Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
	  if (toolbar != null) {
	    toolbar.setTitle(title);
	    toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.colorTint));
	    if (subtitle != null) {
		  toolbar.setTitleTextAppearance(activity, android.R.style.TextAppearance_Medium);
		  toolbar.setTitleTextColor(ContextCompat.getColor(activity, R.color.colorTint));
		  toolbar.setSubtitle(subtitle);
		  toolbar.setSubtitleTextAppearance(activity, android.R.style.TextAppearance_Small);
		  toolbar.setSubtitleTextColor(ContextCompat.getColor(activity, R.color.toolbarSubtitle));
		}
		activity.setSupportActionBar(toolbar);
		ActionBar ab = activity.getSupportActionBar();
		if (ab != null) {
				ab.setDisplayHomeAsUpEnabled(true);
				ab.setHomeButtonEnabled(true);
		}
      }
	}

  }

  public static final class ScrollerFader {
	
	/**
	 * The tag marks a scroller as wired, so repeated calls add no second listener. The scroller
	 * starts hidden. Each scroll shows it at once and restarts a 1 s timer, after which it fades
	 * out over 500 ms.
	 */
	public static void autoHideScroller(final RecyclerView recyclerView, final FastScroller fastScroller) {
	  if (fastScroller.getTag() == null) {
	    fastScroller.setTag(Integer.valueOf(1));
	    fastScroller.setRecyclerView(recyclerView);
	    fadeOut(fastScroller, 0, true);
	    com.futuremind.recyclerviewfastscroll.RecyclerViewScrollListener.ScrollerListener r = new com.futuremind.recyclerviewfastscroll.RecyclerViewScrollListener.ScrollerListener() {
		final Handler fader = new Handler();
		final Runnable hider = new Runnable() {
		  @Override
		  public final void run() {
		    fadeOut(fastScroller, 500, true);
		  }
		};
		@Override
		public final void onScroll(float position) {
		  // At position 0 the scroller is not shown, but the hide timer is still restarted.
		  if (position > 0.0f) {
		    fadeTo(fastScroller, 0, 1.0f, true);
		  }
		  // Clearing pending callbacks means only the latest scroll's timer survives.
		  fader.removeCallbacksAndMessages(null);
		  fader.postDelayed(hider, 1000L);
		 }
		};
        fastScroller.addScrollerListener(r);
	  }
	}

    /**
     * INVISIBLE keeps the view's layout space and GONE releases it. When the view is already
     * transparent or the duration is 0, visibility changes at once. Otherwise it changes when the
     * alpha animation ends.
     */
    public static final void fadeOut(View view, int duration, boolean invisible) {
      if (view == null) {
        return;
	  }
      if (view.getAlpha() == 0.0f) {
        view.setVisibility(invisible ? View.INVISIBLE : View.GONE);
        return;
      }
      if (duration == 0) {
        view.setVisibility(invisible ? View.INVISIBLE : View.GONE);
        view.setAlpha(0.0f);
        return;
      }
      view.animate().alpha(0.0f).setDuration(duration).setListener(new AnimatorListenerAdapter() {
        public final void onAnimationEnd(Animator animation) {
          super.onAnimationEnd(animation);
          view.setVisibility(invisible ? View.INVISIBLE : View.GONE);
          }
        });
	}
	
	/**
	 * With force false, nothing happens if alpha already matches. For zero duration, any running
	 * animation is cancelled first, so a fade-out in progress stops before the view is made
	 * visible again.
	 */
	public static final void fadeTo(View view, int duration, float alpha, boolean force) {
      if (!force && view.getAlpha() == alpha) {
        return;
	  }
      if (duration == 0) {
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        view.setAlpha(alpha);
        return;
      }
      // Made visible before the animation starts so that a fade-in can be seen.
      view.setVisibility(View.VISIBLE);
      view.animate().alpha(alpha).setDuration(duration).setListener(new AnimatorListenerAdapter() {
        public final void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            view.setAlpha(alpha);
        }
      });
	}
		  
  }

}
