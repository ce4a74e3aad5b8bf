/*
 * Realm transaction that inserts the referenced workout detail, or updates the stored copy that
 * has the same primary key.
 */
package com.obvizo.musclematics.ui.createandeditworkout

import com.obvizo.musclematics.rest.model.WorkoutDetailResponse

import io.realm.Realm

import kotlin.jvm.internal.Ref

internal class WorkoutDetailTransaction constructor(private val workoutDetailResponse: Ref.ObjectRef<WorkoutDetailResponse>): Realm.Transaction {
    override fun execute(realm: Realm) {
        realm.copyToRealmOrUpdate(workoutDetailResponse.element)
    }
}
