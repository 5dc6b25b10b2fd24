/*
 * An Android screen that plays a tambourine and sends a note view flying in a random direction
 * when the main image is tapped, and plays a jingle when the phone is shaken. onCreate builds one
 * SoundPool that both the tap handler and the sensor listener use, puts five note views in a ring
 * that taps reuse, and loads eight direction animations. The sensor listener is created in
 * onCreate, registered in onResume and unregistered in onPause. A banner ad is requested at start,
 * and the pool is released in onDestroy.
 */
package com.allevia.eggplant.beatrhythm

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.media.AudioAttributes
import android.media.SoundPool
import android.os.Bundle
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.allevia.eggplant.beatrhythm.databinding.ActivityMainBinding

import java.util.LinkedList
import java.util.Queue

class MainActivity : AppCompatActivity() {

    /**
     * Inside the sensor listener this name is shadowed by the listener's own 1.5f value, and the
     * listener's comparisons use that one.
     */
    private val LINER_ACCELEROMETER_THRESHHOLD = 5.0f
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var accelerometerSenerListener: SensorEventListener? = null
    lateinit var binding: ActivityMainBinding
    /**
     * Index of the note view used last; it starts at 0, but each call advances it before use, so
     * the first tap shows onpu2.
     */
    private var onpuNumber = 0
    private val onpuList: ArrayList<View> = ArrayList()
    private lateinit var pool: SoundPool

