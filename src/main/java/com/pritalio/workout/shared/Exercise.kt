/*
 * Defines a fixed, serializable catalog of exercises, each pairing an id and display title with
 * the Metric its amount is counted in; fromId maps an id back to its entry.
 */
package com.pritalio.workout.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Uygulamanın sabit egzersiz kataloğu.
 */
@Serializable
enum class Exercise(val id: String, val title: String, val metric: Metric) {
    @SerialName("pushup") PUSHUP("pushup", "Şınav", Metric.REPS),
    @SerialName("pullup") PULLUP("pullup", "Barfiks", Metric.REPS),
    @SerialName("squat") SQUAT("squat", "Squat", Metric.REPS),
    @SerialName("dips") DIPS("dips", "Dips", Metric.REPS),
    @SerialName("situp") SITUP("situp", "Mekik", Metric.REPS),
    @SerialName("lunge") LUNGE("lunge", "Lunge", Metric.REPS),
    @SerialName("burpee") BURPEE("burpee", "Burpee", Metric.REPS),
    @SerialName("plank") PLANK("plank", "Plank", Metric.SECONDS),
    @SerialName("run") RUN("run", "Koşu", Metric.METERS),
    @SerialName("walk") WALK("walk", "Yürüyüş", Metric.METERS);

    /**
     * fromId compares ids exactly and returns null when none match, e.g. for "Pushup".
     */
    companion object {
        /** Bir id'den egzersizi bul. */
        fun fromId(id: String): Exercise? = entries.firstOrNull { it.id == id }
    }
}
