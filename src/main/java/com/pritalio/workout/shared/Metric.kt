package com.pritalio.workout.shared

/**
 * The units an activity can be measured in, each with its largest value.
 *
 *  - [REPS]: a count of repetitions.
 *  - [SECONDS]: active duration.
 *  - [METERS]: distance.
 */
enum class Metric(val maxValue: Long) {
    /**
     * Each maxValue is in that metric's own unit, so limits only compare within one metric.
     */
    REPS(1_000L),
    SECONDS(36_000L), // 10 hours
    METERS(200_000L);     // 200 km
}
