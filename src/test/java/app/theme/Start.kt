/*
 * Robolectric smoke run that launches whichever activity the manifest marks as the launcher. It
 * waits for any theme load to finish, then walks the view tree and prints every visible text.
 */
package app.theme

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

// The host's part: starts the app from its launcher intent and prints what the screen shows.
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class Start {
	@Test
	fun start() {
		val app = RuntimeEnvironment.getApplication()
		// Throws a NullPointerException if the manifest declares no launcher activity.
		val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
		@Suppress("UNCHECKED_CAST")
		val activity = Robolectric.buildActivity(Class.forName(launch.component!!.className) as Class<Activity>, launch).setup().get()
		awaitLoad()
		show(activity.window.decorView)
	}

	private fun show(view: View) {
		// A hidden view hides its whole subtree, so the recursion stops there.
		if (view.visibility != View.VISIBLE) return
		if (view is TextView) println(view.text)
		if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
	}
}

// Runs the main looper's posted work, waiting for a catalogue load under way to end.
fun awaitLoad() {
	repeat(500) {
		shadowOf(Looper.getMainLooper()).idle()
		// After 500 rounds of about 10 ms each, roughly five seconds, it gives up without failing
		// the test.
		if (!LauncherThemes.loading) return
		Thread.sleep(10)
	}
}
