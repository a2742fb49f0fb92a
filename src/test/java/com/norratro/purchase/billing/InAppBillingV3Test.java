/*
 * Robolectric tests of InAppBillingV3 against the BillingHelper test store, which setUp resets. A
 * purchase creates an instance, reads console or social extras, sets the store's next answer, runs
 * the purchase and drains the executor and main looper. The listener turns callbacks into an event
 * list in call order. The tests then check the coin balance, the owned purchases, the encrypted
 * stored purchase records and notifications. They cover coin and item purchases, social charges,
 * recovery, finish, store errors, foreign payloads and the DeveloperPayload forms.
 */
package com.norratro.purchase.billing;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.norratro.utils.android.PreferenceStorage;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InAppBillingV3Test {
	/**
	 * This is a thread-safe list, since callbacks may be added from the executor thread while the
	 * test thread reads.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final PurchaseListener listener = new PurchaseListener() {

		@Override
		public void onSetupResult(ResponseCode code) {
			events.add("setup " + code);
		}

		@Override
		public void onStartPurchase() {
			events.add("start");
		}

		@Override
		public void onCancelPurchase() {
			events.add("cancel");
		}

		@Override
		public void onFinishPurchase(String balance, String orderId) {
			events.add("finish " + balance + " " + orderId);
		}

		@Override
		public void onError(DialogId id) {
			events.add("error " + id);
		}
	};
	private Activity activity;

	@Before
	public void setUp() {
		BillingHelper.reset();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Waits for the purchase thread, runs what it posted to the main thread, then waits again. */
	private static void drain() throws Exception {
		Runnable nothing = new Runnable() {

			@Override
			public void run() {
			}
		};
		// Waiting on an empty task lets purchase work queued before it run first.
		InAppBillingV3.executor.submit(nothing).get();
		shadowOf(Looper.getMainLooper()).idle();
		// The second wait catches work that the main-thread callbacks queued back onto the
		// executor.
		InAppBillingV3.executor.submit(nothing).get();
	}

	private static Intent console(boolean coinOnly, String itemCoins) {
		// All purchases use coinId 5 and charge 100 coins. With isChaegeCoinOnly true it is a coin
		// purchase. With false, itemCoinQuantity is what item 9 costs from the balance.
		return new Intent().putExtra("accessToken", "token").putExtra("settlementType", "card").putExtra("coinId", 5)
				.putExtra("isChaegeCoinOnly", coinOnly).putExtra("itemId", 9).putExtra("itemCoinQuantity", itemCoins)
				.putExtra("coinQuantity", "100").putExtra("appId", "app").putExtra("itemCode", "sword");
	}

	/** A console purchase that the store answers with the given code. */
	private InAppBillingV3 purchase(Intent intent, ResponseCode answer) throws Exception {
		InAppBillingV3 billing = InAppBillingV3.create(activity, "serverKey", listener);
		// extractDataConsole must succeed before runPurchase2. It returns false when required
		// extras are missing or the instance is finished.
		assertTrue(billing.extractDataConsole(intent));
		BillingHelper.setNextResponse(answer);
		billing.runPurchase2(activity);
		drain();
		return billing;
	}

	private String storedRecords() {
		// The records are read with the same key, cipher key and salt the billing code uses. An
		// empty string means nothing is stored.
		return PreferenceStorage.getSecure(activity, "VFvJhSPm20lRI", "YOUR_PREFS_CIPHER_KEY", "YOUR_PREFS_SALT");
	}

	private List<Purchase> owned() throws Exception {
		// A fresh BillingHelper sees the test store's owned list, so an empty result means every
		// purchase was consumed.
		return new BillingHelper(activity, "").queryInventory().getAllPurchases();
	}

	private int balance() {
		// CoinChargeHelper keeps the balance as a decimal string.
		return Integer.parseInt(CoinChargeHelper.getBalance(null));
	}

	@Test
	public void setupReportsOkAndNeedsContextAndKey() {
		InAppBillingV3.create(activity, "serverKey", listener);
		// Setup is reported during create itself, before any drain.
		assertEquals(Arrays.asList("setup RESULT_OK"), events);
		try {
			// A null context or server key fails at once with NullPointerException.
			InAppBillingV3.create(null, "serverKey", listener);
			fail();
		} catch (NullPointerException expected) {
		}
		try {
			InAppBillingV3.create(activity, null, listener);
			fail();
		} catch (NullPointerException expected) {
		}
	}

	@Test
	public void coinPurchaseUnpaidIsCancelledPaidIsCharged() throws Exception {
		InAppBillingV3 refused = InAppBillingV3.create(activity, "serverKey", listener);
		// An access token alone is not enough data, so extraction fails.
		assertFalse(refused.extractDataConsole(new Intent().putExtra("accessToken", "token")));

		purchase(console(true, null), ResponseCode.RESULT_USER_CANCELED);
		// Index 0 is the refused instance's setup. It is followed by the new instance's setup, the
		// start and the cancel.
		assertEquals(Arrays.asList("setup RESULT_OK", "start", "cancel"), events.subList(1, 4));

		events.clear();
		int before = balance();
		purchase(console(true, null), ResponseCode.RESULT_OK);
		String finish = events.get(events.size() - 1);
		// A coin purchase finishes with an empty balance, giving two spaces in the event, and an
		// order id of the form ORDER. followed by digits.
		assertTrue(finish, finish.matches("finish  ORDER\\.\\d+"));
		String orderId = finish.substring("finish  ".length());
		// The 100 coins land in the balance. The store purchase is consumed, the stored record for
		// that order is removed, and one notification is posted.
		assertEquals(before + 100, balance());
		assertTrue(owned().isEmpty());
		assertFalse(storedRecords().contains(orderId));
		assertEquals(1, shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void itemPurchaseSpendsCoinsOrKeepsItsRecord() throws Exception {
		int before = balance();
		purchase(console(false, "30"), ResponseCode.RESULT_OK);
		String finish = events.get(events.size() - 1);
		// 100 coins are charged and 30 are spent on the item, so before + 70 is reported as the
		// balance.
		assertTrue(finish, finish.startsWith("finish " + (before + 70) + " ORDER."));

		events.clear();
		purchase(console(false, "100000"), ResponseCode.RESULT_OK);
		// An item costing 100000 cannot be paid from the balance. The purchase ends in the
		// connection-error dialog, and the balance stays at before + 70, so the 100 coins are not
		// kept.
		assertEquals("error DIALOG_ID_CONNECTION_ERROR", events.get(events.size() - 1));
		assertEquals(before + 70, balance());
		JSONObject records = new JSONObject(storedRecords());
		assertEquals(1, records.length());
		// Only the failed item's record remains, with consumme 0; the earlier successful record
		// was removed.
		assertEquals(0, records.getJSONObject(records.keys().next()).getInt("consumme"));
	}

	@Test
	public void socialPurchaseChargesSocialCoins() throws Exception {
		InAppBillingV3 billing = InAppBillingV3.create(activity, "serverKey", listener);
		Intent social = new Intent().putExtra("coinId", 7).putExtra("paymentId", "social-pay").putExtra("appId", "app");
		// Social extras carry coinId, paymentId and appId, and the server key is passed
		// separately.
		assertTrue(billing.extractDataSocial(social, "serverKey"));
		BillingHelper.setNextResponse(ResponseCode.RESULT_OK);
		billing.runPurchase2(activity);
		drain();
		// A social charge finishes with both balance and order id empty, giving "finish " followed
		// by two spaces.
		assertEquals(Arrays.asList("setup RESULT_OK", "start", "finish  "), events);
		assertEquals("social-pay", billing.getGgeePurchase().getPaymentId());
	}

	@Test
	public void recoveryChargesOwnedAndStoredPurchases() throws Exception {
		// This leaves one stored, unconsumed record from a failed item purchase.
		purchase(console(false, "100000"), ResponseCode.RESULT_OK);
		PurchaseInfo info = new PurchaseInfo();
		info.setAccessToken("token");
		// OLD.2 carries the encrypted payload form, while OLD.1 carries a plain JSON payload, so
		// recovery must read both.
		String v2 = new DeveloperPayload(info, true).encode();
		BillingHelper.addOwnedPurchase(new Purchase("inapp", new JSONObject().put("orderId", "OLD.2").put("productId", "coin.5")
				.put("developerPayload", v2).toString(), ""));
		BillingHelper.addOwnedPurchase(new Purchase("inapp", new JSONObject().put("orderId", "OLD.1").put("productId", "coin.5")
				.put("developerPayload", "{\"paymentId\":\"PAY.V1\"}").toString(), ""));
		int before = balance();
		final boolean[] updated = new boolean[1];
		InAppBillingV3.startRecoveryAsync(activity, "serverKey", new RecoveryListener() {

			@Override
			public void onRecoveryFinished(boolean result) {
				updated[0] = result;
			}
		});
		drain();
		assertTrue(updated[0]);
		// The balance rises by 300, both owned purchases are consumed and the stored records end
		// empty. So the stored record and both store purchases are all charged.
		assertEquals(before + 300, balance());
		assertTrue(owned().isEmpty());
		assertEquals(0, new JSONObject(storedRecords()).length());
		// The recovery notification is posted with InAppBillingV3.startTime as its id.
		assertTrue(shadowOf((NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(InAppBillingV3.startTime) != null);
	}

	@Test
	public void finishRefusesFurtherPurchases() {
		InAppBillingV3 billing = InAppBillingV3.create(activity, "serverKey", listener);
		// After finish, the instance takes no new purchase data.
		billing.finish();
		assertFalse(billing.extractDataConsole(console(true, null)));
	}

	@Test
	public void storeErrorsShowTheirDialogs() throws Exception {
		purchase(console(true, null), ResponseCode.RESULT_BILLING_UNAVAILABLE);
		purchase(console(true, null), ResponseCode.RESULT_ITEM_ALREADY_OWNED);
		// Each store code maps to a dialog: RESULT_BILLING_UNAVAILABLE gives
		// DIALOG_ID_COMMNICATION_ERROR, and RESULT_ITEM_ALREADY_OWNED gives DIALOG_ID_OTHER_ERROR.
		// Setup and start come before each error.
		assertEquals(Arrays.asList("setup RESULT_OK", "start", "error DIALOG_ID_COMMNICATION_ERROR",
				"setup RESULT_OK", "start", "error DIALOG_ID_OTHER_ERROR"), events);
	}

	@Test
	public void foreignPayloadIsRejectedWithoutConsume() throws Exception {
		InAppBillingV3 billing = InAppBillingV3.create(activity, "serverKey", listener);
		billing.extractDataConsole(console(true, null));
		Purchase foreign = new Purchase("inapp", new JSONObject().put("orderId", "FOREIGN.1").put("developerPayload", "other").toString(), "");
		BillingHelper.addOwnedPurchase(foreign);
		// The handler is called directly with a successful result, so only payload checking
		// decides the outcome.
		new PurchaseFinishedHandler(billing).onPurchaseFinished(new BillingResult(BillingOperation.PURCHASE, ResponseCode.RESULT_OK, ""), foreign);
		drain();
		assertEquals("error DIALOG_ID_OTHER_ERROR_ALL_FINISH", events.get(events.size() - 1));
		// The foreign purchase fails payload checking. It ends in DIALOG_ID_OTHER_ERROR_ALL_FINISH
		// and stays owned, unconsumed.
		assertEquals(1, owned().size());
	}

	@Test
	public void developerPayloadRules() throws Exception {
		PurchaseInfo info = new PurchaseInfo();
		info.setAccessToken("token");
		info.setPaymentId("PAY.1");
		String encoded = new DeveloperPayload(info, true).encode();
		// Encoding is deterministic: the same info always gives the same string.
		assertEquals(encoded, new DeveloperPayload(info, true).encode());
		assertEquals("PAY.1", new DeveloperPayload(encoded, true).getPaymentId());
		// With the encrypted flag, null, empty, plain JSON and a Base64 string that is not a valid
		// payload all throw NullPointerException.
		String[] notEncrypted = { null, "", "{\"paymentId\":\"PAY.1\"}", "bm90IGVuY3J5cHRlZA==" };
		for (String payload : notEncrypted) {
			try {
				new DeveloperPayload(payload, true);
				fail(payload);
			} catch (NullPointerException expected) {
			}
		}
		// With the flag false the payload is read as plain JSON, and text that is not JSON gives
		// null fields instead of throwing.
		assertEquals("PAY.1", new DeveloperPayload("{\"paymentId\":\"PAY.1\"}", false).getPaymentId());
		assertNull(new DeveloperPayload("not json", false).getAccessToken());
	}
}
