/*
 * Activity that reads the comma-separated favorite names from preferences into the shared
 * Singleton list. It then shows either the full layer list or the favorites list in one container,
 * switched by two top tabs. It starts on the full list by simulating a click on the first tab.
 */
package m000d.food.funny.ui

import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentManager
import m000d.food.funny.R
import m000d.food.funny.serv.PreferenceHelper
import m000d.food.funny.serv.Singleton
import m000d.food.funny.transparentStatusBar
import m000d.food.funny.ui.fragments.FLayerListFragment
import m000d.food.funny.ui.fragments.MLayerListFragment
import m000d.food.funny.views.TopView

class Comb : AppCompatActivity() {


    private lateinit var fragmentManager: FragmentManager
    private lateinit var allLayersFragment: MLayerListFragment
    private lateinit var favoriteLayersFragment: FLayerListFragment
    private lateinit var prefs: SharedPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        transparentStatusBar(this)
        prefs = PreferenceHelper.defaultPrefs(this)
        val favorite = prefs.getString("favorite", "")
        // A stored value of "a,b" splits into [a, b].
        val favlist: MutableList<String> = favorite?.split(",")!!.toMutableList()
        // An empty preference splits into a single blank entry
        if (favlist.size > 0) {
            if (favlist[0] == "") {
                favlist.removeAt(0)
            }
        }
        // Wraps the entries in a new ArrayList before storing them in the shared state.
        Singleton.share.fLayers = ArrayList(favlist)
        supportActionBar?.hide()
        fragmentManager = supportFragmentManager
        allLayersFragment = MLayerListFragment()
        favoriteLayersFragment = FLayerListFragment()
        findViewById<TopView>(R.id.mlayer).setOnClickListener { showFrame(0) }
        findViewById<TopView>(R.id.flayer).setOnClickListener { showFrame(1) }
        // This must follow the listener setup above, since performClick runs that listener and
        // shows the full list first.
        findViewById<TopView>(R.id.mlayer).performClick()
    }

    /**
     * Marks the chosen tab active and the other inactive, then replaces the container content with
     * the matching fragment, reusing the two instances created in onCreate. Any position other
     * than 0 or 1 changes nothing.
     */
    fun showFrame(pos: Int) {
        when (pos) {
            0 -> {
                findViewById<TopView>(R.id.mlayer).active = true
                findViewById<TopView>(R.id.flayer).active = false
                fragmentManager.beginTransaction().replace(R.id.container, allLayersFragment, "MList")
                    .commit()

            }
            1 -> {
                findViewById<TopView>(R.id.mlayer).active = false
                findViewById<TopView>(R.id.flayer).active = true
                fragmentManager.beginTransaction().replace(R.id.container, favoriteLayersFragment, "FList")
                    .commit()

            }
        }

    }
}
