/*
 * When a theme's list item is tapped, opens the store page for its package, but only if the
 * screen's context is an Activity.
 */
package app.theme

import android.app.Activity
import android.view.View
import app.theme.MainScreen.Theme
import app.theme.MainScreen.ThemeOwner

class ThemeItemClickListener(private val owner: ThemeOwner, val theme: Theme) : View.OnClickListener {
	override fun onClick(view: View) {
		if (owner.screen.context is Activity) {
			val activity = owner.screen.context as Activity
			LauncherThemes.openStore(activity, theme.packageName)
		}
	}
}
