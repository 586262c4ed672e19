/*
 * Drives the catalogue activity Comb under Robolectric to check its two tabs, the all-items and
 * favourites lists, the favourite marks and the density helpers. Each test first creates Host so
 * the catalogue is loaded into Singleton.share, and it may seed the favorite preference before
 * Comb starts. Favourites live in three places: a comma-separated string of item positions in the
 * preference, the Singleton.share.fLayers list, and the mark icon on each row. The tests check
 * that these three agree after every click. The helpers idle the main looper before reading views,
 * because lists fill and lay out on later frames.
 */
package m000d.food.funny.ui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import java.time.Duration
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import m000d.food.funny.Host
import m000d.food.funny.R
import m000d.food.funny.serv.PreferenceHelper
import m000d.food.funny.serv.Singleton
import m000d.food.funny.ui.fragments.MLayerListFragment
import m000d.food.funny.views.TopView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class CatalogueTest {

    @Before
    fun loadCatalogue() {
        // Creating Host is enough to fill Singleton.share.fm, which every Comb list is built from.
        Robolectric.buildActivity(Host::class.java).create()
    }

    private fun openComb(favorite: String?): Comb {
        val context = RuntimeEnvironment.getApplication()
        // A null argument writes nothing, so the preference stays unset. The value is written
        // before Comb starts because Comb reads it on start; for example, "2" turns into fLayers
        // ["2"] in the first test.
        favorite?.let { PreferenceHelper.set(PreferenceHelper.defaultPrefs(context), "favorite", it) }
        return Robolectric.buildActivity(Comb::class.java).setup().get()
    }

    private fun list(comb: Comb): RecyclerView {
        shadowOf(Looper.getMainLooper()).idle()
        // The list is whatever view sits first in the container. It is fetched afresh each time
        // because a tab switch puts a new fragment and RecyclerView there.
        return comb.findViewById<ViewGroup>(R.id.container).getChildAt(0) as RecyclerView
    }

    private fun row(list: RecyclerView, pos: Int): View {
        // A change of the data is laid out on the next frames.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // The !! throws if no view holder exists at pos, that is, if the row has not been laid
        // out.
        return list.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun mark(list: RecyclerView, pos: Int) = row(list, pos).findViewById<ImageView>(R.id.li_fb)

    /**
     * This is the resource id the mark's drawable was created from, which tells the selected icon
     * apart from the unselected one.
     */
    private fun markRes(list: RecyclerView, pos: Int) = shadowOf(mark(list, pos).drawable).createdFromResId

    private fun titles(list: RecyclerView) =
        (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(R.id.li_title).text.toString() }

    /**
     * Null when the preference was never written.
     */
    private fun favorite() =
        PreferenceHelper.defaultPrefs(RuntimeEnvironment.getApplication()).getString("favorite", null)

    private fun caption(tab: TopView) = tab.findViewById<TextView>(R.id.caption)

    /**
     * The tab's highlight is read from the drawable resource behind its ll_main view.
     */
    private fun background(tab: TopView) = shadowOf(tab.findViewById<View>(R.id.ll_main).background).createdFromResId

    @Test
    fun tabsSwitchBetweenAllItemsAndFavourites() {
        val comb = openComb("2")
        val all = comb.findViewById<TopView>(R.id.mlayer)
        val favourites = comb.findViewById<TopView>(R.id.flayer)
        assertEquals(listOf("2"), Singleton.share.fLayers)
        // The all-items tab lists all three items whatever is marked.
        assertEquals(listOf("Burger", "Pizza", "Donut"), titles(list(comb)))
        assertEquals("All", caption(all).text.toString())
        assertEquals("Favorites", caption(favourites).text.toString())
        assertEquals(comb.getColor(R.color.active_tab), caption(all).currentTextColor)
        assertEquals(comb.getColor(R.color.inactive_tab), caption(favourites).currentTextColor)
        assertEquals(R.drawable.active_tab, background(all))

        favourites.performClick()
        // With only "2" stored, the favourites tab shows just Donut, in a fragment tagged FList.
        assertEquals(listOf("Donut"), titles(list(comb)))
        assertNotNull(comb.supportFragmentManager.findFragmentByTag("FList"))
        assertEquals(comb.getColor(R.color.inactive_tab), caption(all).currentTextColor)
        assertEquals(comb.getColor(R.color.active_tab), caption(favourites).currentTextColor)
        assertEquals(R.drawable.inactive_tab, background(all))
    }

    @Test
    fun allItemsShowEveryItemAndOpenTheDetailOnce() {
        val comb = openComb(null)
        val list = list(comb)
        assertEquals(emptyList<String>(), Singleton.share.fLayers)
        assertEquals(3, list.adapter!!.itemCount)
        assertEquals("A burger that walks and talks.", row(list, 0).findViewById<TextView>(R.id.li_desc).text.toString())
        assertNotNull(row(list, 0).findViewById<ImageView>(R.id.li_image).drawable)
        // With no favourites stored, row 0 starts with the unselected mark.
        assertEquals(R.drawable.ic_unselected_layer, markRes(list, 0))

        // The first click opens Hazelnut and records position 2 with the Donut item.
        row(list, 2).performClick()
        assertEquals(Hazelnut::class.java.name, shadowOf(comb).nextStartedActivity.component!!.className)
        assertEquals(2, Singleton.share.currentPos)
        assertEquals("Donut", Singleton.share.currentLayer!!.o4wt3)
        row(list, 1).performClick()
        // While position 2 is still recorded, a click on row 1 starts nothing and keeps position
        // 2. In DetailTest, the detail's back button is what resets the position to -1.
        assertNull(shadowOf(comb).nextStartedActivity)
        assertEquals(2, Singleton.share.currentPos)
    }

    @Test
    fun favouriteMarksStayInStepAcrossPreferenceSingletonAndBothLists() {
        // Starts from an empty stored string, so afterwards the preference holds only what the
        // clicks below add.
        val comb = openComb("")
        var list = list(comb)
        // Items 2 and 0 are added in click order, and item 1 is added and then removed. The
        // preference therefore reads "2,0", unsorted.
        mark(list, 2).performClick()
        mark(list, 0).performClick()
        mark(list, 1).performClick()
        mark(list, 1).performClick()
        list = list(comb)
        assertEquals("2,0", favorite())
        assertEquals(listOf("2", "0"), Singleton.share.fLayers)
        assertEquals(listOf(R.drawable.ic_selected_layer, R.drawable.ic_unselected_layer, R.drawable.ic_selected_layer),
            (0..2).map { markRes(list, it) })

        comb.findViewById<TopView>(R.id.flayer).performClick()
        list = list(comb)
        // The favourites tab shows items in catalogue order, Burger then Donut, even though
        // fLayers holds "2" before "0".
        assertEquals(listOf("Burger", "Donut"), titles(list))
        row(list, 1).performClick()
        // Row 1 of the filtered list is Donut, so the recorded position is its catalogue index 2,
        // not 1.
        assertEquals(2, Singleton.share.currentPos)
        assertEquals(Hazelnut::class.java.name, shadowOf(comb).nextStartedActivity.component!!.className)

        // Unmarking in the favourites tab drops the row at once and rewrites both the preference
        // and fLayers.
        mark(list, 0).performClick()
        assertEquals(listOf("Donut"), titles(list(comb)))
        assertEquals("2", favorite())
        assertEquals(listOf("2"), Singleton.share.fLayers)

        comb.findViewById<TopView>(R.id.mlayer).performClick()
        list = list(comb)
        // Back on the all-items tab, the marks reflect the removal made in the favourites tab.
        assertEquals(R.drawable.ic_unselected_layer, markRes(list, 0))
        assertEquals(R.drawable.ic_selected_layer, markRes(list, 2))
    }

    @Test
    fun moreThanOneColumnMakesAGrid() {
        val comb = openComb(null)
        // Swaps in a list fragment built with 2, committed at once so the list lookup that follows
        // finds it.
        comb.supportFragmentManager.beginTransaction().replace(R.id.container, MLayerListFragment.newInstance(2)).commitNow()
        assertEquals(2, (list(comb).layoutManager as GridLayoutManager).spanCount)
    }

    @Test
    @Config(qualifiers = "xhdpi")
    fun helpersConvertByDisplayDensity() {
        val comb = openComb(null)
        // At xhdpi the density is 2, so both helpers turn 8 dp into 16 px.
        assertEquals(16f, Singleton.share.convertDpToPx(comb, 8f), 0f)
        assertEquals(16f, comb.findViewById<TopView>(R.id.mlayer).toDips(8f), 0f)
    }
}
