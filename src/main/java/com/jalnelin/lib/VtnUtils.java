/*
 * Stand-alone static helpers with no shared state. They cover time formatting, connectivity
 * checks, cookie setup, MD5 hex digests, URL encoding, HTML-to-text conversion, random strings,
 * string checks and view listeners. A few methods chain together: formatHTML(String) calls the
 * two-argument overload; formatHTMLURLSpan passes its result through removeUnderlines, which uses
 * URLSpanNoUnderline; getPlayerParamValueFor4kDetection relies on is4kDevice.
 */
package com.jalnelin.lib;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;

import com.jalnelin.lib.cookie.VtnCookieStore;
import com.jalnelin.lib.util.html.v1.VtnHtmlFormatter;
import com.jalnelin.lib.util.html.v1.VtnHtmlFormatterBuilder;

import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class VtnUtils {

    /**
     * A link span that keeps URLSpan's click behaviour and link colour but draws the text without
     * an underline. super.updateDrawState must run first, because it turns the underline on; the
     * next line then clears it.
     */
    public static class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    /**
     * Formats seconds as mm:ss, or hh:mm:ss when there is at least one hour, with each part
     * zero-padded to two digits. For example, 3725 gives hours 1, minutes (3725 % 3600) / 60 = 2
     * and seconds 5, so "01:02:05". An input of 59 gives "00:59". Hours are not capped, so 360000
     * gives "100:00:00".
     */
    public static String secsToTimeStr(int timeInSecs) {
        String result = "";
        int secsLeft = 0;
        int minsLeft = 0;
        int hrsLeft = 0;

        secsLeft = timeInSecs % 60;
        minsLeft = (timeInSecs % 3600) / 60;
        hrsLeft = timeInSecs / 3600;

        if (hrsLeft > 0) {
            result = result + (("" + ((hrsLeft > 9) ? (hrsLeft) : ("0" + hrsLeft))) + ":");
        }
        result = result + ((minsLeft > 9) ? (minsLeft) : ("0" + minsLeft)) + ":" + ((secsLeft > 9) ? (secsLeft) : ("0" + secsLeft));

        return result;
    }

    /**
     * Returns true only when an active network exists. On Android Q and later, that network must
     * offer one of the listed transports; on older versions, the legacy NetworkInfo must be
     * connected or connecting. Any exception, such as one from a null context, leaves the result
     * false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean isAvailable = false;
        try {
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService (Context.CONNECTIVITY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Network nw = connMgr.getActiveNetwork();
                NetworkCapabilities actNw = connMgr.getNetworkCapabilities(nw);
                // getNetworkCapabilities returns null when there is no active network, so that
                // case stays false.
                if (actNw != null) {
                    if(
                            actNw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) ||
                                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                                    actNw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE)
                    ) {
                        isAvailable = true;
                    }
                }
            } else {
                NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

                if (activeNetworkInfo != null) {
                    isAvailable = activeNetworkInfo.isConnectedOrConnecting();
                }
            }
        }catch(Exception e) {}
        return isAvailable;
    }

    /**
     * Installs a process-wide default CookieHandler backed by VtnCookieStore that accepts all
     * cookies. The store is given the application context rather than ctx itself. A null ctx does
     * nothing, and calling this again replaces the earlier handler.
     */
    public static void setupCookieStore(Context ctx) {
        if(ctx != null) {
            VtnCookieStore objCookieStore = VtnCookieStore.getInstance(ctx.getApplicationContext());
            CookieHandler.setDefault(new CookieManager(objCookieStore, CookiePolicy.ACCEPT_ALL));
        }
    }


    /**
     * Returns the digest as 32 lowercase hex characters, or "" if MD5 is unavailable. The string
     * is encoded with the platform default charset. A null value throws NullPointerException,
     * which is not caught.
     */
    public static final String md5(final String value) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(value.getBytes());
            final byte messageDigest[] = digest.digest();

            final StringBuilder hexString = new StringBuilder();
            for (final byte aMessageDigest : messageDigest) {
				// Masking with 0xFF makes each signed byte unsigned: -1 becomes 255, giving "ff".
				// The loop below pads single digits, so byte 10 gives "0a" rather than "a".
				String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2) {
                    h = "0" + h;
                }
                hexString.append(h);
            }
            return hexString.toString();
        } catch (final NoSuchAlgorithmException e) {
			VtnLog.e(e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Form-encodes the parameter as UTF-8, so "a b&c" becomes "a+b%26c". A null parameter is
     * returned unchanged, and if the encoding fails the original text is returned.
     */
    public static String URLEncode(String param)
    {
        String result = param;
        try{
            if(param != null){
                result = URLEncoder.encode(param, "utf-8");
            }
        }catch (UnsupportedEncodingException e){
            VtnLog.e(e.getLocalizedMessage());
        }
        return result;
    }

    /**
     * Treats null as "" and hands the markup to VtnHtmlFormatter through its builder.
     */
    public static Spanned formatHTMLRaw(String vValue) {
        vValue = (vValue == null) ? ("") : (vValue);

        VtnHtmlFormatterBuilder vtnHtmlFormatterBuilder = new VtnHtmlFormatterBuilder();
        vtnHtmlFormatterBuilder.setHtml(vValue);

        Spanned value = VtnHtmlFormatter.formatHtml(vtnHtmlFormatterBuilder);

        return value;
    }

    /**
     * Returns plain text, because String.valueOf drops all styling. The flags separate paragraphs,
     * headings, list items, lists, divs and blockquotes with single line breaks.
     */
    public static String formatHTML(String vValue) {
        return String.valueOf(formatHTML(vValue, Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH |
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING |
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM |
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST |
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV |
                Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE));
    }

    public static Spanned formatHTML(String vValue, int flag) {
        vValue = (vValue == null) ? ("") : (vValue);
        Spanned value;
        // Html.fromHtml with flags exists only from Android N onward; older versions use the
        // one-argument form, so the flag is ignored there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            value = Html.fromHtml(vValue, flag);
        } else {
            value = Html.fromHtml(vValue);
        }
        return value;
    }

    public static Spanned formatHTMLURLSpan(String vValue) {
        vValue = (vValue == null) ? ("") : (vValue);
        // The result of Html.fromHtml is copied into a Spannable so that removeUnderlines can
        // remove and add spans on it.
        Spannable spanText = Spannable.Factory.getInstance().newSpannable(Html.fromHtml(vValue));
        removeUnderlines(spanText);
        return spanText;
    }

    /**
     * Replaces each URLSpan in place with a URLSpanNoUnderline that has the same URL and range. It
     * changes the given text and returns that same object.
     */
    public static Spannable removeUnderlines(Spannable p_Text) {
        URLSpan[] spans = p_Text.getSpans(0, p_Text.length(), URLSpan.class);

        for (URLSpan span : spans) {
            // The start and end are read before removeSpan, because once the span is removed its
            // positions are no longer available.
            int start = p_Text.getSpanStart(span);
            int end = p_Text.getSpanEnd(span);
            p_Text.removeSpan(span);
            span = new URLSpanNoUnderline(span.getURL());
            p_Text.setSpan(span, start, end, 0);
        }
        return p_Text;
    }

    /**
     * Draws each character uniformly from a 62-character alphabet of digits and upper- and
     * lowercase letters. A length of 0 returns "", and a negative length throws when the
     * StringBuilder is created.
     */
    public static String getRandomString(int length) {
        String strBase = "0123456789" + "QWERTYUIOPASDFGHJKLZXCVBNM" + "qwertyuiopasdfghjklzxcvbnm";

        Random rnd = new Random();
        StringBuilder sb = new StringBuilder( length );
        for(int i = 0; i < length; i++) {
            sb.append(strBase.charAt(rnd.nextInt(strBase.length())));
        }

        return sb.toString();
    }

    /**
     * Treats null, "" and the literal text "null" in any letter case as empty. Whitespace such as
     * " " is not empty.
     */
    public static boolean isEmptyStr(String str) {
        if (null == str || "".equals(str) || "null".equalsIgnoreCase(str))
            return true;

        return false;
    }

    /**
     * Turns null into "" and returns any other string unchanged.
     */
    public static String normalizeText(String str) {
        if(str == null || "".equals(str)) {
            return "";
        }
        return str;
    }

    /**
     * The address is trimmed before matching, so surrounding spaces are allowed. Null, empty or
     * all-whitespace input returns false.
     */
    public final static boolean isValidEmail(String target) {
        if (target != null) {
            target = target.trim();
        }
        return !(TextUtils.isEmpty(target)) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Forwards only ACTION_UP events to the wrapped listener and returns that listener's result.
     * Every other event returns false, so it is left for the view's own handling.
     */
    public static View.OnTouchListener getTouchUpListener(final View.OnTouchListener mOnTouchListener) {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (null != event && event.getAction() == MotionEvent.ACTION_UP) {
                    return mOnTouchListener.onTouch(v, event);
                } else {
                    return false;
                }
            }
        };
    }

    /**
     * A click listener that does nothing when clicked.
     */
    public static View.OnClickListener getDummyOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        };
    }

    /**
     * The check is done entirely by Vtn4kDeviceUtil.
     */
    public static boolean is4kDevice(Activity mCurAct)
    {
        return Vtn4kDeviceUtil.is4kDevice(mCurAct);
    }

    /**
     * Returns "4k" when is4kDevice is true and "HD" otherwise; it is used as the value for the key
     * returned by getPlayerParamKeyFor4kDetection.
     */
    public static String getPlayerParamValueFor4kDetection(Activity mCurAct)
    {
        return is4kDevice(mCurAct)?"4k":"HD";
    }

    public static String getPlayerParamKeyFor4kDetection()
    {
        return "deviceDisplayType";
    }

}
