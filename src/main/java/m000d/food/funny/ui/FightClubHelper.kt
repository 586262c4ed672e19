/*
 * Holds static helpers for a billing screen, bound through its generated view binding, and a
 * context passed in by the caller. The helpers open web pages, wire the privacy and terms links,
 * and play a looping bundled video. They also load an animated image with Glide, check billing
 * response codes and look for an owned subscription. No state is kept between calls, so they can
 * be called in any order once the binding's views exist.
 */
package m000d.food.funny.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.ImageView
import android.widget.Toast
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.bumptech.glide.Glide
import m000d.food.funny.R
import m000d.food.funny.databinding.ActivityFightClubBillingBinding

class FightClubHelper {
    companion object{

        /**
         * Opens the URL with ACTION_VIEW, so whichever installed app handles the link is started;
         * nothing catches the case where no app can.
         */
        fun openCheeseWebPage(webPageUrl: String, cheeseContext: Context) {
            cheeseContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(webPageUrl)))
        }

        /**
         * Starts the Comb activity first and only then finishes Store.inst; the safe call makes
         * the finish a no-op when no instance is set.
         */
        fun startSplashScreen (cheeseContext: Context){
            cheeseContext.startActivity(Intent(cheeseContext, Comb::class.java))
            Store.inst?.finish()
        }

        fun setGifCheeseButton(cheeseImage: ImageView, cheeseContext: Context) {
            Glide.with(cheeseContext).load(R.drawable.cheese_gif_animated_button).into(cheeseImage)
        }

        fun setCheeseListeners(fightClubBillingBinding: ActivityFightClubBillingBinding, cheeseContext: Context) {

            // Each link reads its URL from string resources at click time, not when the listener
            // is set.
            fightClubBillingBinding.cheesePrivacy.setOnClickListener {

                val webPageUrl =
                    cheeseContext.resources.getString(R.string.policy_cheese_link)

                openCheeseWebPage(
                    webPageUrl,
                    cheeseContext
                )
            }

            fightClubBillingBinding.cheeseTerms.setOnClickListener {

                val webPageUrl =
                    cheeseContext.resources.getString(R.string.terms_cheese_link)

                openCheeseWebPage(
                    webPageUrl,
                    cheeseContext
                )

                // Only registered once the terms page has been opened
                fightClubBillingBinding.cheeseGifButton
                    .setOnClickListener {
                    }
            }
        }

        /**
         * Only the OK response code counts as success; every other code, including user cancel,
         * gives false.
         */
        fun isCheeseBillingOk(cheeseResult: BillingResult): Boolean {

            return cheeseResult.responseCode == BillingClient.BillingResponseCode.OK
        }

        /**
         * Returns true as soon as one subscription purchase from the client's purchase query has
         * the exact SKU; a null list or no match gives false.
         */
        fun cheesePastPurchases(cheeseBillingClient: BillingClient, cheeseSku: String): Boolean {
            val cheeseQueryPurchases =
                cheeseBillingClient.queryPurchases(BillingClient.SkuType.SUBS)
            val cheesePurchesesList = cheeseQueryPurchases.getPurchasesList()
            if (cheesePurchesesList != null) {
                for (purchage in cheesePurchesesList) {
                    if (purchage.sku == cheeseSku) {
                        return true
                    }
                }
            }
            return false
        }

        fun showCheeseVideoFightClub(binding: ActivityFightClubBillingBinding, cheeseContext: Context) {

            // Builds an android.resource URI to the raw video, so the file is played from the APK
            // without being copied out.
            val mUri: Uri =
                Uri.parse("android.resource://" + cheeseContext.packageName + "/" + R.raw.cheese_video)
            binding.cheeeseVideo.setVideoURI(mUri)
            binding.cheeeseVideo.start()
            // Looping is turned on in the prepared callback, once the player exists.
            binding.cheeeseVideo.setOnPreparedListener { mp -> mp.isLooping = true }
        }

        fun showCheese(cheeseMessage: String, cheeseContext: Context) {
            Toast.makeText(cheeseContext, cheeseMessage, Toast.LENGTH_SHORT).show()
        }
    }

}
