/*
 * Loads a list of themes from a remote JSON document, or from a cached copy when offline or when
 * the download fails, and hands the result to MainScreen. loadThemes sets the shared loading flag
 * and submits a ThemeFetchTask to a background pool. That task picks its source, calls
 * parseThemes, then posts a ThemeResultTask or ThemeEmptyTask to the main thread, and both of
 * these clear loading. parseThemes also fills shared state: launcherPackage and launcherActivity,
 * plus this app's own rating and downloadCount, which other classes read later.
 */
package app.theme

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Base64
import app.theme.MainScreen.Theme
import java.io.File
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

object LauncherThemes {
	/**
	 * Results are posted through this handler so that MainScreen is only touched on the main
	 * thread.
	 */
	private val mainHandler = Handler(Looper.getMainLooper())
	private val executor: ExecutorService = Executors.newCachedThreadPool()
	/**
	 * Stays true from loadThemes until a posted result or empty task resets it, so overlapping
	 * loads are ignored.
	 */
	var loading: Boolean = false
	/**
	 * Empty until parseThemes decodes a valid "package!activity" value; ThemeViewHolder treats
	 * blank as "no launcher known".
	 */
	var launcherActivity: String = ""
	var launcherPackage: String = ""
	/**
	 * Defaults are kept if the feed has no entry for this app's own package.
	 */
	var rating: Float = 4.9F
	var downloadCount: Int = 500

	class ThemeFetchTask(private val ui: MainScreen, private val file: File) : Runnable {
		override fun run() {
			// Offline, only the cached file is consulted and results are tagged kind 1; online
			// ones are tagged kind 0.
			val available = isNetworkAvailable(ui.context)
			if (!available) {
				val content = try {
					if (file.exists()) {
						file.readText()
					} else {
						""
					}
				} catch (e: Exception) {
					""
				}
				if (content.isEmpty()) {
					mainHandler.post(ThemeEmptyTask(1, this))
					return
				}
				val items = parseThemes(ui.context, content)
				mainHandler.post(ThemeResultTask(1, this, items))
				return
			}
			val fetched = try {
				// The system property "themes.url" can override the default feed location.
				val obj = URL(System.getProperty("themes.url", "https://203.0.113.10/Velmora.json"))
				obj.readBytes().toString(Charsets.UTF_8)
			} catch (e: Exception) {
				""
			}
			// Fall back to the cached copy when the download fails, otherwise refresh the cache
			val resolved = if (fetched.isEmpty()) {
				if (file.exists()) {
					try {
						file.readText()
					} catch (e: Exception) {
						""
					}
				} else {
					""
				}
			} else {
				// A failed cache write still returns the downloaded text, so only persistence is
				// lost.
				try {
					file.writeText(fetched)
					fetched
				} catch (e: Exception) {
					fetched
				}
			}
			if (resolved.isEmpty()) {
				mainHandler.post(ThemeEmptyTask(0, this))
				return
			}
			val items = parseThemes(ui.context, resolved)
			mainHandler.post(ThemeResultTask(0, this, items))
		}

		/**
		 * Clears loading before the empty check, so an empty list still releases the guard; both
		 * kinds end in showThemes.
		 */
		class ThemeResultTask(private val kind: Int, private val owner: ThemeFetchTask, private val list: List<Theme>) : Runnable {
			override fun run() {
				loading = false
				if (list.isEmpty()) {
					return
				}
				if (kind == 1) {
					owner.ui.showThemes(list)
					return
				}
				owner.ui.showThemes(list)
			}
		}

		/**
		 * Used when neither the network nor the cache produced text; it only releases the loading
		 * guard.
		 */
		class ThemeEmptyTask(private val kind: Int, private val owner: ThemeFetchTask) : Runnable {
			override fun run() {
				loading = false
			}
		}
	}

	/**
	 * Invalid root JSON yields an empty list, and entries that throw JSONException are skipped.
	 * Example: the entries are this app, an installed theme and an uninstalled theme; the result
	 * holds only the uninstalled one, and downloadCount and rating come from the first entry.
	 */
	fun parseThemes(ctx: Context, raw: String): List<Theme> {
		val result = ArrayList<Theme>()
		try {
			val root = JSONObject(raw)
			try {
				// Launcher target encoded as "package!activity"
				val decoded = Base64.decode(root.getString("bitruaditre"), Base64.DEFAULT)
				val text = String(decoded)
				// "a!b" sets package a and activity b; "a!b!c" splits into three parts, so the
				// previous values are kept.
				if (text.contains("!")) {
					val parts = text.split("!")
					if (parts.size == 2) {
						launcherPackage = parts[0]
						launcherActivity = parts[1]
					}
				}
			} catch (_: Exception) {
			}
			val pkg = ctx.packageName
			val list = root.getJSONArray("themes")
			val total = list.length()
			for (idx in 0 until total) {
				try {
					val obj = list.getJSONObject(idx)
					val theme = parseTheme(obj)
					if (theme.packageName == pkg) {
						// Missing "downloads" gives 0 and missing "rating" gives 4.9.
						downloadCount = obj.optInt("downloads")
						rating = obj.optDouble("rating", 4.9).toFloat()
					} else if (!isPackageInstalled(ctx, theme.packageName)) {
						result.add(theme)
					}
				} catch (_: JSONException) {
				}
			}
			// Only sorted when there are two or more items to order.
			if (result.size > 1) {
				val comparator = ThemeComparator()
				result.sortWith(comparator)
			}
		} catch (_: Exception) {
		}
		return result
	}

	/**
	 * Missing fields become empty strings and a time of 0; note that the Theme constructor takes
	 * the package first.
	 */
	fun parseTheme(json: JSONObject): Theme {
		val name = json.optString("name", "")
		val pkg = json.optString("packageName", "")
		val url = json.optString("urlThumb", "")
		val time = json.optLong("time")
		return Theme(pkg, name, url, time)
	}

	/**
	 * Before Android M it uses activeNetworkInfo. From M on, the active network must report a
	 * cellular, Wi-Fi or ethernet transport. Any exception counts as offline.
	 */
	fun isNetworkAvailable(ctx: Context): Boolean {
		return try {
			val cm = ctx.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				val info = cm.activeNetworkInfo
				info != null && info.isConnected
			} else {
				val caps = cm.getNetworkCapabilities(cm.activeNetwork)
				if (caps != null) {
					if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
						true
					} else {
						if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
							true
						} else {
							caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
						}
					}
				} else {
					false
				}
			}
		} catch (e: Exception) {
			false
		}
	}

	/**
	 * getPackageInfo throws when the package is absent, which maps to false here.
	 */
	fun isPackageInstalled(ctx: Context, pkg: String): Boolean {
		return try {
			ctx.packageManager.getPackageInfo(pkg, 0)
			true
		} catch (e: Exception) {
			false
		}
	}

	/**
	 * Tries the market: scheme first; if starting it throws, for example when no store app handles
	 * it, it falls back to the web URL.
	 */
	fun openStore(activity: Activity, pkg: String) {
		try {
			activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$pkg")))
		} catch (e: Exception) {
			activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$pkg")))
		}
	}

	/**
	 * A call made while a load is running returns immediately; the cache file lives in the app's
	 * cache directory.
	 */
	fun loadThemes(ui: MainScreen) {
		if (loading) return
		loading = true
		val dir = ui.context.cacheDir
		val cacheFile = File(dir, "Velmora.file")
		executor.submit(ThemeFetchTask(ui, cacheFile))
	}
}
