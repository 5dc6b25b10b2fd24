/*
 * Drives MainActivity under Robolectric through a fake linear-acceleration sensor, a paused
 * choreographer and the ad stubs, judging behaviour only by what the views show. start registers
 * the sensor and pauses frames before setup, so later animations advance only with idle's 10 ms
 * clock steps. grows samples the image's scale mid-animation, then waits until it is back at 1, so
 * each check starts from rest. The shake tests send x-only readings and count how many in a row
 * must stand out from a baseline before the image grows.
 */
package com.allevia.eggplant.beatrhythm

import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Looper
import android.view.View

import com.google.android.gms.ads.LoadAdError

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorBuilder
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowChoreographer

import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val sensorManager = RuntimeEnvironment.getApplication().getSystemService(SensorManager::class.java)!!
    private val sensor = SensorBuilder.newBuilder().setType(Sensor.TYPE_LINEAR_ACCELERATION).build()

    private fun start(): ActivityController<MainActivity> {
        // Added before setup, so the sensor already exists when the activity starts.
        shadowOf(sensorManager).addSensor(sensor)
        ShadowChoreographer.setPaused(true) // frames follow the clock instead of running animations to their end
        return Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    private fun send(x: Float) = shadowOf(sensorManager).sendSensorEventToListeners(
        SensorEventBuilder.newBuilder(sensor, floatArrayOf(x, 0f, 0f)).build()
    )

    /** In steps of 10 ms: idleFor sets the clock first, so one long step would run a single frame. */
    private fun idle(millis: Long) = repeat((millis / 10).toInt()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
    }

    /** Whether the view is grown halfway through the 250 ms; in any case it is back to 1 after. */
    private fun grows(view: View): Boolean {
        idle(125)
        val grown = view.scaleX > 1f && view.scaleY > 1f
        idle(300)
        assertEquals(1f, view.scaleX)
        return grown
    }

    @Test
    fun startsFromTheLauncher() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val binding = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get().binding
        // isShown is true only if the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(binding.imageView.isShown && binding.adView.isShown)
        for (onpu in listOf(binding.onpu1, binding.onpu2, binding.onpu3, binding.onpu4, binding.onpu5)) {
            assertEquals(View.INVISIBLE, onpu.visibility)
        }
    }

    @Test
    fun tapShowsTheNotesInTurnAndGrowsTheTambourine() {
        val binding = start().get().binding
        val onpus = listOf(binding.onpu1, binding.onpu2, binding.onpu3, binding.onpu4, binding.onpu5)
        // Taps cycle the notes starting at onpu2: indexes 1, 2, 3, 4, then a wrap to 0 and 1, so
        // six taps cover a full round plus one.
        for (index in listOf(1, 2, 3, 4, 0, 1)) {
            val onpu = onpus[index]
            binding.imageView.performClick()
            assertEquals(listOf(onpu), onpus.filter { it.visibility == View.VISIBLE })
            assertEquals(1f, onpu.alpha)
            assertTrue(grows(binding.imageView))
            // grows has already used 425 ms; with 600 more, 1025 ms after the tap the note must
            // have faded to alpha 0 and been hidden.
            idle(600)
            assertEquals(0f, onpu.alpha)
            assertEquals(View.INVISIBLE, onpu.visibility)
        }
    }

    @Test
    fun shakeIsHeardOnlyWhileResumed() {
        val controller = start()
        // single() also checks that setup registered exactly one listener.
        val listener = shadowOf(sensorManager).listeners.single()
        repeat(6) { send(2f) }
        // Six outliers from empty queues are enough, the same count the outlier test below pins
        // down.
        assertTrue(grows(controller.get().binding.imageView))
        controller.pause()
        assertFalse(shadowOf(sensorManager).hasListener(listener))
    }

    @Test
    fun onlySixOutliersInARowSetOffTheJingle() {
        val imageView = start().get().binding.imageView
        repeat(5) { send(2f) } // with empty queues the baseline is 0
        send(0f) // a calm reading starts the count again
        repeat(5) { send(2f) }
        // Five in a row after the reset are one short, so nothing grows.
        assertFalse(grows(imageView))
        send(2f)
        assertTrue(grows(imageView))
        repeat(5) { send(2f) } // after the jingle the count starts again
        assertFalse(grows(imageView))
    }

    @Test
    fun theBaselineIsTheLastTenCalmReadings() {
        val imageView = start().get().binding.imageView
        repeat(10) { send(0f) }
        repeat(10) { send(1f) }
        repeat(6) { send(-2.4f) } // sized 2.4: 1.4 from the last ten, 1.9 from all twenty
        // With the test above, this bounds the rule: a difference of 2 from a zero baseline
        // counts, while 1.4 does not.
        assertFalse(grows(imageView))
    }

    @Test
    fun bannerLoadsAtStartAndAgainAfterAFailure() {
        val adView = start().get().binding.adView
        val request = adView.request
        assertNotNull(request)
        // Cleared so the assertSame below passes only if the failure handler calls loadAd again,
        // here with the very same request object.
        adView.request = null
        adView.adListener!!.onAdFailedToLoad(LoadAdError())
        assertSame(request, adView.request)
    }
}
