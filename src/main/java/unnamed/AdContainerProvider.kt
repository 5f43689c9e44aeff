package unnamed

import android.view.View
import android.widget.FrameLayout
import app.theme.ThemeActivity
import com.ansji.blue.dragon.R
import kotlin.jvm.internal.Lambda

// Looks up the ad container (variant 0) or the main container (variant 1) of the host activity.
class AdContainerProvider(
    @JvmField val variant: Int,
    @JvmField val host: Any
) : Lambda<FrameLayout>(0), Function0<FrameLayout> {
    /**
     * Host must be a ThemeActivity; variants besides 0 and 1 throw NullPointerException.
     */
    override fun invoke(): FrameLayout = when (variant) {
        // A missing view fails the non-null cast.
        0 -> (host as ThemeActivity).findViewById<View>(R.id.ad) as FrameLayout
        1 -> (host as ThemeActivity).findViewById<View>(R.id.main) as FrameLayout
        else -> throw NullPointerException()
    }
}
