/*
 * Checks the launch activity Host under Robolectric. During setup the progress animation reaches
 * 100% and the catalogue is parsed into Singleton.share. One second later, with no subscription
 * held, Host opens Store.
 */
package m000d.food.funny

import android.os.Looper
import android.widget.ProgressBar
import android.widget.TextView
import java.time.Duration
import m000d.food.funny.serv.Singleton
import m000d.food.funny.ui.Store
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HostTest {

    @Test
    fun startAnimatesParsesDataAndOpensStoreWhenNothingIsBought() {
        val host = Robolectric.buildActivity(Host::class.java).setup().get()
        // Robolectric runs the 2.5 s progress animation through its frames while the screen shows.
        assertEquals(100, host.findViewById<ProgressBar>(R.id.progressBar).progress)
        assertEquals("100%", host.findViewById<TextView>(R.id.textView).text.toString())
        // The parsed catalogue has three items, and the first uses the image burger.png.
        assertEquals(3, Singleton.share.fm!!.o4w_list.size)
        assertEquals("burger.png", Singleton.share.fm!!.o4w_list[0].o4wi1)
        // Right after setup nothing has been started yet. The store opens only after the looper
        // runs one more second.
        assertNull(shadowOf(host).nextStartedActivity)

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertEquals(Store::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
    }
}
