/*
 * Adapter for the main theme list. Row 0 is a header that shows LauncherThemes' rating and
 * download count. Every later row is a text row for one Theme from the list passed to showThemes,
 * and a tap on it goes to ThemeItemClickListener. The nested ThemeAdapter fills the full-size
 * preview pager: selectItem shows that pager in place of the main content, and a tap on any
 * preview hides it again.
 */
package app.theme

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ansji.blue.dragon.R

class MainScreen(val context: Context) : RecyclerView.Adapter<BaseViewHolder>() {
	private var themes: List<Theme> = emptyList()

	class Theme(val packageName: String, val name: String, val urlThumb: String, val time: Long)

	class ThemeOwner(itemView: View, val screen: MainScreen) : BaseViewHolder(itemView)

	class ThemeAdapter(private val onSelect: (Int) -> Unit) : RecyclerView.Adapter<BaseViewHolder>() {
		private val previews = intArrayOf(R.drawable.preview_1, R.drawable.preview_2, R.drawable.preview_3)

		override fun getItemCount(): Int = previews.size

		override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
			val image = ImageView(parent.context)
			image.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
			return object : BaseViewHolder(image) {}
		}

		override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
			(holder.itemView as ImageView).setImageResource(previews[position])
			holder.itemView.setOnClickListener { onSelect(position) }
		}
	}

	/**
	 * The header takes one extra row, so an empty theme list still shows the header.
	 */
	override fun getItemCount(): Int = themes.size + 1

	override fun getItemViewType(position: Int): Int = if (position == 0) 0 else 1

	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
		val inflater = LayoutInflater.from(context)
		if (viewType == 0) {
			return ThemeViewHolder(inflater.inflate(R.layout.theme_header, parent, false), this)
		}
		// simple_list_item_1 has a TextView as its root view, and the cast in onBindViewHolder
		// depends on that.
		return ThemeOwner(inflater.inflate(android.R.layout.simple_list_item_1, parent, false), this)
	}

	override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
		if (holder is ThemeViewHolder) {
			holder.loveLabel.text = LauncherThemes.rating.toString()
			holder.installLabel.text = LauncherThemes.downloadCount.toString()
			return
		}
		// Subtract one to skip the header: position 1 shows themes[0], position 2 shows themes[1].
		val theme = themes[position - 1]
		(holder.itemView as TextView).text = theme.name
		holder.itemView.setOnClickListener(ThemeItemClickListener(holder as ThemeOwner, theme))
	}

	fun showThemes(list: List<Theme>) {
		themes = list
		notifyDataSetChanged()
	}

	companion object {
		fun selectItem(screen: MainScreen, position: Int) {
			// The adapter must have been built with a ThemeActivity as its context, otherwise this
			// cast throws.
			val activity = screen.context as ThemeActivity
			val pager = activity.recyclerView
			// A tap on any preview, whatever its index, hides the pager and shows the main content
			// and the ad again.
			pager.adapter = ThemeAdapter {
				pager.visibility = View.GONE
				activity.main.visibility = View.VISIBLE
				activity.ad.visibility = View.VISIBLE
			}
			pager.scrollToPosition(position)
			pager.visibility = View.VISIBLE
			activity.main.visibility = View.GONE
			activity.ad.visibility = View.GONE
		}
	}
}
