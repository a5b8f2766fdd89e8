package com.ellelix.flashlight;

/**
 * Smooths values with a low-pass filter.
 */
public class LowPassFilter {

    /**
     * @param input    new values
     * @param output   previous smoothed values, updated in place
     * @return smoothed values
     */
    public static float[] smooth(float[] input, float[] output) {
        // output is modified in place and also returned.
        if (input == null || output == null) throw new NullPointerException("input and prev float arrays must be non-NULL");
        if (input.length != output.length) throw new IllegalArgumentException("input and prev must be the same length");

        // Alpha value for low-pass filter
        float alpha = 0.2f;

        for (int i = 0; i < input.length; i++) {
            // Each call moves the value 20% of the way toward the input: previous 0, input 10
            // gives 2.
            output[i] = output[i] + alpha * (input[i] - output[i]);
        }

        return output;
    }

}
