/*
 * Holds an x, y, z point whose coordinates each follow their own spring animation. The parent view
 * is redrawn on every animation frame and when each animation ends. set places the values at once,
 * animateToPoint springs all three toward a target, and animateOut springs only z to -1.
 */
package com.adobe.dcmscan.util

import android.graphics.PointF
import android.view.View

import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

class AnimatedPoint(val parent: View) {
    private val xValue = FloatValueHolder()
    private val yValue = FloatValueHolder()
    private val zValue = FloatValueHolder()
    private val springX = SpringAnimation(xValue)
    private val springY = SpringAnimation(yValue)
    private val springZ = SpringAnimation(zValue)

    /**
     * Stiffness 50 with damping ratio 0.75, which is below 1, gives a soft spring that may
     * overshoot slightly before settling. Both listeners invalidate the parent so that it redraws
     * with the new values.
     */
    private fun createSpring(spring: SpringAnimation) {
        val updateListener = object : DynamicAnimation.OnAnimationUpdateListener {
            override fun onAnimationUpdate(animation: DynamicAnimation<*>, value: Float, velocity: Float) {
                parent.invalidate()
            }
        }
        val endListener = object : DynamicAnimation.OnAnimationEndListener {
            override fun onAnimationEnd(
                animation: DynamicAnimation<*>?,
                canceled: Boolean, value: Float, velocity: Float
            ) {
                parent.invalidate()
            }
        }
        val springForce = SpringForce()
        springForce.stiffness = 50f
        springForce.dampingRatio = 0.75f
        spring.spring = springForce
        spring.addUpdateListener(updateListener)
        spring.addEndListener(endListener)
    }

    fun getX() = xValue.value
    fun getY() = yValue.value
    fun getZ() = zValue.value

    /**
     * Places the point without animating it. The z default of -1 matches the value that animateOut
     * targets.
     */
    fun set(x: Float, y: Float, z: Float = -1f) {
        xValue.value = x
        yValue.value = y
        zValue.value = z
    }

    /**
     * z defaults to 1. Each spring starts from its holder's current value, so call set first to
     * choose where the motion begins.
     */
    fun animateToPoint(point: PointF, z: Float = 1f) {
        springX.animateToFinalPosition(point.x)
        springY.animateToFinalPosition(point.y)
        springZ.animateToFinalPosition(z)
    }

    fun animateOut() {
        springZ.animateToFinalPosition(-1f)
    }

    /**
     * This runs after the property initializers above, so all three springs already exist when
     * they are configured.
     */
    init {
        createSpring(springX)
        createSpring(springY)
        createSpring(springZ)
    }
}
