package com.garbevan.cleaner.security.wifiscan.lib.facebook.network.connectionclass;

/**
 * Class that computes a weighted moving average.
 *
 * @hide
 */
class ExponentialAverage {

    private final double weight;
    private final int cutoff;
    private double average = 0.0;
    private int count;

    /**
     * @param weight The weight to give new samples against the moving average.
     */
    public ExponentialAverage(double weight) {
        this.weight = weight;
        // Number of samples after which the fixed weight is applied.
        this.cutoff = weight == 0 ? Integer.MAX_VALUE : (int) Math.ceil(1 / weight);
    }

    public double getAverage() {
        return average;
    }

    public void addMeasurement(double measurement) {
        double newAverage = measurement;
        double oldWeight = 1.0 - weight;
        // Inputs must be positive because blending is done in log space. A zero sample drives the
        // average to 0, and a negative one gives NaN, which every later result then keeps. From
        // sample cutoff + 2 onward the fixed weight applies; with weight 0.05 the cutoff is 20.
        if (count > cutoff) {  // past the cutoff: blend in log space with the fixed weight
            newAverage = Math.exp(oldWeight * Math.log(average) + weight * Math.log(measurement));
        } else if (count > 0) { // before the cutoff: the old average's weight grows with the sample count
            // The old average's share grows with count. With weight 0.05 and count 3 it is 0.95 *
            // 3 / 4 = 0.7125, leaving 0.2875 for the new sample.
            double newWeight = oldWeight * count / (count + 1);
            oldWeight = 1 - newWeight;
            newAverage = Math.exp(newWeight * Math.log(average) + oldWeight * Math.log(measurement));
        }
        this.average = newAverage;
        count++;
    }

    public void reset() {
        average = 0.0;
        count = 0;
    }
}
