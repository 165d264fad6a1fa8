/*
 * Callback for a finished feed parse; the Boolean reports acceptance.
 */
package net.fenvaro.android.xmlparser

/** Hears the parsed list of the app feed; true when it has taken the list. */
interface OnParseListener {
    fun onParseFinished(arrayList: ArrayList<*>): Boolean
}
