/*
 * Checks that PlayerWrapper keeps speed and pitch together when either changes, refuses a zero
 * speed and returns to speed 1.0 after reset.
 */
package player

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The player's speed and pitch travel together in one PlaybackParams. */
@RunWith(RobolectricTestRunner::class)
class PlayerWrapperTest {
    @Test
    fun speedAndPitchKeepEachOtherUntilReset() {
        val player = PlayerWrapper()
        player.speedParams(1.5f)
        val params = player.pitchParams(0.8f)!!
        assertEquals(1.5f, params.speed, 0f)
        assertEquals(0.8f, player.speedParams(2.0f)!!.pitch, 0f)
        // A rejected speed is rolled back by asking for the old one; a speed of 0 is refused.
        player.speedParams(1.5f)
        assertNull(player.speedParams(0f))
        assertEquals(1.5f, player.speed, 0f)
        // After reset, a pitch change must come with speed 1.0, not the earlier 1.5.
        player.reset()
        assertEquals(1.0f, player.pitchParams(1.2f)!!.speed, 0f)
        player.release()
    }
}
