/*
 * A tab-style header view that inflates a layout with a caption and a container, then styles them
 * as active or inactive. The caption comes from the XML caption attribute and is kept once
 * non-empty. Each change of active reruns setup with the XML attributes saved at construction,
 * swapping the background drawable and text color.
 */
package m000d.food.funny.views

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import m000d.food.funny.R
import java.lang.ref.WeakReference

class TopView constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs) {
    private lateinit var textView: TextView
    private lateinit var llMain: ConstraintLayout
    private lateinit var xmlAttrs: AttributeSet

    private lateinit var attributes: TypedArray

    private lateinit var titleText: String

    init {
        // Weakly holds whichever TopView was constructed last, so it doesn't keep a destroyed
        // activity alive; earlier ones are no longer reachable through it.
        instance = WeakReference(this)
        ConstraintLayout.inflate(getContext(), R.layout.top_view, this)
        // setupView does nothing when attrs is null, so a view built without XML attributes gets
        // no caption or styling.
        if (attrs != null) {
            xmlAttrs = attrs
        }
        setupView(attrs)
    }

    /**
     * Changing this restyles the view at once through setupView.
     */
    var active: Boolean = false
        set(value) {
            field = value
            setupView(xmlAttrs)
        }

    private fun setupView(attrs: AttributeSet?) {
        if (attrs != null) {

            textView = findViewById(R.id.caption)
            llMain = findViewById(R.id.ll_main)

            attributes = context.obtainStyledAttributes(xmlAttrs, R.styleable.TopView)

            // An empty or unset title is read again; a missing attribute yields "".
            if ((!::titleText.isInitialized)||(titleText=="")) {
                titleText = attributes.getString(R.styleable.TopView_caption) ?: ""
            }
            if (active){
                llMain.setBackground(context.getDrawable(R.drawable.active_tab))
                textView.setTextColor(context.resources.getColor(R.color.active_tab))
            }else{
                llMain.setBackground(context.getDrawable(R.drawable.inactive_tab))
                textView.setTextColor(context.resources.getColor(R.color.inactive_tab))
            }
            textView.setText(titleText)

            // A fresh TypedArray is obtained on each setup, so each one is recycled here.
            attributes.recycle()
        }
    }

    override fun invalidate() {
        super.invalidate()
    }

    /**
     * Converts dp to pixels by screen density, e.g. 10 dp at density 2.0 gives 20 px.
     */
    fun toDips(dips: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dips, resources.displayMetrics
        )
    }

    companion object {
        // static weak ref that gets set when the layout gets inflated
        lateinit var instance: WeakReference<TopView>
    }
}
