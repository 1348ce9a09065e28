/*
 * Wraps a billing service reached over a binder. startSetup binds the service, or passes an
 * IBinderWalletNotInstalled to the connection directly when no wallet is installed. Every later
 * call reaches the service through billing(), so setup must finish first. A purchase takes two
 * calls: launchPurchaseFlow keeps the request code and listener and starts the buy intent, then
 * handleActivityResult matches the result, checks its signature with verify and calls the listener
 * once. Inventory queries and consumes run later on the main looper, and dispose unbinds and
 * clears the shared state.
 */
package com.welritia.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.appcoins.billing.AppcoinsBilling;
import com.appcoins.migrator.Utils;
import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;
import com.appcoins.sdk.billing.helpers.IBinderWalletNotInstalled;
import com.appcoins.sdk.billing.helpers.WalletUtils;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;

/**
 * Buys and consumes in-app items through the wallet's billing service. Listeners are called on
 * the main looper. A purchase counts only when its signature verifies with the public key given
 * to the constructor.
 */
public class IabHelper {
	static final int apiVersion = 3;
	static final String itemType = "inapp";
	/**
	 * Service results are compared against these codes, and only 0 counts as success. 1 is also
	 * set here when the purchase activity does not return RESULT_OK, and 3 when bindService fails.
	 */
	static final int resultOk = 0;
	static final int resultUserCanceled = 1;
	static final int resultBillingUnavailable = 3;
	// Failures raised by the helper itself.
	static final int errorService = -1001;
	static final int errorRefused = -1002;

