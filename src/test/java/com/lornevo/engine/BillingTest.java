/*
 * Drives the Google Play billing wrapper through the IabHelper it builds, and the Amazon observer,
 * then checks which callbacks reach the engine log. Each test begins with IabInit and uses
 * awaitEngine to wait for the callbacks, because results only arrive while the main looper and
 * frames run. Owned purchases are read back with queryInventoryAsync to confirm which items are
 * still owned after consumables have been consumed.
 */
package com.lornevo.engine;

import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchaseResponse.PurchaseRequestStatus;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.lornevo.Start;
import com.lornevo.engine.util.IabHelper;
import com.lornevo.engine.util.Purchase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class BillingTest extends EngineTestCase {

	/**
	 * Initialises billing with a dummy key and returns the helper the wrapper built, so a test can
	 * seed owned purchases or the next purchase response code before acting.
	 */
	private static IabHelper setUp() throws InterruptedException {
		GooglePlayBilling.IabInit("public-key");
		return GooglePlayBilling.getHelper();
	}

	/**
	 * Gathers the sku of every purchase in the inventory; the 10 ms idle lets the asynchronous
	 * callback fill the list before it is returned.
	 */
	private static List<String> owned(IabHelper helper) {
		final List<String> skus = new ArrayList<String>();
		helper.queryInventoryAsync((result, inventory) -> {
			for (Purchase purchase : inventory.getAllPurchases())
				skus.add(purchase.getSku());
		});
		Start.idle(10);
		return skus;
	}

	@Test
	public void setupSucceedsAndRestoresWhatIsOwned() throws Exception {
		// Because castle is owned before setup completes, the setup success is expected to be
		// followed by a restore callback that reports castle with result 1.
		setUp().addOwnedPurchase("castle");
		awaitEngine("onIabSetupFinishedStaticCallback 1");
		awaitEngine("onIabRestoreResultStaticCallback castle 1");
	}

	@Test
	public void anUnpaidPurchaseFails() throws Exception {
		setUp();
		// No purchase response was set on the helper, so this unpaid request is expected to fail
		// with result 0.
		GooglePlayBilling.IabRequestPayment("sword", false);
		awaitEngine("onIabPaymentResultStaticCallback sword 0");
	}

	@Test
	public void paidAndAlreadyOwnedPurchasesSucceedAndConsumablesAreConsumed() throws Exception {
		IabHelper helper = setUp();
		// Only coins is registered as consumable. After both purchases succeed, owned lists just
		// castle, which shows coins was consumed.
		GooglePlayBilling.IabSendProductInfo("coins", true);
		helper.setNextPurchaseResponse(0);
		GooglePlayBilling.IabRequestPayment("coins", true);
		awaitEngine("onIabPaymentResultStaticCallback coins 1");
		helper.setNextPurchaseResponse(0);
		GooglePlayBilling.IabRequestPayment("castle", false);
		awaitEngine("onIabPaymentResultStaticCallback castle 1");
		assertEquals(List.of("castle"), owned(helper));
		// A repeat castle purchase with a different response code still counts as success, so the
		// castle success line appears twice in total.
		helper.setNextPurchaseResponse(7);
		GooglePlayBilling.IabRequestPayment("castle", false);
		Start.idle(10);
		assertEquals(2, count("onIabPaymentResultStaticCallback castle 1"));
	}

	@Test
	public void restoringReportsNonConsumablesAndConsumesConsumablesOneAfterAnother() throws Exception {
		IabHelper helper = setUp();
		// Idling first lets setup finish before the purchases are seeded.
		Start.idle(10);
		// Three consumables and one non-consumable are owned. Restore reports only map, no engine
		// message names potion or herb, and owned then holds just map, so every consumable was
		// consumed without being reported.
		for (String sku : new String[] {"potion", "elixir", "herb"}) {
			GooglePlayBilling.IabSendProductInfo(sku, true);
			helper.addOwnedPurchase(sku);
		}
		helper.addOwnedPurchase("map");
		GooglePlayBilling.IabRestorePurchases();
		Start.idle(10);
		assertEquals(1, count("onIabRestoreResultStaticCallback map 1"));
		assertFalse(engine().toString(), engine().stream().anyMatch(m -> m.contains("potion") || m.contains("herb")));
		assertEquals(List.of("map"), owned(helper));
	}

	@Test
	public void theOlderMarketBillingIsNotSupported() {
		// The older billing reports unsupported both before and after an instance exists, and a
		// purchase request through it returns false.
		assertFalse(InAppBillingHelper.IsBillingSupported());
		new InAppBillingHelper();
		assertFalse(InAppBillingHelper.IsBillingSupported());
		assertFalse(InAppBillingHelper.RequestPurchase("sword", "payload"));
	}

	@Test
	public void amazonPurchasesReachTheEngine() throws Exception {
		// Registering the observer routes answers to the engine; the gem request made here is
		// expected to come back with result 0.
		AmazonGameObserver observer = new AmazonGameObserver(activity);
		PurchasingManager.registerObserver(observer);
		MainActivity.AmazonRequestPayment("gem");
		awaitEngine("amazonPaymentResult 0 gem");

		// Each row holds a status, a sku and the expected result: successful and already entitled
		// give 1, and an invalid sku gives 0.
		Object[][] answers = {{PurchaseRequestStatus.SUCCESSFUL, "ruby", 1}, {PurchaseRequestStatus.ALREADY_ENTITLED, "pearl", 1},
				{PurchaseRequestStatus.INVALID_SKU, "opal", 0}};
		for (Object[] answer : answers) {
			// The response carries only the request id, so the sku in the expected line has to
			// come from this request id to sku mapping.
			activity.amazonRequestIds.put("request-" + answer[1], (String) answer[1]);
			observer.onPurchaseResponse(new PurchaseResponse("request-" + answer[1], "amazon-user",
					(PurchaseRequestStatus) answer[0], new Receipt(Item.ItemType.ENTITLED)));
			awaitEngine("amazonPaymentResult " + answer[2] + " " + answer[1]);
		}
	}
}
