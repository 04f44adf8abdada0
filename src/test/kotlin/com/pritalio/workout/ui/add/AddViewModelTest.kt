/*
 * Drives AddViewModel the way the form would: choose an exercise, fill mainInput and secondsInput,
 * then read getInputValue. That gives the value in the metric's unit or null when it is refused.
 * JUnit makes a new instance for each test, so state carries across assertions only within one
 * test.
 */
package com.pritalio.workout.ui.add

import com.pritalio.workout.shared.Exercise
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class AddViewModelTest {
    private val model = AddViewModel()

    private fun value(exercise: Exercise, main: String, seconds: String = ""): Long? {
        model.selectExercise(exercise)
        model.mainInput = main
        model.secondsInput = seconds
        return model.getInputValue()
    }

    @Test fun convertsInputByMetric() {
        assertEquals(12L, value(Exercise.PUSHUP, " 12 "))
        // One minute plus 90 s gives 60 + 90 = 150, so the seconds field may exceed 59.
        assertEquals(150L, value(Exercise.PLANK, "1", "90"))
        assertEquals(45L, value(Exercise.PLANK, "", "45"))
        // Distance is typed in km with a comma or a dot: 1,5 km becomes 1500 m.
        assertEquals(1500L, value(Exercise.RUN, "1,5"))
        assertEquals(2250L, value(Exercise.RUN, "2.25"))
    }

    @Test fun zeroAndOverLimitAreRefused() {
        assertNull(value(Exercise.PUSHUP, "0"))
        assertEquals(1000L, value(Exercise.PUSHUP, "1000"))
        assertNull(value(Exercise.PUSHUP, "1001"))
        // 600 min 1 s is 36001 s, which is refused.
        assertNull(value(Exercise.PLANK, "600", "1"))
        assertNull(value(Exercise.RUN, "200,001"))
        // The last input was refused, so nothing can be added or saved.
        assertFalse(model.addSet())
        assertFalse(model.canSave)
    }

    @Test fun currentInputCountsForSaveAndExerciseChangeClearsPending() {
        value(Exercise.SQUAT, "20")
        // A valid input counts toward canSave before it is added to pending.
        assertTrue(model.canSave)
        assertTrue(model.addSet())
        assertEquals(listOf(20L), model.pending.toList())
        model.selectExercise(Exercise.SQUAT)
        assertEquals(listOf(20L), model.pending.toList())
        model.selectExercise(Exercise.DIPS)
        assertTrue(model.pending.isEmpty())
    }
}
