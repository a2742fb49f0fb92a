/*
 * Drives one in-app coin purchase. create sets up a BillingHelper, and the setup result arrives
 * later through SetupFinishedListener. extractDataConsole or extractDataSocial then fill the
 * shared PurchaseInfo from an Intent, runPurchase2 queues PurchaseStartTask on the purchase
 * thread, and PurchaseFinishedHandler queues ConsumeTask once the store reports success.
 * Consumption registers the purchase with CoinChargeHelper, consumes it, then charges coins or
 * buys the item and reports to the PurchaseListener. Each purchase is kept as an encrypted JSON
 * entry in secure preferences, keyed by order id, until its coin step succeeds, so the recovery
 * passes can replay unfinished ones.
 */
package com.norratro.purchase.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.util.Base64;

import com.norratro.purchase.CoinNotifier;

import com.norratro.utils.Crypto;
import com.norratro.utils.android.PreferenceStorage;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public final class InAppBillingV3 {
   
    /**
     * Set by setUp and nulled by finish. The purchase, consume and recovery paths call it without
     * a null check, so they must run between those two calls.
     */
    private BillingHelper                 mHelper;
    Context                               mContext;
    /**
     * The one mutable record of the current purchase. The extractData methods fill it, and the
     * recovery loops overwrite it for each replayed purchase. The developer payload is built from
     * it and later checked against it.
     */
    PurchaseInfo                          ggeePurchase;
    PurchaseListener                      mListener;
    RecoveryListener                      recoveryListener;
    /**
     * Set true by SetupFinishedListener only when setup succeeds, and cleared by finish. Both
     * extractData methods refuse to run while it is false.
     */
    boolean                               onInitDone        = false;
    /**
     * Set only when an extractData method accepts a positive coinId. runPurchase2 throws without
     * it.
     */
    private boolean                             onExtractDone     = false;
    /**
     * Set by runPurchase2. Once it is set, a second runPurchase2 throws and both extractData
     * methods return false.
     */
    private boolean                             purchaseStarted = false;
    /**
     * Turned on after any successful coin charge and turned off by cleanFields during setUp.
     */
    boolean                               isUpdateRecovery  = false;
    private Activity                            mAct;
    
    private OnPurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedHandler(this);
    
    
    /**
     * Class-load time in milliseconds, cast to int. It is passed to CoinNotifier.notifyPending as
     * the start of the pending window.
     */
    final static int                            startTime         = (int) System.currentTimeMillis();
    /**
     * Static and shared by every instance. ConsumeTask and both recovery passes hold it while
     * consuming or charging, so only one of them runs at a time.
     */
    static final ReentrantLock                  purchaseLock      = new ReentrantLock();
    
    /**
     * Static gate between setup and purchase start. The constructor, SetupFinishedListener and
     * handleActivityResult open it. setUp and PurchaseStartTask block on it and then close it, so
     * the next waiter blocks until someone opens it again.
     */
    static final ConditionVariable setupCondition = new ConditionVariable();
    
    /**
     * A single thread runs every purchase-start, consume and recovery task, in the order they were
     * submitted.
     */
    static final ExecutorService executor = Executors.newSingleThreadExecutor(new PurchaseThreadFactory());
    
    /**
     * Returns before setup completes; onInitDone becomes true only when SetupFinishedListener
     * receives a success. The recovery listener is the RecoveryDefaults instance.
     */
    public static InAppBillingV3 create(Context ctx, String serverKey, PurchaseListener listener) {
        Logger.debug("InAppBillingV3 initialize");
        Logger.debug("initialize", ctx, serverKey, listener);
        
        InAppBillingV3 billing = new InAppBillingV3();
        billing.setUp(ctx, serverKey, listener, RecoveryDefaults.getInstance());
        return billing;
    }
    
    /**
     * Runtime errors from dispose are logged and swallowed. In that case the assignment that nulls
     * mHelper is skipped, and the helper stays referenced.
     */
    public void finish() {
        Logger.trace("finish");
        try {
            onInitDone = false;
            if (mHelper != null) {
                Logger.trace("mHelper is null");
                mHelper.dispose();
            }
            mHelper = null;
        }
        catch (RuntimeException e) {
            Logger.debug("finish e");
        }
    }
    
    /**
     * Opening the static condition here means setUp on this new instance does not wait for an
     * earlier instance's setup callback.
     */
    private InAppBillingV3() {
        Logger.trace("Constructor");
        setupCondition.open();
    }
    
    public static void setStoreKey(String storeKey) {
        PurchaseStore.setStoreKey(storeKey);
    }
    
    /**
     * Picks each of length characters uniformly from the 62 ASCII letters and digits using
     * java.util.Random. For example, getRandomString(5) returns five such characters.
     */
    private static String getRandomString(int length) {
        Logger.debug("getRandomString", length);
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            int j = random.nextInt(chars.length());
            char c = chars.charAt(j);
            sb.append(c);
        }
        return sb.toString();
    }
    
    /**
     * The steps run in this order: null checks (which throw NullPointerException), Logger init,
     * the already-set-up check, then the condition gate. A null listener or recovery is replaced
     * by a no-op or default one, so later calls on mListener and recoveryListener need no null
     * checks.
     */
    private void setUp(Context ctx, String serverKey, PurchaseListener listener, RecoveryListener recovery) {
        Logger.debug("init", ctx, serverKey, listener, recovery);
        if (ctx == null || serverKey == null) {
            Logger.trace("NullPointerException");
            throw new NullPointerException();
        }
        
        Logger.init(ctx);
        
        if (onInitDone) {
            Logger.info("onInitDone : already set up");
            throw new IllegalStateException("already set up");
        }
        
        // Passes as soon as the condition is open, then closes it. A PurchaseStartTask queued
        // before the setup callback therefore waits until that callback opens it again.
        setupCondition.block();
        setupCondition.close();
        
        Logger.info("Starting init");
        
        cleanFields();
        
        // setup publicKey mHelper object
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
        this.mHelper = new BillingHelper(ctx, base64EncodedPublicKey);

        this.mContext = ctx;
        ggeePurchase = new PurchaseInfo();
        // The server key becomes the app id. The extractData methods only take appId from the
        // Intent while this value is null.
        ggeePurchase.setAppId(serverKey);
        
        if (listener != null) {
            Logger.trace("set inAppBillingV3Listener");
            mListener = listener;
        }
        else {
            Logger.trace("set inAppBillingV3<Null>Listener");
            mListener = NullListeners.purchaseListener();
        }
        
        if (recovery != null) {
            Logger.trace("set recoverListener");
            recoveryListener = recovery;
        }
        else {
            Logger.trace("set InAppBillingV3NullRecoveryListener");
            recoveryListener = RecoveryDefaults.getInstance();
        }
        
        Logger.trace("Starting setup");
        // Runs asynchronously. On completion, SetupFinishedListener sets onInitDone, notifies
        // mListener and reopens setupCondition.
        this.mHelper.startSetup(new SetupFinishedListener(this));
    }
    
    /**
     * Requires a successful extractData call, a non-null Activity and no earlier start on this
     * instance. It then stores the Activity for launchPurchaseFlow and hands the payment-id and
     * key fetches to the purchase thread.
     */
    public void runPurchase2(Activity act) {
        Logger.debug("runPurchase()", act);
        
        if (!this.onExtractDone) {
            Logger.trace("is not init");
            throw new IllegalStateException();
        }
        
        if (act == null) {
            Logger.trace("Activity is null");
            throw new NullPointerException();
        }
        
        if (this.purchaseStarted) {
            throw new IllegalStateException();
        }
        
        // The flag is set before the task is queued, so a second call throws even if the first
        // task has not run yet.
        this.purchaseStarted = true;
        
        mAct = act;
        executor.execute(new PurchaseStartTask(this, this));
    }
    
    /**
     * Queued on the same single thread, so recovery runs only after any purchase or consume tasks
     * already waiting.
     */
    public static void startRecoveryAsync(Context ctx, String serverKey, RecoveryListener recovery) {
        Logger.debug("startRecoveryAsync", ctx, serverKey, recovery);
        executor.execute(new RecoveryTask(ctx, serverKey, recovery));
    }
    
    /**
     * Builds a separate instance whose purchase listener is a RecoveryWrapper around that
     * instance. Any exception from setUp, including a null context or key, is logged and not
     * rethrown.
     */
    static synchronized void startRecovery(Context ctx, String serverKey, RecoveryListener recovery) {
        Logger.debug("startRecovery:", ctx, serverKey, recovery);
        try {
            InAppBillingV3 billing = new InAppBillingV3();
            billing.setUp(ctx, serverKey, new RecoveryWrapper(billing, billing), recovery);
        }
        catch (Exception e) {
            Logger.error("Recovery:" + e.toString(), e);
        }
    }
    
    /**
     * Replays purchases still owned in the store inventory. Each purchase whose payload parses is
     * consumed and charged again through runConsume. One whose DeveloperPayload constructor throws
     * NullPointerException is passed to recoveryGoogleV1Purchase instead. A BillingException or a
     * null inventory ends the pass before anything is stored or notified.
     */
    synchronized void recoveryGetPurchase() {
        Logger.trace("recoveryGetPurchase");
        
        Inventory inventory;
        try {
            Logger.trace("start get Purchases");
            inventory = mHelper.queryInventory();
        }
        catch (BillingException e) {
            Logger.error("getPurchase Error :" + e);
            return;
        }
        
        if (inventory == null) {
            Logger.info("recoveryGetPurchase :inv null");
            return;
        }
        
        List<Purchase> purchases = inventory.getAllPurchases();
        
        if (!purchases.isEmpty()) {
            Logger.trace("purchases not empty");
            // Notifies at most once per pass, before the lock is taken, and only when at least one
            // purchase is owned.
            CoinNotifier.notifyPending(this.mContext, startTime, System.currentTimeMillis());
        }
        
        Logger.trace("recoveryGetPurchase try lock");
        purchaseLock.lock();
        try {
            Iterator<Purchase> iterator = purchases.iterator();
            while (iterator.hasNext()) {
                Purchase p = iterator.next();
                Logger.trace("loop Consume Recovery ");
                DeveloperPayload payload;
                
                try {
                    payload = new DeveloperPayload(p.getDeveloperPayload(), true);
                }
                catch (NullPointerException e) {
                    Logger.trace("NullPointerException");
                    recoveryGoogleV1Purchase(p);
                    continue;
                }
                
                // Overwrites the shared PurchaseInfo for each purchase before runConsume. The
                // charge step reads its order id from this record.
                ggeePurchase.setAccessToken(payload.getAccessToken());
                ggeePurchase.setSku(p.getSku());
                ggeePurchase.setSocialGame(payload.isSocialGame());
                ggeePurchase.setSettlementType(payload.getSettlementType());
                
                // chargeCoinOnly is always true here, so a non-social purchase is charged with
                // chargeCoin, not purchaseItemWithCoin. recovery=true keeps the failures out of
                // PurchaseLogger.
                runConsume(p, true, ggeePurchase.isSocialGame(), true);
            }
        }
        finally {
            purchaseLock.unlock();
            Logger.trace("recoveryGetPurchase unlock");
        }
    }
    
    /**
     * Replays purchases saved in secure preferences, not the store inventory, and skips the
     * consume step. runGgeeChargeCoin receives the stored consume state. An entry saved after a
     * failed consume goes to reportConsumeError, while an entry stored with a successful code is
     * charged as coins. The whole pass runs under purchaseLock.
     */
    synchronized void recoveryGGEEWebApi() {
        Logger.trace("recoveryGGEEWebApi");
        Logger.trace("recoveryGGEEWebApi try lock");
        purchaseLock.lock();
        try {
            List<Purchase> purchases = loadPurchase();
            if (purchases == null) {
                Logger.info("Purchases == null");
                return;
            }
            
            if (!purchases.isEmpty()) {
                Logger.trace("purchase Empty");
                CoinNotifier.notifyPending(this.mContext, startTime, System.currentTimeMillis());
            }
            
            Iterator<Purchase> iterator = purchases.iterator();
            while (iterator.hasNext()) {
                Purchase p = iterator.next();
                Logger.debug("purchase:" + p.toString());
                DeveloperPayload payload;
                try {
                    payload = new DeveloperPayload(p.getDeveloperPayload(), true);
                }
                catch (NullPointerException e) {
                    recoveryGoogleV1GGeeWebApi(p);
                    continue;
                }
                
                ggeePurchase.setAccessToken(payload.getAccessToken());
                ggeePurchase.setSku(p.getSku());
                ggeePurchase.setSocialGame(payload.isSocialGame());
                ggeePurchase.setSettlementType(payload.getSettlementType());
                
                // billingResult is null, so a failed stored state is reported without a
                // PurchaseLogger message.
                runGgeeChargeCoin(p, p.getConsumeState(), null, true, payload.isSocialGame(), true);
            }
        }
        finally {
            purchaseLock.unlock();
            Logger.trace("recoveryGGEEWebApi unlock");
        }
    }
    
    /**
     * Called by PurchaseFinishedHandler after payload verification. The task waits behind anything
     * already queued on the purchase thread.
     */
    void consumeAsync(Purchase p) {
        Logger.debug("consumeAsync", p);
        executor.execute(new ConsumeTask(this, p));
    }
    
    /**
     * setupCondition is reopened whatever the helper returns, so a blocked setUp or
     * PurchaseStartTask can continue.
     */
    public synchronized boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug("handleActivityResult", requestCode, resultCode, data);
        boolean ret = mHelper.handleActivityResult(requestCode, resultCode, data);
        
        setupCondition.open();
        
        return ret;
    }
    
    /**
     * Copies the console Intent extras into the shared PurchaseInfo and accepts them only when
     * coinId is positive; a missing coinId defaults to -1 and is rejected. The fields are written
     * before that check, so a rejected Intent still overwrites them while onExtractDone keeps its
     * old value.
     */
    public boolean extractDataConsole(Intent intent) {
        Logger.debug("extractDataConsole", intent);
        
        boolean result = false;
        
        if (!this.onInitDone || this.purchaseStarted) {
            Logger.trace("is not state");
            return result;
        }
        
        this.ggeePurchase.setAccessToken(intent.getStringExtra("accessToken"));
        this.ggeePurchase.setSettlementType(intent.getStringExtra("settlementType"));
        this.ggeePurchase.setCoinId(intent.getIntExtra("coinId", -1));
        this.ggeePurchase.setChargeCoinOnly(intent.getBooleanExtra("isChaegeCoinOnly", false));
        this.ggeePurchase.setItemId(intent.getIntExtra("itemId", -1));
        this.ggeePurchase.setSocialGame(false);
        this.ggeePurchase.setItemCoinQuantity(intent.getStringExtra("itemCoinQuantity"));
        this.ggeePurchase.setCoinQuantity(intent.getStringExtra("coinQuantity"));
        
        if (this.ggeePurchase.getAppId() == null) {
            Logger.trace("getAppId null");
            this.ggeePurchase.setAppId(intent.getStringExtra("appId"));
        }
        
        // Coin-only purchases buy no item, so the item code is the text null rather than an Intent
        // extra.
        if (this.ggeePurchase.isChargeCoinOnly()) {
            Logger.trace("ChargeCoinOnly:true");
            this.ggeePurchase.setItemCode("null");
        }
        else {
            Logger.trace("ChargeCoinOnly:false");
            this.ggeePurchase.setItemCode(intent.getStringExtra("itemCode"));
        }
        
        if (ggeePurchase.getCoinId() <= 0) {
            Logger.trace("invalid coinId");
            return result;
        }
        
        Logger.info("extractData() console " + ggeePurchase.toString());
        
        this.onExtractDone = true;
        
        result = true;
        
        return result;
    }
    
    /**
     * The social variant reads the coin id, payment id and settlement type from the Intent and
     * stores the given server key. It sets the access token to the text null and turns the social
     * flag on. It applies the same positive-coinId rule as extractDataConsole, with the same
     * write-before-check behaviour.
     */
    public boolean extractDataSocial(Intent intent, String serverKey) {
        Logger.debug("extractDataSocial", intent, serverKey);
        
        boolean result = false;
        
        if (!this.onInitDone || this.purchaseStarted) {
            Logger.trace("is not state");
            return result;
        }
        
        this.ggeePurchase.setCoinId(intent.getIntExtra("coinId", -1));
        this.ggeePurchase.setPaymentId(intent.getStringExtra("paymentId"));
        this.ggeePurchase.setSettlementType(intent.getStringExtra("settlementType"));
        
        if (this.ggeePurchase.getAppId() == null) {
            Logger.trace("getAppId is null");
            this.ggeePurchase.setAppId(intent.getStringExtra("appId"));
        }
        
        this.ggeePurchase.setAccessToken("null");
        this.ggeePurchase.setServerKey(serverKey);
        this.ggeePurchase.setSocialGame(true);
        
        if (ggeePurchase.getCoinId() <= 0) {
            Logger.trace("invalid coinId");
            return result;
        }
        
        Logger.info("extractData() social " + ggeePurchase.toString());
        
        this.onExtractDone = true;
        
        result = true;
        
        return result;
    }
    
    /**
     * Adds or replaces this purchase's entry in the stored map. The entry holds the item type, the
     * signature, the given response code and the original JSON, encrypted with Crypto and
     * Base64-encoded. A JSONException is only logged and the map is saved anyway, so the entry for
     * this order is left out.
     */
    private void updatePurchase(Purchase p, ResponseCode r) {
        Logger.debug("updatePurchase", p, r);
        
        if (p == null) {
            return;
        }
        
        // A missing or unparseable stored value starts a fresh map, which discards any entries the
        // old value held.
        JSONObject info = loadJson();
        if (info == null) {
            info = new JSONObject();
        }
        
        JSONObject json = new JSONObject();

        byte[] encrypted = Crypto.encrypt(p.getOriginalJson().getBytes(),
                "YOUR_PURCHASE_CIPHER_KEY".getBytes());
        // NO_WRAP, so the stored text has no line breaks; loadPurchase decodes it
        // with the same flag.
        String origin = Base64.encodeToString(encrypted, Base64.NO_WRAP);

        try {
            json.put("type", p.getItemType());
            json.put("origin", origin);
            json.put("signature", p.getSignature());
            json.put("consumme", r.getCode());
            json.put("h2K84PKwuE9fM", "86sV" + getRandomString(5) + "I5ronsYGc" +getRandomString(5));
            // The order id is the key, so saving the same purchase again replaces its earlier
            // entry, for example when runConsume records RESULT_OK after the first save.
            info.put(p.getOrderId(), json);

            Logger.trace("JSON:" + json.toString());
        }
        catch (JSONException e) {
            Logger.error("JSON Create Error:", e);
        }
        
        saveJson(info);
    }
    
    /**
     * The whole map is written as one secure preference under a fixed key, so each call replaces
     * everything stored before.
     */
    private void saveJson(JSONObject info) {
        Logger.debug("saveJson", info);
        
        if (info == null) {
            Logger.trace("is null");
            PreferenceStorage.putSecure(this.mContext, "VFvJhSPm20lRI", "",
                    "YOUR_PREFS_CIPHER_KEY", "YOUR_PREFS_SALT");
        }
        else {
            PreferenceStorage.putSecure(this.mContext, "VFvJhSPm20lRI", info.toString(),
                    "YOUR_PREFS_CIPHER_KEY", "YOUR_PREFS_SALT");
        }
    }
    
    /**
     * Rebuilds Purchase objects from the stored map and restores each consume state from its saved
     * code. An entry that throws JSONException or UnsupportedEncodingException is logged and
     * skipped. The method returns an empty list, not null, when nothing could be loaded.
     */
    private List<Purchase> loadPurchase() {
        Logger.trace("loadPurchase");

        JSONObject info = loadJson();
        List<Purchase> purchases = new ArrayList<Purchase>();

        if (info == null) {
            Logger.info("loadJson : null");
        }
        else {
            Iterator<String> iterator = info.keys();
            while (iterator.hasNext()) {
                Logger.trace("json has next");
                try {
                    JSONObject json = info.getJSONObject(iterator.next());
                    
                    Logger.trace("json:" + json.toString());
                    
                    byte[] encrypted = Base64.decode(json.getString("origin"), Base64.NO_WRAP);
                    String origin = new String(Crypto.decrypt(encrypted,
                            "YOUR_PURCHASE_CIPHER_KEY".getBytes()), "UTF-8");
                    Purchase purchase = new Purchase(json.getString("type"), origin, json.getString("signature"));
                    purchase.setConsumeState(ResponseCode.fromCode(json.getInt("consumme")));
                    purchases.add(purchase);
                }
                catch (JSONException e) {
                    Logger.error("LOAD JSON ERROR:" + e);
                }
                catch (UnsupportedEncodingException e) {
                    Logger.error("LOAD JSON ERROR:" + e);
                }
            }
        }
        
        return purchases;
    }
    
    /**
     * Runs on the main thread through PurchaseStartRunnable. It builds the developer payload from
     * the current PurchaseInfo, tells the listener the purchase is starting, and launches the
     * store flow for the sku with request code 93761. The outcome goes to
     * purchaseFinishedListener. A RuntimeException is logged and reported as OTHER_ERROR.
     */
    void startIntentSenderForResult() {
        Logger.trace("startIntentSenderForResult");
        
        try {
            Logger.debug("startIntentSenderForResult");
            
            String devPayload = createDeveloperPayload();
            String sku = ggeePurchase.getSku();
            mListener.onStartPurchase();
            
            mHelper.launchPurchaseFlow(mAct, sku, "inapp", 93761, purchaseFinishedListener, devPayload);
        }
        catch (RuntimeException e) {
            Logger.error("IntentSender:", e);
            PurchaseLogger.logException();
            mListener.onError(DialogId.DIALOG_ID_OTHER_ERROR);
        }
    }
    
    /**
     * Recomputes the payload from the current PurchaseInfo and compares it with the purchase's
     * payload. Any change to the encoded fields between launch and callback makes the check fail.
     */
    final boolean verifyDeveloperPayload(Purchase p) {
        boolean result = true;
        
        Logger.debug("verifyDeveloperPayload", p);
        
        String payload = p.getDeveloperPayload();
        Logger.debug("payload:", payload);
        
        if (createDeveloperPayload().equals(payload)) {
            Logger.trace("verifyDeveloperPayload : true");
            result = true;
        }
        else {
            Logger.warn("verifyDeveloperPayload : false");
            result = false;
        }
        
        return result;
    }
    
    private String createDeveloperPayload() {
        Logger.trace("createDeveloperPayload");
        
        String result = new DeveloperPayload(ggeePurchase, true).encode();
        
        return result;
    }
    
    /**
     * Parses the payload with the second flag false, unlike the recovery loops. It copies the
     * token, sku, social flag, settlement type, item code and payment id into the shared
     * PurchaseInfo, which the completion calls then use.
     */
    private DeveloperPayload recoveryGoogleV1GetPayload(Purchase purchase) {
        Logger.debug("recoveryGoogleV1GetPayload", purchase);
        
        DeveloperPayload payload = new DeveloperPayload(purchase.getDeveloperPayload(), false);
        ggeePurchase.setAccessToken(payload.getAccessToken());
        ggeePurchase.setSku(purchase.getSku());
        ggeePurchase.setSocialGame(payload.isSocialGame());
        ggeePurchase.setSettlementType(payload.getSettlementType());
        ggeePurchase.setItemCode(payload.getItemCode());
        ggeePurchase.setPaymentId(payload.getPaymentId());
        Logger.trace("payload:" + payload.toString());
        
        return payload;
    }
    
    /**
     * Removes the entry for this order id and saves the map. It does nothing when loadJson returns
     * null.
     */
    private void deletePurchase(Purchase p) {
        Logger.debug("deletePurchase", p);
        if (p == null) {
            Logger.trace("is null");
            return;
        }
        
        JSONObject json = loadJson();
        if (json == null) {
            Logger.trace("load null");
        } else {
            Logger.trace("json.remove");
            json.remove(p.getOrderId());
            saveJson(json);
        }
    }
    
    /**
     * The steps run in a fixed order. First the purchase is registered with CoinChargeHelper; a
     * nonzero result aborts with a communication error before anything is stored. Then the
     * purchase is saved with its current consume state, consumed through the store, and stored
     * again with RESULT_OK. If consume throws, the entry is deleted and the failure code is passed
     * to runGgeeChargeCoin, which reports the error instead of charging.
     */
    boolean runConsume(Purchase p, boolean chargeCoinOnly, boolean socialGame, boolean recovery) {
        Logger.debug("run consume", p, chargeCoinOnly, socialGame, recovery);
        
        if (CoinChargeHelper.registerPurchase(this, p) != 0) {
            Logger.trace("");
            mListener.onError(DialogId.DIALOG_ID_COMMNICATION_ERROR);
            return false;
        }

        ResponseCode response = ResponseCode.RESULT_OK;
        
        // Saving before consuming leaves an entry for recoveryGGEEWebApi if consume never returns.
        savePurchase(p);
        
        // Used on the success path; the catch replaces it with the exception's result.
        BillingResult billingResult = new BillingResult(BillingOperation.CONSUME_PURCHASE, ResponseCode.RESULT_OK, "");
        
        try {
            Logger.trace("call consume");
            mHelper.consume(p);
            updatePurchase(p, ResponseCode.RESULT_OK);
        }
        catch (BillingException bl) {
            Logger.warn("consume Error", bl);
            billingResult = bl.getResult();
            response = billingResult.getResponse();
            
            if (!recovery) {
                Logger.trace("consume/recovery");
                PurchaseLogger.logError(billingResult.getMessage());
            }
            
            deletePurchase(p);
        }
        
        return runGgeeChargeCoin(p, response, billingResult, chargeCoinOnly, socialGame, recovery);
    }
    
    /**
     * A failed consume code goes to reportConsumeError. The saved entry is deleted only if that
     * call returns 0, and the listener gets ALL_FINISH either way. On success, social purchases
     * charge through chargeSocialCoin and the others through chargeCoin or purchaseItemWithCoin,
     * with 0 meaning success. For example, with socialGame false, chargeCoinOnly false and a
     * result of 0, the entry is deleted, the balance is fetched, and onFinishPurchase receives
     * that balance and the PurchaseInfo order id.
     */
    private boolean runGgeeChargeCoin(Purchase p, ResponseCode responseCode, BillingResult billingResult,
            boolean chargeCoinOnly, boolean socialGame, boolean recovery) {
        Logger.debug("runGgeeChargeCoin", p, responseCode, billingResult, chargeCoinOnly, socialGame, recovery);
        
        if (!responseCode.isSuccess()) {
            Logger.trace("consume error");
            int conResult = CoinChargeHelper.reportConsumeError(this, p, responseCode);
            if (conResult == 0) {
                Logger.trace("consume error success");
                deletePurchase(p);
            }
            
            if (!recovery && billingResult != null) {
                Logger.trace("consume error fail");
                PurchaseLogger.logError(billingResult.getMessage());
            }
            
            mListener.onError(DialogId.DIALOG_ID_OTHER_ERROR_ALL_FINISH);
            
            return false;
        }
        
        int coinResult = 1;
        
        // Social purchases keep this empty order id; only the other two paths read it from
        // PurchaseInfo.
        String orderid = "";
        if (socialGame) {
            Logger.trace("social game");
            coinResult = CoinChargeHelper.chargeSocialCoin(this, p);
        }
        else {
            if (chargeCoinOnly) {
                Logger.trace("chargeCoinOnly");
                coinResult = CoinChargeHelper.chargeCoin(this, p, recovery);
            }
            else {
                Logger.trace("item coin purchase");
                coinResult = CoinChargeHelper.purchaseItemWithCoin(this, p, recovery);
            }
            
            orderid = ggeePurchase.getOrderId();
        }
        
        if (coinResult == 0) {
            Logger.trace("coin charge success");
            
            deletePurchase(p);
            
            String balance = "";
            // The balance is fetched only for item purchases. Coin-only and social purchases pass
            // the empty initial value.
            if (!chargeCoinOnly && !socialGame) {
                Logger.trace("update balance");
                balance = CoinChargeHelper.getBalance(this);
            }
            
            isUpdateRecovery = true;
            
            // The purchase time is cast to int for the notifier.
            CoinNotifier.notifyCharged(mContext, (int) p.getPurchaseTime());
            
            Logger.info("call onFinishPurchase");
            mListener.onFinishPurchase(balance, orderid);
            
            return true;
        }
        
        Logger.trace("coin charge fail");
        // A nonzero coin result leaves the saved entry in place, so a later recoveryGGEEWebApi
        // pass can charge it.
        mListener.onError(DialogId.DIALOG_ID_CONNECTION_ERROR);
        
        return false;
    }
    
    /**
     * Handles stored purchases whose payload failed to parse. It reloads PurchaseInfo from the
     * payload and goes straight to the completion call without consuming.
     */
    private void recoveryGoogleV1GGeeWebApi(Purchase purchase) {
        Logger.debug("start: recoveryGoogleV1GGeeWebApi", purchase);
        
        recoveryGoogleV1GetPayload(purchase);
        recoveryGoogleV1ChargeCoin(purchase);
    }
    
    /**
     * The inventory variant also saves and consumes first. If consume throws, the entry is deleted
     * and no completion call is made.
     */
    private void recoveryGoogleV1Purchase(Purchase purchase) {
        Logger.debug("start: recoveryGoogleV1Purchase", purchase);
        
        recoveryGoogleV1GetPayload(purchase);
        
        savePurchase(purchase);
        
        try {
            Logger.trace("call consume");
            mHelper.consume(purchase);
            updatePurchase(purchase, ResponseCode.RESULT_OK);
        }
        catch (BillingException e) {
            Logger.warn("consume Error", e);
            
            deletePurchase(purchase);
            
            return;
        }
        
        recoveryGoogleV1ChargeCoin(purchase);
    }
    
    /**
     * Chooses coinPurchaseComplete or itemCoinPurchaseComplete from the social flag just loaded
     * from the payload. Only a result of 0 deletes the entry and notifies the charge. Failures
     * leave the entry stored and call no listener.
     */
    private void recoveryGoogleV1ChargeCoin(Purchase purchase) {
        Logger.debug("recoveryGoogleV1ChargeCoin", purchase);
        
        int coinResult = 1;
        
        if (ggeePurchase.isSocialGame()) {
            Logger.trace("runCoinPurchaseComplete");
            coinResult = CoinChargeHelper.coinPurchaseComplete(this, purchase);
        }
        else {
            Logger.trace("runPurchaseItemCoinPurchaseComplete");
            coinResult = CoinChargeHelper.itemCoinPurchaseComplete(this, purchase);
        }
        
        if (coinResult == 0) {
            Logger.trace("V1 CoinCharge success");
            
            deletePurchase(purchase);
            
            isUpdateRecovery = true;
            
            CoinNotifier.notifyCharged(mContext, (int) purchase.getPurchaseTime());
        }
    }
    
    /**
     * Stores the purchase with its own current consume state, not a fixed code.
     */
    private void savePurchase(Purchase p) {
        Logger.debug("savePurchase", p);
        
        updatePurchase(p, p.getConsumeState());
    }
    
    PurchaseInfo getGgeePurchase() {
        Logger.debug("getGgeePurchase", ggeePurchase);
        return ggeePurchase;
    }
    
    Context getContext() {
        Logger.debug("getContext", mContext);
        return mContext;
    }
    
    PurchaseListener getListener() {
        Logger.debug("getListener", mListener);
        return mListener;
    }
    
    /**
     * Resets the per-setup flags.
     */
    private void cleanFields() {
        Logger.trace("cleanFields");
        isUpdateRecovery = false;
        onExtractDone = false;
    }
    
    /**
     * Reads the stored map from secure preferences. A JSONException while parsing is swallowed,
     * and the method then returns null.
     */
    private JSONObject loadJson() {
        Logger.trace("loadJson");
        
        JSONObject json = null;
        String value = PreferenceStorage.getSecure(this.mContext, "VFvJhSPm20lRI",
                "YOUR_PREFS_CIPHER_KEY", "YOUR_PREFS_SALT");
        if (value == "") {
            Logger.info("list is Null");
        }
        else {
            try {
                json = new JSONObject(value);
            }
            catch (JSONException e) {
            }
        }

        return json;
    }
    
    @Override
    public String toString() {
        return "InAppBillingV3 [mHelper=" + this.mHelper + ", onInitDone=" + this.onInitDone + ", onExtractDone="
                + this.onExtractDone + ", mContext=" + this.mContext + ", mGgeePurchase=" + this.ggeePurchase
                + ", mListener=" + this.mListener + ", mRecoveryListener=" + this.recoveryListener
                + ", isUpdateRecovery=" + this.isUpdateRecovery + ", mAct=" + this.mAct
                + ", mPurchaseFinishedListener=" + this.purchaseFinishedListener + "]";
    }
}
