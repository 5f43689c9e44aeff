/*
 * Common base type for the view holders of every adapter in the theme screens.
 */
package app.theme

import android.view.View
import androidx.recyclerview.widget.RecyclerView

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
