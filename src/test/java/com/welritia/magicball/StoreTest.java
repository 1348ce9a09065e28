/*
 * Drives the coin store and Remove Ads screens against the static billing service in
 * AppcoinsBillingStubHelper, which each test empties and then fills with SKU details and owned
 * purchases. Purchases are signed with a fresh RSA key pair, and a screen checks them with its own
 * built-in key unless the test swaps in an IabHelper made from the test's public key. Outcomes are
 * read from the GamePrefs coin count and ads flag, and from the data extra of the AlertActivity
 * intent the screen starts.
 */
package com.welritia.magicball;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.appcoins.sdk.billing.helpers.AppcoinsBillingStubHelper;
import com.welritia.billing.IabHelper;
import com.welritia.magicball_utility.GamePrefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class StoreTest extends GameTestBase {

	/**
	 * SKU details and purchases live in static fields of the service, so without this a purchase
	 * owned by one test would still be listed in the next one.
	 */
	@Before
	public void resetBilling() {
		AppcoinsBillingStubHelper.reset();
	}

	/**
	 * Each call gives a new 2048-bit pair, and a purchase signed with one pair does not verify
	 * under another pair's public key.
	 */
	static KeyPair newKeys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		return generator.generateKeyPair();
	}

	/** Gives the billing service an owned purchase signed with the keys. */
	static void own(KeyPair keys, String sku, String payload) throws Exception {
		// The token is derived from the SKU, for example token-magicballcoinpack3, and
		// consumePurchase finds the purchase by that token.
		String json = new JSONObject().put("productId", sku).put("purchaseToken", "token-" + sku)
				.put("developerPayload", payload).toString();
		// The signature covers the UTF-8 bytes of exactly the JSON string stored with the
		// purchase, so any change to that string after signing fails the check.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(json.getBytes("UTF-8"));
		AppcoinsBillingStubHelper.addPurchase(json, Base64.encodeToString(signature.sign(), Base64.NO_WRAP));
	}

	/** A set-up IabHelper that checks purchases with the test's own public key. */
	static IabHelper helperWith(Activity activity, KeyPair keys) {
		IabHelper helper = new IabHelper(activity, Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP));
		helper.startSetup(result -> assertTrue(result.isSuccess()));
		idle(10);
		return helper;
	}

	/**
	 * Fails unless the next started activity is AlertActivity, and returns its data extra. When
	 * nothing was started, nextStarted gives null and this line throws.
	 */
	static String alertOpenedBy(Activity activity) {
		Intent alert = nextStarted(activity);
		assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
		return alert.getStringExtra("data");
	}

	static View row(CoinStoreActivity store, int position) {
		ListView list = store.findViewById(R.id.coinlst);
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	<T extends Activity> T open(Class<T> screen) {
		T activity = Robolectric.buildActivity(screen).setup().get();
		idle(10);
		return activity;
	}

	/**
	 * Both mobile and Wi-Fi are set, so neither type reports connected while the test is offline.
	 */
	void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					online ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
					online ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
		}
	}

	@Test
	public void coinStoreListsPacksAtServicePricesAndAnUnpaidBuyAddsNoCoins() throws Exception {
		// magicballcoinpack1 is the only SKU given details, and row 5 is the row that shows its
		// price.
		AppcoinsBillingStubHelper.addSkuDetails("magicballcoinpack1",
				"{\"productId\":\"magicballcoinpack1\",\"price\":\"EUR 1.09\"}");
		GamePrefs prefs = GamePrefs.getInstance(context);
		long coins = prefs.getCoin();
		CoinStoreActivity store = open(CoinStoreActivity.class);

		ListView list = store.findViewById(R.id.coinlst);
		assertEquals(7, list.getAdapter().getCount());
		assertEquals("EUR 1.09", text(row(store, 5), R.id.tvcoinrowprice));
		assertTrue(text(row(store, 6), R.id.tvcoinrowcoinsamount).contains("Remove Ads"));

		// getBuyIntent in the billing service always answers 1 and takes no payment, so the store
		// alerts and the coin count stays the same.
		row(store, 0).findViewById(R.id.btncoinrowbuy).performClick();
		idle(10);
		assertTrue(alertOpenedBy(store).contains("could not be added"));
		assertEquals(coins, prefs.getCoin());

		Thread.sleep(1100); // the rows' own double-tap guard runs on the wall clock
		// The Remove Ads row buys nothing here; it opens RemoveAdsActivity and finishes the store.
		row(store, 6).findViewById(R.id.btncoinrowbuy).performClick();
		assertEquals(RemoveAdsActivity.class.getName(), nextStarted(store).getComponent().getClassName());
		assertTrue(store.isFinishing());
	}

	@Test
	public void consumedPurchaseGrantsItsPacksCoins() throws Exception {
		KeyPair keys = newKeys();
		own(keys, "magicballcoinpack3", "");
		GamePrefs prefs = GamePrefs.getInstance(context);
		long coins = prefs.getCoin();
		CoinStoreActivity store = open(CoinStoreActivity.class);
		assertEquals(coins, prefs.getCoin()); // the store's own (placeholder) key passes nothing

		// The new helper checks purchases with the test key. Running the store's own inventory
		// listener against it accepts magicballcoinpack3, and the coin count rises by 2000.
		store.iabHelper = helperWith(store, keys);
		store.iabHelper.queryInventoryAsync(store.inventoryListener);
		idle(10);

		assertEquals(coins + 2000, prefs.getCoin());
		assertTrue(alertOpenedBy(store).contains("Purchase success"));
	}

	@Test
	public void removeAdsBuyFailsUnpaidAndRestoreTurnsAdsOff() throws Exception {
		KeyPair keys = newKeys();
		own(keys, "magicballremoveads", "PAYLOAD_STRING");
		RemoveAdsActivity screen = open(RemoveAdsActivity.class);

		// The service's cancelled answer to the buy surfaces as a dialog whose message starts with
		// Error purchasing.
		tap(screen.findViewById(R.id.btnRA1));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.startsWith("Error purchasing"));

		// With the test key in place, restore finds the purchase carrying PAYLOAD_STRING, turns
		// ads off and reports through AlertActivity.
		screen.billingHelper = helperWith(screen, keys);
		tap(screen.findViewById(R.id.btnRA2));
		assertFalse(GamePrefs.getInstance(context).isAds());
		assertTrue(alertOpenedBy(screen).contains("Restore in app done"));
	}

	@Test
	public void purchasesFailingTheKeyAreRefused() throws Exception {
		KeyPair keys = newKeys();
		// magicballcoinpack6 is signed by a second pair whose public key no helper ever gets, so
		// the store refuses it: no coins are added and nothing is started.
		own(newKeys(), "magicballcoinpack6", "");
		own(keys, "magicballremoveads", "PAYLOAD_STRING");
		GamePrefs prefs = GamePrefs.getInstance(context);
		long coins = prefs.getCoin();

		CoinStoreActivity store = open(CoinStoreActivity.class);
		store.iabHelper = helperWith(store, keys);
		store.iabHelper.queryInventoryAsync(store.inventoryListener);
		idle(10);
		assertEquals(coins, prefs.getCoin());
		assertNull(nextStarted(store));

		// Remove Ads checks with its own key, which did not sign this purchase.
		RemoveAdsActivity screen = open(RemoveAdsActivity.class);
		screen.restorePurchases();
		idle(10);
		assertTrue(prefs.isAds());
		assertTrue(alertOpenedBy(screen).contains("No item to restore"));
	}

	@Test
	public void restoreKeepsAdsForAnotherDeveloperPayload() throws Exception {
		KeyPair keys = newKeys();
		// The purchase is signed with the test key, so only its payload differs from the restore
		// that turns ads off.
		own(keys, "magicballremoveads", "OTHER_PAYLOAD");
		RemoveAdsActivity screen = open(RemoveAdsActivity.class);
		screen.billingHelper = helperWith(screen, keys);

		screen.restorePurchases();
		idle(10);
		assertTrue(GamePrefs.getInstance(context).isAds());
		assertTrue(alertOpenedBy(screen).contains("No item to restore"));
	}

	@Test
	public void offlineStoresAlertAndRemoveAdsRetriesSetupOnTheNextTap() throws Exception {
		setOnline(false);
		CoinStoreActivity store = open(CoinStoreActivity.class);
		row(store, 0).findViewById(R.id.btncoinrowbuy).performClick();
		assertTrue(alertOpenedBy(store).contains("not connected"));

		RemoveAdsActivity screen = open(RemoveAdsActivity.class);
		tap(screen.findViewById(R.id.btnRA1));
		assertTrue(alertOpenedBy(screen).contains("internet connection"));
		assertNull(screen.billingHelper);

		// Back online, the next tap creates the helper and finishes its setup, yet that tap still
		// answers with the connection alert.
		setOnline(true);
		tap(screen.findViewById(R.id.btnRA2));
		assertTrue(alertOpenedBy(screen).contains("internet connection"));
		assertNotNull(screen.billingHelper);
		assertTrue(screen.billingReady);
	}
}
