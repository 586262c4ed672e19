/*
 * Holds mutable state shared across the app: a frame model, the favorite layer names, the current
 * layer with its position, and a string. It also offers helpers for checking whether a package is
 * installed and converting dp to pixels.
 */
package m000d.food.funny.serv

import android.content.Context
import android.content.pm.PackageManager
import m000d.food.funny.models.FrameModel
import m000d.food.funny.models.LayerModel

class Singleton private constructor() {

    companion object {
        val share: Singleton by lazy { SH.instance }
    }

    var fm: FrameModel? = null
    var fLayers: ArrayList<String> = ArrayList()

    var currentLayer: LayerModel? = null
    /**
     * Starts at -1 until a position is assigned.
     */
    var currentPos: Int = -1


    private object SH {
        val instance = Singleton()
    }


    fun isAppInstalledOrNot(context: Context, applicationId: String): Boolean {
        return try {
            context.packageManager.getPackageInfo(applicationId, PackageManager.GET_ACTIVITIES)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Scales by screen density, for example 10dp at density 2.0 gives 20px.
     */
    fun convertDpToPx(context: Context, dp: Float): Float {
        return dp * context.resources.displayMetrics.density
    }


    var data: String? = null
}
