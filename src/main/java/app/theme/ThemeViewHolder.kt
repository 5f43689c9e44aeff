/*
 * Binds the header row of MainScreen. It sizes an embedded theme RecyclerView to 40% of the screen
 * height and attaches a ThemeAdapter with snapping. It also wires the share and apply buttons to
 * ThemeActionListener. Apply depends on the launcher target that LauncherThemes.parseThemes
 * stored, and tapping a theme is forwarded to MainScreen.selectItem through SelectionHandler.
 */
package app.theme

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.theme.MainScreen.ThemeAdapter
import com.ansji.blue.dragon.R
import unnamed.StoreRedirectListener

class ThemeViewHolder(itemView: View, screen: MainScreen) : BaseViewHolder(itemView) {
	val themeList: RecyclerView = itemView.findViewById<RecyclerView>(R.id.recycler_screen)
	val loveLabel: TextView = itemView.findViewById<TextView>(R.id.lblLove)
	val installLabel: TextView = itemView.findViewById<TextView>(R.id.lbInstall)
	/**
	 * The adapter reports tapped positions through SelectionHandler.
	 */
	val adapter: ThemeAdapter = ThemeAdapter(SelectionHandler(screen))

	// kind 0 shares the app, kind 1 applies the theme in the launcher
	class ThemeActionListener(
		private val kind: Int,
		private val host: View,
		private val screen: MainScreen,
	) : View.OnClickListener {
		// Kind 0 builds a plain-text message with this app's store link and shows a chooser.
		// Failures are silently ignored.
		override fun onClick(view: View) {
			if (kind == 0) {
				if (host.context is Activity) {
					val activity = screen.context as Activity
					try {
						val message = "Hi!!\nTo decorate home screen try this theme, Available for free on Google Play, Download Now " +
							"https://play.google.com/store/apps/details?id=" + activity.packageName
						val share = Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, message)
						activity.startActivity(Intent.createChooser(share, "Share using..."))
					} catch (e: Exception) {
					}
				}
				return
			}
			if (host.context is Activity) {
				val activity = screen.context as Activity
				val name = LauncherThemes.launcherPackage
				// A blank package means no feed has been parsed successfully. When online, the
				// user only sees an error; when offline, they are offered Reload through
				// ReloadListener.
				if (name.isBlank()) {
					val available = LauncherThemes.isNetworkAvailable(activity)
					if (available) {
						AlertDialog.Builder(activity).setTitle("Oops!!It seems there are some error has occurred")
							.setMessage("We can't locate an supported launcher installed on your smartphone\nTry again later")
							.setPositiveButton("Ok", null).create().show()
					} else {
						AlertDialog.Builder(activity).setTitle("Oops!!It seems an error has occurred")
							.setMessage("We're unable to find an supported launcher installed on your smartphone\nPlease connect to the internet for at once and reload it once again")
							.setPositiveButton("Reload", ReloadListener(screen)).setNegativeButton("Cancel", null).create().show()
					}
					return
				}
				// The missing-launcher prompt only appears below Android R. Example: on Android
				// 12, a missing launcher makes startActivity throw, so the catch shows the prompt
				// with kind 0 instead of kind 1.
				if (!LauncherThemes.isPackageInstalled(activity, name) && Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
					AlertDialog.Builder(activity).setTitle("We can not find supported Launcher(ad) in phone")
						.setMessage("Oh,You don't seem to have supported Launcher installed in your mobile\nWill you install this same launcher,if so I can redirect to the Play store?")
						.setPositiveButton("Yes", StoreRedirectListener(1, activity, name)).setNegativeButton("No", null).create()
						.show()
					return
				}
				try {
					val home = Intent(Intent.ACTION_VIEW)
					// NEW_TASK lets the launcher's activity start in its own task.
					home.flags = Intent.FLAG_ACTIVITY_NEW_TASK
					val className = LauncherThemes.launcherActivity
					home.setClassName(name, className)
					// Passes this app's package name to the launcher under the extra "package".
					home.putExtra("package", activity.packageName)
					activity.startActivity(home)
					// The apply time is only recorded after startActivity returns without
					// throwing.
					val prefs = activity.getSharedPreferences("app.xml", Context.MODE_PRIVATE)
					prefs.edit().putLong("apply", System.currentTimeMillis()).apply()
				} catch (e: Exception) {
					AlertDialog.Builder(activity).setTitle("We can not find supported Launcher(ad) in phone")
						.setMessage("Oh,You don't seem to have supported Launcher installed in your mobile\nWill you install this same launcher,if so I can redirect to the Play store?")
						.setPositiveButton("Yes", StoreRedirectListener(0, activity, name)).setNegativeButton("No", null).create().show()
				}
			}
		}
	}

	/**
	 * Adapts the adapter's position callback into a MainScreen.selectItem call for this screen.
	 */
	class SelectionHandler(private val screen: MainScreen) : Function1<Int, Unit> {
		override fun invoke(position: Int) {
			MainScreen.selectItem(screen, position)
		}
	}

	init {
		val display = itemView.context.resources.displayMetrics
		// For example, a 2000-pixel-tall display gives an 800-pixel list.
		val height = (display.heightPixels * 0.4F).toInt()
		themeList.layoutParams.height = height
		themeList.adapter = adapter
		val snapper = ThemeSnapHelper()
		snapper.attachToRecyclerView(themeList)
		// The share button uses kind 0 and the apply button uses kind 1, which selects the branch
		// in ThemeActionListener.onClick.
		itemView.findViewById<ImageButton>(R.id.btnShare).setOnClickListener(ThemeActionListener(0, itemView, screen))
		itemView.findViewById<Button>(R.id.btnApply).setOnClickListener(ThemeActionListener(1, itemView, screen))
	}
}
