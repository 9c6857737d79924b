package co.galtevan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.SequenceInputStream;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Serves the files of the app's files folder, as a document provider would. */
    public static class FilesProvider extends ContentProvider {
        /**
         * The authority must match the one launch() registers and file() builds URIs with, or no
         * URI resolves to this provider.
         */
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
            // The mode string the resolver passes on, such as "r" for reading or a write mode for
            // saving, is turned into open flags here.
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

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ShadowWebView browser;
    private MainActivity.JSInterface page;

    @Before
    public void launch() {
        Robolectric.setupContentProvider(FilesProvider.class, FilesProvider.AUTHORITY);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        browser = shadowOf((WebView) activity.findViewById(R.id.browser));
        // The bridge is looked up under the same name that reply() expects at the start of every
        // script.
        page = (MainActivity.JSInterface) browser.getJavascriptInterface("GaltevanEnvironment");
        // The billing stub posts its setup answer to the main looper, so draining it here means
        // each test starts with billing already connected.
        idle();
    }

    /**
     * Queued main-looper tasks run only when this is called, and that includes every answer from
     * the billing stub.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Uri file(String name, byte[] content) throws Exception {
        // With null content nothing is written, so the URI names a file that may not exist: a
        // missing file to open, or a fresh target to save into.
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
        // The whole script must match, so any extra statement or a different call shape fails the
        // test rather than being skipped.
        Matcher matcher = Pattern.compile("GaltevanEnvironment\\.(\\w+)\\.invoke\\(JSON\\.parse\\('(.*)'\\)\\);", Pattern.DOTALL).matcher(script);
        assertTrue(script, matcher.matches());
        assertEquals(name, matcher.group(1));
        String literal = matcher.group(2);
        StringBuilder json = new StringBuilder();
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // A raw quote or newline would end or break a single-quoted JavaScript literal in the
            // page.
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
        // JSON.parse refuses control characters in a string.
        assertFalse(script, json.toString().matches("(?s).*[\\x00-\\x1f].*"));
        return new JSONObject(json.toString());
    }

    private void assertError(String requestId, String error) throws Exception {
        JSONObject data = reply("onRequestError");
        assertEquals(requestId, data.getString("requestId"));
        assertEquals(error, data.getString("error"));
    }

    /**
     * The features string is empty before anything is bought and "advanced" after that product is
     * paid for.
     */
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

    private Intent picked(String action) {
        // Each call takes the next started activity off the queue, so a picker that was never
        // launched fails here.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(action, picker.getAction());
        return picker;
    }

    @Test
    public void opensThroughThePicker() throws Exception {
        Uri ink = file("Story.ink", "one\r\ntwo".getBytes());
        page.openFile("o1", null);
        shadowOf(activity).receiveResult(picked(Intent.ACTION_OPEN_DOCUMENT), Activity.RESULT_OK, new Intent().setData(ink));
        JSONObject data = reply("onOpenedFile");
        assertEquals("o1", data.getString("requestId"));
        assertEquals(ink.toString(), data.getString("path"));
        assertEquals("Story.ink", data.getString("fileName"));
        // The test expects line endings to be normalized to \n, with a final newline added.
        assertEquals("one\ntwo\n", data.getString("content"));

        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, 1, 2, (byte) 0xff};
        Uri cat = file("cat.png", null);
        // A provider may hand the bytes over in parts, so available() tells only of the first.
        shadowOf(activity.getContentResolver()).registerInputStream(cat,
            new SequenceInputStream(new ByteArrayInputStream(png, 0, 4), new ByteArrayInputStream(png, 4, 4)));
        page.openFile("o2", null);
        shadowOf(activity).receiveResult(picked(Intent.ACTION_OPEN_DOCUMENT), Activity.RESULT_OK, new Intent().setData(cat));
        // Binary content comes back as a data URL, with the base64 built the same way as
        // Base64.DEFAULT.
        assertEquals("data:image/png;base64," + Base64.encodeToString(png, Base64.DEFAULT), reply("onOpenedFile").getString("content"));

        page.openFile("o3", null);
        shadowOf(activity).receiveResult(picked(Intent.ACTION_OPEN_DOCUMENT), Activity.RESULT_CANCELED, null);
        // Cancelling is expected to send no reply, so the last script is still the answer to o2.
        assertEquals("o2", reply("onOpenedFile").getString("requestId"));
    }

    @Test
    public void opensByPath() throws Exception {
        page.openFile("p1", file("shape.svg", "<svg/>".getBytes()).toString());
        JSONObject data = reply("onOpenedFile");
        assertEquals("p1", data.getString("requestId"));
        // Opening by path is expected to add the trailing newline too.
        assertEquals("<svg/>\n", data.getString("content"));

        page.openFile("p2", file("missing.ink", null).toString());
        // The URI names no file, so an error reply carries the request id instead.
        assertEquals("p2", reply("onRequestError").getString("requestId"));
    }

    @Test
    public void savesThroughThePicker() throws Exception {
        page.saveFile("s1", null, "story.ink", "hello");
        Intent picker = picked(Intent.ACTION_CREATE_DOCUMENT);
        // The suggested name reaches the save picker as its title extra.
        assertEquals("story.ink", picker.getStringExtra(Intent.EXTRA_TITLE));
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(file("chosen.ink", null)));
        assertEquals("hello", new String(read("chosen.ink")));
        JSONObject data = reply("onSavedFile");
        assertEquals("s1", data.getString("requestId"));
        assertEquals("chosen.ink", data.getString("fileName"));

        // The content is gone with a recreated activity, so the picker's answer writes nothing.
        page.saveFile("s2", null, "lost.ink", "hello");
        picked(Intent.ACTION_CREATE_DOCUMENT);
        // recreate() gives a new MainActivity instance; it receives the picker's answer under
        // SAVE_REQUEST_CODE but does not hold the text given to the old one.
        controller.recreate().get().onActivityResult(MainActivity.SAVE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(file("lost.ink", null)));
        assertFalse(new File(activity.getFilesDir(), "lost.ink").exists());
    }

    @Test
    public void savesByPath() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff};
        page.saveFile("s2", file("cat.png", null).toString(), "cat.png", "data:image/png;base64," + Base64.encodeToString(png, Base64.DEFAULT));
        // ISO-8859-1 maps each byte to one char, so this compares the bytes exactly, including
        // 0x89 and 0xff.
        assertEquals(new String(png, "ISO-8859-1"), new String(read("cat.png"), "ISO-8859-1"));
        assertEquals("s2", reply("onSavedFile").getString("requestId"));

        page.saveFile("s3", file("story.ink", "old and longer".getBytes()).toString(), "story.ink", "new");
        // The old file was longer, so this proves the write truncates it rather than overwriting
        // only its start.
        assertEquals("new", new String(read("story.ink")));
    }

    @Test
    public void buysAFeature() throws Exception {
        page.getFeature("b1", "advanced");
        idle();
        // payNextFlow() was not called, so the stub cancels this flow.
        assertError("b1", "Purchase canceled");

        page.getFeature("b2", "basic");
        idle();
        // The test expects an error for any product id other than "advanced".
        assertError("b2", "Unknown feature requested.");

        BillingClient.payNextFlow();
        page.getFeature("b3", "advanced");
        idle();
        JSONObject data = reply("onGotFeature");
        assertEquals("b3", data.getString("requestId"));
        assertEquals("advanced", data.getString("features"));
        List<Purchase> bought = new ArrayList<>();
        // The stub keeps purchases per application context, so a second client sees the purchase
        // just made and whether it was acknowledged.
        BillingClient.newBuilder(activity).setListener((result, purchases) -> { }).build()
            .queryPurchasesAsync(QueryPurchasesParams.newBuilder().build(), (result, purchases) -> bought.addAll(purchases));
        idle();
        assertTrue(bought.get(0).isAcknowledged());
    }

    @Test
    public void listsBoughtFeatures() throws Exception {
        BillingClient.payNextFlow();
        page.getFeature("b1", "advanced");
        idle();
        assertEquals("advanced", queriedFeatures("q1"));
    }

    @Test
    public void backKeyGoesToThePage() throws Exception {
        activity.getOnBackPressedDispatcher().onBackPressed();
        // The onBack reply carries an empty JSON object.
        assertEquals(0, reply("onBack").length());
        // The back key alone does not close the activity; only the page's exit() call does.
        assertFalse(activity.isFinishing());
        page.exit();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void billingCallsWaitForTheConnection() throws Exception {
        // A setup result with a code other than OK is expected to be reported at once, with no
        // request id.
        activity.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(3).setDebugMessage("Billing unavailable").build());
        assertError("", "Billing setup failed: Billing unavailable");
        page.queryFeatures("w1");
        idle();
        // While setup has failed the query gets no answer, so the last script is still the setup
        // error; the query is answered under its own id w1 only once setup succeeds.
        assertError("", "Billing setup failed: Billing unavailable");
        activity.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build());
        idle();
        assertEquals("w1", reply("onQueriedFeatures").getString("requestId"));
    }

    @Test
    public void repliesKeepQuotesAndBackslashes() throws Exception {
        // The message holds double quotes, a newline, an apostrophe and a backslash, each of which
        // must survive both the literal and the JSON escaping.
        String message = "say \"hi\"\nit's a\\b";
        activity.handleException("r1", message);
        assertError("r1", message);
    }
}
