/*
 * Static bridge between a native game engine and Android. init stores the NativeActivity and four
 * native handles, builds the shared drawing and popup objects, registers battery, volume, Wi-Fi
 * and light listeners, opens the preference store and copies the bundled local patch when needed.
 * Native code then calls the static methods directly: text rasterising into power-of-two bitmaps,
 * device, memory and storage queries, resource extraction from an expansion file or the APK
 * assets, and text-input popups. Many other methods only forward to ad, billing, support, room,
 * translation and analytics managers. Results go back through caller-supplied arrays and through
 * native callbacks for battery, volume, unzip progress and QR login status. All state is static,
 * so init must run before any method that uses it, and unregisterReceivers clears most of it until
 * init runs again.
 */
package com.dortara.java;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.app.AlertDialog;
import android.app.NativeActivity;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Paint.Style;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Base64;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.lantenor.teon.TeonActivity;

import services.AdFacade;
import services.AdHolder;
import services.AdManager;
import services.AdmobHolder;
import services.AdmobManager;
import services.AppInstallChecker;
import services.ChatManager;
import services.DeviceInfo;
import services.GmsUtils;
import services.RestoreDialog;
import services.SupportHolder;
import services.SupportManager;
import services.WechatAuthManager;
import services.WechatPayManager;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.NetworkInterface;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class helper {
   /**
    * Set by init and nulled by unregisterReceivers; most methods dereference it without a null
    * check, so they only work between those two calls.
    */
   public static NativeActivity activity;
   /**
    * Holds the same object as activity, but unregisterReceivers does not clear it, so methods that
    * use only context keep working after teardown.
    */
   public static Context context;
   /**
    * The canvas and paint are shared by every text-rendering call. Each call resets or overwrites
    * their state, so rendering calls must not run concurrently.
    */
   public static Canvas canvas;
   public static Paint paint;
   public static Vibrator vibrator;
   public static ActivityManager activityManager;
   public static MemoryInfo memoryInfo;
   public static BroadcastReceiver volumeReceiver;
   public static BroadcastReceiver batteryReceiver;
   public static BroadcastReceiver wifiReceiver;
   /**
    * Opaque values from init, passed back unchanged as the first three arguments of the native
    * audio and battery notifications.
    */
   public static long nativeHandleA;
   public static long nativeHandleB;
   public static long nativeHandleC;
   public static long nativeHandleD;
   /**
    * Running sum built by the light listener. It is reset to 0 each time registerLightSensor runs
    * and stops changing once a non-zero reading arrives.
    */
   public static int lightValue;
   public static SensorEventListener lightListener;
   /**
    * Updated only by the Wi-Fi broadcast receiver and read through getWifiFlag and
    * isWifiConnected; it starts false until a connectivity broadcast arrives.
    */
   public static boolean wifiConnected;
   /**
    * Store behind savePref and getPref: the encrypted file when it can be created, otherwise the
    * plain "SP" file that the other preference helpers also use.
    */
   public static SharedPreferences prefs;
   /**
    * One popup reused by both text-input modes. Its dismiss listener, set in init, empties
    * popupContent each time it closes.
    */
   public static PopupWindow popupWindow;
   public static LinearLayout popupContent;
   /**
    * Set as the activity's content view and used as the anchor for showAtLocation; popupContent,
    * by contrast, is the popup's own content.
    */
   public static LinearLayout popupContainer;
   public static android.view.ViewGroup.MarginLayoutParams popupLayoutParams;
   /**
    * Holds a character code: 101 is 'e', and getLanguageTag switches it to 'c' or 't' for "zh"
    * locales. showTextInputPopup uses it to pick the confirm label.
    */
   public static char languageCode = 101;
   /**
    * Output of parseColorMarkup: at most 256 segments, with lengths measured in characters of
    * textBuffer and types that index colorPairs, or 999 for the caller's default colors.
    */
   public static int[] segmentLengths = new int[256];
   public static int[] segmentTypes = new int[256];
   public static int segmentCount;
   /**
    * Markup-free text produced by parseColorMarkup. The segment lengths are counted against it, so
    * colorTextToBitmap can cut it with substring offsets that add up to its length.
    */
   public static StringBuilder textBuffer = new StringBuilder();
   public static final int[] accentColors;
   /**
    * Fill and outline color pairs, one row per color code. The 56 rows cover codes '0' through 'g'
    * (indices 0 to 55), and several rows share the accentColors array.
    */
   public static final int[][] colorPairs;
   public static String[] permissions;
   public static int mainFlag;
   public static int subFlag;
   /**
    * Paired by index with serverNames in the static block to build serverNameMap; the two arrays
    * must keep the same length.
    */
   public static final String[] serverHosts;
   public static final String[] serverNames;
   public static final HashMap<String, String> serverNameMap;
   /**
    * Progress counters shared by prepareResources, extractFile and unzipFile. A total of 0 turns
    * off progress callbacks in the copy loops.
    */
   public static long unzipTotal;
   public static long unzipDone;
   /**
    * Last code from a login result, stored by setWechatAuthResult and never null, because a null
    * code is stored as "".
    */
   public static String wechatAuthCode = "";
   public static int wechatLoginResult;

   /**
    * Order matters. activity and context are set before the receivers and the light sensor, which
    * read them. Prefs are created before any getPref. The local patch copy runs last, after
    * context exists. Returns true unconditionally.
    */
   public static boolean init(NativeActivity nativeActivity, long handleA, long handleB, long handleC, long handleD) {
      activity = nativeActivity;
      canvas = new Canvas();
      paint = new Paint();
      vibrator = (Vibrator)nativeActivity.getSystemService("vibrator");
      activityManager = (ActivityManager)nativeActivity.getSystemService("activity");
      memoryInfo = new MemoryInfo();
      nativeHandleA = handleA;
      nativeHandleB = handleB;
      nativeHandleC = handleC;
      nativeHandleD = handleD;
      context = nativeActivity;
      // The popup views are built with an AppCompat-themed context, so EditText and Button inflate
      // with that theme's styling.
      ContextThemeWrapper ctw = new ContextThemeWrapper(nativeActivity, R.style.Theme_AppCompat);
      popupWindow = new PopupWindow(ctw);
      popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      popupWindow.setClippingEnabled(false);
      // Clearing popupContent on every dismiss lets the next showTextInput call add a fresh
      // EditText without a leftover parent.
      popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
         public void onDismiss() {
            helper.getContent().removeAllViewsInLayout();
         }
      });
      popupContent = new LinearLayout(ctw);
      popupContent.setOrientation(LinearLayout.HORIZONTAL);
      popupContainer = new LinearLayout(ctw);
      popupLayoutParams = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      popupLayoutParams.setMargins(0, 0, 0, 0);
      // Called here only for its side effect of setting languageCode; the returned tag is
      // discarded.
      getLanguageTag(nativeActivity);
      registerBatteryReceiver();
      registerVolumeReceiver();
      registerWifiReceiver();
      // Uses the application context so the preference store does not hold on to the activity.
      initPrefs(activity.getApplicationContext());
      TranslatorManager.getInstance().init(activity);
      TranslatorManager.getInstance().setLanguage("en");
      registerLightSensor();
      // The copy target sits in the external files directory; its version record is the
      // "localResVersion" int in the plain "SP" preferences.
      String localPatchPath = context.getExternalFilesDir(null).getPath() + "/localpatch.file";
      File localPatch = new File(localPatchPath);
      long versionCode = getVersionCode(nativeActivity);
      // Defaults to 0, so on first run any positive versionCode counts as newer and forces the
      // copy.
      int localResVersion = nativeActivity.getSharedPreferences("SP", Context.MODE_PRIVATE).getInt("localResVersion", 0);
      // Re-extract the bundled local patch when it is missing or the app was updated
      if ((!localPatch.exists() || versionCode > (long)localResVersion) && extractFile(localPatchPath, "localpatch.file", null)) {
         // The version is recorded only after extractFile succeeds; a failed copy is retried on
         // the next launch. A versionCode above Integer.MAX_VALUE would wrap in the int cast.
         Editor editor = nativeActivity.getSharedPreferences("SP", Context.MODE_PRIVATE).edit();
         editor.putInt("localResVersion", (int)versionCode);
         editor.apply();
      }

      return true;
   }

   /**
    * Builds "language-country" from the current locale. For example, zh with CN gives "zh-CN" and
    * sets languageCode to 'c'; zh with TW gives 't'; any non-zh language gives 'e'.
    */
   public static String getLanguageTag(NativeActivity activity) {
      String lang = activity.getResources().getConfiguration().locale.getLanguage();
      String country = activity.getResources().getConfiguration().locale.getCountry();
      if (lang.startsWith("zh")) {
         // Only the country suffix is checked: any zh locale whose country does not end in "CN",
         // including an empty country, gets 't'.
         languageCode = (char)(country.endsWith("CN") ? 99 : 116);
      } else {
         languageCode = 101;
      }

      return lang + "-" + country;
   }

   /**
    * Maps the Wi-Fi flag to 1 or 0 for native code; the activity argument is not read.
    */
   public static int getWifiFlag(NativeActivity activity) {
      return true != wifiConnected ? 0 : 1;
   }

   /**
    * Returns the manifest versionName, or "n/a" if the package lookup fails.
    */
   public static String getAppVersionName(NativeActivity activity) {
      try {
         return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
      } catch (NameNotFoundException e) {
         Log.e("immersion", "Error in getVersionName()", e);
         return "n/a";
      }
   }

   public static String getExternalPath() {
      return context.getExternalFilesDir(null).getPath();
   }

   /**
    * Fills fixed slots that native code reads by index: info needs at least 42 entries and iinfo
    * at least 3. Slots 1 to 3 are always null.
    */
   public static void fillDeviceInfo(NativeActivity activity, String[] info, long[] iinfo) {
      info[0] = context.getExternalFilesDir(null).getAbsolutePath();
      info[1] = null;
      info[2] = null;
      info[3] = null;
      info[4] = getLanguageTag(activity);
      info[5] = activity.getApplicationContext().getFilesDir().getAbsolutePath();
      info[6] = activity.getApplicationContext().getPackageCodePath();
      info[7] = activity.getPackageName();
      info[8] = activity.getPackageResourcePath();
      info[9] = activity.getApplicationInfo().backupAgentName;
      info[10] = activity.getApplicationInfo().className;
      info[11] = activity.getApplicationInfo().dataDir;
      info[12] = activity.getApplicationInfo().nativeLibraryDir;
      info[13] = activity.getApplicationInfo().processName;
      info[14] = activity.getApplicationInfo().publicSourceDir;
      info[15] = activity.getApplicationInfo().sourceDir;
      // getCallingPackage returns null unless the activity was started for a result, so native
      // code must accept a null here.
      info[16] = activity.getCallingPackage();
      info[17] = Build.BOARD;
      info[18] = Build.BOOTLOADER;
      info[19] = Build.BRAND;
      info[20] = Build.CPU_ABI;
      info[21] = Build.CPU_ABI2;
      info[22] = Build.DEVICE;
      info[23] = Build.DISPLAY;
      info[24] = Build.FINGERPRINT;
      info[25] = Build.HARDWARE;
      info[26] = Build.HOST;
      info[27] = Build.ID;
      info[28] = Build.MANUFACTURER;
      info[29] = Build.MODEL;
      info[30] = Build.PRODUCT;
      info[31] = Build.TAGS;
      info[32] = Build.TYPE;
      info[33] = Build.USER;
      info[34] = VERSION.CODENAME;
      info[35] = VERSION.RELEASE;
      info[36] = VERSION.INCREMENTAL;
      info[37] = VERSION.SDK;
      info[38] = getAppName(activity);
      info[39] = getAppVersionName(activity);
      info[40] = getExternalPath();
      // Slot 41 carries whatever status string GmsUtils reports.
      info[41] = GmsUtils.getStatus();
      // iinfo[1] is 1 when external storage is removable, else 0; iinfo[2] is the version code, or
      // 0 on lookup failure.
      iinfo[0] = (long)activity.getTaskId();
      iinfo[1] = (long)(Environment.isExternalStorageRemovable() ? 1 : 0);
      iinfo[2] = getVersionCode(activity);
   }

   // Splits the text into segments; a backslash followed by 'f' and a code character starts a new color segment
   public static void parseColorMarkup(String content) {
      // Resets the shared outputs first. Results from a previous call are overwritten, so callers
      // must read textBuffer and the segment arrays before the next call.
      textBuffer.setLength(0);
      int contentLen = content.length();
      segmentCount = 0;
      boolean controlWord = false;
      boolean controlCode = false;
      int resultLen = 0;
      // 999 marks text before the first color code; renderers then use the caller's own fill and
      // outline colors. Example: "ab\f3cd" gives textBuffer "abcd" and two segments, length 2 with
      // type 999 and length 2 with type 3.
      int currentType = 999;

      for(int i = 0; i < contentLen; ++i) {
         int ch = content.charAt(i);
         // Inside a backslash escape: 'f' opens a color code; any other character is kept
         // literally together with its backslash, so "\n" stays as two characters and counts 2
         // toward the segment length.
         if (true == controlWord) {
            if (102 == ch) {
               controlCode = true;
               controlWord = false;
            } else {
               textBuffer.append("\\");
               textBuffer.append((char)ch);
               resultLen += 2;
               controlCode = false;
               controlWord = false;
            }
         } else if (true == controlCode) {
            if (resultLen > 0) {
               // Past 256 segments, extra text is added to the length of the last slot and takes
               // on that slot's type, so the total of all lengths still matches textBuffer.
               if (segmentCount < 256) {
                  segmentLengths[segmentCount] = resultLen;
                  segmentTypes[segmentCount] = currentType;
                  ++segmentCount;
               } else {
                  segmentLengths[255] += resultLen;
               }
            }

            // Codes '0' (48) to 'g' (103) map to types 0 to 55, the valid rows of colorPairs. Any
            // other character falls back to type 43. Example: '3' (51) gives 51 minus 48, type 3.
            if (103 < ch || 48 > ch) {
               ch = 43;
            } else {
               ch -= 48;
            }

            controlCode = false;
            currentType = ch;
            resultLen = 0;
         } else if (92 == ch) {
            if (true == controlWord) {
               textBuffer.append("\\");
               ++resultLen;
            }

            controlWord = true;
            controlCode = false;
         } else {
            textBuffer.append((char)ch);
            ++resultLen;
         }
      }

      // Flushes the trailing run. A dangling backslash or "\f" at the very end adds nothing to
      // textBuffer.
      if (resultLen > 0) {
         if (segmentCount < 256) {
            segmentLengths[segmentCount] = resultLen;
            segmentTypes[segmentCount] = currentType;
            ++segmentCount;
         } else {
            segmentLengths[255] += resultLen;
         }
      }

   }

   /**
    * Sums per-character advances and rounds up, so fractional widths never cut off the last pixel.
    * Null or empty text gives 0.
    */
   public static int measureTextWidth(Paint paint, String text) {
      float resultWidth = 0.0F;
      if (text != null && text.length() > 0) {
         int len = text.length();
         float[] textWidthArray = new float[len];
         paint.getTextWidths(text, textWidthArray);

         for(int i = 0; i < len; ++i) {
            resultWidth += textWidthArray[i];
         }
      }

      return (int)Math.ceil((double)resultWidth);
   }

   /**
    * Renders one line of color markup into an ARGB bitmap whose sides are rounded up to powers of
    * two and capped at 2048. outInfo receives the text width, line height and bitmap size, so the
    * caller can use just the drawn part.
    */
   public static Bitmap colorTextToBitmap(byte[] strbuf, int[] outInfo, int size, int stroke_width, int clr, int fore_clr, int border_clr, int border_style) {
      if (border_style < 0 || 2 < border_style) {
         Log.e("immersion", "colorTextToBitmapPOT(): invaild strokeType " + border_style);
      }

      // reset clears any style, color or size left by earlier calls on the shared paint.
      paint.reset();
      paint.setTextSize((float)size);
      int texturePitch = 0;
      int textureHeight = 0;
      int textureWidth = 0;
      int lineHeight = 0;
      int allWidth = 0;
      // clr picks fill, stroke or both for the measurement pass. Values other than 0 to 2 keep the
      // default style after reset.
      if (clr == 0) {
         paint.setStyle(Style.FILL);
      } else if (1 == clr) {
         paint.setStyle(Style.STROKE);
         paint.setStrokeWidth((float)stroke_width);
      } else if (2 == clr) {
         paint.setStyle(Style.FILL_AND_STROKE);
      }

      paint.setAntiAlias(true);
      FontMetrics fontMetrics = paint.getFontMetrics();
      // Line height spans ascent to descent; ascent is negative, so the difference is positive.
      // Example: ascent -28.5 and descent 7.2 give 36.
      lineHeight = (int)Math.ceil((double)(fontMetrics.descent - fontMetrics.ascent));
      String text = "";

      try {
         text = new String(strbuf, "UTF-8");
      } catch (Exception e) {
         Log.e("immersion", "colorTextToBitmapPOT(): Unsupported encoding");
      }

      parseColorMarkup(text);
      // Width is measured on the markup-free text, so color codes take no space. An empty string
      // measures 0 and is raised to 1, because createBitmap rejects a zero width.
      allWidth = measureTextWidth(paint, textBuffer.toString());
      if (allWidth == 0) {
         allWidth = 1;
      }

      textureWidth = allWidth;
      // The loop doubles from 1 to the first power of two at or above the width, for example 300
      // becomes 512. A width already a power of two, such as 256, is kept, since the bit test
      // comes out 0.
      if (textureWidth != 1 && (textureWidth - 1 & textureWidth) != 0) {
         for(texturePitch = 1; texturePitch < textureWidth; texturePitch <<= 1) {
            ;
         }

         textureWidth = texturePitch;
      }

      // The cap means text wider than 2048 pixels is clipped on the right; outInfo[0] still
      // reports the full width.
      textureWidth = textureWidth > 2048 ? 2048 : textureWidth;
      textureHeight = lineHeight;
      if (textureHeight != 1 && (textureHeight - 1 & textureHeight) != 0) {
         for(texturePitch = 1; texturePitch < textureHeight; texturePitch <<= 1) {
            ;
         }

         textureHeight = texturePitch;
      }

      textureHeight = textureHeight > 2048 ? 2048 : textureHeight;
      // Transparent ARGB pixels make everything outside the glyphs see-through when the texture is
      // drawn over the scene.
      Bitmap texture = Bitmap.createBitmap(textureWidth, textureHeight, Config.ARGB_8888);
      texture.eraseColor(Color.TRANSPARENT);
      canvas.setBitmap(texture);
      canvas.save();
      int drawX = 0;
      // The baseline sits ceil(descent) above the bottom, so descenders end on the last row.
      // Example: lineHeight 36 and descent 7.2 give y 28.
      int drawY = lineHeight - (int)Math.ceil((double)fontMetrics.descent);
      if (textBuffer != null) {
         int savedColor = paint.getColor();
         int textLen = 0;

         for(int j = 0; j < segmentCount; ++j) {
            int segmentLen = segmentLengths[j];
            int segmentType = segmentTypes[j];
            // Segments are taken in order from running offsets into textBuffer, which works
            // because parseColorMarkup's lengths add up to the buffer length.
            String segment = textBuffer.substring(textLen, textLen + segmentLen);
            int fillColor = fore_clr;
            int outlineColor = border_clr;
            // A colored segment takes both its fill and its outline from its colorPairs row; type
            // 999 keeps the caller's colors.
            if (segmentType != 999) {
               fillColor = colorPairs[segmentType][0];
               outlineColor = colorPairs[segmentType][1];
            }

            // The outline is drawn first, at one eighth of the font size (size 32 gives width 4),
            // then the fill is drawn on top so the stroke shows only around the glyph edges.
            if (border_style > 0) {
               paint.setStyle(Style.STROKE);
               paint.setStrokeWidth((float)(size >> 3));
               // Border style 2 outlines in black unless the segment has type 0; style 1 always
               // uses the segment or caller outline color. Type 999 counts as not 0, so style 2
               // draws it black.
               if (1 != border_style && segmentType != 0) {
                  paint.setColor(Color.BLACK);
               } else {
                  paint.setColor(outlineColor);
               }

               canvas.drawText(segment, (float)drawX, (float)drawY, paint);
               paint.setStyle(Style.FILL);
            }

            paint.setColor(fillColor);
            canvas.drawText(segment, (float)drawX, (float)drawY, paint);
            // Advances x by the rounded-up width of the segment, keeping later segments after
            // earlier ones at the same positions used to compute allWidth.
            drawX += measureTextWidth(paint, segment);
            textLen += segmentLen;
         }

         paint.setColor(savedColor);
      }

      canvas.restore();
      // outInfo is filled only when it has room for all four values; a shorter array is left
      // unchanged.
      if (outInfo != null && outInfo.length >= 4) {
         outInfo[0] = allWidth;
         outInfo[1] = lineHeight;
         outInfo[2] = textureWidth;
         outInfo[3] = textureHeight;
      }

      return texture;
   }

   /**
    * Like colorTextToBitmap but plain and single-colored. The result is an ALPHA_8 bitmap holding
    * only glyph coverage, so the caller supplies the color when drawing it.
    */
   public static Bitmap textToBitmap(byte[] strbuf, int[] outInfo, int size, int stroke_width, int clr) {
      paint.reset();
      paint.setTextSize((float)size);
      int texturePitch = 0;
      int textureHeight = 0;
      int textureWidth = 0;
      int lineHeight = 0;
      int allWidth = 0;
      if (clr == 0) {
         paint.setStyle(Style.FILL);
      } else if (1 == clr) {
         paint.setStyle(Style.STROKE);
         paint.setStrokeWidth((float)stroke_width);
      } else if (2 == clr) {
         paint.setStyle(Style.FILL_AND_STROKE);
      }

      paint.setAntiAlias(true);
      FontMetrics fontMetrics = paint.getFontMetrics();
      lineHeight = (int)Math.ceil((double)(fontMetrics.descent - fontMetrics.ascent));
      String text = "";

      try {
         text = new String(strbuf, "UTF-8");
      } catch (Exception e) {
         Log.e("immersion", "textToBitmapPOT(): Unsupported encoding");
      }

      allWidth = measureTextWidth(paint, text);
      if (allWidth == 0) {
         allWidth = 1;
      }

      textureWidth = allWidth;
      if (textureWidth != 1 && (textureWidth - 1 & textureWidth) != 0) {
         for(texturePitch = 1; texturePitch < textureWidth; texturePitch <<= 1) {
            ;
         }

         textureWidth = texturePitch;
      }

      textureWidth = textureWidth > 2048 ? 2048 : textureWidth;
      textureHeight = lineHeight;
      if (textureHeight != 1 && (textureHeight - 1 & textureHeight) != 0) {
         for(texturePitch = 1; texturePitch < textureHeight; texturePitch <<= 1) {
            ;
         }

         textureHeight = texturePitch;
      }

      textureHeight = textureHeight > 2048 ? 2048 : textureHeight;
      // ALPHA_8 stores one byte per pixel, a quarter of the memory ARGB_8888 would take for the
      // same size.
      Bitmap texture = Bitmap.createBitmap(textureWidth, textureHeight, Config.ALPHA_8);
      texture.eraseColor(Color.TRANSPARENT);
      canvas.setBitmap(texture);
      canvas.save();
      int drawX = 0;
      int drawY = lineHeight - (int)Math.ceil((double)fontMetrics.descent);
      parseColorMarkup(text);
      // The whole decoded string is drawn as is, so backslash sequences appear literally in this
      // bitmap, and its width was measured on that same string.
      canvas.drawText(text, (float)drawX, (float)drawY, paint);
      canvas.restore();
      if (outInfo != null && outInfo.length >= 4) {
         outInfo[0] = allWidth;
         outInfo[1] = lineHeight;
         outInfo[2] = textureWidth;
         outInfo[3] = textureHeight;
      }

      return texture;
   }

   /**
    * Does not reset the paint, so style and stroke from the last render call affect the
    * measurement. Returns 0 when the bytes cannot be decoded.
    */
   public static float getFontWidth(byte[] strbuf, int size) {
      paint.setTextSize((float)size);
      String text = "";

      try {
         text = new String(strbuf, "UTF-8");
      } catch (Exception e) {
         Log.e("immersion", "getFontWidth(): Unsupported encoding");
         return 0.0F;
      }

      return paint.measureText(text);
   }

   /**
    * Decodes Base64 and decrypts AES/ECB with PKCS5 padding, using the key's bytes in the platform
    * charset directly. The key must come to 16, 24 or 32 bytes or init throws. Any failure returns
    * "".
    */
   public static String decryptAes(String encrypted, String key) {
      try {
         byte[] encryptedBytes = Base64.decode(encrypted, Base64.DEFAULT);
         byte[] keyBytes = key.getBytes();
         SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
         Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
         cipher.init(Cipher.DECRYPT_MODE, skeySpec);
         byte[] decrypted = cipher.doFinal(encryptedBytes);
         return new String(decrypted);
      } catch (Exception e) {
         Log.e("engine", "decryptAES error");
         return "";
      }
   }

   /**
    * Mirror of decryptAes: encrypts the input bytes and returns Base64 with default flags, which
    * wraps lines; decryptAes accepts that form. Failure returns "".
    */
   public static String encryptAes(String input, String key) {
      byte[] keyBytes = key.getBytes();
      SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");

      try {
         Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
         cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
         byte[] encrypted = cipher.doFinal(input.getBytes());
         return Base64.encodeToString(encrypted, Base64.DEFAULT);
      } catch (Exception e) {
         Log.e("engine", "encryptAES error");
         return "";
      }
   }

   /**
    * Sizes come from blocks on the data partition: info[0] is available bytes, info[1] total
    * bytes. Example: 4096-byte blocks with 250000 free gives 1024000000. Always returns true.
    */
   public static boolean getStorageInfo(long[] info) {
      StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
      long blockSize = (long)statFs.getBlockSize();
      long totalBlocks = (long)statFs.getBlockCount();
      long availableBlocks = (long)statFs.getAvailableBlocks();
      info[0] = blockSize * availableBlocks;
      info[1] = blockSize * totalBlocks;
      return true;
   }

   /**
    * Fills 18 slots, so meminfo needs at least 18 entries. Slots 0 to 13 come from Debug counters,
    * slot 14 is the per-app memory class in megabytes, and slots 15 to 17 come from a fresh
    * MemoryInfo query.
    */
   public static void fillMemoryInfo(NativeActivity activity, long[] meminfo) {
      meminfo[0] = Debug.getNativeHeapAllocatedSize();
      meminfo[1] = Debug.getNativeHeapSize();
      meminfo[2] = Debug.getNativeHeapFreeSize();
      meminfo[3] = (long)Debug.getGlobalAllocCount();
      meminfo[4] = (long)Debug.getGlobalAllocSize();
      meminfo[5] = (long)Debug.getGlobalFreedCount();
      meminfo[6] = (long)Debug.getGlobalFreedSize();
      meminfo[7] = (long)Debug.getGlobalGcInvocationCount();
      meminfo[8] = (long)Debug.getThreadAllocCount();
      meminfo[9] = (long)Debug.getThreadAllocSize();
      meminfo[10] = (long)Debug.getThreadGcInvocationCount();
      meminfo[11] = (long)Debug.getGlobalClassInitCount();
      meminfo[12] = (long)Debug.getGlobalClassInitTime();
      meminfo[13] = (long)Debug.getLoadedClassCount();
      meminfo[14] = (long)activityManager.getMemoryClass();
      activityManager.getMemoryInfo(memoryInfo);
      meminfo[15] = memoryInfo.availMem;
      meminfo[16] = memoryInfo.threshold;
      // lowMemory is passed as 1 or 0 because the array holds longs.
      meminfo[17] = (long)(memoryInfo.lowMemory ? 1 : 0);
   }

   /**
    * Returns the manifest application label, or "n/a" if the package cannot be found.
    */
   public static String getAppName(NativeActivity activity) {
      String appName;
      try {
         appName = (String)activity.getPackageManager().getApplicationLabel(activity.getPackageManager().getApplicationInfo(activity.getPackageName(), 0));
      } catch (NameNotFoundException e) {
         Log.e("immersion", "Error in getAppName()", e);
         appName = "n/a";
      }

      return appName;
   }

   /**
    * Returns 0 when the lookup fails; init compares against this, so a failed lookup never
    * triggers the patch copy once a version has been stored.
    */
   public static long getVersionCode(NativeActivity activity) {
      long appVersionCode = 0L;

      try {
         PackageInfo pkgInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
         appVersionCode = (long)pkgInfo.versionCode;
      } catch (NameNotFoundException e) {
         Log.e("immersion", "Error in getVersionCode()", e);
      }

      return appVersionCode;
   }

   /**
    * Returns the first signer as a hex character string, or "" if the package lookup fails.
    */
   public static String getSignatureCode(NativeActivity activity) {
      try {
         Signature[] signatures;
         if (Build.VERSION.SDK_INT >= 28) {
            // From API 28 the flag passed requests signing info, read through signingInfo; older
            // releases read the signatures array from the flag 64 query.
            signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 134217728).signingInfo.getApkContentsSigners();
         } else {
            signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 64).signatures;
         }

         return signatures[0].toCharsString();
      } catch (NameNotFoundException e) {
         Log.e("immersion", "Error in getSignatureCode()", e);
         return "";
      }
   }

   /**
    * Opens the system settings page for this package. Request code 9001 lets the activity
    * recognise the return in onActivityResult. Always returns true.
    */
   public static boolean openAppSettings(NativeActivity activity) {
      Intent appSettingsIntent = (new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + activity.getPackageName()))).addCategory("android.intent.category.DEFAULT").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivityForResult(appSettingsIntent, 9001);
      return true;
   }

   /**
    * Opens the store page for the current package through a VIEW intent.
    */
   public static void openStoreListing() {
      Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
      Intent goToMarket = new Intent("android.intent.action.VIEW", uri);
      activity.startActivity(goToMarket);
   }

   /**
    * The URL is passed straight to Uri.parse; if no app can handle the intent, startActivity
    * throws to the caller.
    */
   public static void openUrl(NativeActivity activity, String url) {
      Intent goToUrl = (new Intent("android.intent.action.VIEW")).setData(Uri.parse(url));
      activity.startActivity(goToUrl);
   }

   public static void openWechat() {
      Uri uri = Uri.parse("http://weixin.qq.com/");
      Intent goToUrl = new Intent("android.intent.action.VIEW", uri);
      activity.startActivity(goToUrl);
   }

   /**
    * Returns the expected resource size: the length of "patch.file" inside the expansion file; if
    * the file has no such entry, the sum of all its entries' uncompressed sizes. Without an
    * expansion file it uses the bundled "patch.file" asset; 0 if none of these work.
    */
   public static long getObbSize(NativeActivity activity) {
      if (context == null) {
         return 0L;
      } else {
         try {
            ActivityInfo ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            int obbVersion = ai.metaData.getInt("obb.version");
            // Main and patch version are both set to the obb.version manifest value; a null result
            // means no matching expansion file exists.
            ZipResourceFile obb = APKExpansionSupport.getAPKExpansionZipFile(context, obbVersion, obbVersion);
            if (obb != null) {
               AssetFileDescriptor assetFd = obb.getAssetFileDescriptor("patch.file");
               if (assetFd == null) {
                  // The expansion file is reopened as a plain ZipFile, through its first entry's
                  // archive path, to walk every entry.
                  String archivePath = obb.getAllEntries()[0].getZipFileName();
                  ZipFile zipFile = new ZipFile(archivePath);
                  Enumeration entries = zipFile.entries();

                  long totalSize;
                  // ZipEntry.getSize returns -1 when the size is unknown, so such entries reduce
                  // the total.
                  for(totalSize = 0L; entries.hasMoreElements(); totalSize += ((ZipEntry)entries.nextElement()).getSize()) {
                     ;
                  }

                  zipFile.close();
                  return totalSize;
               } else {
                  long length = assetFd.getLength();
                  assetFd.close();
                  return length;
               }
            }
         } catch (NameNotFoundException e) {
            e.printStackTrace();
         } catch (IOException e) {
            e.printStackTrace();
         }

         // Reached when there is no expansion file or the lookup threw an IOException or
         // NameNotFoundException; try-with-resources closes the descriptor.
         try (AssetFileDescriptor patchFd = context.getAssets().openFd("patch.file")) {
            return patchFd.getLength();
         } catch (IOException e) {
            e.printStackTrace();
            return 0L;
         }
      }
   }

   /**
    * Rebuilds resdir in the external files directory from the expansion file, or failing that from
    * the APK assets, while reporting progress to native code. versions[0] gets the prefab.version
    * manifest value on success and stays 0 on any failure.
    */
   public static boolean prepareResources(NativeActivity activity, String resdir, int[] versions) {
      // Set first so every early return leaves a defined 0.
      versions[0] = 0;
      if (context == null) {
         return false;
      } else {
         try {
            ActivityInfo ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
            int obbVersion = ai.metaData.getInt("obb.version");
            ZipResourceFile obb = APKExpansionSupport.getAPKExpansionZipFile(context, obbVersion, obbVersion);
            String sdpath = context.getExternalFilesDir(null).getPath() + "/";
            String targetPath = sdpath + resdir;
            File dlc_file = new File(targetPath);

            // Clear the previous resources, keeping only the ini files; a fresh install has no folder yet
            dlc_file.mkdirs();
            // Files inside a subdirectory are deleted one level down, then the subdirectory
            // itself. File.delete removes a directory only when it is empty, so deeper trees stay.
            for(File dlc_delete_file : dlc_file.listFiles()) {
               String fname = dlc_delete_file.getName();
               if (dlc_delete_file.isDirectory()) {
                  for(File fileTemp : dlc_delete_file.listFiles()) {
                     fileTemp.delete();
                  }
               }

               if (!fname.equals("teon.ini") && !fname.equals("teon.ini.bak")) {
                  dlc_delete_file.delete();
               }
            }

            if (obb != null) {
               // Entry sizes are summed before extraction to give the progress total; the initial
               // callback with 0 done lets the native side show an empty bar.
               String path = obb.getAllEntries()[0].getZipFileName();
               ZipFile zipFile = new ZipFile(path);
               Enumeration entries = zipFile.entries();
               long totalSize = 0L;

               while(entries.hasMoreElements()) {
                  totalSize += ((ZipEntry)entries.nextElement()).getSize();
               }
               zipFile.close();

               unzipTotal = totalSize;
               unzipDone = 0L;
               freedPrefabFileUnzipInfoCallback(totalSize, 0L);
               // The whole archive is unpacked into targetPath, so archive entries are placed
               // relative to resdir.
               if (!unzipFile(new File(path), new File(targetPath))) {
                  return false;
               }
            } else {
               AssetManager assetManager = context.getAssets();
               List<String> assetList = new ArrayList<>();
               // listAssetFiles returns false when resdir has no asset entries, which counts as a
               // failure here.
               if (!listAssetFiles(assetManager, resdir, assetList)) {
                  return false;
               }

               long totalSize = 0L;

               for(String asset : assetList) {
                  InputStream is = assetManager.open(asset);
                  // available() on an asset stream is used as the file size for the progress
                  // total.
                  totalSize += (long)is.available();
                  is.close();
               }

               unzipTotal = totalSize;
               unzipDone = 0L;
               freedPrefabFileUnzipInfoCallback(totalSize, 0L);

               for(String assetfile : assetList) {
                  // Asset paths already start with resdir, so sdpath plus the path lands inside
                  // targetPath. One failed copy stops the loop and returns false, leaving the
                  // files copied so far.
                  if (!extractFile(sdpath + assetfile, assetfile, null)) {
                     return false;
                  }
               }
            }

            // Read only after all files are in place, so a non-zero version means the extraction
            // finished.
            versions[0] = ai.metaData.getInt("prefab.version");
         } catch (IOException e) {
            e.printStackTrace();
            return false;
         } catch (NameNotFoundException e) {
            e.printStackTrace();
         }

         return true;
      }
   }

   /**
    * Recursively collects leaf asset paths under path. A path whose list is empty or null returns
    * false, so its caller records it as a file. Example: "res" holding "a/b.png" adds
    * "res/a/b.png". An empty asset directory is recorded as if it were a file.
    */
   public static boolean listAssetFiles(AssetManager assetManager, String path, List<String> outList) throws IOException {
      String[] filelist = assetManager.list(path);
      if (filelist != null && filelist.length > 0) {
         path = path + "/";

         for(String file : filelist) {
            String fullPath = path + file;
            if (!listAssetFiles(assetManager, fullPath, outList)) {
               outList.add(fullPath);
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Copies one file to outFileName, from APK assets when obb is null or from an expansion-file
    * entry otherwise. Parent directories are created as needed. Any exception is caught and
    * returns false.
    */
   public static boolean extractFile(String outFileName, String fromFileName, ZipResourceFile obb) {
      try {
         File output = new File(outFileName);
         // A leftover file is removed first so a shorter new copy leaves no stale trailing bytes.
         if (output.exists()) {
            output.delete();
         }

         File outputFile = new File(outFileName);
         if (outputFile.getParent() != null) {
            File parent = new File(outputFile.getParent());
            if (!parent.exists()) {
               parent.mkdirs();
            }
         }

         if (obb == null) {
            File fromfile = new File(fromFileName);
            // Copies in 8 KB chunks until read returns 0 or -1.
            InputStream in = context.getAssets().open(fromfile.getPath());
            OutputStream out = new FileOutputStream(output);
            byte[] buf = new byte[8192];
            int total = 0;

            int len;
            while((len = in.read(buf)) > 0) {
               out.write(buf, 0, len);
               total += len;
               // Progress is reported once more than 2 MB (2097152 bytes) has built up, then the
               // counter restarts. Example: with 8 KB reads the first report comes after 257
               // chunks, 2105344 bytes.
               if (total > 2097152 && unzipTotal > 0L) {
                  unzipDone += (long)total;
                  freedPrefabFileUnzipInfoCallback(unzipTotal, unzipDone);
                  total = 0;
               }
            }

            in.close();
            out.close();
            // Reports the remainder after the loop so unzipDone includes the whole file; with
            // unzipTotal at 0 nothing is reported, as in init's patch copy unless a
            // prepareResources run set a total earlier.
            if (unzipTotal > 0L) {
               unzipDone += (long)total;
               freedPrefabFileUnzipInfoCallback(unzipTotal, unzipDone);
            }

            return true;
         } else {
            // The expansion branch reports no progress. transferTo copies the entry's byte range
            // starting at its offset within the expansion file.
            AssetFileDescriptor afd = obb.getAssetFileDescriptor(fromFileName);
            FileChannel inChannel = (new FileInputStream(afd.getFileDescriptor())).getChannel();
            FileChannel outChannel = (new FileOutputStream(outputFile)).getChannel();
            inChannel.transferTo(afd.getStartOffset(), afd.getLength(), outChannel);
            outChannel.close();
            inChannel.close();
            return true;
         }
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      }
   }

   /**
    * Streams every entry of zipfile into sdpath, creating directories as needed, and reports
    * progress the same way extractFile does. Any failure, including the outside-directory check,
    * is caught and returns false; files written before the failure remain.
    */
   public static boolean unzipFile(File zipfile, File sdpath) throws IOException {
      ZipInputStream zipInputStream = null;

      try {
         zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipfile)));
         byte[] b = new byte[8192];
         // A trailing separator makes the prefix test exact: "/x/res/" rejects a sibling such as
         // "/x/res2/…", which would pass a plain "/x/res" prefix check.
         String targetDir = sdpath.getCanonicalPath() + File.separator;

         ZipEntry entry;
         while((entry = zipInputStream.getNextEntry()) != null) {
            File outputFile = new File(sdpath, entry.getName());
            // Reject entries that would be written outside the target directory
            if (!outputFile.getCanonicalPath().startsWith(targetDir)) {
               // This exception is caught by the method's own catch block, so the call returns
               // false rather than throwing.
               throw new IOException("Entry outside of target directory: " + entry.getName());
            }

            File tmp;
            if (entry.isDirectory()) {
               tmp = outputFile;
            } else {
               tmp = outputFile.getParentFile();
            }

            // mkdirs fails if the path exists as a file, so a name clash becomes an IOException
            // and stops the extraction.
            if (!tmp.isDirectory() && !tmp.mkdirs()) {
               throw new IOException("Failed to ensure directory: " + tmp.getAbsolutePath());
            }

            if (entry.isDirectory()) {
               continue;
            }

            int total = 0;
            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);

            try {
               int n;
               // ZipInputStream.read returns -1 at the end of the current entry, so each loop
               // copies exactly one file.
               while((n = zipInputStream.read(b)) != -1) {
                  fileOutputStream.write(b, 0, n);
                  total += n;
                  if (total > 2097152 && unzipTotal > 0L) {
                     unzipDone += (long)total;
                     freedPrefabFileUnzipInfoCallback(unzipTotal, unzipDone);
                     total = 0;
                  }
               }
            } finally {
               fileOutputStream.close();
            }

            // The per-entry remainder is added after each file, so unzipDone reaches the sum of
            // the uncompressed sizes once every entry is written.
            if (unzipTotal > 0L) {
               unzipDone += (long)total;
               freedPrefabFileUnzipInfoCallback(unzipTotal, unzipDone);
            }
         }

         return true;
      } catch (Exception e) {
         e.printStackTrace();
         return false;
      } finally {
         if (zipInputStream != null) {
            // The stream is closed even on failure; an IOException from close itself would still
            // reach the caller.
            zipInputStream.close();
         }
      }
   }

   /**
    * account needs 3 slots. Success needs only the email and account id, so slot 2 may be null on
    * a true result.
    */
   public static boolean fillAccountInfo(String[] account) {
      account[0] = GooglePlayManager.getInstance().getEmail();
      account[1] = GooglePlayManager.getInstance().getGoogleAccountId();
      account[2] = GooglePlayManager.getInstance().getRemoteUserId();
      return account[0] != null && account[1] != null;
   }

   public static String getDeviceId() {
      return DeviceInfo.getDeviceId(context);
   }

   public static String getDeviceName() {
      return DeviceInfo.getDeviceName(context);
   }

   public static String getDeviceModel() {
      return DeviceInfo.getDeviceModel(context);
   }

   public static String getDeviceSerial() {
      return DeviceInfo.getDeviceSerial();
   }

   /**
    * Posts setup work to the main thread and returns true as soon as it is queued, not when it has
    * run. The light sensor is registered again here, which resets lightValue to 0.
    */
   public static boolean setupPermissionSdk() {
      try {
         Handler mainHandler = new Handler(context.getMainLooper());
         mainHandler.post(new Runnable() {
            public void run() {
               helper.registerLightSensor();
               SupportManager supportmng = SupportHolder.getInstance();
               if (supportmng != null) {
                  supportmng.setupManager(helper.getContext());
               }

               AdmobManager admobmng = AdmobHolder.getInstance();
               if (admobmng != null) {
                  admobmng.setupManager(helper.getContext());
                  admobmng.setup();
               }

               ZendeskActivity.setup(helper.getContext());
               SharedPreferences preferences = helper.getContext().getSharedPreferences("SP", Context.MODE_PRIVATE);
               Editor editor = preferences.edit();
               // FIRST_ACTIVATION defaults to true and is switched off on the first run; nothing
               // shown here reads it beyond this check.
               if (preferences.getBoolean("FIRST_ACTIVATION", true)) {
                  editor.putBoolean("FIRST_ACTIVATION", false);
                  editor.apply();
               }

            }
         });
         return true;
      } catch (Exception e) {
         Log.e("engine", "setupRequestPermissionSDK run flow error:" + e.getMessage());
         return false;
      }
   }

   /**
    * Returns true once the clipboard write is queued on the main thread; a failure inside that
    * task is not reported back.
    */
   public static boolean setPasteboard(final String text) {
      try {
         new Handler(context.getMainLooper()).post(new Runnable() {
            public void run() {
               Context ctx = helper.getContext();
               ((ClipboardManager)ctx.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText("copy only", text));
            }
         });
         return true;
      } catch (Exception e) {
         Log.e("engine", "<setPasteboard>  error:" + e.getMessage());
         return false;
      }
   }

   /**
    * Sends the current media volume as a percentage at once, then on every volume broadcast.
    * Example: volume 7 of max 15 gives 700 / 15, which integer division turns into 46.
    */
   public static final void registerVolumeReceiver() {
      notifyAudioLevelChange(nativeHandleA, nativeHandleB, nativeHandleC, ((AudioManager)activity.getSystemService("audio")).getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / ((AudioManager)activity.getSystemService("audio")).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
      volumeReceiver = new BroadcastReceiver() {
         public void onReceive(Context context, Intent intent) {
            helper.notifyAudioLevelChange(helper.getNativeHandleA(), helper.getNativeHandleB(), helper.getNativeHandleC(), ((AudioManager)helper.getActivity().getSystemService("audio")).getStreamVolume(AudioManager.STREAM_MUSIC) * 100 / ((AudioManager)helper.getActivity().getSystemService("audio")).getStreamMaxVolume(AudioManager.STREAM_MUSIC));
         }
      };
      IntentFilter filter = new IntentFilter("android.media.VOLUME_CHANGED_ACTION");
      // "android.media.VOLUME_CHANGED_ACTION" is not a public SDK constant, so this receiver
      // depends on the platform sending that broadcast.
      activity.registerReceiver(volumeReceiver, filter);
   }

   public static final void registerBatteryReceiver() {
      batteryReceiver = new BroadcastReceiver() {
         public void onReceive(Context context, Intent intent) {
            // Any "plugged" value other than 0, including the -1 default when the extra is
            // missing, is reported as charging.
            boolean isCharging = intent.getIntExtra("plugged", -1) != 0;
            // Level is scaled to a percentage, for example 45 of scale 100 gives 45. Temperature
            // arrives in tenths of a degree, so 312 becomes 31.
            int level = intent.getIntExtra("level", -1) * 100 / intent.getIntExtra("scale", -1);
            int temperature = intent.getIntExtra("temperature", -1) / 10;
            int voltage = intent.getIntExtra("voltage", -1);
            helper.notifyBatteryChange(helper.getNativeHandleA(), helper.getNativeHandleB(), helper.getNativeHandleC(), isCharging, level, temperature, voltage);
         }
      };
      IntentFilter filter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
      // The battery broadcast is sticky, so registering returns the current state right away
      batteryReceiver.onReceive(activity, activity.registerReceiver(batteryReceiver, filter));
   }

   /**
    * Sums rounded-up lux readings until the total is non-zero, then unregisters. lightValue ends
    * up holding the first non-zero reading.
    */
   public static void registerLightSensor() {
      final SensorManager sensorManager = (SensorManager)context.getSystemService("sensor");
      lightValue = 0;
      lightListener = new SensorEventListener() {
         public void onSensorChanged(SensorEvent event) {
            helper.addLightValue(Math.ceil((double)event.values[0]));
            if (helper.getLightValue() != 0) {
               sensorManager.unregisterListener(this);
               helper.setLightListener(null);
            }

         }

         public void onAccuracyChanged(Sensor sensor, int accuracy) {
         }
      };
      Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
      // If the device has no light sensor, getDefaultSensor returns null, registerListener returns
      // false, and lightValue stays 0.
      sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_UI);
   }

   /**
    * Requests every missing permission that needs no rationale, with request code 999. Returns
    * true when nothing is missing or everything missing was requested. Returns false when at least
    * one missing permission needs a rationale and so was not requested.
    */
   public static boolean requestPermissions() {
      List<String> permissionRequests = new ArrayList<>();
      int requiredPermissionTotal = 0;

      for(int i = 0; i < permissions.length; ++i) {
         if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
            ++requiredPermissionTotal;
            // When shouldShowRequestPermissionRationale is true the user has already declined
            // once, so the permission is left out of the request.
            if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
               permissionRequests.add(permissions[i]);
            }
         }
      }

      if (requiredPermissionTotal > 0) {
         if (permissionRequests.size() > 0) {
            activity.requestPermissions(permissionRequests.toArray(new String[permissionRequests.size()]), 999);
         }

         if (requiredPermissionTotal != permissionRequests.size()) {
            return false;
         }
      }

      return true;
   }

   /**
    * True only when every entry in permissions is granted; the rationale list built here does not
    * affect the result.
    */
   public static boolean hasAllPermissions() {
      List<String> permissionRequests = new ArrayList<>();
      int requiredPermissionTotal = 0;

      for(int i = 0; i < permissions.length; ++i) {
         if (activity.checkSelfPermission(permissions[i]) != PackageManager.PERMISSION_GRANTED) {
            ++requiredPermissionTotal;
            if (!activity.shouldShowRequestPermissionRationale(permissions[i])) {
               permissionRequests.add(permissions[i]);
            }
         }
      }

      return requiredPermissionTotal <= 0;
   }

   /**
    * True when the external files directory holds any entry whose name does not start with one of
    * the known prefixes. Prefix matching means names such as "teonRes_old" also count as known. A
    * missing or empty directory gives false.
    */
   public static boolean hasStaleFiles() {
      File appDir = context.getExternalFilesDir(null);
      if (appDir == null) {
         return false;
      } else {
         String[] files = appDir.list();
         if (files == null) {
            return false;
         } else {
            String[] prefix = new String[]{"teonRes", "teonRes_Alpha", "teonRes_Beta", "teonworldRes", "localpatch.file", "patch.file", "OpenSDKConfig", "node_report_seried_data_", "av_control_config_", "QAVSDK_", "av_system.config"};

            for(String file : files) {
               boolean valid = false;

               for(int i = 0; i < prefix.length; ++i) {
                  if (file.startsWith(prefix[i])) {
                     valid = true;
                     break;
                  }
               }

               if (!valid) {
                  return true;
               }
            }

            return false;
         }
      }
   }

   /**
    * A VPN is assumed when an interface named tun0 or ppp0 is up and has at least one address. Any
    * error while enumerating counts as no VPN.
    */
   public static boolean isVpnActive() {
      try {
         Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
         if (networkInterfaces != null) {
            for(NetworkInterface ni : Collections.list(networkInterfaces)) {
               if (ni.isUp() && ni.getInterfaceAddresses().size() != 0 && ("tun0".equals(ni.getName()) || "ppp0".equals(ni.getName()))) {
                  return true;
               }
            }
         }
      } catch (Throwable e) {
         e.printStackTrace();
      }

      return false;
   }

   public static boolean getAdIdsInto(String[] list) {
      AdmobManager admobMng = AdmobHolder.getInstance();
      return admobMng == null ? false : admobMng.getAdIds(list);
   }

   public static boolean isAdmobInstalled() {
      AdmobManager admobmng = AdmobHolder.getInstance();
      return admobmng != null ? admobmng.checkAdmobisInstalled() : false;
   }

   /**
    * Closes the facade and, if one exists, the held ad manager.
    */
   public static void closeAd() {
      AdFacade.close();
      AdManager ad = AdHolder.getInstance();
      if (ad != null) {
         ad.close();
      }

   }

   public static boolean isAdmobLoading() {
      AdmobManager admobmng = AdmobHolder.getInstance();
      return admobmng == null ? false : admobmng.isLoadingAdmob();
   }

   /**
    * Stored in the plain "SP" preferences, not in prefs; isUseFullRes reads the same key with
    * false as the default.
    */
   public static void setFullResPref(boolean use) {
      SharedPreferences preferences = activity.getSharedPreferences("SP", Context.MODE_PRIVATE);
      Editor editor = preferences.edit();
      editor.putBoolean("isUseFullRes", use);
      editor.apply();
   }

   public static boolean isUseFullRes() {
      return activity.getSharedPreferences("SP", Context.MODE_PRIVATE).getBoolean("isUseFullRes", false);
   }

   public static boolean getAdErrorCode(String[] resultMessage) {
      AdmobManager admobmng = AdmobHolder.getInstance();
      return admobmng == null ? false : admobmng.getAdErrorCode(resultMessage);
   }

   public static void setAdParam(String ad_route, String param) {
      AdFacade.setParam(ad_route, param);
   }

   public static void logAdEvent(String ad_stage, long ad_duration, String ad_result, long ad_index) {
      AdFacade.logEvent(ad_stage, ad_duration, ad_result, ad_index);
   }

   public static void setAdKey(String ad_key, String ad_value) {
      AdFacade.setKey(ad_key, ad_value);
   }

   public static void sendAdCommand(String command) {
      AdManager ad = AdHolder.getInstance();
      if (ad != null) {
         ad.sendCommand(command);
      }

   }

   public static void onAdCallback(int ad_id) {
      AdFacade.onCallback(ad_id);
      AdManager ad = AdHolder.getInstance();
      if (ad != null) {
         ad.onCallback(ad_id);
      }

   }

   public static boolean isAdReady(long callback_handle, long shift_value) {
      return AdFacade.isReady(callback_handle, shift_value);
   }

   public static boolean isAdActive() {
      return AdFacade.isActive();
   }

   public static void pauseAd() {
      AdManager ad = AdHolder.getInstance();
      if (ad != null) {
         ad.pause();
      }

   }

   public static void resetAds() {
      AdFacade.reset();
   }

   /**
    * Returns true once the launch is queued on the main thread. The title, detail and page index
    * arrive as extras named "title", "detail" and "mode".
    */
   public static boolean openZendeskHelp(final String key_title, final String key_detail, final int page_index) {
      try {
         Handler mainHandler = new Handler(context.getMainLooper());
         mainHandler.post(new Runnable() {
            public void run() {
               Intent supportIntent = new Intent(helper.getContext(), ZendeskActivity.class);
               supportIntent.putExtra("title", key_title);
               supportIntent.putExtra("detail", key_detail);
               supportIntent.putExtra("mode", page_index);
               helper.getActivity().startActivity(supportIntent);
            }
         });
         return true;
      } catch (Exception e) {
         Log.e("engine", "zendeskHelpCenter run flow error:" + e.getMessage());
         return false;
      }
   }

   public static boolean checkZendeskFor(String route_name) {
      return ZendeskActivity.check(route_name);
   }

   public static boolean isHelpCenterEnabled() {
      return ZendeskActivity.isHelpCenterEnabled();
   }

   public static boolean isZendeskAvailable() {
      return ZendeskActivity.isAvailable();
   }

   /**
    * Only Wi-Fi NetworkInfo updates change the flag; broadcasts for other network types leave it
    * as it was, and a broadcast without NetworkInfo clears it.
    */
   public static void registerWifiReceiver() {
      wifiReceiver = new BroadcastReceiver() {
         public void onReceive(Context context, Intent intent) {
            try {
               NetworkInfo nwInfo = intent.getParcelableExtra("networkInfo");
               if (nwInfo == null) {
                  helper.setWifiConnected(false);
                  return;
               }

               if (ConnectivityManager.TYPE_WIFI == nwInfo.getType()) {
                  // Connected requires both available and connected, so a Wi-Fi network that is
                  // still connecting reports OFF.
                  helper.setWifiConnected(true == nwInfo.isAvailable() && true == nwInfo.isConnected());
               }
            } catch (Exception e) {
               Log.e("immersion", "wifiReceiver.onReceive()", e);
            }

            Log.i("immersion", "Wifi is " + (true == helper.isWifiConnected() ? "ON" : "OFF"));
         }
      };
      IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
      activity.registerReceiver(wifiReceiver, filter);
   }

   /**
    * Each receiver and the light listener are removed if set. IllegalArgumentException, thrown for
    * one that is not registered, is ignored, and then the field stays non-null.
    */
   public static void unregisterReceivers(NativeActivity activity) {
      if (wifiReceiver != null) {
         try {
            activity.unregisterReceiver(wifiReceiver);
            wifiReceiver = null;
         } catch (IllegalArgumentException e) {
            ;
         }
      }

      if (volumeReceiver != null) {
         try {
            activity.unregisterReceiver(volumeReceiver);
            volumeReceiver = null;
         } catch (IllegalArgumentException e) {
            ;
         }
      }

      if (batteryReceiver != null) {
         try {
            activity.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
         } catch (IllegalArgumentException e) {
            ;
         }
      }

      if (lightListener != null) {
         try {
            SensorManager sensorManager = (SensorManager)activity.getSystemService("sensor");
            sensorManager.unregisterListener(lightListener);
            lightListener = null;
         } catch (IllegalArgumentException e) {
            ;
         }
      }

      // Drawing and popup objects are dropped here, so text rendering and text input throw until
      // init runs again; context and prefs are kept.
      popupContainer = null;
      popupContent = null;
      popupLayoutParams = null;
      popupWindow = null;
      memoryInfo = null;
      activityManager = null;
      vibrator = null;
      paint = null;
      canvas = null;
      helper.activity = null;
   }

   /**
    * finish followed by System.exit ends the whole process, not just the activity, and the exit
    * runs on the UI thread after the finish request.
    */
   public static void exitApp() {
      activity.runOnUiThread(new Runnable() {
         public void run() {
            helper.getActivity().finish();
            System.exit(0);
         }
      });
   }

   /**
    * The OK button finishes the given activity and exits the process. The dialog is built on
    * context and shown only if that activity is not already finishing.
    */
   public static void showExitDialog(final NativeActivity nativeActivity, final String title, final String message) {
      nativeActivity.runOnUiThread(new Runnable() {
         public void run() {
            AlertDialog dialog = new AlertDialog.Builder(helper.getContext()).setTitle(title).setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface di, int which) {
                  nativeActivity.finish();
                  System.exit(0);
               }
            }).create();
            Activity current = (Activity)helper.getContext();
            if (current != null && !current.isFinishing()) {
               dialog.show();
            }

         }
      });
   }

   /**
    * A null value removes the key instead of storing null. Calls before initPrefs are ignored.
    */
   public static void savePref(String key, String value) {
      if (prefs == null) {
         return;
      }

      Editor editor = prefs.edit();
      if (value != null) {
         editor.putString(key, value);
      } else {
         editor.remove(key);
      }

      editor.apply();
   }

   /**
    * Returns null both for a missing key and when prefs has not been set up.
    */
   public static String getPref(String key) {
      return prefs == null ? null : prefs.getString(key, null);
   }

   /**
    * Reads "oneSignalPlayerId" from plain "SP"; an empty stored string counts as absent.
    */
   public static boolean hasOneSignalPlayerId() {
      String playerId = activity.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("oneSignalPlayerId", null);
      return playerId != null && playerId.length() > 0;
   }

   /**
    * Returns "0" rather than null when no id is stored.
    */
   public static String getOneSignalPlayerIdOrZero() {
      return activity.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("oneSignalPlayerId", "0");
   }

   public static String getPatchETag() {
      return activity.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("patchFileETag", "");
   }

   public static void setPatchETag(String etag) {
      SharedPreferences preferences = activity.getSharedPreferences("SP", Context.MODE_PRIVATE);
      Editor editor = preferences.edit();
      editor.putString("patchFileETag", etag);
      editor.apply();
   }

   /**
    * The key must stay spelled "httpResponeSize" exactly, to match what setHttpResponseSize
    * writes.
    */
   public static long getHttpResponseSize() {
      return activity.getSharedPreferences("SP", Context.MODE_PRIVATE).getLong("httpResponeSize", 0L);
   }

   public static void setHttpResponseSize(long size) {
      SharedPreferences preferences = activity.getSharedPreferences("SP", Context.MODE_PRIVATE);
      Editor editor = preferences.edit();
      editor.putLong("httpResponeSize", size);
      editor.apply();
   }

   /**
    * Runs once; later calls keep the existing store. The master key comes from the Android
    * keystore with AES-256-GCM, keys are encrypted with AES-256-SIV and values with AES-256-GCM.
    */
   public static void initPrefs(Context context) {
      if (context != null && prefs == null) {
         try {
            prefs = EncryptedSharedPreferences.create("secret_prefs", MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC), context, EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV, EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
         } catch (Exception e) {
            // Fall back to plain preferences when the encrypted store is unavailable
            Log.e("engine", "get encrypt shared preferences fail:" + e.getMessage());
            prefs = context.getSharedPreferences("SP", Context.MODE_PRIVATE);
         }

      }
   }

   /**
    * Copies every asset under "spv" into the external files directory, only when that folder does
    * not exist yet. Returns false when it already exists, when "spv" is empty, or when a copy
    * fails.
    */
   public static boolean extractDefaultAssets() {
      String sdpath = context.getExternalFilesDir(null).getPath() + "/";
      File file = new File(sdpath + "spv");
      if (file.exists()) {
         return false;
      } else {
         AssetManager am = context.getAssets();
         List<String> assetList = new ArrayList<>();

         try {
            if (!listAssetFiles(am, "spv", assetList)) {
               return false;
            }

            for(String assetfile : assetList) {
               if (!extractFile(sdpath + assetfile, assetfile, null)) {
                  return false;
               }
            }
         } catch (IOException e) {
            e.printStackTrace();
            return false;
         }

         return true;
      }
   }

   /**
    * Toasts must be shown on the UI thread, so both toast helpers post there.
    */
   public static void showToastLong(NativeActivity activity, final String text) {
      activity.runOnUiThread(new Runnable() {
         public void run() {
            Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
         }
      });
   }

   public static void showToastShort(NativeActivity activity, final String text) {
      activity.runOnUiThread(new Runnable() {
         public void run() {
            Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
         }
      });
   }

   public static long getNativeHandleA() {
      return nativeHandleA;
   }

   public static long getNativeHandleB() {
      return nativeHandleB;
   }

   public static long getNativeHandleC() {
      return nativeHandleC;
   }

   public static NativeActivity getActivity() {
      return activity;
   }

   public static LinearLayout getContent() {
      return popupContent;
   }

   public static PopupWindow getPopupWindow() {
      return popupWindow;
   }

   public static Context getContext() {
      return context;
   }

   public static int getLightLevel() {
      return lightValue;
   }

   public static int getLightValue() {
      return lightValue;
   }

   /**
    * The double is added with the compound operator's implicit narrowing cast, which truncates
    * toward zero; the new total is returned.
    */
   public static int addLightValue(double value) {
      return lightValue += value;
   }

   public static SensorEventListener getLightListener() {
      return lightListener;
   }

   public static SensorEventListener setLightListener(SensorEventListener listener) {
      return lightListener = listener;
   }

   /**
    * Refreshes the shared MemoryInfo before reading it, and returns available system memory in
    * bytes.
    */
   public static long getAvailMemory() {
      activityManager.getMemoryInfo(memoryInfo);
      return memoryInfo.availMem;
   }

   public static boolean isWifiConnected() {
      return wifiConnected;
   }

   public static boolean setWifiConnected(boolean wifiConnected) {
      return helper.wifiConnected = wifiConnected;
   }

   public static void vibrate(NativeActivity activity, long milliseconds) {
      // The single-duration form vibrates once at the default strength.
      vibrator.vibrate(milliseconds);
   }

   public static void setInterstitialCallback(long callback_event) {
      AdmobManager admobMng = AdmobHolder.getInstance();
      if (admobMng != null) {
         admobMng.setAdmobInterstitialCallback(callback_event);
      }

   }

   public static boolean isGmsFlag() {
      return GmsUtils.isAvailable();
   }

   public static boolean isGmsChecked() {
      return GmsUtils.isChecked();
   }

   public static boolean fillGmsInfo(String[] gmsTokens, String[] gmsInfo) {
      return GmsUtils.fillInfo(context, gmsTokens, gmsInfo);
   }

   public static boolean startPurchase(String id, String currency, long price, long display_value) {
      return GoogleBillingManager.getInstance().startPurchase(id, currency, price, display_value);
   }

   public static String getFormattedPrice(String productId) {
      return GoogleBillingManager.getInstance().getFormattedPrice(productId);
   }

   public static boolean consumeBillingPurchase(String cmd_str) {
      return GoogleBillingManager.getInstance().consumePurchase(cmd_str);
   }

   public static boolean translate(String translate_out, long callback_param_count, long callback_index) {
      return TranslatorManager.getInstance().translate(translate_out, callback_param_count, callback_index);
   }

   public static boolean setLanguage(String language) {
      TranslatorManager.getInstance().setLanguage(language);
      return true;
   }

   /**
    * Switches to the UI thread because popups and views may only be touched there. Modes other
    * than 1 and 2 do nothing.
    */
   public static void showTextInput(final NativeActivity nativeActivity, final long groupOwnerIndex, final long bgIndex, final long alertIndex, final long windowIndex, final int mode, final long textPtr, final int width, final int alignment, final String text, final boolean singleLine) {
      nativeActivity.runOnUiThread(new Runnable() {
         public void run() {
            // Mode 1 uses the hidden surface editor, mode 2 the visible popup with a confirm button
            if (mode != 1) {
               if (mode == 2) {
                  helper.showTextInputPopup(nativeActivity, groupOwnerIndex, bgIndex, alertIndex, windowIndex, mode, textPtr, width, alignment, text, singleLine);
               }
            } else {
               helper.showTextInputOffscreen(nativeActivity, groupOwnerIndex, bgIndex, alertIndex, windowIndex, mode, textPtr, width, alignment);
            }

         }
      });
   }

   public static void dismissPopup() {
      popupWindow.dismiss();
   }

   /**
    * Shows a full-width bar at the top with an editable field and a confirm button. Either the IME
    * action or the button sends the text to native code through SurfaceEditText.notifyInputText
    * with the given indices and textPtr, then closes the popup.
    */
   public static void showTextInputPopup(NativeActivity activity, final long groupOwnerIndex, final long bgIndex, final long alertIndex, final long windowIndex, int mode, final long textPtr, int width, int alignment, String text, boolean singleLine) {
      // Dismissing first also clears popupContent through the dismiss listener, so views from a
      // previous input session are gone.
      if (popupWindow.isShowing()) {
         popupWindow.dismiss();
      }

      popupLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
      popupLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
      popupContainer.removeAllViews();
      popupWindow.setContentView(popupContent);
      popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
      popupWindow.setTouchable(true);
      popupWindow.setFocusable(true);
      popupWindow.setOutsideTouchable(false);
      popupWindow.showAtLocation(popupContainer, Gravity.TOP, 0, 0);
      popupWindow.update();
      popupWindow.setTouchInterceptor(new View.OnTouchListener() {
         public boolean onTouch(View view, MotionEvent event) {
            // Closes the popup on a press below its bottom edge or on any outside touch. Returning
            // false lets the event continue to the window.
            if (event.getAction() == MotionEvent.ACTION_DOWN && event.getY() > view.getHeight() || event.getAction() == MotionEvent.ACTION_OUTSIDE) {
               helper.dismissPopup();
            }

            return false;
         }
      });
      final EditText edittext = new EditText(popupContent.getContext());
      // The button gets a quarter of the width and the field the rest, for example 800 gives a 200
      // button and a 600 field.
      int buttonWidth = width >> 2;
      edittext.setWidth(width - buttonWidth);
      edittext.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
      edittext.setFocusable(true);
      edittext.setFocusableInTouchMode(true);
      edittext.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI | EditorInfo.IME_ACTION_DONE);
      edittext.setText(text);
      if (true == singleLine) {
         edittext.setSingleLine();
      }

      edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
            // The IME action button delivers no key event
            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
               SurfaceEditText.notifyInputText(groupOwnerIndex, bgIndex, alertIndex, windowIndex, edittext.getText().toString(), textPtr);
               helper.dismissPopup();
               return true;
            }

            return false;
         }
      });
      edittext.performClick();
      // Puts the cursor at the end of the initial text; null text leaves the default position.
      if (text != null) {
         edittext.setSelection(text.length());
      }

      // The label depends on languageCode: 'c' and 't' each get their own literal, and every other
      // code shows "Confirm".
      String confirmText = languageCode != 'c' ? (languageCode != 't' ? "Confirm" : "\u78ba\u8a8d") : "\u786e\u5b9a";
      Button button = new Button(popupContent.getContext());
      button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2F));
      button.setText(confirmText);
      button.setWidth(buttonWidth);
      button.setOnClickListener(new View.OnClickListener() {
         public void onClick(View view) {
            SurfaceEditText.notifyInputText(groupOwnerIndex, bgIndex, alertIndex, windowIndex, edittext.getText().toString(), textPtr);
            helper.dismissPopup();
         }
      });
      popupContent.removeAllViewsInLayout();
      popupContent.addView(edittext);
      popupContent.addView(button);
      // Replaces the activity's content with popupContainer, the view the popup was anchored to.
      activity.setContentView(popupContainer, popupLayoutParams);
      edittext.requestFocus();
      // The keyboard request is delayed 200 ms to let the popup window attach and take focus. If
      // showSoftInput still refuses, the popup's soft input mode is set to always visible.
      edittext.postDelayed(new Runnable() {
         public void run() {
            InputMethodManager inputMethodManager = (InputMethodManager)helper.getContent().getContext().getSystemService("input_method");
            if (!inputMethodManager.showSoftInput(edittext, 0)) {
               helper.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

         }
      }, 200L);
   }

   /**
    * Takes keyboard input with a tiny, untouchable popup. The SurfaceEditText carries the same
    * four indices and textPtr as the visible mode, so it can route typed text back to native code
    * itself.
    */
   public static void showTextInputOffscreen(final NativeActivity activity, final long groupOwnerIndex, final long bgIndex, final long alertIndex, final long windowIndex, final int mode, final long textPtr, final int width, final int alignment) {
      if (popupWindow.isShowing()) {
         popupWindow.dismiss();
      }

      ContextThemeWrapper ctw = new ContextThemeWrapper(activity, R.style.Theme_AppCompat);
      final SurfaceEditText edittext = new SurfaceEditText(ctw);
      edittext.groupOwnerIndex = groupOwnerIndex;
      edittext.bgIndex = bgIndex;
      edittext.alertIndex = alertIndex;
      edittext.windowIndex = windowIndex;
      edittext.textPtr = textPtr;
      edittext.setFocusable(true);
      edittext.setFocusableInTouchMode(true);
      edittext.performClick();
      popupContent.removeAllViewsInLayout();
      popupContent.addView(edittext);
      popupContainer.removeAllViewsInLayout();
      popupLayoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      popupLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      // A 10 by 10 popup that is focusable but not touchable can still own the input connection
      // while never catching touches meant for the game.
      popupWindow.setWidth(10);
      popupWindow.setHeight(10);
      popupWindow.setTouchable(false);
      popupWindow.setFocusable(true);
      popupWindow.setContentView(popupContent);
      // Placed off screen so only the soft keyboard is visible
      popupWindow.showAtLocation(popupContainer, Gravity.TOP, 10000, 10000);
      popupWindow.update();
      activity.setContentView(popupContainer, popupLayoutParams);
      edittext.requestFocus();
      edittext.postDelayed(new Runnable() {
         public void run() {
            InputMethodManager inputMethodManager = (InputMethodManager)helper.getContent().getContext().getSystemService("input_method");
            if (!inputMethodManager.showSoftInput(edittext, 0)) {
               helper.getPopupWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
            }

         }
      }, 200L);
   }

   public static boolean playVideo(String videofile, String jpgfile, int whiteout, String url, String key, String IV, int endingMovie, int frameCount, int isOrientationLandscape, int skip, long callback_event, long event_data) {
      return VideoManager.startPlayback(videofile, jpgfile, whiteout, url, key, IV, endingMovie, frameCount, isOrientationLandscape, skip, callback_event, event_data);
   }

   public static void connectRoom(final NativeActivity activity, final String url, final String sig) {
      activity.runOnUiThread(new Runnable() {
         public void run() {
            RoomManager.getInstance().connect(url, sig);
         }
      });
   }

   /**
    * Returns 1 if audio recording is already granted. Returns -1 when bShort is true or a
    * rationale is due. Otherwise it stores url, sig and the result handle on RoomManager, requests
    * the permission with code 1000 and returns 0, leaving the rest to the permission result.
    */
   public static int requestAudioPermission(boolean bShort, String url, String sig, long result) {
      if (activity.checkSelfPermission("android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
         if (true == bShort) {
            return -1;
         } else {
            if (!activity.shouldShowRequestPermissionRationale("android.permission.RECORD_AUDIO")) {
               RoomManager.getInstance().setUrl(url);
               RoomManager.getInstance().setSig(sig);
               RoomManager.getInstance().setResultCallback(result);
               activity.requestPermissions(new String[]{"android.permission.RECORD_AUDIO"}, 1000);
               return 0;
            } else {
               return -1;
            }
         }
      } else {
         return 1;
      }
   }

   public static boolean isAppInstalled(String appName) {
      try {
         // Any Throwable from the check, not only exceptions, is logged and reported as not
         // installed.
         return AppInstallChecker.isInstalled(activity, appName);
      } catch (Throwable e) {
         e.printStackTrace();
         return false;
      }
   }

   public static void closeSupport() {
      SupportManager supportmng = SupportHolder.getInstance();
      if (supportmng != null) {
         supportmng.close();
      }

   }

   /**
    * Known hosts are passed on by their label from serverNameMap; an unknown host is passed as it
    * is.
    */
   public static void selectServer(String host) {
      String serverLabel = serverNameMap.get(host);
      String label = serverLabel != null ? serverLabel : host;
      AdFacade.selectServer(label);
   }

   public static String getSupportId() {
      SupportManager supportmng = SupportHolder.getInstance();
      return supportmng != null ? supportmng.getId() : "";
   }

   public static String getAdInfo() {
      return AdFacade.getInfo();
   }

   public static boolean isSupportReady() {
      SupportManager supportmng = SupportHolder.getInstance();
      return supportmng != null ? supportmng.isReady() : false;
   }

   /**
    * The option map turns on QR code display and passes the native callback handle; without a
    * support manager nothing is shown and false is returned.
    */
   public static boolean showSupportWithCallback(long callback_event) {
      SupportManager supportmng = SupportHolder.getInstance();
      if (supportmng != null) {
         Map<String, Object> optionProperties = new HashMap();
         optionProperties.put("useQrCode", true);
         optionProperties.put("callback", callback_event);
         return supportmng.show(optionProperties);
      } else {
         return false;
      }
   }

   public static boolean showSupportWithoutQr() {
      SupportManager supportmng = SupportHolder.getInstance();
      if (supportmng != null) {
         Map<String, Object> optionProperties = new HashMap();
         optionProperties.put("useQrCode", false);
         return supportmng.show(optionProperties);
      } else {
         return false;
      }
   }

   public static void startWechatPay(String param) {
      WechatPayManager wxPayMng = PaymentHolder.get(PaymentHolder.PaymentChannel.WECHAT_PAY);
      if (wxPayMng != null) {
         wxPayMng.pay(param);
      }

   }

   public static int getRetryCount() {
      return GoogleBillingManager.getInstance().getCachedRetryCount();
   }

   public static void sendChatEvent(int event_code) {
      ChatManager.getInstance().sendEvent(event_code);
   }

   /**
    * Returns the prefab.version manifest value when an expansion file exists, or when the APK
    * assets root has "patch.file", "teonRes" or "teonworldRes". Otherwise, or on any exception, it
    * returns 0.
    */
   public static int getPrefabVersion(NativeActivity activity) {
      try {
         ActivityInfo ai = activity.getPackageManager().getActivityInfo(activity.getComponentName(), PackageManager.GET_META_DATA);
         int obbVersion = ai.metaData.getInt("obb.version");
         int expansionVersion = ai.metaData.getInt("prefab.version");
         ZipResourceFile obb = APKExpansionSupport.getAPKExpansionZipFile(context, obbVersion, obbVersion);
         if (obb != null) {
            return expansionVersion;
         } else {
            List assets = Arrays.asList(context.getAssets().list(""));
            boolean isExpansion = assets.contains("patch.file") || assets.contains("teonRes") || assets.contains("teonworldRes");
            return isExpansion ? expansionVersion : 0;
         }
      } catch (Exception e) {
         return 0;
      }
   }

   public static boolean isProductCached(String productId) {
      return GoogleBillingManager.getInstance().isCachedProduct(productId);
   }

   public static void loadAdAsync(final int admob_ad_type) {
      activity.runOnUiThread(new Runnable() {
         public void run() {
            AdmobManager admobMng = AdmobHolder.getInstance();
            if (admobMng != null) {
               admobMng.loadAd(admob_ad_type);
            }

         }
      });
   }

   public static boolean showInterstitialAsync() {
      activity.runOnUiThread(new Runnable() {
         public void run() {
            AdmobManager admobMng = AdmobHolder.getInstance();
            if (admobMng != null) {
               admobMng.showInterstitial();
            }

         }
      });
      return true;
   }

   public static String getAdvertisingId() {
      return GooglePlayManager.getInstance().getAdvertisingId();
   }

   public static boolean isBranchReady() {
      return BranchManager.getInstance().isReady();
   }

   public static boolean createBranchLink(String url, String sig, String seckey, String link_text, String subChannel, String params, String device_id, long callback_event, long event_data, boolean check_server_data) {
      return BranchManager.getInstance().createLink(url, sig, seckey, link_text, subChannel, params, device_id, callback_event, event_data, check_server_data);
   }

   /**
    * Copies the four params only when the source has at least four non-null values; data must have
    * at least four slots.
    */
   public static boolean fillBranchParams(String[] data) {
      if (data == null) {
         return false;
      } else {
         String[] params = BranchManager.getInstance().getParams();
         if (params.length >= 4 && params[0] != null && params[1] != null && params[2] != null && params[3] != null) {
            data[0] = params[0];
            data[1] = params[1];
            data[2] = params[2];
            data[3] = params[3];
            return true;
         } else {
            return false;
         }
      }
   }

   /**
    * The manager fills data; success means its first two slots are non-null.
    */
   public static boolean fillBillingInfo(String[] data) {
      GoogleBillingManager.getInstance().fillSubscriptionInfo(data);
      return data[0] != null && data[1] != null;
   }

   public static boolean checkWechatisInstalled() {
      return isAppInstalled("com.tencent.mm");
   }

   public static void notifyWechatNotInstalled() {
      // Without the app installed, the user is sent to its web page instead.
      openWechat();
   }

   /**
    * The listener stores the result code and auth code for native code to read later through
    * getWechatAuthCode and getLoginResultCode.
    */
   public static boolean sendWechatAuthRequest() {
      return WechatAuthManager.getInstance().sendAuth(new WechatAuthManager.Listener() {
         public void onAuthResult(int errCode, String code) {
            helper.setWechatAuthResult(errCode, code);
         }
      });
   }

   /**
    * Same as the plain request, and it also forwards the result code to native code through the
    * statusCallback handle.
    */
   public static boolean sendWechatQrCodeAuthRequest(final long statusCallback) {
      return WechatAuthManager.getInstance().sendQrCodeAuth(new WechatAuthManager.Listener() {
         public void onAuthResult(int errCode, String code) {
            helper.setWechatAuthResult(errCode, code);
            helper.wechatQrCodeAuthCallback(statusCallback, errCode);
         }
      });
   }

   public static void setWechatAuthResult(int errCode, String code) {
      wechatLoginResult = errCode;
      wechatAuthCode = code != null ? code : "";
   }

   public static String getWechatAuthCode() {
      return wechatAuthCode;
   }

   public static void cleanWechatAuthCode() {
      wechatAuthCode = "";
   }

   public static int getLoginResultCode() {
      return wechatLoginResult;
   }

   // Writes the installed ones of the named packages into installed; true if any is installed
   public static boolean checkHasBlackListApp(String[] packageNames, String[] installed) {
      int count = 0;

      for(String packageName : packageNames) {
         // Once installed is full, later matches are still checked but not recorded, so the count
         // never exceeds its length. With a zero-length installed array the method returns false
         // even when some package is present.
         if (isAppInstalled(packageName) && count < installed.length) {
            installed[count++] = packageName;
         }
      }

      return count > 0;
   }

   public static boolean checkIsDeviceRooted() {
      // A build signed with test keys counts as rooted without checking the file system.
      if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
         return true;
      }

      String[] suPaths = new String[]{"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};

      for(String path : suPaths) {
         if ((new File(path)).exists()) {
            return true;
         }
      }

      return false;
   }

   public static boolean checkIsEmulator() {
      // Returns true if any one Build heuristic matches; the generic brand check counts only when
      // the device name is generic too.
      return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown") || Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion") || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic") || Build.PRODUCT.startsWith("sdk") || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu");
   }

   public static void gemInit(NativeActivity activity, final String userid, final String gslbInfo) {
      activity.runOnUiThread(new Runnable() {
         public void run() {
            RoomManager.getInstance().initVoice(userid, gslbInfo);
         }
      });
   }

   public static String getAppsFlyerId() {
      return AppsFlyerLib.getInstance().getAppsFlyerUID(context);
   }

   /**
    * The activity must be a TeonActivity or the cast throws. The value is turned into a string
    * with String.valueOf; a null param sends the event with an empty bundle.
    */
   public static void logAnalyticsEvent(String name, String param, Object value) {
      FirebaseAnalytics tracker = ((TeonActivity)activity).getAnalytics();
      if (tracker != null) {
         Bundle data = new Bundle();
         if (param != null) {
            data.putString(param, String.valueOf(value));
         }

         tracker.logEvent(name, data);
      }
   }

   public static void eventLogin() {
      logAnalyticsEvent("login", null, null);
   }

   public static void eventLevelUp(int level) {
      logAnalyticsEvent("level_up", "level", level);
   }

   public static void eventFirstCharacter() {
      logAnalyticsEvent("first_character", null, null);
   }

   public static void eventFirstIapPay() {
      logAnalyticsEvent("first_iap_pay", null, null);
   }

   public static void eventPayLog(String log) {
      logAnalyticsEvent("pay_log", "log", log);
   }

   public static void eventStepTutorialMission(int step) {
      logAnalyticsEvent("tutorial_mission", "step", step);
   }

   public static void setEventHit(String eventName, String name) {
      logAnalyticsEvent(eventName, "name", name);
   }

   public static void setCrashLogHit(String key, String value) {
      FirebaseCrashlytics.getInstance().setCustomKey(key, value);
   }

   /**
    * The four native methods are implemented in the "teon" library, loaded at the end of the
    * static block before any of them can be called.
    */
   public static final native void wechatQrCodeAuthCallback(long statusCallback, int errCode);

   public static final native boolean notifyAudioLevelChange(long handleA, long handleB, long handleC, int volumePercent);

   public static final native boolean notifyBatteryChange(long handleA, long handleB, long handleC, boolean isCharging, int level, int temperature, int voltage);

   /**
    * Called from prepareResources, extractFile and unzipFile with the running totals in bytes;
    * done can exceed total when entry sizes were unknown and counted as -1.
    */
   public static final native void freedPrefabFileUnzipInfoCallback(long total, long done);

   public static void joinRoomAsync(final NativeActivity activity, final int retry_seconds, final int retry_count, final int build_ver_code, final String build_id, final String product_id, final String version_name, final long err_window_callback_index, final long err_diag_callback_index) {
      activity.runOnUiThread(new Runnable() {
         public void run() {
            RoomManager.getInstance().join(retry_seconds, retry_count, build_ver_code, build_id, product_id, version_name, err_window_callback_index, err_diag_callback_index);
         }
      });
   }

   /**
    * Returns false when no payload can be built. Otherwise it shows the restore dialog with two
    * strings read by resource id, the account email and the payload.
    */
   public static boolean showRestoreDialog() {
      String json = GooglePlayManager.getInstance().buildMailChimpPayload(getAppVersionName(activity));
      if (json == null) {
         return false;
      } else {
         String email = GooglePlayManager.getInstance().getEmail();
         RestoreDialog.show(context.getResources().getString(2131886262), context.getResources().getString(2131886264), email, json);
         return true;
      }
   }

   static {
      accentColors = new int[]{Color.argb(255, 0, 0, 255), Color.argb(255, 44, 138, 255)};
      // The row order fixes what each color code means in parseColorMarkup output; inserting or
      // removing a row shifts every later code.
      colorPairs = new int[][]{{Color.argb(255, 0, 0, 0), Color.argb(255, 255, 255, 255)}, {Color.argb(255, 0, 0, 247), Color.argb(255, 0, 255, 255)}, {Color.argb(255, 0, 247, 0), Color.argb(255, 34, 48, 34)}, {Color.argb(255, 247, 0, 0), Color.argb(255, 0, 0, 0)}, {Color.argb(255, 156, 24, 239), Color.argb(255, 32, 6, 48)}, {Color.argb(255, 132, 0, 0), Color.argb(255, 186, 122, 122)}, {Color.argb(255, 156, 33, 33), Color.argb(255, 50, 15, 15)}, {Color.argb(255, 181, 181, 181), Color.argb(255, 28, 18, 18)}, {Color.argb(255, 57, 57, 57), Color.argb(255, 190, 190, 190)}, {Color.argb(255, 115, 115, 115), Color.argb(255, 0, 0, 0)}, {Color.argb(255, 182, 222, 255), Color.argb(255, 0, 0, 0)}, accentColors, {Color.argb(255, 247, 189, 247), Color.argb(255, 0, 0, 0)}, {Color.argb(255, 255, 255, 0), Color.argb(255, 0, 0, 0)}, {Color.argb(255, 255, 255, 255), Color.argb(255, 21, 6, 0)}, {Color.argb(255, 198, 198, 198), Color.argb(255, 92, 67, 67)}, {Color.argb(255, 132, 132, 0), Color.argb(255, 214, 214, 80)}, {Color.argb(255, 181, 33, 49), Color.argb(255, 220, 127, 138)}, {Color.argb(255, 33, 82, 181), Color.argb(255, 165, 195, 255)}, {Color.argb(255, 255, 107, 148), Color.argb(255, 84, 18, 36)}, {Color.argb(255, 148, 140, 255), Color.argb(255, 22, 15, 103)}, {Color.argb(255, 57, 173, 148), Color.argb(255, 8, 43, 35)}, {Color.argb(255, 0, 189, 0), Color.argb(255, 175, 255, 60)}, {Color.argb(255, 148, 148, 148), Color.argb(255, 40, 56, 80)}, {Color.argb(255, 255, 247, 181), Color.argb(255, 73, 69, 38)}, {Color.argb(255, 156, 156, 165), Color.argb(255, 33, 33, 88)}, {Color.argb(255, 206, 140, 115), Color.argb(255, 71, 36, 23)}, {Color.argb(255, 206, 206, 189), Color.argb(255, 54, 54, 27)}, {Color.argb(255, 41, 41, 41), Color.argb(255, 149, 136, 136)}, {Color.argb(255, 189, 239, 231), Color.argb(255, 68, 97, 92)}, {Color.argb(255, 206, 214, 255), Color.argb(255, 95, 103, 147)}, {Color.argb(255, 231, 206, 255), Color.argb(255, 100, 70, 129)}, {Color.argb(255, 255, 206, 206), Color.argb(255, 123, 64, 64)}, {Color.argb(255, 255, 231, 206), Color.argb(255, 21, 6, 0)}, {Color.argb(255, 189, 165, 107), Color.argb(255, 53, 40, 7)}, {Color.argb(255, 90, 165, 140), Color.argb(255, 7, 53, 37)}, {Color.argb(255, 123, 165, 99), Color.argb(255, 20, 41, 8)}, {Color.argb(255, 107, 165, 181), Color.argb(255, 4, 31, 39)}, {Color.argb(255, 165, 148, 214), Color.argb(255, 15, 10, 17)}, {Color.argb(255, 248, 181, 81), Color.argb(255, 54, 1, 0)}, {Color.argb(255, 181, 140, 181), Color.argb(255, 86, 72, 86)}, {Color.argb(255, 206, 140, 140), Color.argb(255, 114, 32, 32)}, {Color.argb(255, 239, 156, 239), Color.argb(255, 93, 20, 93)}, {Color.argb(255, 255, 255, 255), Color.argb(0, 0, 0, 0)}, {Color.argb(255, 55, 140, 225), Color.argb(0, 0, 0, 0)}, {Color.argb(255, 198, 239, 181), Color.argb(255, 0, 0, 0)}, accentColors, accentColors, accentColors, {Color.argb(255, 123, 123, 255), Color.argb(255, 102, 25, 103)}, {Color.argb(255, 0, 0, 165), Color.argb(255, 104, 104, 145)}, {Color.argb(255, 181, 82, 74), Color.argb(255, 107, 19, 12)}, {Color.argb(255, 99, 132, 165), Color.argb(255, 0, 0, 0)}, {Color.argb(255, 153, 153, 153), Color.argb(255, 0, 0, 0)}, {Color.argb(255, 255, 217, 119), Color.argb(255, 0, 0, 0)}, {Color.argb(255, 68, 167, 227), Color.argb(255, 0, 0, 0)}};
      permissions = new String[]{"android.permission.INTERNET"};
      mainFlag = 1;
      subFlag = 1;
      // Server labels are keyed by host in serverNameMap for selectServer; an index beyond
      // serverNames would throw while the class initialises.
      serverHosts = new String[]{"203.0.113.10", "test-server.example", "172.16.6.102", "192.168.10.36", "192.168.10.35"};
      serverNames = new String[]{"Main Japan", "Partner Test (Outside)", "Partner Test (Inside)", "Alice Dev", "Bob Dev"};
      serverNameMap = new HashMap<>();

      for(int i = 0; i < serverHosts.length; ++i) {
         serverNameMap.put(serverHosts[i], serverNames[i]);
      }

      unzipTotal = 0L;
      unzipDone = 0L;
      // Runs the first time the class is used, so the native library is present before init calls
      // notifyAudioLevelChange.
      System.loadLibrary("teon");
   }
}
