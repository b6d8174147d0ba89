/*
 * Fetches category entries from LINK_CATEGORY, turns each into a ModelCategories and shows them in
 * a two-column grid through AdapterBanner. onStarted wires pull-to-refresh and then makes the
 * first request, and each refresh repeats that request and gives the grid a new adapter.
 */
package net.dalrevio.fragment

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import net.dalrevio.adapter.AdapterBanner
import net.dalrevio.base.BaseFragment
import net.dalrevio.databinding.FragmentPictureBinding
import net.dalrevio.model.ModelCategories
import net.dalrevio.setting.LINK_CATEGORY
import net.dalrevio.utils.NetUtils

class FragmentBanner : BaseFragment<FragmentPictureBinding>() {

    override fun onStarted(savedInstanceState: Bundle?) {
        super.onStarted(savedInstanceState)
        setupView()
        setupData()
    }

    private fun setupView() {
        binding.swipeRefresh.setOnRefreshListener {
            setupData()
        }
    }

    private fun setupData() {
        // A new list on every call, so a refresh replaces the shown entries instead of appending
        // to them.
        val listBanner = ArrayList<ModelCategories>()

        NetUtils.getAsObject(LINK_CATEGORY) {
            // If the response or its data array is null, nothing is added and an empty grid is
            // still set up.
            it?.get("data")?.asJsonArray?.forEach { map ->
                val categoryName = map.asJsonObject["category_name"].asString
                val categoryImage = map.asJsonObject["category_image"].asString
                val categoryPackage = map.asJsonObject["packagename"].asString
                listBanner.add(
                    ModelCategories(
                        category_name = categoryName,
                        category_image = categoryImage,
                        packagename = categoryPackage
                    )
                )
            }

            val adapterBanner = AdapterBanner(requireContext(), listBanner)
            binding.recyclerView.layoutManager = GridLayoutManager(requireContext(), 2)
            binding.recyclerView.adapter = adapterBanner

            // The spinner is hidden and the refresh gesture ended on every response, empty or not.
            binding.loadingView.visibility = View.GONE
            binding.swipeRefresh.isRefreshing = false
        }
    }
}
