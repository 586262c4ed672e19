/*
 * Callback for item selection and a position-based change in layer lists.
 */
package m000d.food.funny.ui

interface LayerDelegate {

    fun layerSelect(pos: Int)

    fun changeF(pos: Int)
}
