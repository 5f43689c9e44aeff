package unnamed

import androidx.recyclerview.widget.RecyclerView
import app.theme.ThemeActivity
import com.ansji.blue.dragon.R

// Looks up the main list (variant 0) or the recycler view (variant 1) of the host activity.
class MainRecyclerProvider(
    @JvmField val variant: Int,
    @JvmField val host: ThemeActivity
) : Function0<RecyclerView> {
    /**
     * Variants other than 0 and 1 throw NullPointerException, and every call repeats the lookup.
     */
    override fun invoke(): RecyclerView = when (variant) {
        // A missing view throws NullPointerException.
        0 -> host.findViewById<RecyclerView>(R.id.mainList)
        1 -> host.findViewById<RecyclerView>(R.id.recycler_view)
        else -> throw NullPointerException()
    }
}