	Context context;
	String publicKey;
	boolean debugLogging;
	/**
	 * Non-null from onServiceConnected until disconnect or dispose; every service call goes
	 * through billing(), which throws while it is null.
	 */
	AppcoinsBilling service;
	ServiceConnection connection;
	/**
	 * True only when bindService succeeded, so dispose unbinds only a real binding; the no-wallet
	 * path leaves it false.
	 */
	boolean bound;
	/**
	 * Set together with purchaseListener by launchPurchaseFlow and matched by
	 * handleActivityResult, so only one purchase flow can be pending; a second launch replaces the
	 * first listener.
	 */
	int purchaseRequestCode;
	PurchaseFinishedListener purchaseListener;
	/**
	 * Listener calls are posted here, so they run after the current call returns even when that
	 * call is already on the main thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());

	public interface SetupFinishedListener {
		void onSetupFinished(IabResult result);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(IabResult result, Purchase purchase);
	}

	public interface QueryInventoryListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context.getApplicationContext();
		publicKey = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	void log(String message) {
		if (debugLogging) {
			Log.d("IabHelper", message);
		}
	}

	/** Binds the wallet's billing service, or takes the SDK's own one when no wallet is installed. */
	public void startSetup(final SetupFinishedListener listener) {
		connection = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				service = AppcoinsBillingStubHelper.Stub.asInterface(binder);
				IabResult result;
				try {
					// Any response other than 0 is passed through as the setup result; an
					// exception from the call becomes errorService.
					int response = service.isBillingSupported(apiVersion, context.getPackageName(), itemType);
					result = new IabResult(response, response == resultOk ? "Setup successful"
							: "Billing not supported");
				} catch (Exception e) {
					result = new IabResult(errorService, "Setup failed: " + e);
				}
				deliver(listener, result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				service = null;
			}
		};
		// With a wallet, the result comes later in onServiceConnected; if bindService returns
		// false, the listener gets 3 and no connection is ever made.
		if (WalletUtils.hasWalletInstalled()) {
			Intent serviceIntent = new Intent("com.appcoins.wallet.iab.action.BIND");
			serviceIntent.setPackage(Utils.getBillingServicePackageProxy());
			bound = context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
			if (!bound) {
				deliver(listener, new IabResult(resultBillingUnavailable, "Billing service unavailable"));
			}
		} else {
			// Without a wallet the callback runs here on the caller's thread, so service is set
			// before startSetup returns, though the listener still runs later through deliver.
			connection.onServiceConnected(new ComponentName("", ""), new IBinderWalletNotInstalled());
		}
	}

	private void deliver(final SetupFinishedListener listener, final IabResult result) {
		log("Setup finished: " + result);
		handler.post(new Runnable() {
			public void run() {
				listener.onSetupFinished(result);
			}
		});
	}

	AppcoinsBilling billing() throws GameException {
		if (service == null) {
			throw new GameException("IabHelper is not set up");
		}
		return service;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			PurchaseFinishedListener listener) {
		launchPurchaseFlow(act, sku, requestCode, listener, "");
	}

	/** Asks the service for a buy intent and starts it; the outcome comes to handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			final PurchaseFinishedListener listener, String developerPayload) {
		IabResult failure;
		try {
			Bundle buyIntentBundle = billing().getBuyIntent(apiVersion, context.getPackageName(), sku,
					itemType, developerPayload);
			// A bundle with no RESPONSE_CODE reads as 0 through getInt's default, so it counts as
			// success.
			int response = buyIntentBundle.getInt("RESPONSE_CODE");
			if (response == resultOk) {
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				purchaseRequestCode = requestCode;
				purchaseListener = listener;
				act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(),
						0, 0, 0);
				return;
			}
			failure = new IabResult(response, "Unable to buy " + sku);
		} catch (Exception e) {
			// Clears a listener stored before the exception, so a later result with this request
			// code is not taken for a flow that failed.
			purchaseListener = null;
			failure = new IabResult(errorService, "Unable to buy " + sku + ": " + e);
		}
		log("Purchase finished: " + failure);
		final IabResult result = failure;
		// Failures are posted with a null purchase; success has no call here and reports through
		// handleActivityResult.
		handler.post(new Runnable() {
			public void run() {
				listener.onPurchaseFinished(result, null);
			}
		});
	}

	/** Returns false when the result is not the one of a purchase flow this helper started. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != purchaseRequestCode || purchaseListener == null) {
			return false;
		}
		PurchaseFinishedListener listener = purchaseListener;
		// Cleared before the callback, so a repeated result for the same request code returns
		// false.
		purchaseListener = null;
		// No data gives errorRefused, and data without a RESPONSE_CODE extra reads as 0. For
		// example, RESULT_CANCELED with no extra gives 0, which the next check turns into
		// resultUserCanceled; a non-zero extra is kept whatever the result code.
		int response = data == null ? errorRefused : data.getIntExtra("RESPONSE_CODE", resultOk);
		if (resultCode != Activity.RESULT_OK && response == resultOk) {
			response = resultUserCanceled;
		}
		Purchase purchase = null;
		IabResult result = new IabResult(response, "Purchase not completed");
		if (response == resultOk) {
			String json = data.getStringExtra("INAPP_PURCHASE_DATA");
			try {
				if (verify(json, data.getStringExtra("INAPP_DATA_SIGNATURE"))) {
					// A JSONException from Purchase lands in the catch and becomes errorRefused,
					// just as a failed signature does.
					purchase = new Purchase(json);
					result = new IabResult(resultOk, "Purchase successful");
				} else {
					result = new IabResult(errorRefused, "Purchase signature refused");
				}
			} catch (Exception e) {
				result = new IabResult(errorRefused, "Bad purchase data: " + e);
			}
		}
		log("Purchase finished: " + result);
		// Unlike the other callbacks, this one is called directly, on the thread that handed in
		// the activity result.
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	/** Lists the owned purchases; those whose signature does not verify are left out. */
	public void queryInventoryAsync(final QueryInventoryListener listener) throws GameException {
		// Checked before posting, so a helper that is not set up throws GameException to the
		// caller instead of reporting to the listener.
		final AppcoinsBilling billing = billing();
		handler.post(new Runnable() {
			public void run() {
				Inventory inventory = new Inventory();
				IabResult result;
				try {
					Bundle owned = billing.getPurchases(apiVersion, context.getPackageName(), itemType, null);
					int response = owned.getInt("RESPONSE_CODE");
					if (response == resultOk) {
						ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
						ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
						for (int i = 0; i < data.size(); i++) {
							if (verify(data.get(i), signatures.get(i))) {
								Purchase purchase = new Purchase(data.get(i));
								// Keyed by SKU, so a later purchase of the same SKU replaces an
								// earlier one.
								inventory.purchases.put(purchase.getSku(), purchase);
							} else {
								log("Purchase signature refused: " + data.get(i));
							}
						}
					}
					// The service's response is reported even when some purchases were dropped for
					// their signatures; a non-zero response leaves the inventory empty.
					result = new IabResult(response, "Inventory query");
				} catch (Exception e) {
					// Purchases added before the exception stay in the inventory handed to the
					// listener.
					result = new IabResult(errorService, "Inventory query failed: " + e);
				}
				log("Inventory: " + result);
				listener.onQueryInventoryFinished(result, inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
		handler.post(new Runnable() {
			public void run() {
				IabResult result;
				try {
					// billing() is called inside the posted task, so a missing service becomes an
					// errorService result for the listener rather than a thrown exception.
					int response = billing().consumePurchase(apiVersion, context.getPackageName(), purchase.token);
					result = new IabResult(response, "Consume " + purchase.getSku());
				} catch (Exception e) {
					result = new IabResult(errorService, "Consume failed: " + e);
				}
				log("Consume finished: " + result);
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/** Checks the purchase JSON's SHA1withRSA signature against the public key. */
	boolean verify(String json, String signature) {
		try {
			// The key is decoded on every call; a bad key, null input or malformed Base64 throws
			// and ends in the catch as false.
			X509EncodedKeySpec keySpec = new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(KeyFactory.getInstance("RSA").generatePublic(keySpec));
			check.update(json.getBytes("UTF-8"));
			return check.verify(Base64.decode(signature, Base64.DEFAULT));
		} catch (Exception e) {
			return false;
		}
	}

	public void dispose() {
		if (bound) {
			context.unbindService(connection);
		}
		bound = false;
		service = null;
		purchaseListener = null;
	}
}
