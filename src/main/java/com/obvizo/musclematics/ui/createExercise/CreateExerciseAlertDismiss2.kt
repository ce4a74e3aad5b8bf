/*
 * Dialog button listener that dismisses its dialog, whichever button was pressed.
 */
package com.obvizo.musclematics.ui.createExercise

import android.content.DialogInterface

internal object CreateExerciseAlertDismiss2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
