/*
 * Gson target holding two strings and a list of LayerModel entries.
 */
package m000d.food.funny.models

data class FrameModel(val o4w_hns : String, val o4w_list: ArrayList<LayerModel>, val o4w_dza : String)
