/*
 * Robolectric tests of ThemeActivity against a local HTTP server that serves the stub catalogue.
 * The tests change the catalogue URL, the network state and the installed packages to produce
 * online, cached, offline and failing loads. Each test starts the activity through start(), which
 * waits for the load, and then checks rows, header labels, started intents or the latest dialog.
 */
package app.theme

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ansji.blue.dragon.R
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1600dp")
class ThemeActivityTest {
	private val app = RuntimeEnvironment.getApplication()
	private val catalogue = File("stubs/Velmora.json").readText()
	private val cache = File(app.cacheDir, "Velmora.file")
	private val network = shadowOf(app.getSystemService(ConnectivityManager::class.java))
	/**
	 * Port 0 lets the system pick a free port, and url reads that port back.
	 */
	private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
	private val url = "http://127.0.0.1:${server.address.port}/"
	/**
	 * Theme names from the stub catalogue, newest first.
	 */
	private val newest = listOf("Gold Koi", "Night Owl", "Red Phoenix", "Green Tiger")

	@Before
	fun serveCatalogue() {
		// A length of 0 sends the body chunked, so any catalogue size works. Requests for any
		// other path get the server's 404.
		server.createContext("/Velmora.json") { it.sendResponseHeaders(200, 0); it.responseBody.use { body -> body.write(catalogue.toByteArray()) } }
		server.start()
		// Tests change this to missing.json to make the download fail.
		System.setProperty("themes.url", url + "Velmora.json")
		// LauncherThemes keeps its state from one test to the next, so the launcher target is
		// cleared before each test.
		LauncherThemes.launcherPackage = ""
		LauncherThemes.launcherActivity = ""
	}

	@After
	fun stopServer() = server.stop(0)

	private fun start(): ThemeActivity = Robolectric.buildActivity(ThemeActivity::class.java).setup().get().also { awaitLoad() }

	/**
	 * Child 0 is the header, so the rows start at child 1.
	 */
	private fun rows(activity: ThemeActivity) = (1 until activity.mainList.childCount).map { (activity.mainList.getChildAt(it) as TextView).text.toString() }

	private fun click(activity: ThemeActivity, id: Int) = activity.findViewById<View>(id).performClick()

	private fun dialog(): AlertDialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog

	private fun started(activity: ThemeActivity): Intent = shadowOf(activity).nextStartedActivity

	@Test
	fun startShowsRatingDownloadsAndPreviews() {
		val activity = start()
		assertEquals("4.7", activity.findViewById<TextView>(R.id.lblLove).text.toString())
		assertEquals("15400", activity.findViewById<TextView>(R.id.lbInstall).text.toString())
		assertEquals(3, activity.findViewById<RecyclerView>(R.id.recycler_screen).adapter!!.itemCount)
	}

	@Test
	fun previewOpensFullSizeAndClosesAgain() {
		val activity = start()
		val previews = activity.findViewById<RecyclerView>(R.id.recycler_screen)
		// Scrolling only requests a layout; awaitLoad idles the main looper so the holder at
		// position 2 exists.
		previews.scrollToPosition(2)
		awaitLoad()
		previews.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
		awaitLoad()
		assertEquals(View.VISIBLE, activity.recyclerView.visibility)
		assertEquals(View.GONE, activity.main.visibility)
		// The full-size pager opens at the preview that was tapped.
		assertEquals(2, (activity.recyclerView.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition())
		activity.recyclerView.getChildAt(0).performClick()
		assertEquals(View.GONE, activity.recyclerView.visibility)
		assertEquals(View.VISIBLE, activity.main.visibility)
	}

	@Test
	fun onlineLoadListsOtherThemesNewestFirstAndKeepsCopy() {
		// An installed theme package is left out of the list, so Gold Koi, the newest theme, is
		// missing from the rows.
		shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.ansji.gold.koi" })
		val activity = start()
		assertEquals(newest.drop(1), rows(activity))
		// The launcher target is read from the loaded catalogue.
		assertEquals("app.home.launcher", LauncherThemes.launcherPackage)
		assertEquals("app.home.launcher.ThemeApplyActivity", LauncherThemes.launcherActivity)
		assertEquals(catalogue, cache.readText())
	}

	@Test
	fun copyIsListedOfflineAndWhenTheDownloadFails() {
		cache.writeText(catalogue)
		// Nothing serves missing.json, so the download fails and the cached copy fills the list.
		// The same happens when there is no active network.
		System.setProperty("themes.url", url + "missing.json")
		assertEquals(newest, rows(start()))
		network.setActiveNetworkInfo(null)
		assertEquals(newest, rows(start()))
	}

	@Test
	fun rowOpensStorePage() {
		val activity = start()
		// Child 1 is the newest theme, Gold Koi, and a tap on it opens its market page.
		activity.mainList.getChildAt(1).performClick()
		assertEquals("market://details?id=com.ansji.gold.koi", started(activity).dataString)
	}

	@Test
	fun shareOffersPlayLink() {
		val activity = start()
		click(activity, R.id.btnShare)
		// Share starts a chooser, and the actual share intent is carried in EXTRA_INTENT.
		val text = started(activity).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT)!!
		assertTrue(text.endsWith("https://play.google.com/store/apps/details?id=com.ansji.blue.dragon"))
	}

	@Test
	fun applyStartsLauncherAndRecordsIt() {
		val activity = start()
		// While checking is on, starting an activity that does not resolve throws, so the launcher
		// is registered with a VIEW filter first.
		shadowOf(app).checkActivities(true)
		val launcher = ComponentName("app.home.launcher", "app.home.launcher.ThemeApplyActivity")
		shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
		shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_VIEW).apply { addCategory(Intent.CATEGORY_DEFAULT) })
		click(activity, R.id.btnApply)
		val intent = started(activity)
		assertEquals("app.home.launcher.ThemeApplyActivity", intent.component!!.className)
		assertEquals("com.ansji.blue.dragon", intent.getStringExtra("package"))
		assertTrue(activity.getSharedPreferences("app.xml", Context.MODE_PRIVATE).contains("apply"))
	}

	@Test
	fun applyWhenLauncherCannotStartOffersItsStorePage() {
		val activity = start()
		// No launcher is registered, so the start fails and an alert appears. Checking is then
		// turned off so that the store intent can start.
		shadowOf(app).checkActivities(true)
		click(activity, R.id.btnApply)
		shadowOf(app).checkActivities(false)
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		awaitLoad()
		assertEquals("market://details?id=app.home.launcher", started(activity).dataString)
	}

	@Test
	fun applyWithoutLauncherTargetShowsErrorOnline() {
		// The download fails and there is no cached copy, so the launcher target stays empty and
		// apply reports an error.
		System.setProperty("themes.url", url + "missing.json")
		click(start(), R.id.btnApply)
		assertEquals("Oops!!It seems there are some error has occurred", shadowOf(dialog()).title)
	}

	@Test
	fun offlineWithoutCopyLetsReloadLoadAgain() {
		val online = app.getSystemService(ConnectivityManager::class.java).activeNetworkInfo
		network.setActiveNetworkInfo(null)
		val activity = start()
		// With no network and no copy, the load ends at once without any data.
		assertFalse(LauncherThemes.loading)
		click(activity, R.id.btnApply)
		network.setActiveNetworkInfo(online)
		// Once the network is back, the dialog's positive button loads again and all four rows
		// appear.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
		awaitLoad()
		assertEquals(newest, rows(activity))
	}
}
