package util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text, number and date helpers. Date-times are "yyyy-MM-dd HH:mm:ss" text; numbers that do not parse count as 0.
 */
public class DateTextUtils {

    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static boolean isBlank(String s) {
        // Whitespace-only text counts as blank, unlike isNullOrEmpty.
        return s == null || s.trim().isEmpty();
    }

    public static boolean isNullOrBlankString(String s) {
        return isBlank(s);
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.isEmpty();
    }

    public static String formatDateTime(Date date) {
        // A new SimpleDateFormat on every call, since instances are not thread-safe and none is
        // shared. The device time zone applies.
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).format(date);
    }

    static Date parseDateTime(String text) {
        if (isBlank(text)) {
            return null;
        }
        try {
            // The default format is lenient: out-of-range fields roll over instead of failing.
            // Text after the seconds is ignored.
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA).parse(text.trim());
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Compares a with b: positive when a is later, negative when earlier, 0 when equal or unreadable.
     * The size is 2 when the two lie on different days and 1 on the same day.
     */
    public static int compareDateTime(String a, String b) {
        Date da = parseDateTime(a);
        Date db = parseDateTime(b);
        // An unreadable date and equal dates both give 0, so callers cannot tell them apart.
        if (da == null || db == null || da.getTime() == db.getTime()) {
            return 0;
        }
        // Compares the "yyyy-MM-dd" prefix (first 10 characters) of both, in the device time zone.
        int size = formatDateTime(da).substring(0, 10).equals(formatDateTime(db).substring(0, 10)) ? 1 : 2;
        return da.after(db) ? size : -size;
    }

    /**
     * Milliseconds from the given date-time to now: negative while it lies in the future, 0 when unreadable.
     */
    public static long getTimeDifference(String dateTime) {
        Date d = parseDateTime(dateTime);
        // Measured against the device clock.
        return d == null ? 0 : System.currentTimeMillis() - d.getTime();
    }

    public static boolean isToday(String dateTime) {
        Date d = parseDateTime(dateTime);
        return d != null && formatDateTime(d).substring(0, 10).equals(formatDateTime(new Date()).substring(0, 10));
    }

    /** Reads the whole number of a decimal text ("120.00" → 120); 0 when it is no number. */
    public static long stringToLong(String s) {
        try {
            // longValue truncates toward zero: "120.99" gives 120, "-1.9" gives -1. Null text
            // throws inside the try and gives 0.
            return new BigDecimal(s.trim()).longValue();
        } catch (Exception e) {
            return 0L;
        }
    }

    public static int toInt(String s) {
        try {
            // "12.5" is not an int and gives 0, as does null.
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }

    public static double toDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return 0d;
        }
    }

    public static float toFloat(String s) {
        try {
            return Float.parseFloat(s.trim());
        } catch (Exception e) {
            return 0f;
        }
    }

    public static boolean toBoolean(String s) {
        // Only "true" in any case; "1" or "yes" give false.
        return s != null && s.trim().equalsIgnoreCase("true");
    }

    /** Rounds to the nearest whole number, e.g. 1998.9999 (19.99 * 100) gives 1999. */
    public static long doubleToLong(double v) {
        return Math.round(v);
    }

    public static long floatToLong(float v) {
        // Widened to double so the long overload of round is used; Math.round(float) returns an
        // int.
        return Math.round((double) v);
    }

    /** 12345 cents gives "123.45", 5 gives "0.05". */
    public static String formatCentsAsYuan(long cents) {
        // Negative amounts keep the sign: -5 gives "-0.05".
        return BigDecimal.valueOf(cents, 2).toPlainString();
    }

    /**
     * Absolute path of the file behind a picked or captured Uri. A content Uri with no file column (e.g. a
     * FileProvider or picker Uri) is copied into the cache folder; null when nothing can be read.
     */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if ("file".equals(uri.getScheme())) {
            // The path is returned without checking that the file exists.
            return uri.getPath();
        }
        if (!"content".equals(uri.getScheme())) {
            return null;
        }
        String name = null;
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // The DATA column may be missing or point to an unreadable file; then the content
                // is copied instead.
                int dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (dataIndex >= 0 && !isBlank(cursor.getString(dataIndex)) && new File(cursor.getString(dataIndex)).canRead()) {
                    return cursor.getString(dataIndex);
                }
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex >= 0) {
                    name = cursor.getString(nameIndex);
                }
            }
        } catch (Exception ignored) {
        }
        if (isBlank(name)) {
            name = uri.getLastPathSegment();
        }
        // The time prefix keeps copies with the same name apart. getName drops any folders in the
        // display name, so the copy stays in the cache folder.
        File target = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + new File(isBlank(name) ? "file" : name).getName());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return target.getAbsolutePath();
        } catch (Exception e) {
            // A partly written copy is removed.
            target.delete();
            return null;
        }
    }
}
