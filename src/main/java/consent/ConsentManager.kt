/*
 * Gates ad setup on UMP consent: init starts AdManager only when the consent information says ads
 * may be requested. There is one instance per process, and getInstance keeps the first Application
 * it is given and ignores later ones.
 */
package consent

import android.app.Application
import app.music.AdManager
import com.google.android.ump.UserMessagingPlatform

/** The user's consent (UMP) to ads: ads are set up and requested only when it allows them. */
class ConsentManager private constructor(private val application: Application) {
    /** Whether the host wants the UMP consent guide shown. */
    var shouldShowUMPGuide = false

    fun canRequestAds() = UserMessagingPlatform.getConsentInformation(application).canRequestAds()

    fun init() {
        if (canRequestAds()) AdManager.init(application)
    }

    companion object {
        private var instance: ConsentManager? = null

        @Synchronized
        fun getInstance(application: Application) =
            instance ?: ConsentManager(application).also { instance = it }
    }
}
