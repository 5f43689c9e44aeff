package unnamed

import android.widget.FrameLayout
import app.theme.ThemeActivity
import com.ansji.blue.dragon.R

// Looks up the ad container (variant 0) or the main container (variant 1) of the host activity.
class AdContainerProvider(
    @JvmField val variant: Int,
    @JvmField val host: ThemeActivity
) : Function0<FrameLayout> {
    /**
     * Host must be a ThemeActivity; variants besides 0 and 1 throw NullPointerException.
     */
    override fun invoke(): FrameLayout = when (variant) {
        // A missing view throws NullPointerException.
        0 -> host.findViewById<FrameLayout>(R.id.ad)
        1 -> host.findViewById<FrameLayout>(R.id.main)
        else -> throw NullPointerException()
    }
}
