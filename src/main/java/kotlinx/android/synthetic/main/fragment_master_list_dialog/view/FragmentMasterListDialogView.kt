package kotlinx.android.synthetic.main.fragment_master_list_dialog.view

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obvizo.musclematics.R

/**
 * View accessors for the ids of layout/fragment_master_list_dialog.xml, as the Kotlin Android
 * Extensions plugin would provide them. Each call looks the view up again.
 */
val View.list: RecyclerView get() = findViewById<RecyclerView>(R.id.list)

val View.btn_close: ImageView get() = findViewById<ImageView>(R.id.btn_close)

val View.buttonSave: Button get() = findViewById<Button>(R.id.buttonSave)

val View.select_all: TextView get() = findViewById<TextView>(R.id.select_all)

val View.title: TextView get() = findViewById<TextView>(R.id.title)
