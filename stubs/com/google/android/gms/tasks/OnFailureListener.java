// Stand-in for the Google Play services Tasks API listener (com.google.android.gms.tasks.OnFailureListener).
package com.google.android.gms.tasks;

import android.support.annotation.NonNull;

public interface OnFailureListener {
    void onFailure(@NonNull Exception e);
}
