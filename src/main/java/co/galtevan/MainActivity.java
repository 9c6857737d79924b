/*
 * Hosts a web page in a WebView and gives it a bridge for opening and saving documents through
 * system pickers and for buying and listing in-app products through the billing client. The page
 * calls JSInterface with a request id. The activity does the work, sometimes only after a picker
 * or billing screen returns, and answers through callJSOutput, which invokes a JavaScript function
 * on the page with a JSON object carrying the same id or an error message. Picker state
 * (lastRequestId, contentToWrite) and purchase state (currentPurchaseRequestId) are single fields,
 * so one picker and one purchase are tracked at a time. Billing actions requested before the
 * connection is ready are queued and run once onBillingSetupFinished reports OK.
 */
package co.galtevan;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity implements PurchasesUpdatedListener, BillingClientStateListener {
    /**
     * The page calls these methods by the name GaltevanEnvironment. Each call carries a requestId,
     * and any reply or error is sent back tagged with that same id. A null path opens a system
     * picker; otherwise the path is parsed as a Uri and used directly.
     */
    class JSInterface {
        /**
         * The owning activity; every bridge call forwards to it.
         */
        private MainActivity context;
        
        public JSInterface(MainActivity context) {
            this.context = context;
        }
        
        /**
         * Exceptions thrown synchronously, such as those from Uri parsing or reading, are reported
         * to the page as onRequestError with the same id instead of escaping into the bridge.
         */
        @JavascriptInterface
        public void openFile(final String requestId, String path) {
            try {
                if (path == null) {
                    this.context.openFileDialog(requestId);
                }
                else {
                    // A non-null path is read as a Uri string, such as one the page got earlier in
                    // the path field of onOpenedFile or onSavedFile.
                    Uri uri = Uri.parse(path);
                    this.context.readFileContent(requestId, uri);
                }
            }
            catch (final Exception e) {
                this.context.handleException(requestId, e);
            }
        }
        
        @JavascriptInterface
        public void saveFile(final String requestId, String path, String fileName, String content) {
            try {
                if (path == null) {
                    // With no path, the content is held until the user picks a save location;
                    // fileName only suggests the document title in the picker.
                    this.context.saveFileDialog(requestId, fileName, content);
                }
                else {
                    Uri uri = Uri.parse(path);
                    this.context.writeFileContent(requestId, uri, content);
                }
            }
            catch (final Exception e) {
                this.context.handleException(requestId, e);
            }
        }
        
        @JavascriptInterface
        public void getFeature(final String requestId, String feature) {
            // The work is posted to the UI thread. The answer reaches the page later through
            // onGotFeature or onRequestError, not as a return value.
            this.context.runOnUiThread(() -> this.context.getFeatureDialog(requestId, feature));
        }
        
        @JavascriptInterface
        public void queryFeatures(final String requestId) {
            // The answer arrives later through onQueriedFeatures or onRequestError.
            this.context.runOnUiThread(() -> this.context.queryFeatures(requestId));
        }
        
        @JavascriptInterface
        public void exit() {
            // Closes the activity without sending anything back to the page.
            this.context.finish();
        }
    }
    
    /**
     * Request codes that let onActivityResult tell open results from save results.
     */
    static final int OPEN_REQUEST_CODE = 1;
    static final int SAVE_REQUEST_CODE = 2;
    /**
     * The only feature getFeatureDialog accepts; it is also sent to the billing client as the
     * in-app product id.
     */
    static final String ADVANCED_PRODUCT_ID = "advanced";
    
    private WebView browser;
    private BillingClient billingClient;
    /**
     * Set to true only when setup finishes with OK, and cleared on failure or disconnect. It
     * decides whether a billing action runs at once or is queued.
     */
    private boolean isBillingConnected = false;
    /**
     * Billing actions waiting for a connection. They run in insertion order and are cleared only
     * after a successful setup.
     */
    private List<Runnable> pendingBillingRequests = new ArrayList<>();
    
    /**
     * Request id of the open or save picker in progress. onActivityResult reads it, then clears
     * it.
     */
    private String lastRequestId;
    /**
     * Text waiting for the save picker to return a location.
     */
    private String contentToWrite;
    /**
     * Request id of the purchase in progress. onPurchasesUpdated carries no request id, so this
     * field is how its result finds its way back to the page. Each success or failure reply clears
     * it.
     */
    private String currentPurchaseRequestId = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.browser = findViewById(R.id.browser);
        WebSettings browserSettings = this.browser.getSettings();
        // JavaScript must be enabled for the page to reach the bridge registered below.
        browserSettings.setJavaScriptEnabled(true);
        browserSettings.setDomStorageEnabled(true);
        browserSettings.setAllowFileAccessFromFileURLs(true);
        // Registered before loadUrl so the GaltevanEnvironment name already exists when the page's
        // scripts first run.
        this.browser.addJavascriptInterface(new JSInterface(this), "GaltevanEnvironment");
        this.browser.loadUrl("file:///android_asset/www/index.html");
        
        // Back presses never close the activity directly. The page gets onBack with an empty
        // payload and may call exit on the bridge to finish.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                callJSOutput("onBack", new HashMap<>());
            }
        });
        initializeBillingClient();
    }
    
    /**
     * Builds a new client on every call. Pending one-time purchases are enabled, so a purchase can
     * arrive in PENDING state; handlePurchase does nothing with it until it becomes PURCHASED.
     */
    private void initializeBillingClient() {
        this.billingClient = BillingClient.newBuilder(this)
            .setListener(this)
            .enablePendingPurchases(PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build())
            .build();
        
        // The outcome of the connection attempt arrives asynchronously in onBillingSetupFinished.
        this.billingClient.startConnection(this);
    }
    
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            isBillingConnected = true;
            // Queued actions run in the order they were added. The list is then emptied so that
            // none runs twice.
            for (Runnable runnable : pendingBillingRequests) {
                runnable.run();
            }
            pendingBillingRequests.clear();
        } else {
            isBillingConnected = false;
            // The empty request id is used because the failure belongs to no single page request.
            // Queued actions stay in the list on this path.
            handleException("", "Billing setup failed: " + billingResult.getDebugMessage());
        }
    }
    
    @Override
    public void onBillingServiceDisconnected() {
        isBillingConnected = false;
        // Replaces the client with a fresh one and reconnects. Queued work waits for the new
        // setup.
        initializeBillingClient();
    }
    
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // On OK, each purchase goes to handlePurchase. On cancel or any other failure the page is
        // told only if a purchase request is being tracked.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (purchases != null && !purchases.isEmpty()) {
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            if (this.currentPurchaseRequestId != null) {
                handleException(this.currentPurchaseRequestId, "Purchase canceled");
                this.currentPurchaseRequestId = null;
            }
        } else {
            if (this.currentPurchaseRequestId != null) {
                handleException(this.currentPurchaseRequestId, billingResult.getDebugMessage());
                this.currentPurchaseRequestId = null;
            }
        }
    }
    
    /**
     * Only purchases in PURCHASED state are handled. An unacknowledged purchase is acknowledged
     * first and reported only if acknowledgment returns OK; on any other result no reply is sent.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                    billingResult -> {
                        if (billingResult.getResponseCode() ==
                            BillingClient.BillingResponseCode.OK) {
                            notifyPurchaseSuccess(purchase);
                        }
                    });
            } else {
                notifyPurchaseSuccess(purchase);
            }
        }
    }

    /**
     * Sends the purchase's product ids joined with commas under the tracked request id, then
     * clears it. For example, ["advanced"] gives "advanced". With no tracked request nothing is
     * sent.
     */
    private void notifyPurchaseSuccess(Purchase purchase) {
        if (currentPurchaseRequestId != null) {
            List<String> productIds = purchase.getProducts();
            HashMap<String, String> data = new HashMap<>();
            data.put("requestId", currentPurchaseRequestId);
            data.put("features", TextUtils.join(",", productIds));
            callJSOutput("onGotFeature", data);
            currentPurchaseRequestId = null;
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.billingClient != null) {
            // Closes the billing connection together with the activity.
            this.billingClient.endConnection();
        }
    }
    
    public void openFileDialog(String requestId) {
        // Overwrites the id of any earlier picker request.
        this.lastRequestId = requestId;
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Any MIME type is offered; readFileContent chooses how to encode the content from the
        // file extension.
        intent.setType("*/*");
        startActivityForResult(intent, OPEN_REQUEST_CODE);
    }
    
    public void saveFileDialog(String requestId, String fileName, String content) {
        this.lastRequestId = requestId;
        this.contentToWrite = content;
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        // Suggests fileName as the new document's name.
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        startActivityForResult(intent, SAVE_REQUEST_CODE);
    }
    
    public void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);
        // On cancel or any other non-OK result no reply goes to the page, but the stored id and
        // content are still cleared below.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == OPEN_REQUEST_CODE && resultData != null) {
                Uri uri = resultData.getData();
                readFileContent(this.lastRequestId, uri);
            }
            if (requestCode == SAVE_REQUEST_CODE && resultData != null && this.contentToWrite != null) {
                Uri uri = resultData.getData();
                writeFileContent(this.lastRequestId, uri, this.contentToWrite);
            }
        }
        // Cleared after every result so a later picker cannot reuse stale state.
        this.lastRequestId = null;
        this.contentToWrite = null;
    }
    
    public void readFileContent(String requestId, Uri uri) {
        InputStream inputStream = null;
        try {
            // The type is the lowercased text after the last dot: "Photo.PNG" gives "png". A name
            // with no dot makes lastIndexOf return -1, so the whole name becomes the type;
            // "unknown" stays "unknown".
            String fileName = getFileName(uri);
            String fileType = fileName.substring(fileName.lastIndexOf(".") + 1).toLowerCase();
            inputStream = getContentResolver().openInputStream(uri);
            if (inputStream == null) {
                throw new IOException("Cannot open file");
            }
            String content;
            // Types starting with "ink" or "svg" are read as text line by line, and each line gets
            // "\n" appended. A last line without a newline therefore gains one, and "\r\n" endings
            // become "\n".
            if (fileType.startsWith("ink") || fileType.startsWith("svg")) {
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                StringBuilder inputStringBuilder = new StringBuilder();
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    inputStringBuilder.append(line).append("\n");
                }
                content = inputStringBuilder.toString();
            } else {
                // Every other file is read whole into memory in 8192-byte chunks and returned as a
                // data URL. The prefix is always image/ plus the type: "png" gives
                // "data:image/png;base64,". Base64.DEFAULT inserts line breaks, which callJSOutput
                // escapes.
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int count;
                while ((count = inputStream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                String dataUrlPrefix = "data:image/" + fileType + ";base64,";
                content = dataUrlPrefix + Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
            }
            HashMap<String, String> data = new HashMap<>();
            data.put("requestId", requestId);
            data.put("path", uri.toString());
            data.put("fileName", fileName);
            data.put("content", content);
            // The Uri string is sent as path, which the page can later pass back to openFile or
            // saveFile.
            callJSOutput("onOpenedFile", data);
        } catch (IOException e) {
            handleException(requestId, e);
        } finally {
            if (inputStream != null) {
                try {
                    // A failure on close is swallowed, so it cannot cause a second reply for the
                    // same request.
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
    }
    
    /**
     * Returns the DISPLAY_NAME from the first row, or "unknown" when the query gives null or no
     * rows. The cursor is closed in every case.
     */
    private String getFileName(Uri uri) {
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                return cursor.getString(nameIndex);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "unknown";
    }
    
    public void writeFileContent(String requestId, Uri uri, String content) {
        try {
            byte[] bytesToWrite;
            // Content starting with "data:image" is treated as a data URL: the text after the
            // first comma is Base64-decoded. Any other content is written as text.
            if (content.startsWith("data:image")) {
                String base64String = content.substring(content.indexOf(",") + 1);
                bytesToWrite = Base64.decode(base64String, Base64.DEFAULT);
            } else {
                // On Android the default charset used by getBytes is UTF-8.
                bytesToWrite = content.getBytes();
            }
            // Mode "wt" opens the document for writing and truncates it, so shorter content leaves
            // no old bytes at the end. Both streams are closed before the reply is sent.
            try (ParcelFileDescriptor fileDescriptor =
                     getContentResolver().openFileDescriptor(uri, "wt");
                 FileOutputStream outputStream =
                     new FileOutputStream(fileDescriptor.getFileDescriptor())) {
                outputStream.write(bytesToWrite);
            }
            HashMap<String, String> data = new HashMap<>();
            data.put("requestId", requestId);
            data.put("path", uri.toString());
            // The name is read back from the provider, so it may differ from the fileName the page
            // suggested.
            data.put("fileName", getFileName(uri));
            callJSOutput("onSavedFile", data);
        } catch (IOException e) {
            handleException(requestId, e);
        }
    }
    
    /**
     * Builds the purchase action and runs it now if billing is connected, or queues it for
     * onBillingSetupFinished. Any feature other than ADVANCED_PRODUCT_ID ends in onRequestError
     * with "Unknown feature requested."
     */
    public void getFeatureDialog(final String requestId, final String feature) {
        Runnable billingAction = () -> {
            try {
                if (feature.equals(ADVANCED_PRODUCT_ID)) {
                    // Set before the query so that onPurchasesUpdated can answer this request.
                    // Every failure branch below clears it.
                    currentPurchaseRequestId = requestId;
                    List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(feature)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build());

                    QueryProductDetailsParams queryProductDetailsParams =
                            QueryProductDetailsParams.newBuilder()
                                    .setProductList(productList)
                                    .build();

                    billingClient.queryProductDetailsAsync(
                            queryProductDetailsParams,
                            (billingResult, productDetailsResult) -> {
                                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    List<ProductDetails> productDetailsList =
                                            productDetailsResult.getProductDetailsList();
                                    if (productDetailsList != null && !productDetailsList.isEmpty()) {
                                        // Only the first returned product is used.
                                        launchPurchaseFlow(requestId, productDetailsList.get(0));
                                    } else {
                                        handleException(requestId, "Product not found");
                                        currentPurchaseRequestId = null;
                                    }
                                } else {
                                    handleException(requestId, billingResult.getDebugMessage());
                                    currentPurchaseRequestId = null;
                                }
                            }
                    );
                } else {
                    throw new IllegalArgumentException("Unknown feature requested.");
                }
            } catch (Exception e) {
                handleException(requestId, e);
                currentPurchaseRequestId = null;
            }
        };

        if (isBillingConnected) {
            billingAction.run();
        } else {
            pendingBillingRequests.add(billingAction);
        }
    }

    private void launchPurchaseFlow(String requestId, ProductDetails productDetails) {
        try {
            List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

            // The product is added only when it has one-time offer details.
            if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                productDetailsParamsList.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .build());
            }

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            // This result only says whether the billing screen opened. The purchase outcome
            // arrives in onPurchasesUpdated.
            BillingResult billingResult = billingClient.launchBillingFlow(this, billingFlowParams);
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                handleException(requestId, billingResult.getDebugMessage());
                currentPurchaseRequestId = null;
            }
        } catch (Exception e) {
            handleException(requestId, e);
            currentPurchaseRequestId = null;
        }
    }

    /**
     * Reports the products of all owned purchases in PURCHASED state, joined by commas. For
     * example, one purchased "advanced" plus one pending purchase gives "advanced", and none gives
     * "". It does not touch currentPurchaseRequestId, so it can run while a purchase is in
     * progress.
     */
    public void queryFeatures(String requestId) {
        Runnable billingAction = () -> {
            try {
                QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build();

                billingClient.queryPurchasesAsync(queryPurchasesParams,
                        (billingResult, purchases) -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                List<String> features = new ArrayList<>();
                                for (Purchase purchase : purchases) {
                                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                        features.addAll(purchase.getProducts());
                                    }
                                }

                                HashMap<String, String> data = new HashMap<>();
                                data.put("requestId", requestId);
                                data.put("features", TextUtils.join(",", features));
                                callJSOutput("onQueriedFeatures", data);
                            } else {
                                handleException(requestId, billingResult.getDebugMessage());
                            }
                        });
            } catch (Exception e) {
                handleException(requestId, e);
            }
        };

        if (isBillingConnected) {
            billingAction.run();
        } else {
            pendingBillingRequests.add(billingAction);
        }
    }
    
    /**
     * getMessage may return null; callJSOutput turns a null value into "".
     */
    public void handleException(String requestId, Exception exception) {
        handleException(requestId, exception.getMessage());
    }
    
    /**
     * Every failure reaches the page as onRequestError, with the given id and message.
     */
    public void handleException(String requestId, String errorMessage) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("requestId", requestId);
        data.put("error", errorMessage);
        callJSOutput("onRequestError", data);
    }
    
    /**
     * Values in data are replaced in place, and every caller passes a fresh map. Each value goes
     * through two escape layers. The manual escaping here is undone by the JavaScript string
     * literal, and the escaping JSONObject adds is undone by JSON.parse. For example, a newline
     * becomes backslash-n here; JSONObject turns that into an escaped backslash plus n; the
     * literal reduces it back to backslash-n; and JSON.parse yields the newline.
     */
    private void callJSOutput(String functionName, Map<String, String> data) {
        for (String key : data.keySet()) {
            String value = data.get(key);
            if (value == null) {
                value = "";
            }
            value = value.replace("\\", "\\\\");
            value = value.replace("\"", "\\\"");
            value = value.replace("\r", "\\r");
            value = value.replace("\n", "\\n");
            value = value.replace("\t", "\\t");
            value = value.replace("\f", "\\f");
            data.put(key, value);
        }
        // Apostrophes are escaped after serialization so the single-quoted JS literal cannot be closed early
        String paramsJsonStr = new JSONObject(data).toString().replace("'", "\\'");
        // The page must define GaltevanEnvironment.<functionName>.invoke. This is the same global
        // name the Java bridge is registered under in onCreate.
        final String js = "GaltevanEnvironment." + functionName + ".invoke(JSON.parse('" + paramsJsonStr + "'));";
        // WebView must be used from the UI thread, so evaluation is posted there. The script's
        // return value is ignored.
        runOnUiThread(() -> this.browser.evaluateJavascript(js, result -> {
        }));
    }
}
