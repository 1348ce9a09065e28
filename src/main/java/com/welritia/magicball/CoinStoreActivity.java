/*
 * Runs a popup store where the player buys coin packs through in-app billing or opens the
 * remove-ads screen. onCreate calls init, findViews, layoutViews, applyFonts, setupList and
 * attachTouch in that order. setupList shows the list with built-in prices and, when online, binds
 * the wallet billing service and starts IabHelper. On connect, querySkuDetails swaps in store
 * prices. A pack click sets pendingCoins and launches the purchase flow; the purchase and
 * inventory listeners consume the item, and consumeListener credits the coins for the purchased
 * SKU through grantCoins.
 */
package com.welritia.magicball;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.appcoins.billing.AppcoinsBilling;
import com.appcoins.migrator.Utils;
import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;
import com.appcoins.sdk.billing.helpers.IBinderWalletNotInstalled;
import com.appcoins.sdk.billing.helpers.WalletUtils;
import com.welritia.billing.IabHelper;
import com.welritia.billing.IabResult;
import com.welritia.billing.Inventory;
import com.welritia.billing.Purchase;
import com.welritia.magicball_utility.EventNames;
import com.welritia.magicball_utility.FontManager;
import com.welritia.magicball_utility.GamePrefs;
import com.welritia.magicball_utility.LevelScoreStore;
import com.welritia.magicball_utility.Logger;
import com.welritia.magicball_utility.MessageSender;
import com.welritia.magicball_utility.NumberFormatter;
import com.welritia.magicball_utility.ScreenMetrics;
import com.welritia.magicball_utility.SoundManager;
import com.welritia.magicball_utility.TouchEffect;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shares coinAmounts, prices and skuIds with its inner adapter, so row position i always stands
 * for index i of all three arrays.
 */
public class CoinStoreActivity extends Activity {

    /**
     * Passed to launchPurchaseFlow; onActivityResult hands every result to iabHelper, which uses
     * this code to recognise the purchase reply.
     */
    final int requestCode = 10001;
    FrameLayout popupLayout;
    MagicTextView titleText;

    ImageView closeButton;

    ListView coinList;

    /**
     * Debounce time for the close button only; the adapter keeps its own separate lastClickTime
     * for row clicks.
     */
    long lastClickTime = 0;

    /**
     * scaleSize overwrites scaledWidth and scaledHeight on each call, so every caller must read
     * them before the next scaleSize call.
     */
    int screenWidth, scaledHeight, scaledWidth;

    GamePrefs coinWallet;
    TouchEffect touchFeedback;

