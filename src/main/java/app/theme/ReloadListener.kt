/*
 * Dialog button handler that starts the theme catalogue load again for the given screen.
 */
package app.theme

import android.content.DialogInterface

class ReloadListener(private val screen: MainScreen) : DialogInterface.OnClickListener {
	override fun onClick(dialog: DialogInterface, which: Int) {
		LauncherThemes.loadThemes(screen)
	}
}
