package unnamed

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeActivity
import com.ansji.blue.dragon.R
import kotlin.jvm.internal.Lambda

// Looks up the main list (variant 0) or the recycler view (variant 1) of the host activity.
class MainRecyclerProvider(
    @JvmField val variant: Int,
    @JvmField val host: Any
) : Lambda<RecyclerView>(0), Function0<RecyclerView> {
    /**
     * Variants other than 0 and 1 throw NullPointerException, and every call repeats the lookup.
     */
    override fun invoke(): RecyclerView = when (variant) {
        // A missing view makes the non-null cast throw.
        0 -> (host as ThemeActivity).findViewById<View>(R.id.mainList) as RecyclerView
        1 -> (host as ThemeActivity).findViewById<View>(R.id.recycler_view) as RecyclerView
        else -> throw NullPointerException()
    }
}
