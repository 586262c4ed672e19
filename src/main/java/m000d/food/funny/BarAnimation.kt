/*
 * Animates a ProgressBar linearly between two values, showing the progress as a percent in a
 * TextView.
 */
package m000d.food.funny

import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.ProgressBar
import android.widget.TextView

class BarAnimation
    (
    private val progressBar: ProgressBar,
    private val from: Float,
    private val to: Float,
    private val label: TextView
) : Animation() {
    override fun applyTransformation(
        interpolatedTime: Float, t: Transformation?
    ) {
        super.applyTransformation(interpolatedTime, t)
        val value = (from + (to - from) * interpolatedTime).toInt()
        progressBar.progress = value
        // Only multiples of 5 refresh the label; 0 to 100 at time 0.47 gives 47, which leaves the
        // label as it was.
        if (value % 5 == 0) {
            (progressBar.progress.toString() + "%").also { label.text = it }
        }
    }
}
