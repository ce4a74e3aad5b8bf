/*
 * Shows the subscription screen, fills its price labels from the store's subscription SKU details,
 * and passes purchases to the app's backend. onCreate binds the views and creates a BillingManager
 * with mBillingUpdateListener. When the manager reports setup finished, the listener queries
 * "subs" SKUs and writes weekly and period prices. Purchase updates are turned into
 * SubscriptionRequest objects and cached in subscriptionDetail by SKU. Button clicks either
 * re-send a cached purchase through sendToServer or start a new purchase flow, and a server reply
 * with code 1 refreshes and saves the user profile.
 */
package com.obvizo.musclematics.ui.subscription

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetailsResponseListener
import com.obvizo.musclematics.R
import com.obvizo.musclematics.rest.model.BaseResponse
import com.obvizo.musclematics.rest.model.LoginResponse
import com.obvizo.musclematics.rest.model.SubscriptionRequest
import com.obvizo.musclematics.rest.model.SubscriptionResponse
import com.obvizo.musclematics.ui.main.BaseActivity
import com.obvizo.musclematics.ui.subscription.billing.BillingConstants
import com.obvizo.musclematics.ui.subscription.billing.BillingManager
import com.obvizo.musclematics.ui.subscription.billing.BillingProvider
import com.obvizo.musclematics.utils.Constants
import com.obvizo.musclematics.utils.Logger
import com.squareup.moshi.Moshi

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import io.realm.Realm

import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Currency

import kotlin.math.pow

class SubscriptionActivity : BaseActivity(), BillingProvider {

    internal val TAG = "SubscriptionActivity"

    lateinit var realm: Realm
    private var mBillingManager: BillingManager? = null
    lateinit var bgImage: ImageView
    lateinit var subsBtnMonthly: Button
    lateinit var subsBtnSixMonthly: Button
    lateinit var priceWeekly1: TextView
    lateinit var priceWeekly2: TextView
    lateinit var priceMonthly1: TextView
    lateinit var priceMonthly2: TextView
    lateinit var back: ImageView
    /**
     * Cache of purchases reported by onPurchasesUpdated, keyed by SKU; a later purchase with the
     * same SKU replaces the earlier entry, and the button handlers read it to decide whether to
     * buy or re-send.
     */
    lateinit var subscriptionDetail: HashMap<String, SubscriptionRequest>
    private var mIsSubscribedMonthly = false
    private var mIsSubscribedHalfYearly = false
    lateinit var progressBar: ProgressBar
    /**
     * Set by either subscribe button and cleared in sendToServer's onNext; while set, each
     * purchase in a purchase update is also sent to the server, not just cached.
     */
    private var isSubscribedbtnClicked = false

    /**
     * The !! makes this throw NullPointerException if read before onCreate assigns
     * mBillingManager.
     */
    override val billingManager: BillingManager
        get() = mBillingManager!!

    override val isMonthlySubscribed: Boolean
        get() = mIsSubscribedMonthly

    override val isHalfYearlySubscribed: Boolean
        get() = mIsSubscribedHalfYearly

