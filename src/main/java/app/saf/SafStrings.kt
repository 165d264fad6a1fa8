/*
 * Both vals are resource ids, fixed when the object first loads.
 */
package app.saf

import app.resources.R

/** The texts that SafUtils shows when it asks for SD-card access. */
object SafStrings {
    val accessRequestMessage = R.string.saf_access_request
    val accessDenied = R.string.saf_access_denied
}
