/*
 * Checks that the image loader holder drops its cached loaders and HTTP clients when the Tor state
 * changes. The test builds both loaders, which fills the cache. It registers the application's
 * startup helper as a Tor state listener, forces a state change, and expects all four cached
 * fields to be null afterwards.
 */
package app.image

import org.robolectric.RuntimeEnvironment
import app.tor.TorManager
import app.tor.TorState
import com.opensource.i2pradio.I2PRadioApplication
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ImageLoaderHolderTest {
    @Test
    fun torStateChangeDropsTheCachedLoaders() {
        val app = RuntimeEnvironment.getApplication() as I2PRadioApplication
        ImageLoaderHolder.getImageLoader(app)
        ImageLoaderHolder.getProxiedImageLoader(app)
        assertNotNull(ImageLoaderHolder.cachedClient)
        TorManager.addStateListener(app.startupHelper, false)
        // The new state always differs from the current one: STOPPED if it is STARTING, otherwise
        // STARTING. A change therefore happens whatever state earlier tests left behind.
        TorManager.setState(if (TorManager.state == TorState.STARTING) TorState.STOPPED else TorState.STARTING)
        assertNull(ImageLoaderHolder.imageLoader)
        assertNull(ImageLoaderHolder.privacyImageLoader)
        assertNull(ImageLoaderHolder.cachedClient)
        assertNull(ImageLoaderHolder.cachedPrivacyClient)
        // TorManager outlives the test, so the listener is removed again.
        TorManager.removeStateListener(app.startupHelper)
    }
}
