/*
 * Shows the same layer_item rows as the F adapter for a list of LayerModel, but reports taps to a
 * LayerDelegate and picks each row's icon from Singleton.share.fLayers. A row shows
 * ic_selected_layer only when that collection holds its position written as a string, for example
 * "3" for the fourth row; otherwise it shows ic_unselected_layer. Because the icon is set on every
 * bind, a recycled holder never keeps the icon of the row it showed before.
 */
package m000d.food.funny.ui

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import m000d.food.funny.R
import m000d.food.funny.models.LayerModel
import m000d.food.funny.serv.Singleton

class MyMLayerListRecyclerViewAdapter(
    private val values: List<LayerModel>,
    private val listener: LayerDelegate
) : RecyclerView.Adapter<MyMLayerListRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layer_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = values[position]
        holder.title.text = item.o4wt3
        holder.desc.text = item.o4wd4
        holder.image.setImageDrawable(
            holder.image.context.assets.open("liiinkk/${item.o4wi1}").use {
                Drawable.createFromStream(it, null)
            }
        )

        holder.image.setBackgroundResource(R.drawable.image_bg)
        holder.v.setOnClickListener {
            listener.layerSelect(position)
        }

        holder.fImage.setOnClickListener {
            listener.changeF(position)
        }

        // The key is the position's decimal text, so entries must be stored in that same form to
        // match.
        if (Singleton.share.fLayers.contains(position.toString())) {
            holder.fImage.setImageResource(R.drawable.ic_selected_layer)
        } else {
            holder.fImage.setImageResource(R.drawable.ic_unselected_layer)
        }

        holder.image.clipToOutline = true
        holder.v.clipChildren = false
        holder.v.clipToOutline = true

    }

    override fun getItemCount(): Int = values.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val v: ConstraintLayout = view.findViewById(R.id.ll_root)
        val title: TextView = view.findViewById(R.id.li_title)
        val desc: TextView = view.findViewById(R.id.li_desc)
        val image: AppCompatImageView = view.findViewById(R.id.li_image)
        val fImage: ImageView = view.findViewById(R.id.li_fb)
    }

}
