/*
 * Snap helper that settles a scrolled list on a single item, with LinearSnapHelper's behaviour
 * unchanged.
 */
package app.theme

import androidx.recyclerview.widget.LinearSnapHelper

class ThemeSnapHelper : LinearSnapHelper()
