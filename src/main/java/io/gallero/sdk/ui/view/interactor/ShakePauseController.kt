package io.gallero.sdk.ui.view.interactor

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Tells whether the phone has been held still: after a significant shake, check() is false until
 * the delay after the move has passed.
 */
class ShakePauseController(context: Context) : SensorEventListener {

    private val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
    private var delayAfterMove = 0L
    private var lastMove = 0L

    fun setDelayAfterMove(delayAfterMove: Long) {
        this.delayAfterMove = delayAfterMove
    }

    fun onResume() {
        sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    fun onPause() {
        sensorManager?.unregisterListener(this)
    }

    fun check(): Boolean = lastMove == 0L || SystemClock.elapsedRealtime() - lastMove >= delayAfterMove

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        if (abs(sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH) > SHAKE_THRESHOLD) lastMove = SystemClock.elapsedRealtime()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    private companion object {
        /** Acceleration beyond gravity, in m/s², that counts as a significant move. */
        const val SHAKE_THRESHOLD = 2.5f
    }
}
