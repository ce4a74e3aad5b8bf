package com.obvizo.musclematics.ui.workoutDetail

import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

/**
 * Maps each emitted tick to the value still left on the shared counter.
 */
internal class RemainingTicksMapper(

        private val currentCounter: Ref.LongRef

) : Function<Long, Long> {

    /**
     * Reads the counter on each tick, so later changes count; 30 minus 5 gives 25.
     */
    override fun apply(remainingTimeInMillisecond: Long): Long {
        return currentCounter.element - remainingTimeInMillisecond
    }
}