    /**
     * Advances the index and wraps it at the list size, so with five views taps cycle through 1,
     * 2, 3, 4, 0, 1 and so on.
     */
    private fun getCountUpIndex(): Int {
        onpuNumber += 1
        if (onpuNumber >= onpuList.size) {
            onpuNumber = 0
        }
        return onpuNumber
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        MobileAds.initialize(this) {}
        val adRequest = AdRequest.Builder().build()

        binding.adView.adListener = object : AdListener() {
            override fun onAdLoaded() {}
            // Each failure requests the same ad again at once, so loading repeats until one
            // attempt succeeds.
            override fun onAdFailedToLoad(adError: LoadAdError) {
                binding.adView.loadAd(adRequest)
            }

            override fun onAdOpened() {}
            override fun onAdClicked() {}
            override fun onAdClosed() {}
        }
        binding.adView.loadAd(adRequest)

        val attributes = AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
            .build()

        // Two streams at most; when a third sound starts, SoundPool stops a lower-priority stream,
        // and the jingle is played at priority 1 against the tambourine's 0.
        pool = SoundPool.Builder()
            .setAudioAttributes(attributes)
            .setMaxStreams(2)
            .build()

        // A sixth tap in quick succession takes a view that may still be animating and restarts
        // it.
        onpuList.add(binding.onpu1)
        onpuList.add(binding.onpu2)
        onpuList.add(binding.onpu3)
        onpuList.add(binding.onpu4)
        onpuList.add(binding.onpu5)


        val animationList = mutableListOf<Animation>()

        animationList.add(AnimationUtils.loadAnimation(this,R.anim.onpu_up))
        animationList.add(AnimationUtils.loadAnimation(this,R.anim.onpu_up_right))
        animationList.add(AnimationUtils.loadAnimation(this,R.anim.onpu_right))
        animationList.add(AnimationUtils.loadAnimation(this,R.anim.onpu_down_right))
        animationList.add(AnimationUtils.loadAnimation(this,R.anim.onpu_down))
        animationList.add(AnimationUtils.loadAnimation(this,R.anim.onpu_down_left))
        animationList.add(AnimationUtils.loadAnimation(this,R.anim.onpu_left))
        animationList.add(AnimationUtils.loadAnimation(this,R.anim.onpu_up_left))

        val tambourine1 = pool.load(this, R.raw.tambourine1, 1)
        val jingle = pool.load(this, R.raw.jingle, 2)
        binding.imageView.setOnClickListener {
            pool.play(tambourine1, 1f, 1f, 0, 0, 1f)
            animateScale(it, 1.25f, 250)
            val onpu = onpuList[getCountUpIndex()]
            onpu.visibility = View.VISIBLE
            // animateAlpha fades from the view's current alpha to 0, so alpha must be reset to 1
            // first or a reused view would stay faded.
            onpu.alpha = 1f
            animateAlpha(onpu, 400)
            val animation = animationList.random()
            // Each Animation object is shared across taps, so this replaces any listener that an
            // earlier tap set on the same direction.
            animation.setAnimationListener(object: Animation.AnimationListener{
                override fun onAnimationRepeat(p0: Animation?) {
                }

                override fun onAnimationEnd(p0: Animation?) {
                    // Hides the note once its flight ends, so it does not stay drawn where the
                    // animation left it.
                    onpu.visibility = View.INVISIBLE
                }

                override fun onAnimationStart(p0: Animation?) {
                }

            })
            onpu.startAnimation(animation)


        }

        // If any step here throws, all three fields become null, and onResume and onPause then
        // skip registration.
        try {
            sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
            accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION)

            // Plays the jingle once the acceleration deviates from its recent average several times in a row
            accelerometerSenerListener = object : SensorEventListener {
                private val LINER_ACCELEROMETER_THRESHHOLD = 1.5f
                // Each queue holds the last ten calm absolute readings for one axis. The running
                // average of these readings is the baseline that new readings are compared with.
                private val queueX: Queue<Float> = LinkedList<Float>()
                private val queueY: Queue<Float> = LinkedList<Float>()
                private val queueZ: Queue<Float> = LinkedList<Float>()
                private var overThresholdsCount = 0

                // Returns 0 for an empty queue, so the first readings are compared against zero;
                // for example, a queue of 1, 2 and 3 gives 2.
                private fun avg(queue: Queue<Float>): Float {
                    var avg = 0f
                    synchronized(queue) {
                        if (queue.size > 0) {
                            for (value in queue) {
                                avg += value
                            }
                            avg /= queue.size.toFloat()
                        }
                    }
                    return avg
                }

                // Drops the oldest entries until the queue holds at most ten.
                private fun addItem(queue: Queue<Float>, value: Float) {
                    val MAX_QUEUE_SIZE = 10
                    synchronized(queue) {
                        queue.add(value)
                        while (MAX_QUEUE_SIZE < queue.size) {
                            queue.poll()
                        }
                    }
                }

                // A reading counts as a deviation if any axis differs from its average by more
                // than 1.5; for example, an average of 0.4 and a new x of 2.5 give dx 2.1. A
                // deviating reading is never added to the queues, so the baseline stays at rest
                // values. Five deviations raise the count to 5, and the sixth in a row plays the
                // jingle and resets the count. Any calm reading resets the count.
                override fun onSensorChanged(event: SensorEvent) {
                    val x = Math.abs(event.values[0])
                    val y = Math.abs(event.values[1])
                    val z = Math.abs(event.values[2])
                    val dx = Math.abs(avg(queueX) - x)
                    val dy = Math.abs(avg(queueY) - y)
                    val dz = Math.abs(avg(queueZ) - z)
                    if (LINER_ACCELEROMETER_THRESHHOLD < dx || LINER_ACCELEROMETER_THRESHHOLD < dy || LINER_ACCELEROMETER_THRESHHOLD < dz) {
                        if (overThresholdsCount < 5) {
                            overThresholdsCount++
                        } else {
                            pool.play(jingle, 1f, 1f, 1, 0, 1f)
                            animateScale(binding.imageView, 1.25f, 250)
                            overThresholdsCount=0
                        }
                        return
                    }
                    addItem(queueX, x)
                    addItem(queueY, y)
                    addItem(queueZ, z)
                    overThresholdsCount = 0
                }

                override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
            }
        } catch (ex: Exception) {
            sensorManager = null
            accelerometer = null
            accelerometerSenerListener = null
        }


    }

    fun animateScale(target: View, scale: Float, duration: Long) {
        ObjectAnimator.ofPropertyValuesHolder(
            target,
            PropertyValuesHolder.ofFloat("scaleX", 1f, scale, 1f),
            PropertyValuesHolder.ofFloat("scaleY", 1f, scale, 1f)
        ).apply {
            setDuration(duration)
        }.start()
    }

    private fun animateAlpha(target: View, duration: Long) {
        ObjectAnimator.ofPropertyValuesHolder(target, PropertyValuesHolder.ofFloat("alpha", 0f))
            .apply {
                setDuration(duration)
            }.start()
    }


    override fun onResume() {
        super.onResume()
        if (sensorManager != null) {
            // Samples at the normal rate and lets the system batch events for up to 350000
            // microseconds before delivering them.
            sensorManager!!.registerListener(
                accelerometerSenerListener,
                accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL,
                350000
            )
        }
    }

    override fun onPause() {
        super.onPause()
        if (sensorManager != null) {
            // Stops sensor events while the screen is not in the foreground; onResume registers
            // the listener again.
            sensorManager!!.unregisterListener(accelerometerSenerListener)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // After release the pool's sounds can no longer be played.
        pool.release()
    }
}
