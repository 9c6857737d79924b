package co.galtevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.util.Base64;
import android.webkit.WebView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Serves the files of the app's files folder, as a document provider would. */
    public static class FilesProvider extends ContentProvider {
        static final String AUTHORITY = "co.galtevan.test.files";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[] {uri.getLastPathSegment()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            File file = new File(getContext().getFilesDir(), uri.getLastPathSegment());
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity activity;
    private ShadowWebView browser;
    private MainActivity.JSInterface page;

    @Before
    public void launch() {
        Robolectric.setupContentProvider(FilesProvider.class, FilesProvider.AUTHORITY);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        browser = shadowOf((WebView) activity.findViewById(R.id.browser));
        page = (MainActivity.JSInterface) browser.getJavascriptInterface("GaltevanEnvironment");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri file(String name, byte[] content) throws Exception {
        if (content != null) {
            Files.write(new File(activity.getFilesDir(), name).toPath(), content);
        }
        return Uri.parse("content://" + FilesProvider.AUTHORITY + "/" + name);
    }

    private byte[] read(String name) throws Exception {
        return Files.readAllBytes(new File(activity.getFilesDir(), name).toPath());
    }

    /** Reads the last script given to the WebView as the page would: a JavaScript string literal, then JSON. */
    private JSONObject reply(String name) throws Exception {
        String script = browser.getLastEvaluatedJavascript();
        Matcher matcher = Pattern.compile("GaltevanEnvironment\\.(\\w+)\\.invoke\\(JSON\\.parse\\('(.*)'\\)\\);", Pattern.DOTALL).matcher(script);
        assertTrue(script, matcher.matches());
        assertEquals(name, matcher.group(1));
        String literal = matcher.group(2);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            if (c == '\'' || c == '\n') {
                throw new AssertionError("the literal ends early: " + script);
            }
            if (c == '\\') {
                c = literal.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(literal.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    int escape = "nrtfb".indexOf(c);
                    c = escape < 0 ? c : "\n\r\t\f\b".charAt(escape);
                }
            }
            json.append(c);
        }
        return new JSONObject(json.toString());
    }

    private void assertError(String requestId, String error) throws Exception {
        JSONObject data = reply("onRequestError");
        assertEquals(requestId, data.getString("requestId"));
        assertEquals(error, data.getString("error"));
    }

    private String queriedFeatures(String requestId) throws Exception {
        page.queryFeatures(requestId);
        idle();
        JSONObject data = reply("onQueriedFeatures");
        assertEquals(requestId, data.getString("requestId"));
        return data.getString("features");
    }

    @Test
    public void startsTheApp() throws Exception {
        WebView webView = activity.findViewById(R.id.browser);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/www/index.html", browser.getLastLoadedUrl());
        assertEquals("Galtevan", activity.getSupportActionBar().getTitle());
        // The bridge answers a billing call at once, so the billing connection was made.
        assertEquals("", queriedFeatures("start"));
    }
}
