package com.melsator.txapp.nineoldandroids.animation;

public class FloatEvaluator implements TypeEvaluator<Number> {

    /**
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start value.
     * @param endValue   The end value.
     * @return A linear interpolation between the start and end values, given the
     *         <code>fraction</code> parameter.
     */
    @Override
    public Float evaluate(float fraction, Number startValue, Number endValue) {
        // The fraction is not clamped: at 1.5, going from 0 to 10 gives 15. A null start or end
        // value throws.
        float startFloat = startValue.floatValue();
        return (startFloat + fraction * (endValue.floatValue() - startFloat));
    }
}