    private val mBillingUpdateListener = object : BillingManager.BillingUpdatesListener {
        override fun onBillingClientSetupFinished() {
            Logger.d(TAG, "onBillingClientSetupFinished()")
            // Runs only after the manager signals setup is done, so the SKU query is not issued
            // against an unready client.
            mBillingManager?.querySkuDetailsAsync(
                "subs",
                BillingConstants.getSkuList("subs"),
                SkuDetailsResponseListener { responseCode, skuDetailsList ->
                    if (responseCode != BillingClient.BillingResponse.OK) {
                        Logger.i(TAG, "Unsuccessful query for type: subs. Error code: " + responseCode)
                    } else if (skuDetailsList != null
                        && skuDetailsList!!.size > 0
                    ) {
                        // "#.##" with CEILING rounds up to at most two decimals and drops trailing
                        // zeros, so a per-week share is never shown below the true amount.
                        val df = DecimalFormat("#.##");
                        df.roundingMode = RoundingMode.CEILING;
                        for (skuDetails in skuDetailsList) {
                            Logger.d(TAG, "Adding sku: " + skuDetails)
                            // Currency.getInstance throws IllegalArgumentException for a code it
                            // does not know; the symbol it yields depends on the device's default
                            // locale.
                            val c: Currency = Currency.getInstance(skuDetails.priceCurrencyCode)
                            if (skuDetails.sku == "com.obvizo.musclematics.monthly") {
                                // weekly price: monthly price spread over 4 weeks
                                val d = skuDetails.priceAmountMicros * 10.0.pow(-6.0) / 4
                                val text = String.format(
                                    getString(R.string.price_per_week),
                                    c.symbol + df.format(d)
                                )
                                priceWeekly1.text = text
                                priceMonthly1.text =
                                    String.format(getString(R.string.price_per_month), skuDetails.price)
                            }
                            if (skuDetails.sku == "com.obvizo.musclematics.sixmonth") {
                                // weekly price: six-month price spread over 24 weeks
                                val d = skuDetails.priceAmountMicros * 10.0.pow(-6.0) / 24
                                val text = String.format(
                                    getString(R.string.price_per_week),
                                    c.symbol + df.format(d)
                                )
                                priceWeekly2.text = text
                                priceMonthly2.text =
                                    String.format(
                                        getString(R.string.price_per_half_yearly),
                                        skuDetails.price
                                    )
                            }
                        }
                    }
                }
            )
        }

        override fun onConsumeFinished(token: String?, @BillingClient.BillingResponse result: Int) {
        }

        override fun onPurchasesUpdated(purchasesList: List<Purchase>?) {
            // Hides the spinner shown in onCreate or by a subscribe button once the billing
            // manager reports purchases.
            progressBar.visibility = ProgressBar.GONE
            Logger.d(TAG, "onPurchasesUpdated()")
            // A null list leaves the cache and flags unchanged.
            purchasesList?.forEach { purchase ->
                val subscriptionRequest = SubscriptionRequest()
                subscriptionRequest.purchaseToken = purchase.purchaseToken
                subscriptionRequest.orderId = purchase.orderId
                subscriptionRequest.isAutoRenewing = purchase.isAutoRenewing
                subscriptionRequest.packageName = purchase.packageName
                subscriptionRequest.productId = purchase.sku
                subscriptionRequest.purchaseTime = purchase.purchaseTime
                // Sending happens before the cache is updated, and only after a button click, so
                // purchases reported on launch or resume are cached without contacting the server.
                if (isSubscribedbtnClicked) sendToServer(subscriptionRequest)
                // Both "com.musclematics.product1" and the six-month SKU set the half-yearly flag;
                // other SKUs are ignored.
                when (purchase.sku) {
                    "com.musclematics.product1" -> {
                        subscriptionDetail["com.musclematics.product1"] = subscriptionRequest
                        mIsSubscribedHalfYearly = true
                    }
                    "com.obvizo.musclematics.monthly" -> {
                        subscriptionDetail["com.obvizo.musclematics.monthly"] = subscriptionRequest
                        mIsSubscribedMonthly = true
                    }
                    "com.obvizo.musclematics.sixmonth" -> {
                        subscriptionDetail["com.obvizo.musclematics.sixmonth"] = subscriptionRequest
                        mIsSubscribedHalfYearly = true
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_subscription)

        subscriptionDetail  = hashMapOf()
        realm = Realm.getDefaultInstance()
        bgImage = findViewById(R.id.imageView6)
        subsBtnMonthly = findViewById(R.id.subs_btn)
        subsBtnSixMonthly = findViewById(R.id.subs_btn1)
        priceWeekly1 = findViewById(R.id.price_weekly1)
        priceWeekly2 = findViewById(R.id.price_weekly2)
        priceMonthly1 = findViewById(R.id.monthly_price1)
        priceMonthly2 = findViewById(R.id.monthly_price2)
        progressBar = findViewById(R.id.progressBar6)
        back = findViewById(R.id.imageView15)

        subsBtnMonthly.setOnClickListener{
            onSubscribeMonthlyButtonClicked()
        }
        subsBtnSixMonthly.setOnClickListener{
            onSubscribeSixMonthlyButtonClicked()
        }


        back.setOnClickListener {
            finish()
        }

        // Stays visible until onPurchasesUpdated or one of sendToServer's callbacks hides it.
        progressBar.visibility = View.VISIBLE
        mBillingManager = BillingManager(this, mBillingUpdateListener)

    }

    /**
     * Prefers a cached purchase in the order monthly, six-month, product1 and re-sends it to the
     * server; the store purchase flow for the monthly SKU starts only when nothing is cached.
     */
    fun onSubscribeMonthlyButtonClicked() {
        progressBar.visibility = View.VISIBLE
        isSubscribedbtnClicked = true
        val monthlyRequest = subscriptionDetail["com.obvizo.musclematics.monthly"]
        val sixMonthlyRequest = subscriptionDetail["com.obvizo.musclematics.sixmonth"]
        val testRequest = subscriptionDetail["com.musclematics.product1"]

        if (monthlyRequest != null)
            sendToServer(monthlyRequest)
        else if (sixMonthlyRequest != null)
            sendToServer(sixMonthlyRequest)
        else if (testRequest != null)
            sendToServer(testRequest)
        else
            mBillingManager?.initiatePurchaseFlow("com.obvizo.musclematics.monthly", "subs")
    }

    /**
     * Same as the monthly handler, but the six-month purchase is checked first and is the SKU
     * bought when the cache is empty.
     */
    fun onSubscribeSixMonthlyButtonClicked() {
        progressBar.visibility = View.VISIBLE
        isSubscribedbtnClicked = true
        val sixMonthlyRequest = subscriptionDetail["com.obvizo.musclematics.sixmonth"]
        val monthlyRequest = subscriptionDetail["com.obvizo.musclematics.monthly"]
        val testRequest = subscriptionDetail["com.musclematics.product1"]

        if (sixMonthlyRequest != null)
            sendToServer(sixMonthlyRequest)
        else if (monthlyRequest != null)
            sendToServer(monthlyRequest)
        else if (testRequest != null)
            sendToServer(testRequest)
        else
            mBillingManager?.initiatePurchaseFlow("com.obvizo.musclematics.sixmonth", "subs")
    }

    override fun onResume() {
        super.onResume()
        // Re-reads purchases whenever the screen returns to the foreground, for example after the
        // store's purchase dialog, as long as the manager reports BillingResponse.OK.
        if (mBillingManager != null && mBillingManager?.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            mBillingManager?.queryPurchases()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Closes the Realm instance opened in onCreate, skipping the close if it is already
        // closed.
        if (realm != null) {
            if (!realm.isClosed) {
                realm.close()
            }
        }
    }

    /**
     * Posts one purchase to the backend with the stored access token; the spinner is hidden on
     * either a reply or an error.
     */
    private fun sendToServer(subscriptionRequest: SubscriptionRequest) {
        Logger.d(
            TAG, "subscriptionRequest:" +
                    Moshi.Builder().build().adapter<SubscriptionRequest>(SubscriptionRequest::class.java).toJson(subscriptionRequest)
        )
        val observer = object : DisposableObserver<BaseResponse<SubscriptionResponse>>() {

            override fun onNext(subscriptionResponseBaseResponse: BaseResponse<SubscriptionResponse>) {
                Logger.d(
                    TAG, "response:" +
                            Moshi.Builder().build().adapter<SubscriptionResponse>(SubscriptionResponse::class.java).toJson(subscriptionResponseBaseResponse.data)
                )
                progressBar.visibility = ProgressBar.GONE
                // Clearing the flag means later purchase updates are only cached until a button is
                // pressed again.
                isSubscribedbtnClicked = false
                if (subscriptionResponseBaseResponse.isSuccess) {
                    val response = subscriptionResponseBaseResponse.data
                    if (response != null) {
                        // Only codes 1, 3, 4 and 7 lead to further action; any other code, a
                        // failed response or a null body just leaves the spinner hidden.
                        when (response.code) {
                            1 -> {
                                fetchUserProfile()
                            }
                            3 -> {
                                // Shows the server's message with a button that opens the system
                                // Settings screen and a cancel button that closes the dialog.
                                showPopup(subscriptionResponseBaseResponse.message, getString(R.string.settings), DialogInterface.OnClickListener { _, _ ->
                                    startActivity(Intent(Settings.ACTION_SETTINGS))
                                }, getString(R.string.cancel), DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.dismiss()
                                })
                            }
                            4 -> {
                                showPopup(subscriptionResponseBaseResponse.message, getString(R.string.ok), DialogInterface.OnClickListener { dialog, _ ->
                                    dialog.dismiss()
                                }, null, null)
                            }
                            7 -> {
                                // Retries the purchase flow for the SKU that was sent: the monthly
                                // SKU if the request was monthly, otherwise the six-month SKU,
                                // including when it was product1.
                                if (subscriptionRequest.productId.equals("com.obvizo.musclematics.monthly"))
                                    mBillingManager?.initiatePurchaseFlow("com.obvizo.musclematics.monthly", "subs")
                                else
                                    mBillingManager?.initiatePurchaseFlow("com.obvizo.musclematics.sixmonth", "subs")
                            }
                        }
                    }
                }
            }

            override fun onError(e: Throwable) {
                progressBar.visibility = ProgressBar.GONE
            }

            override fun onComplete() = Unit
        }
        // The request runs on the IO scheduler, and the callbacks run on the main thread because
        // they change views.
        mApiInterface.subscribe(getAccessToken(), subscriptionRequest)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(observer)
    }

    /**
     * Called after a code 1 reply to reload the user's profile; a successful, non-null result is
     * saved as a LOGIN_USER login.
     */
    private fun fetchUserProfile() {
        val observer = object : DisposableObserver<BaseResponse<LoginResponse>>() {

            override fun onNext(loginModelBaseResponse: BaseResponse<LoginResponse>) {
                if (loginModelBaseResponse.isSuccess) {
                    val user = loginModelBaseResponse.data
                    if (user != null) {
                        saveLoginDetails(user, Constants.LoginType.LOGIN_USER.id)
                    }
                }
            }

            // Errors and completion are ignored, so a failed profile reload leaves the previously
            // saved details in place.
            override fun onError(e: Throwable) = Unit
            override fun onComplete() = Unit
        }
        mApiInterface.getProfileData(getAccessToken())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeWith(observer)
    }


}
