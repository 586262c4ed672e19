/*
 * Shows a loading bar while a billing connection checks for a purchased "amazing_mod" subscription
 * and the "hurry.json" asset is parsed into Singleton's fm. A runnable posted 3 seconds after
 * parsing ends the connection and starts either Comb (if eoa was set) or Store, as a fresh task.
 * eoa is read only at that moment, so a setup callback that arrives later does not change the
 * choice.
 */
package m000d.food.funny

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.io.IOException

import m000d.food.funny.models.FrameModel
import m000d.food.funny.serv.Singleton
import m000d.food.funny.ui.Comb
import m000d.food.funny.ui.Store

class Host : AppCompatActivity(), PurchasesUpdatedListener {
    /**
     * Set only by the billing setup callback and never reset; read once by the delayed runnable in
     * loadData.
     */
    var eoa = false
    lateinit var oae: BillingClient

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_first)

        // This activity is the purchase listener, though its onPurchasesUpdated does nothing.
        oae = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build()
        oae.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(p0: BillingResult) {
                if (p0.responseCode == BillingClient.BillingResponseCode.OK) {
                    val purs = oae.queryPurchases(BillingClient.SkuType.SUBS)
                    if (purs.purchasesList != null) {
                        for (i in purs.purchasesList!!.indices) {
                            // Any single entry with sku "amazing_mod" in PURCHASED state sets the
                            // flag; pending or other entries leave it unchanged.
                            if (purs.purchasesList!![i].sku == "amazing_mod" &&
                                purs.purchasesList!![i].purchaseState == Purchase.PurchaseState.PURCHASED) {
                                eoa = true
                            }
                        }
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }})
        transparentStatusBar(this)
        supportActionBar?.hide()
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Restarts on every resume, filling 0 to 100 over 2500 ms, ahead of the 3000 ms navigation
        // delay.
        val anim = BarAnimation(findViewById(R.id.progressBar),0f,100f, findViewById(R.id.textView))
        anim.duration = 2500
        findViewById<ProgressBar>(R.id.progressBar).startAnimation(anim)
    }

    private fun loadData() {
        // This is null if the asset can't be read, and Gson then yields a null fm.
        Singleton.share.data = getData(this, "hurry.json")
        val gson = Gson()
        val type = object : TypeToken<FrameModel>() {}.type
        Singleton.share.fm = gson.fromJson(Singleton.share.data, type)
        // Leave the splash after a fixed delay: subscribers go to Comb, everyone else to Store
        Handler(Looper.getMainLooper()).postDelayed({
            oae.endConnection()
            if (eoa)
                startActivity(Intent(this, Comb::class.java).also {
                    // Clearing the task means Back from the next screen does not return here.
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
            else
                startActivity(Intent(this, Store::class.java).also {
                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                })
        }, 3000)
    }

    /**
     * Reads the whole asset as text and closes the reader via use; an IOException is printed and
     * gives null.
     */
    private fun getData(context: Context, fileName: String): String? {
        return try {
            val br = context.assets.open(fileName).bufferedReader()
            br.use { it.readText() }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }

    override fun onPurchasesUpdated(p0: BillingResult, p1: MutableList<Purchase>?) {
    }
}

/**
 * Разные функции
 */
fun transparentStatusBar(activity: Activity) {
    // Below API 30, layout flags let content draw under the status bar; from API 30 on, the bar is
    // made transparent and translucent instead.
    if (Build.VERSION.SDK_INT < 30)
        activity.window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
    else {
        activity.window.statusBarColor = Color.TRANSPARENT
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        activity.window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
