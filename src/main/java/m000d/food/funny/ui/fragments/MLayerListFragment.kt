/*
 * Lists every layer in Singleton.share.fm!!.o4w_list, so an adapter position is already the
 * full-list index used both to open a layer and as its favorite key. layerSelect stores the chosen
 * layer and position in Singleton.share and starts Hazelnut. changeF toggles that index in the
 * comma-separated "favorite" preference and mirrors the result into Singleton.share.fLayers.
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
import m000d.food.funny.serv.PreferenceHelper
import m000d.food.funny.serv.Singleton
import m000d.food.funny.ui.Hazelnut
import m000d.food.funny.ui.LayerDelegate
import m000d.food.funny.ui.MyMLayerListRecyclerViewAdapter

class MLayerListFragment : Fragment(), LayerDelegate {

    private var columnCount = 1
    private lateinit var mAdapter: MyMLayerListRecyclerViewAdapter
    /**
     * Set when Hazelnut is started and reset in onResume, so further taps are ignored until the
     * fragment shows again.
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

        // Set the adapter
        mAdapter = MyMLayerListRecyclerViewAdapter(Singleton.share.fm!!.o4w_list, this)
        if (view is RecyclerView) {
            with(view) {
                layoutManager = when {
                    columnCount <= 1 -> LinearLayoutManager(context)
                    else -> GridLayoutManager(context, columnCount)
                }
                adapter = mAdapter
            }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        isDetailOpen = false
        // Redraws all rows each time the fragment returns to the front.
        mAdapter.notifyDataSetChanged()
    }

    override fun layerSelect(pos: Int) {
        if (isDetailOpen) return
        val i = Intent(requireContext(), Hazelnut::class.java)
        Singleton.share.currentLayer = Singleton.share.fm!!.o4w_list[pos]
        Singleton.share.currentPos = pos
        isDetailOpen = true
        requireActivity().startActivity(i)
    }

    override fun changeF(pos: Int) {
        prefs = PreferenceHelper.defaultPrefs(requireContext())
        // A stored value of "1,4" gives ["1","4"]; an empty value gives [""], and that lone empty
        // entry is dropped below.
        var fv = ArrayList(prefs.getString("favorite", "")!!.split(",").toList())
        if (fv.size > 0) {
            if (fv[0] == "") {
                fv.removeAt(0)
            }
        }
        // This is a toggle: with favorites ["1","4"], pos 4 leaves ["1"], and pos 2 gives
        // ["1","4","2"], stored as "1,4,2".
        if (fv.contains(pos.toString())) {
            fv.remove(pos.toString())
        } else {
            fv.add(pos.toString())
        }
        Singleton.share.fLayers = fv
        PreferenceHelper.set(prefs, "favorite", fv.joinToString(","))
        mAdapter.notifyDataSetChanged()
    }

    companion object {

        const val ARG_COLUMN_COUNT = "column-count"

        @JvmStatic
        fun newInstance(columnCount: Int) =
            MLayerListFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_COLUMN_COUNT, columnCount)
                }
            }
    }
}
