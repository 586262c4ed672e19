/*
 * Lists only the favorite layers, which Singleton.share.fLayers holds as index strings into the
 * full Singleton.share.fm!!.o4w_list. onResume and updateF rebuild flist from those indices,
 * layerSelect opens Hazelnut for a tapped row, and changeF toggles a favorite in the "favorite"
 * preference, copies it into fLayers and rebuilds. Adapter positions are positions in flist, so
 * they are mapped back to full-list indices before use.
 */
package m000d.food.funny.ui.fragments

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.JvmStatic

import m000d.food.funny.R
import m000d.food.funny.models.LayerModel
import m000d.food.funny.serv.PreferenceHelper
import m000d.food.funny.serv.Singleton
import m000d.food.funny.ui.FLayerDelegate
import m000d.food.funny.ui.Hazelnut
import m000d.food.funny.ui.MyFLayerListRecyclerViewAdapter

class FLayerListFragment : Fragment(), FLayerDelegate {

    private var columnCount = 1
    /**
     * Held as one list object that is cleared and refilled in place rather than reassigned, since
     * fAdapter was built around it.
     */
    private var flist = arrayListOf<LayerModel>()
    private lateinit var fAdapter: MyFLayerListRecyclerViewAdapter
    /**
     * Blocks a second Hazelnut launch from repeated taps; it is set in layerSelect and cleared
     * only in onResume, when the fragment shows again.
     */
    private var isDetailOpen = false
    private lateinit var prefs: SharedPreferences


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            columnCount = it.getInt(ARG_COLUMN_COUNT)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_item_list, container, false)
        fAdapter = MyFLayerListRecyclerViewAdapter(flist, this)
        // Set the adapter
        if (view is RecyclerView) {
            with(view) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                adapter = fAdapter
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        isDetailOpen = false
        // Index i is kept when its string form is in fLayers; for fLayers ["0","2"] and a list of
        // four layers, flist becomes entries 0 and 2 in full-list order.
        flist.clear()
        for (i in 0 until Singleton.share.fm!!.o4w_list.size) {
            if (Singleton.share.fLayers.contains(i.toString())) {
                flist.add(Singleton.share.fm!!.o4w_list[i])
            }
        }
        fAdapter.notifyDataSetChanged()

    }

    /**
     * Same rebuild as onResume, used after the favorites change without a resume.
     */
    fun updateF() {
        flist.clear()
        for (i in 0 until Singleton.share.fm!!.o4w_list.size) {
            if (Singleton.share.fLayers.contains(i.toString())) {
                flist.add(Singleton.share.fm!!.o4w_list[i])
            }
        }
        fAdapter.notifyDataSetChanged()
    }

    override fun layerSelect(pos: Int) {
        if (isDetailOpen) return
        val i = Intent(requireContext(), Hazelnut::class.java)
        // Position of the favorite layer within the full layer list
        val layerIndex = Singleton.share.fm!!.o4w_list.indexOf(flist[pos])
        Singleton.share.currentLayer = flist[pos]
        Singleton.share.currentPos = layerIndex
        isDetailOpen = true
        requireActivity().startActivity(i)
    }

    override fun changeF(pos: Int) {
        prefs = PreferenceHelper.defaultPrefs(requireContext())
        // An empty preference splits into a single empty string, which the check below removes, so
        // no empty favorite is stored.
        val fv = ArrayList(prefs.getString("favorite", "")!!.split(",").toList())
        if (fv.size > 0) {
            if (fv[0] == "") {
                fv.removeAt(0)
            }
        }
        var fp = -1
        for (j in 0 until Singleton.share.fm!!.o4w_list.size) {
            // The loop has no break, so if several layers share the same o4w_belw, the last one's
            // index is toggled.
            if (Singleton.share.fm!!.o4w_list[j].o4w_belw == flist[pos].o4w_belw) fp = j
        }
        if (fp != -1) {
            if (fv.contains(fp.toString())) {
                fv.remove(fp.toString())
            } else {
                fv.add(fp.toString())
            }
        }
        PreferenceHelper.set(prefs, "favorite", fv.joinToString(","))
        Singleton.share.fLayers = fv
        updateF()
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            FLayerListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
