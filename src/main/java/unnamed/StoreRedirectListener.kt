/*
 * Dialog button handler that opens the store page for pkg through LauncherThemes.openStore with
 * the stored activity. Which button was pressed does not change what it does.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import app.theme.LauncherThemes

// Opens the store page of the launcher: kind 1 when it is not installed, kind 0 when it could not be started.
class StoreRedirectListener(
    @JvmField val kind: Int,
    @JvmField val activity: Activity,
    @JvmField val pkg: String
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        LauncherThemes.openStore(activity, pkg)
    }
}
