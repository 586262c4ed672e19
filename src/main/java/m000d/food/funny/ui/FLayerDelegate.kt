/*
 * Callback for layer list events, each keyed by an integer position.
 */
package m000d.food.funny.ui

interface FLayerDelegate {
    fun changeF(pos: Int)
    fun layerSelect(pos: Int)
}
