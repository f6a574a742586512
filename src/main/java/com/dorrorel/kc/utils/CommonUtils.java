package com.dorrorel.kc.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.dorrorel.kc.KCApplication;
import com.dorrorel.kc.R;
import com.dorrorel.kc.ui.adapter.CarportAdapter;
import com.dorrorel.kc.view.DropMenu;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

/**
 * 通用工具类
 */
public class CommonUtils {

    /**
     * Date patterns for SimpleDateFormat, picked by index with getDateReg.
     */
    private static final String[] DATE_REGS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
            "HH:mm",
            "yyyy-MM-dd HH:mm"
    };

    /**
     * Mainland mobile numbers: 11 digits starting with 13 to 19.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

    /**
     * Letters and digits, the characters allowed in plate, engine and frame numbers.
     */
    private static final Pattern CHAR_PATTERN = Pattern.compile("^[A-Za-z0-9]$");

    private static final Pattern LOWER_PATTERN = Pattern.compile("^[a-z]$");

    /**
     * Equatorial earth radius in metres, used by getDistance.
     */
    private static final double EARTH_RADIUS = 6378137.0;

    /**
     * Part name of the uploaded file, as the upload scripts (uploadify) expect it.
     */
    private static final String UPLOAD_FILE_NAME = "Filedata";

    /**
     * Same as DropMenu.dip2px, which holds the formula.
     */
    public static int dip2px(Context context, float dpValue) {
        return DropMenu.dip2px(context, dpValue);
    }

    public static int getScreenWidth() {
        return KCApplication.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return KCApplication.getContext().getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Height of the status bar in pixels, or 0 if the system does not define it.
     */
    public static int getStateBarHeight() {
        Context context = KCApplication.getContext();
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Height of the action bar from the activity's theme, in pixels, or 0 if the theme has none.
     */
    public static int getActionBarHeight(Activity activity) {
        TypedValue value = new TypedValue();
        if (activity.getTheme().resolveAttribute(R.attr.actionBarSize, value, true)) {
            DisplayMetrics dm = activity.getResources().getDisplayMetrics();
            return TypedValue.complexToDimensionPixelSize(value.data, dm);
        }
        return 0;
    }

    /**
     * Measures a view that is not laid out yet (e.g. a list footer), so that getMeasuredWidth and
     * getMeasuredHeight are valid: the width from its layout params, the height unbounded unless
     * the params fix it.
     */
    public static void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int childHeightSpec;
        if (p.height > 0) {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(p.height, View.MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Same as CarportAdapter.getColoredString, which holds the markup.
     */
    public static String getColoredString(Context context, String str, int colorId) {
        return CarportAdapter.getColoredString(context, str, colorId);
    }

    /**
     * The drawable with its bounds set to its intrinsic size, as ImageSpan needs.
     */
    public static Drawable getResourceDrawable(Context context, int resId) {
        Drawable drawable = context.getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return drawable;
    }

    /**
     * Shows the soft keyboard when it is hidden, and hides it when it is shown.
     */
    public static void toggleSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Cleans text typed by the user before it is sent: control characters and characters outside
     * the basic plane (emoji) are removed, then the text is trimmed. Null gives null.
     */
    public static String validStr(String str) {
        if (str == null) {
            return null;
        }
        return str.replaceAll("[\\p{Cntrl}[^\\u0000-\\uFFFF]]", "").trim();
    }

    /**
     * True for a mainland mobile number.
     */
    public static boolean regPhoneStr(String str) {
        return PHONE_PATTERN.matcher(str).matches();
    }

    /**
     * True when the single character is a letter or a digit.
     */
    public static boolean regStr(String str) {
        return CHAR_PATTERN.matcher(str).matches();
    }

    /**
     * True when the single character is a lower-case letter a-z.
     */
    public static boolean regStrLower(String str) {
        return LOWER_PATTERN.matcher(str).matches();
    }

    public static void copyToClipBoard(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
    }

    /**
     * True when some activity can handle the action.
     */
    public static boolean isIntentAvailable(Context context, String action) {
        Intent intent = new Intent(action);
        return context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Splits a duration into {hours, minutes, seconds}; minutes and seconds are 0-59.
     */
    public static long[] convert(long millis) {
        long totalSeconds = millis / 1000;
        long hours = totalSeconds / 3600;
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        return new long[]{hours, minutes, seconds};
    }

    /**
     * A SimpleDateFormat pattern: 0 "yyyy-MM-dd HH:mm:ss", 1 "yyyy-MM-dd", 2 "HH:mm",
     * 3 "yyyy-MM-dd HH:mm".
     */
    public static String getDateReg(int index) {
        return DATE_REGS[index];
    }

    /**
     * Great-circle distance in metres between two points given in degrees.
     */
    public static double getDistance(double lng1, double lat1, double lng2, double lat2) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double a = radLat1 - radLat2;
        double b = Math.toRadians(lng1) - Math.toRadians(lng2);
        double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
                + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
        return s * EARTH_RADIUS;
    }

    /**
     * Reads the stream to its end and closes it.
     */
    public static byte[] readInputStream(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int length;
        try {
            while ((length = is.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
        } finally {
            is.close();
        }
        return out.toByteArray();
    }

    /**
     * Posts the file as multipart/form-data (part "Filedata") with the login cookie, and returns
     * the response body.
     */
    public static String uploadFile(String url, String cookie, String filePath) throws IOException {
        String boundary = "----KCFormBoundary" + System.currentTimeMillis();
        String lineEnd = "\r\n";
        File file = new File(filePath);

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(15 * 1000);
            conn.setReadTimeout(15 * 1000);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            conn.setRequestProperty("Cookie", cookie);

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.writeBytes("--" + boundary + lineEnd);
            out.write(("Content-Disposition: form-data; name=\"" + UPLOAD_FILE_NAME + "\"; filename=\""
                    + file.getName() + "\"" + lineEnd).getBytes("UTF-8"));
            out.writeBytes("Content-Type: application/octet-stream" + lineEnd);
            out.writeBytes(lineEnd);

            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[4096];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
            } finally {
                in.close();
            }

            out.writeBytes(lineEnd);
            out.writeBytes("--" + boundary + "--" + lineEnd);
            out.flush();
            out.close();

            return new String(readInputStream(conn.getInputStream()), "UTF-8");
        } finally {
            conn.disconnect();
        }
    }
}