    /**
     * Handles touches on the close button: press and cancel drive the touch effect, and a release
     * plays the click sound and closes the screen. Only a release records lastClickTime.
     */
    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        public boolean onTouch(View view, MotionEvent motionEvent) {
            boolean result = true;
            // See if we can safely register the click.
            if ((SystemClock.elapsedRealtime() - lastClickTime) < 1000) {
                result = false;
            } else if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                touchFeedback.onTouchDown(view);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                touchFeedback.onTouchUp(view);
                SoundManager.playClick();
                if (view == closeButton) {
                    finish();
                }

                // Register the last click time.
                lastClickTime = SystemClock.elapsedRealtime();
            } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                touchFeedback.onTouchUp(view);
            }
            return result;
        }
    };
    /**
     * Runs after setup succeeds and looks for a pack that is still owned, meaning it was bought
     * but never consumed, and consumes it so consumeListener credits its coins.
     */
    IabHelper.QueryInventoryListener inventoryListener = new IabHelper.QueryInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

            if (result.isFailure()) {
                showError("Failed to query inventory: " + result);
            } else {
                try {
                    for (int i = 0; i < skuIds.length; i++) {
                        String skuId = skuIds[i];
                        // Empty SKU entries are skipped so they are never looked up in the
                        // inventory.
                        if (skuId.equals("")) continue;

                        // Check if we already bought this item
                        if (inventory.hasPurchase(skuId)) {
                            // Consume the item
                            Log.d(logTag, "We have gas. Consuming it.");
                            iabHelper.consumeAsync(inventory.getPurchase(skuId), consumeListener);
                            // Stops after the first owned pack, so each query consumes at most
                            // one; any other owned packs wait for a later inventory query.
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };
    /**
     * Coins are credited only here, after a consume succeeds, for both fresh purchases and owned
     * packs found by the inventory query.
     */
    IabHelper.ConsumeFinishedListener consumeListener = new IabHelper.ConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result != null) {
                Logger.logInfo(logTag, "YYYYYYYYY mConsumeFinishedListener " + result);
            }
            if (result.isSuccess()) {
                // Recomputed from the purchase rather than from the clicked row, so an owned pack
                // found at startup credits its own amount. For example, SKU "magicballcoinpack3"
                // matches index 3 and gives 2000 coins; an unknown SKU gives 0.
                pendingCoins = coinsForPurchase(purchase);
                grantCoins();
                System.out.println("consume success");
                Logger.logInfo(logTag, "YYYYYYYYY mConsumeFinishedListener 111");
            } else {
                showError("Error while consuming: " + result);
                Logger.logInfo(logTag, "YYYYYYYYY mConsumeFinishedListener ERROR");
            }
        }
    };
    /**
     * Receives the outcome of launchPurchaseFlow. A failure shows either an error dialog or the
     * "could not be added" alert; a success is passed on to be consumed.
     */
    IabHelper.PurchaseFinishedListener purchaseListener = new IabHelper.PurchaseFinishedListener() {
        int responseCode;

        @Override
        public void onPurchaseFinished(IabResult result, Purchase purchase) {
            if (result != null) {
                Logger.logInfo(logTag, "RESULT IS NOT NULL -- " + result);
            } else {
                Logger.logInfo(logTag, "RESULT IS NULL ");
            }
            if (result.isFailure()) {
                responseCode = result.getResponse();
                // Response 7 gets the error dialog; every other failure goes through
                // purchaseCanceled, which opens the failure alert screen.
                if (responseCode == 7) {
                    showError("There is some problem purchasing this pack");
                } else {
                    purchaseCanceled("Error purchasing: " + result);
                }
                return;
            } else {
                // SKUs are compared case-insensitively. The entries are distinct, so one purchase
                // triggers at most one consumeAsync even though the loop does not break.
                for (int i = 0; i < skuIds.length; i++) {
                    String sku = skuIds[i];


                    if (purchase.getSku().toString().equalsIgnoreCase(sku)) {
                        Logger.logInfo(logTag, "YOU R HERE ");
                        // Handle Consumables
                        iabHelper.consumeAsync(purchase, consumeListener);
                    }
                }
            }
        }
    };

    /**
     * Both fields hold the same connection built in createConnection. The static copy lets the
     * static startWalletWhenNotInstalled reach it, and onDestroy clears it.
     */
    ServiceConnection billingConnection;
    private static volatile ServiceConnection mOnServiceConnectedClassAppCoins;

    /**
     * Set in onServiceConnected and cleared on disconnect; querySkuDetails reads it to fetch store
     * prices.
     */
    AppcoinsBilling billingService;
    IabHelper iabHelper;
    /**
     * Read once in init; when false, setupList never binds billing and iabHelper stays null.
     */
    boolean internetAvailable = false;
    String logTag = "CoinStore Activity";
    String publicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
    /**
     * Coin amounts per pack, ordered from largest to smallest to match the rows, prices and skuIds
     * at the same index.
     */
    long coinAmounts[] = new long[]{
            50000,
            15000,
            5000,
            2000,
            1000,
            250
    };
    /**
     * Built-in display prices, used until querySkuDetails replaces matching entries with the
     * store's price strings.
     */
    String prices[] = new String[]{
            "$ 29.99",
            "$ 19.99",
            "$ 9.99",
            "$ 4.99",
            "$ 2.99",
            "$ 0.99",
    };
    /**
     * Product ids sent to the billing service, lowercased in createConnection and compared
     * case-insensitively everywhere else.
     */
    String[] skuIds = new String[]{
            "magicballcoinpack6",
            "magicballcoinpack5",
            "magicballcoinpack4",
            "magicballcoinpack3",
            "magicballcoinpack2",
            "magicballcoinpack1",
    };

    /**
     * Holds the last getSkuDetails reply; it is replaced on every call.
     */
    Bundle skuDetailsBundle = new Bundle();
    /**
     * Set from the clicked row before purchase, then overwritten from the purchased SKU on a
     * successful consume before grantCoins adds it.
     */
    long pendingCoins = 0;

    /**
     * Asks the service on the UI thread for details of the "inapp" items at API version 3. On
     * RESPONSE_CODE 0 it parses each DETAILS_LIST entry as JSON and copies its "price" into prices
     * at the index whose SKU matches "productId". Any exception is printed and the list keeps its
     * current prices.
     */
    private void querySkuDetails(final Bundle skusBundle) {
        Logger.logInfo(logTag, "We are at -----getSkuDetails---- method " + "1111111111111");
        runOnUiThread(new Runnable() {
            public void run() {
                Logger.logInfo(logTag,
                        "We are at -----getSkuDetails---- method " + "222222222");
                try {
                    skuDetailsBundle = billingService.getSkuDetails(3, getPackageName(),
                            "inapp", skusBundle);
                    int response = skuDetailsBundle.getInt("RESPONSE_CODE");
                    Logger.logInfo(logTag, "getSkuDetails 22222222222222222 :: " + response);
                    if (response == 0) {
                        ArrayList<String> responseList = skuDetailsBundle
                                .getStringArrayList("DETAILS_LIST");
                        Logger.logInfo(logTag, "getSkuDetails 3333333333");
                        for (int i = 0; i < responseList.size(); i++) {
                            JSONObject object = new JSONObject(responseList.get(i)
                                    .toString());
                            Logger.logInfo(logTag,
                                    "SKU DETAIL:::" + object.toString());

                            String price = object.getString("price");
                            String sku = object.getString("productId");

                            for (int j = 0; j < skuIds.length; j++) {
                                String skuId = skuIds[j];
                                // For example, a productId of "MagicBallCoinPack1" matches index
                                // 5, so prices[5] takes the store price; ids that match no entry
                                // are ignored.
                                if (sku.equalsIgnoreCase(skuId)) {
                                    prices[j] = price;
                                    break;
                                }
                            }
                        }
                        Logger.logInfo(logTag, "getSkuDetails 4444444444444444");
                        // A fresh adapter makes every visible row bind again and show the updated
                        // prices.
                        coinList.setAdapter(new CoinAdapter());
                        Logger.logInfo(logTag, "SKU onServiceConnected final 22222");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Opens AlertActivity with a success or failure message packed by MessageSender. Only on
     * success it also sends the updateInfo event message to the dashboard.
     */
    private void showResultAlert(boolean result) {
        String message;
        if (result) {
            message = "Purchase success.\nCoin added in your account.";
        } else {
            message = "Your coin could not be added.\nPlease try again";
        }

        Logger.logInfo(logTag, "ALERT MSG = " + message);
        Intent i = new Intent(CoinStoreActivity.this, AlertActivity.class);
        i.putExtra("data", MessageSender.createAlertMessage(message, 1).toString());
        startActivity(i);
        if (result) {
            MessageSender.sendToDashboard(MessageSender.createEventMessage(EventNames.updateInfo));
        }
    }

    /**
     * One row per coin pack plus a final Remove Ads row. Its lastClickTime debounces row clicks
     * separately from the close button.
     */
    private class CoinAdapter extends BaseAdapter {

        private LayoutInflater inflater = LayoutInflater.from(CoinStoreActivity.this);
        long lastClickTime = 0;

        public CoinAdapter() {
        }

        public int getCount() {
            // The extra row is Remove Ads: with six packs there are seven rows, and position 6 is
            // the Remove Ads row.
            return coinAmounts.length + 1;
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Shared by getView, layoutRow and applyRowFonts, so those two helpers must run after
         * getView has assigned the holder for the current row.
         */
        RowHolder holder;

        /**
         * Inflates a row or reuses a recycled one through its tag. Layout, fonts and texts are
         * reapplied on every bind, and both click listeners are replaced so a recycled row buys
         * the item at its new position.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.coin_store_row, parent, false);

                holder = new RowHolder();

                holder.container = (FrameLayout) convertView.findViewById(R.id.frmcoinrowmain);

                holder.iconView = (ImageView) convertView.findViewById(R.id.ivcoinrowicn);
                holder.amountText = (MagicTextView) convertView.findViewById(R.id.tvcoinrowcoinsamount);

                holder.priceText = (MagicTextView) convertView.findViewById(R.id.tvcoinrowprice);
                holder.buyButton = (FrameLayout) convertView.findViewById(R.id.btncoinrowbuy);
                holder.buyLabel = (MagicTextView) convertView.findViewById(R.id.tvcoinrowbuytext);
                convertView.setTag(holder);
            } else {
                holder = (RowHolder) convertView.getTag();
            }
            // Sizes and fonts are reset on every bind, not only on inflation, so a recycled row
            // always matches the current screen metrics.
            layoutRow();
            applyRowFonts();
            if (position < coinAmounts.length) {
                holder.amountText.setText(""+ NumberFormatter.formatCompact(""+coinAmounts[position]));
                holder.priceText.setText(""+ prices[position]);
                holder.buyLabel.setText(" Buy ");

            } else if(position == coinAmounts.length){
                holder.amountText.setText("\t\t Remove Ads");
                holder.priceText.setText("");
                holder.buyLabel.setText(" Open ");
            }

            holder.container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRowClicked(position);
                }
            });

            holder.buyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRowClicked(position);
                }
            });
            return convertView;
        }

        /**
         * Sizes the row relative to screenWidth through scaleSize. For example, at screenWidth
         * 1080, scaleSize(100, 5) gives a padding of 7 (150 * 5 / 100 truncated), the icon becomes
         * 105 x 105, and the buy button becomes 225 x 90.
         */
        private void layoutRow() {
            scaleSize(100, 5);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.container.getLayoutParams();
            params.width = LayoutParams.FILL_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            params.topMargin = ScreenMetrics.scaleHeight(15);
            params.bottomMargin = ScreenMetrics.scaleHeight(30);
            holder.container.setLayoutParams(params);
            // The padding takes the height from scaleSize(100, 5), about 5/720 of the screen width
            // on every side.
            int padding = scaledHeight;
            holder.container.setPadding(padding, padding, padding, padding);

            scaleSize(70, 70);
            params = (FrameLayout.LayoutParams) holder.iconView.getLayoutParams();
            params.width = scaledWidth;
            params.height = scaledHeight;
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            holder.iconView.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) holder.amountText.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
            params.leftMargin = ScreenMetrics.scaleWidth(80);
            holder.amountText.setLayoutParams(params);

            params = (FrameLayout.LayoutParams) holder.priceText.getLayoutParams();
            params.width = LayoutParams.WRAP_CONTENT;
            params.height = LayoutParams.WRAP_CONTENT;
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            params.rightMargin = ScreenMetrics.scaleWidth(170);
            holder.priceText.setLayoutParams(params);

            scaleSize(150, 60);
            params = (FrameLayout.LayoutParams) holder.buyButton.getLayoutParams();
            params.width = scaledWidth;
            params.height = scaledHeight;
            params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
            params.rightMargin = ScreenMetrics.scaleWidth(10);
            holder.buyButton.setLayoutParams(params);
        }

        /**
         * Ignores clicks within 1000 ms of the previous one, using wall-clock time. A pack row
         * checks connectivity at click time, then launches the purchase or shows the offline
         * alert. The last row closes the store and opens RemoveAdsActivity.
         */
        private void onRowClicked(int position) {
            if (System.currentTimeMillis() - lastClickTime > 1000) {
                lastClickTime = System.currentTimeMillis();
                SoundManager.playClick();
                Logger.logInfo(logTag, "CLICK POSITION " + position);
                try {
                    if (position < coinAmounts.length) {
                        String skuId = skuIds[position];
                        Logger.logWarning(logTag, "Clicked SKU ID is  = " + skuId);
                        // Set before the flow starts, but consumeListener overwrites it from the
                        // purchased SKU before crediting.
                        pendingCoins = coinAmounts[position];
                        if (LevelScoreStore.isOnline(CoinStoreActivity.this)) {
                            // iabHelper is null when the store opened offline, so a click then
                            // only plays the sound and logs.
                            if (iabHelper != null) {
                                iabHelper.launchPurchaseFlow(CoinStoreActivity.this, skuId, requestCode,
                                        purchaseListener);
                            }
                        } else {
                            Logger.logInfo(logTag, "Connection Error");
                            Intent i = new Intent(CoinStoreActivity.this, AlertActivity.class);
                            i.putExtra("data", MessageSender
                                    .createAlertMessage(
                                            "You are not connected with Internet!.\nStart your internet first.",
                                            1).toString());
                            startActivity(i);
                        }
                    } else if(position == coinAmounts.length){
                        finish();
                        startActivity(new Intent(CoinStoreActivity.this, RemoveAdsActivity.class));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Applies the shared typeface and scaled sizes to the three row texts; the buy label also
         * gets the dark green color through FontManager.scaleView.
         */
        private void applyRowFonts() {
            holder.amountText.setTypeface(FontManager.normalTypeface);
            FontManager.scaleTextSize(holder.amountText, 14);

            holder.priceText.setTypeface(FontManager.normalTypeface);
            FontManager.scaleTextSize(holder.priceText, 14);

            holder.buyLabel.setTypeface(FontManager.normalTypeface);
            FontManager.scaleTextSize(holder.buyLabel, 17);
            FontManager.scaleView(holder.buyLabel, 2, getResources().getColor(R.color.darkGreen));
        }

        class RowHolder {
            FrameLayout container, buyButton;
            ImageView iconView;
            MagicTextView amountText, priceText, buyLabel;
        }
    }

    /**
     * Must run first in onCreate: layoutViews needs screenWidth, applyFonts needs FontManager,
     * touches need touchFeedback, and grantCoins needs coinWallet.
     */
    public void init() {
        internetAvailable = LevelScoreStore.isOnline(this);
        ScreenMetrics.init(this);
        screenWidth = ScreenMetrics.getSmallerSide();
        FontManager.init(this);
        touchFeedback = TouchEffect.getInstance();
        coinWallet = GamePrefs.getInstance(this);
        SoundManager.getInstance(this);
    }

    /**
     * Scales a size drawn for a 720-wide reference to the smaller screen side, keeping the aspect
     * ratio. For example, at screenWidth 1080, (650, 850) gives 975 x 1275. Integer division
     * truncates, and a refWidth of 0 would throw ArithmeticException.
     */
    public void scaleSize(int refWidth, int refHeight) {
        scaledWidth = screenWidth * refWidth / 720;
        scaledHeight = scaledWidth * refHeight / refWidth;
    }

    /**
     * Opens the failure alert screen and logs the reason; no coins change.
     */
    void purchaseCanceled(String msg) {
        showResultAlert(false);
        Logger.logInfo(logTag, "Purchase Canceled -- " + msg);
    }

    public void findViews() {
        popupLayout = (FrameLayout) findViewById(R.id.frmcoinpopupmain);
        titleText = (MagicTextView) findViewById(R.id.tvCoinTitle);

        closeButton = (ImageView) findViewById(R.id.btncoinclose);

        coinList = (ListView) findViewById(R.id.coinlst);

    }

    /**
     * Prefixes the message and shows it in a modal dialog.
     */
    void showError(String msg) {
        showDialog("Error: " + msg);
    }

    /**
     * Each block builds params from one scaleSize call and then calls scaleSize again for its
     * margins, so the order of reads matters. At screenWidth 720, the close button is 70 x 70 with
     * margins of 25 right and 55 top, and the list is 550 x 650 with a top margin of 130.
     */
    public void layoutViews() {
        int refWidth, refHeight;
        FrameLayout.LayoutParams params;


        refWidth = 650;
        refHeight = 850;
        scaleSize(refWidth, refHeight);
        params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.CENTER);
        popupLayout.setLayoutParams(params);


        params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // The negative margin lifts the title slightly above the popup's top edge.
        params.topMargin = -ScreenMetrics.scaleHeight(4);
        titleText.setLayoutParams(params);

        refWidth = 70;
        refHeight = 70;
        scaleSize(refWidth, refHeight);
        params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.RIGHT | Gravity.TOP);
        refWidth = 25;
        refHeight = 55;
        scaleSize(refWidth, refHeight);
        params.rightMargin = scaledWidth;
        params.topMargin = scaledHeight;
        closeButton.setLayoutParams(params);

        refWidth = 550;
        refHeight = 650;
        scaleSize(refWidth, refHeight);
        params = new FrameLayout.LayoutParams(scaledWidth, scaledHeight, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        refWidth = 130;
        refHeight = 130;
        scaleSize(refWidth, refHeight);
        params.topMargin = scaledHeight;
        coinList.setLayoutParams(params);

    }

    /**
     * Only shows the dialog while the activity is not finishing, so no dialog is attached to a
     * closing screen.
     */
    void showDialog(String message) {
        AlertDialog.Builder b = new AlertDialog.Builder(this);
        b.setMessage(message);
        b.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        if (!isFinishing()) {
            b.create().show();
        }
    }

    /**
     * Styles the title with the shared typeface, a scaled size and a brown color through
     * FontManager.scaleView.
     */
    public void applyFonts() {
        titleText.setTypeface(FontManager.normalTypeface);
        FontManager.scaleTextSize(titleText, 23);
        FontManager.scaleView(titleText, 3, getResources().getColor(R.color.brown));
    }

    /**
     * The adapter is set first, so the list shows built-in prices even offline. createConnection
     * must run before startIabSetup, because binding uses billingConnection and the no-wallet path
     * calls the static connection.
     */
    public void setupList() {
        try {
            coinList.setAdapter(new CoinAdapter());
            try {
                if (internetAvailable) {
                    createConnection();
                    startIabSetup();
                }
            } catch (Exception e) {
                Logger.logInfo(logTag, "setListData() == INIT EXP "
                        + e);
            }
        } catch (Exception e) {
            Logger.logInfo(logTag, "setListData() == EXP :: "
                    + e);
        }
    }

    /**
     * Only the close button uses the touch listener; rows use click listeners set in getView.
     */
    public void attachTouch() {
        closeButton.setOnTouchListener(touchListener);
    }

    /**
     * Lets iabHelper consume the purchase reply; other results go to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Any exception in the setup chain is logged and skips the remaining steps, leaving the screen
     * partly set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coin_store_screen);
        overridePendingTransition(R.anim.dialog_open, R.anim.none);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            init();
            findViews();
            layoutViews();
            applyFonts();
            setupList();
            attachTouch();
        } catch (Exception e) {
            Logger.logInfo(logTag, "OnCreate EXP :: "
                    + e);
        }
    }

    /**
     * Disposes the helper, unbinds the wallet service and clears the static connection so it no
     * longer references this activity's listener.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (iabHelper != null) iabHelper.dispose();
            if (billingConnection != null) Utils.unbindServiceProxyWallet(this, billingConnection);
            iabHelper = null;
            mOnServiceConnectedClassAppCoins = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Sets the closing animation whenever the store leaves the foreground.
        overridePendingTransition(R.anim.none, R.anim.dialog_close);
    }

    /**
     * When no wallet is installed, it reports success and calls the connection's
     * onServiceConnected directly with IBinderWalletNotInstalled. Otherwise it binds normally.
     * Failures are printed and return false; the caller ignores the result.
     */
    private static boolean bindServiceProxyWallet(final Context context, Intent serviceIntent,
                                                  ServiceConnection connection, int flags) {
        boolean bindResult = false;
        //Mock ServiceConnection
        try {
            if (!WalletUtils.hasWalletInstalled()) {
                bindResult = true;
                startWalletWhenNotInstalled();
            } else {
                bindResult = context.bindService(serviceIntent, connection, flags);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bindResult;
    }

    /**
     * On connect it wraps the binder with AppcoinsBillingStubHelper.Stub.asInterface, sends all
     * SKUs lowercased under "ITEM_ID_LIST" and fetches their prices. A disconnect only clears
     * billingService.
     */
    private void createConnection(){
        billingConnection = mOnServiceConnectedClassAppCoins = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                billingService = AppcoinsBillingStubHelper.Stub.asInterface(service);
                Logger.logInfo(logTag, "INAPP Service Connected");
                ArrayList<String> skuList = new ArrayList<String>();

                for (int i = 0; i < skuIds.length; i++) {
                    skuList.add(skuIds[i].toLowerCase());
                }
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
                querySkuDetails(querySkus);
                Logger.logInfo(logTag, "SKU Service Connected");
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.logInfo(logTag, "SKU onService Disconnected");
                billingService = null;
            }
        };
    }

    /**
     * Binds the billing service, creates iabHelper with publicKey and starts its asynchronous
     * setup. Success queries the inventory so leftover purchases get consumed; failure shows an
     * error dialog.
     */
    private void startIabSetup(){
        // IN APP PURCHASE CALL
        Intent serviceIntent = new Intent("com.appcoins.wallet.iab.action.BIND");
        serviceIntent.setPackage(Utils.getBillingServicePackageProxy());
        bindServiceProxyWallet(this, serviceIntent, billingConnection,
                Context.BIND_AUTO_CREATE);

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(logTag, "Creating IAB helper.");
        iabHelper = new IabHelper(this, publicKey);

        // enable debug logging
        iabHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(logTag, "Starting setup.");
        iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (!result.isSuccess()) {
                    showError("Problem setting up in-app billing: " + result);
                    return;
                }
                try {
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (Exception e) {
                    showError("Problem setting up In-App Billing");
                }
            }
        });
    }

    /**
     * Adds pendingCoins to the stored total, e.g. 1200 + 2000 stores 3200, then opens the success
     * alert and notifies the dashboard.
     */
    private void grantCoins() {
        coinWallet.setCoin(coinWallet.getCoin() + pendingCoins);
        showResultAlert(true);
    }

    /**
     * Maps a purchase's SKU to its pack size, case-insensitively, within the length of both
     * arrays. A null purchase, a null SKU or an unknown SKU gives 0.
     */
    private long coinsForPurchase(Purchase purchase) {
        if (purchase != null && purchase.getSku() != null) {
            for (int i = 0; i < skuIds.length && i < coinAmounts.length; i++) {
                if (purchase.getSku().toString().equalsIgnoreCase(skuIds[i])) {
                    return coinAmounts[i];
                }
            }
        }
        return 0;
    }

    /**
     * Feeds a binder of type IBinderWalletNotInstalled to the static connection; createConnection
     * must already have run, or the static field is null.
     */
    private static void startWalletWhenNotInstalled() {

        ComponentName componentName = new ComponentName("", "");
        IBinderWalletNotInstalled iBinderWalletNotInstalled = new IBinderWalletNotInstalled();
        mOnServiceConnectedClassAppCoins.onServiceConnected(componentName, iBinderWalletNotInstalled);

    }
}
