/*
 * Easing contract for chart animations: a TimeInterpolator mapping elapsed animation fraction to
 * eased progress.
 */
package com.evbetor.suckhoe24lib.charting.animation;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;

/**
 * Interface for an easing function.
 */
@SuppressLint("NewApi")
public interface EasingFunction extends TimeInterpolator {
    @Override
    public float getInterpolation(float input);
}
