/*
 * Interface for computing a value between a start and an end value at a given fraction.
 */
package com.melsator.txapp.nineoldandroids.animation;

public interface TypeEvaluator<T> {
    T evaluate(float fraction, T startValue, T endValue);
}
