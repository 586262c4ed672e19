/*
 * Runs a one-product subscription screen with the Play Billing client. It connects on create, and
 * once setup succeeds it either moves on to the splash screen for an earlier purchase or queries
 * the product details. The queried SkuDetails, held in cheeseSku, gates the buy button and
 * supplies the price shown in two texts. A completed purchase of cheeseId is acknowledged, and a
 * successful acknowledgement also leads to the splash screen.
 */
package m000d.food.funny.ui

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import m000d.food.funny.R
import m000d.food.funny.databinding.ActivityFightClubBillingBinding

class Store : AppCompatActivity(),
    PurchasesUpdatedListener, AcknowledgePurchaseResponseListener,
    BillingClientStateListener {
    lateinit var fightClubBillingBinding: ActivityFightClubBillingBinding
    private var cheeseSku: SkuDetails? = null
    private lateinit var cheeseBilling: BillingClient

    companion object {
        /**
         * Set to the most recently created Store in onCreate, so other code can reach the running
         * instance.
         */
        var inst: Store? = null
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inst = this
        // cheeseInit sets the binding that onResume reads, so it must run here, before onResume.
        cheeseInit()
    }

    private fun cheeseInit() {
        fightClubBillingBinding =
            DataBindingUtil.setContentView(this, R.layout.activity_fight_club_billing)
        FightClubHelper.setGifCheeseButton(fightClubBillingBinding.cheeseGifButton, this)
        FightClubHelper.setCheeseListeners(fightClubBillingBinding, this)
        // Purchase results reach onPurchasesUpdated because this activity is the listener.
        // Connection results reach onBillingSetupFinished through the startConnection call below.
        cheeseBilling = BillingClient.newBuilder(this)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        cheeseBilling.startConnection(this)

        fightClubBillingBinding.cheeseButton.setOnClickListener {
            // cheeseSku stays null until the details query answers, so taps before then only show
            // a message instead of starting a purchase.
            if (cheeseSku != null) {
                figthClub()
            } else {
                val buildStr = resources.getString(R.string.emppty_cheese_sku)
                FightClubHelper.showCheese(buildStr, this)
            }
        }
    }

    private fun figthClub() {
        val billingFlowParams = BillingFlowParams
            .newBuilder()
        // The non-null assertion holds because the only caller checks cheeseSku first.
        cheeseBilling.launchBillingFlow(this, billingFlowParams.setSkuDetails(cheeseSku!!).build())
    }

    override fun onPurchasesUpdated(
        cheeseResult: BillingResult,
        cheeseList: MutableList<Purchase>?
    ) {
        if (FightClubHelper.isCheeseBillingOk(cheeseResult) && cheeseList != null) {
            for (purchase in cheeseList) {
                // Only purchases of cheeseId in the PURCHASED state are acknowledged. Pending
                // purchases are skipped and get no acknowledgement here.
                if (purchase.sku == cheeseId &&
                    purchase.purchaseState == Purchase.PurchaseState.PURCHASED
                ) {
                    cheeseBilling.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken).build()
                        , this
                    )
                }
            }
        }
    }


    override fun onAcknowledgePurchaseResponse(cheeseResult: BillingResult) {
        if (FightClubHelper.isCheeseBillingOk(cheeseResult)) {
            FightClubHelper.startSplashScreen(this)
        }
    }

    override fun onBillingSetupFinished(cheeseResult: BillingResult) {
        if (FightClubHelper.isCheeseBillingOk(cheeseResult)) {
            val cheesePast = FightClubHelper.cheesePastPurchases(cheeseBilling, cheeseId)
            // The helper's result for cheeseId decides the path: true opens the splash screen,
            // while false hides blackCheese and queries the product details.
            if (cheesePast) FightClubHelper.startSplashScreen(this) else {
                fightClubBillingBinding.blackCheese.visibility = View.INVISIBLE
                getCheesesSkuQuery()
            }
        }
    }

    override fun onBillingServiceDisconnected() {
        // Reconnection is tried immediately, with no delay or retry limit.
        cheeseBilling.startConnection(this)
    }

    private fun getCheesesSkuQuery(): SkuDetails? {
        // The query is asynchronous, so the returned value is what cheeseSku held when the request
        // was sent, not the new result.
        cheeseBilling.querySkuDetailsAsync(
            SkuDetailsParams.newBuilder()
                .setSkusList(listOf(cheeseId))
                .setType(BillingClient.SkuType.SUBS).build()
        ) { cheeseResponseResult, skuDetailsList ->
            if (FightClubHelper.isCheeseBillingOk(cheeseResponseResult) && skuDetailsList != null) {
                for (skuDetails in skuDetailsList) {
                    if (skuDetails.sku == cheeseId) {
                        cheeseSku = skuDetails

                        // Replaces the literal "$ 26.99" in both texts with the store's price
                        // string for this product.
                        fightClubBillingBinding.cheeseTopScrollText.text = resources.getString(R.string.cheese_privacy_policy_top_text)
                            .replace("$ 26.99", cheeseSku!!.price)
                        fightClubBillingBinding.cheeseBotScrollText.text = resources.getString(R.string.cheese_privacy_policy_bot_text)
                            .replace("$ 26.99", cheeseSku!!.price)
                    }
                }
            }
        }
        return cheeseSku
    }

    override fun onResume() {
        super.onResume()
        FightClubHelper.showCheeseVideoFightClub(fightClubBillingBinding, this)
    }
}
