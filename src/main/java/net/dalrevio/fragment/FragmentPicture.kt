/*
 * Loads the latest pictures from LINK_LATEST and shows them with AdapterPictures in a two-column
 * grid where some items fill a whole row. The first request is sent from onStarted before the
 * refresh listener is attached. Each pull-to-refresh sends it again, and setupRecyclerView then
 * installs a new adapter and layout manager.
 */
package net.dalrevio.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import net.dalrevio.adapter.AdapterPictures
import net.dalrevio.base.BaseFragment
import net.dalrevio.databinding.FragmentPictureBinding
import net.dalrevio.model.ModelPicture
import net.dalrevio.setting.LINK_LATEST
import net.dalrevio.utils.NetUtils

class FragmentPicture : BaseFragment<FragmentPictureBinding>() {
    override fun onStarted(savedInstanceState: Bundle?) {
        super.onStarted(savedInstanceState)

        setupData()
        setupView()
    }

    private fun setupView() {
        binding.swipeRefresh.setOnRefreshListener {
            setupData()
        }
    }

    private fun setupData() {
        // A new list on every call, so refreshed results replace the old ones.
        val listWallpaper = ArrayList<ModelPicture>()

        NetUtils.getAsObject(LINK_LATEST) {
            // The file URL doubles as the picture id.
            it?.get("data")?.asJsonArray?.forEach { map ->
                listWallpaper.add(
                    ModelPicture(
                        id = map.asJsonObject["url_file"].asString,
                        category_name = map.asJsonObject["category_name"].asString
                    )
                )
            }

            // Called even when the response or its data array is null, so loading and refreshing
            // still end, with an empty grid.
            setupRecyclerView(listWallpaper)
        }
    }

    private fun setupRecyclerView(listWallpaper: ArrayList<ModelPicture>) {
        val adapterPictures = AdapterPictures(requireContext(), listWallpaper)

        binding.recyclerView.apply {
            layoutManager = GridLayoutManager(requireContext(), 2).apply {
                // Items of view type 1 take the full row width
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    // Asks this same adapter instance for the view type; for example a type-1 item
                    // fills both columns, while two items of any other type share a row.
                    override fun getSpanSize(position: Int): Int =
                        if (adapterPictures.getItemViewType(position) == 1) 2 else 1
                }
            }
            adapter = adapterPictures
        }

        binding.loadingView.visibility = View.GONE
        binding.swipeRefresh.isRefreshing = false
    }
}
