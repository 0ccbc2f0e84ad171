/*
 * Maps animation time to a damped cosine, 1 - e^(-t/amplitude)·cos(frequency·t), so progress
 * overshoots 1 and settles there in shrinking swings.
 */
package com.galnenix.pomtask.views;

import android.view.animation.Interpolator;

/**
 * Interpolador para una animacion con efecto de rebote
 */
public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        // At time 0 this gives -1·1·1 + 1 = 0, so the animation starts from rest.
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) *
                Math.cos(mFrequency * time) + 1);
    }
}
