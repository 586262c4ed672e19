/*
 * Checks the paywall activity Store against the billing stub, whose static PURCHASES and PRODUCTS
 * lists stand for what the user holds and what is on sale. Both lists are cleared after each test
 * so nothing leaks into the next. The tests cover the paywall's price text, looping video,
 * animated button and policy links, the toast shown when no product is loaded, and which purchase
 * updates open Comb. They also check that a held subscription skips the paywall and that Store
 * reconnects after the billing service drops.
 */
package m000d.food.funny.ui

import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.time.Duration
import m000d.food.funny.Host
import m000d.food.funny.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowVideoView

@RunWith(RobolectricTestRunner::class)
class StoreTest {
    /**
     * A purchased cheeseId subscription. Its token acknowledges only while it is in PURCHASES.
     */
    private val bought = Purchase(cheeseId, Purchase.PurchaseState.PURCHASED, "token-1")

    @After
    fun clearBilling() {
        // The static lists outlive a test, so each is emptied after every test.
        BillingClient.PURCHASES.clear()
        BillingClient.PRODUCTS.clear()
    }

    private fun openStore() = Robolectric.buildActivity(Store::class.java).setup().get()

    private fun startedClass(store: Store) = shadowOf(store).nextStartedActivity?.component?.className

    @Test
    fun paywallPlaysVideoShowsPriceAndOpensLinks() {
        // The product must be on sale before Store starts, because its price is queried during
        // setup.
        BillingClient.PRODUCTS.add(SkuDetails(cheeseId, "$ 4.99"))
        val store = openStore()
        val binding = store.fightClubBillingBinding

        // The black cover stays invisible while the paywall shows. It becomes visible only when a
        // held subscription skips the paywall.
        assertEquals(View.INVISIBLE, binding.blackCheese.visibility)
        // The product's price string, "$ 4.99", is inserted into the text as it is.
        assertEquals("All mods for $ 4.99 a week", binding.cheeseTopScrollText.text.toString())
        assertTrue(binding.cheeseBotScrollText.text.startsWith("The subscription costs $ 4.99 a week"))

        val video = shadowOf(binding.cheeeseVideo)
        // The URI names a resource by number; the lines below check that this number is
        // cheese_video.
        assertEquals("android.resource://m000d.food.funny/2131755008", video.videoURIString)
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        assertEquals("cheese_video", store.resources.getResourceEntryName(2131755008))
        val player = MediaPlayer()
        // Calling the prepared listener by hand with a fresh player shows that Store turns looping
        // on once the video is ready.
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)

        // The GIF is decoded off the main thread, so the loop sleeps and idles up to 500 times of
        // 20 ms, about 10 s, until the drawable appears.
        for (i in 0 until 500) {
            if (binding.cheeseGifButton.drawable != null) break
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(binding.cheeseGifButton.drawable is GifDrawable)

        binding.cheesePrivacy.performClick()
        val privacy = shadowOf(store).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, privacy.action)
        // Both links open with ACTION_VIEW on the URL held in the app's strings.
        assertEquals(store.getString(R.string.policy_cheese_link), privacy.dataString)
        binding.cheeseTerms.performClick()
        assertEquals(store.getString(R.string.terms_cheese_link), shadowOf(store).nextStartedActivity.dataString)
    }

    @Test
    fun buyButtonToastsWithoutSkuAndLaunchesCancelledFlowWithIt() {
        val store = openStore()
        store.fightClubBillingBinding.cheeseButton.performClick()
        // With no product loaded, the buy button only shows this toast.
        assertEquals(store.getString(R.string.emppty_cheese_sku), ShadowToast.getTextOfLatestToast())

        BillingClient.PRODUCTS.add(SkuDetails(cheeseId, "$ 4.99"))
        val withSku = openStore()
        // Clears the earlier toast so that a null below means this click showed none.
        ShadowToast.reset()
        withSku.fightClubBillingBinding.cheeseButton.performClick()
        // The stub answers the flow with USER_CANCELED on the main looper. Store then shows no
        // toast, starts nothing and stays open.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(ShadowToast.getTextOfLatestToast())
        assertNull(startedClass(withSku))
        assertFalse(withSku.isFinishing)
    }

    @Test
    fun onlyAnAcknowledgedPurchaseOfTheSubscriptionOpensComb() {
        val store = openStore()
        val ok = BillingResult(BillingClient.BillingResponseCode.OK)
        val other = Purchase("other", Purchase.PurchaseState.PURCHASED, "token-2")
        val pending = Purchase(cheeseId, Purchase.PurchaseState.PENDING, "token-3")
        // All three are held, so each of their tokens acknowledges. Only bought is both purchased
        // and for cheeseId.
        BillingClient.PURCHASES.addAll(listOf(other, pending, bought))
        // other has a different SKU and pending is not yet purchased, so neither opens Comb.
        store.onPurchasesUpdated(ok, mutableListOf(other, pending))
        // An error result is ignored even when it carries a valid purchase.
        store.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.ERROR), mutableListOf(bought))
        // Not held by the billing client, so its acknowledgement fails.
        store.onPurchasesUpdated(ok, mutableListOf(Purchase(cheeseId, Purchase.PurchaseState.PURCHASED, "unknown")))
        shadowOf(Looper.getMainLooper()).idle()
        // None of the four updates started any activity.
        assertNull(startedClass(store))

        // An OK result with a purchased cheeseId whose token acknowledges opens Comb and finishes
        // Store.
        store.onPurchasesUpdated(ok, mutableListOf(bought))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Comb::class.java.name, startedClass(store))
        assertTrue(store.isFinishing)
    }

    @Test
    fun pastSubscriptionSkipsThePaywall() {
        // Held before Store starts, so the startup query finds it.
        BillingClient.PURCHASES.add(bought)
        val store = openStore()
        assertEquals(Comb::class.java.name, startedClass(store))
        assertTrue(store.isFinishing)
        // The black cover is shown over the paywall as Store closes.
        assertEquals(View.VISIBLE, store.fightClubBillingBinding.blackCheese.visibility)

        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        // With the subscription held, Host goes straight to Comb instead of Store once 3 s of
        // looper time pass.
        assertEquals(Comb::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }

    @Test
    fun lostConnectionConnectsAgain() {
        val store = openStore()
        // Added only after the first query came back empty, so the price appears only if
        // reconnecting queries again.
        BillingClient.PRODUCTS.add(SkuDetails(cheeseId, "$ 4.99"))
        // The disconnect callback is called by hand, because the stub never drops its connection
        // on its own.
        store.onBillingServiceDisconnected()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("All mods for $ 4.99 a week", store.fightClubBillingBinding.cheeseTopScrollText.text.toString())
    }
}
