/*
 * Sorts SetDto values by ascending id, the same rule as SetsDialogComparator.
 */
package com.pritalio.workout.ui.today

import com.pritalio.workout.shared.SetDto

internal class TodayListComparator : Comparator<SetDto> {
    override fun compare(o1: SetDto, o2: SetDto) = compareValues(o1.id, o2.id)
}
