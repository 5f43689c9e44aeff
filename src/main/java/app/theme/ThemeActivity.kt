/*
 * Activity that hosts the theme screen. It sets the layout, attaches a MainScreen to the main list
 * and starts the catalogue load for that screen.
 */
package app.theme

import android.app.Activity
import android.os.Bundle
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.ansji.blue.dragon.R
import unnamed.AdContainerProvider
import unnamed.MainRecyclerProvider

class ThemeActivity : Activity() {
	val ad: FrameLayout by lazy(AdContainerProvider(0, this))
	val main: FrameLayout by lazy(AdContainerProvider(1, this))
	val mainList: RecyclerView by lazy(MainRecyclerProvider(0, this))
	val recyclerView: RecyclerView by lazy(MainRecyclerProvider(1, this))

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_theme)
		val screen = MainScreen(this)
		// The adapter is attached before the load starts, so the loaded themes have a list to
		// appear in.
		mainList.adapter = screen
		LauncherThemes.loadThemes(screen)
	}
}
