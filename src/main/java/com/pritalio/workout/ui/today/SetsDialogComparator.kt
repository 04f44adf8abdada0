/*
 * Orders SetDto values by ascending id with compareValues, where null sorts first.
 */
package com.pritalio.workout.ui.today

import com.pritalio.workout.shared.SetDto

internal class SetsDialogComparator : Comparator<SetDto> {
    override fun compare(o1: SetDto, o2: SetDto) = compareValues(o1.id, o2.id)
}
