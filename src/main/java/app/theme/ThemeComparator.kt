/*
 * Sorts themes by descending time, so a theme with time 20 comes before one with time 10.
 */
package app.theme

import app.theme.MainScreen.Theme

// Newest theme first
class ThemeComparator : Comparator<Theme> {
	override fun compare(first: Theme, second: Theme): Int = second.time.compareTo(first.time)
}
