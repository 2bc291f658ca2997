/*
 * Eases an animation with a damped oscillation, 1 − e^(−t/amplitude)·cos(frequency·t), which
 * starts at 0 and settles toward 1 after overshooting.
 */
package com.telvoro.fractioncalculator;

//Анимация
class BounceInterpolator implements android.view.animation.Interpolator {
    private double mAmplitude;
    private double mFrequency;

    BounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time/ mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
