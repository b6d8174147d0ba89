/*
 * Shows the saved favourite pictures from App.database in a two-column grid and opens
 * ActivityDetails when one is tapped. The grid is rebuilt in onResume, so coming back from another
 * screen reloads the favourites. Pull-to-refresh, wired once in onStarted, runs the same rebuild.
 */
package net.dalrevio.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import net.dalrevio.activity.ActivityDetails
import net.dalrevio.activity.App
import net.dalrevio.base.BaseFragmentRefreshed
import net.dalrevio.base.BaseRVAdapter
import net.dalrevio.base.BaseViewHolder
import net.dalrevio.databinding.FragmentFavouriteBinding
import net.dalrevio.databinding.ItemPictureBinding
import net.dalrevio.model.ModelPicture

class FragmentFavourite : BaseFragmentRefreshed<FragmentFavouriteBinding>() {

    /**
     * One adapter for the fragment's lifetime; each setupView call hands it new data instead of
     * creating another.
     */
    private val adapter = Adapter()

    override fun onStarted(savedInstanceState: Bundle?) {
        super.onStarted(savedInstanceState)

        setupRefreshListener()
    }

    override fun onResume() {
        super.onResume()

        setupView()
    }

    private fun setupView() {
        binding.recyclerView.layoutManager =
            GridLayoutManager(requireContext(), 2)
        binding.recyclerView.adapter = adapter

        val data = App.database.toList()
        // An empty favourites list shows the no-favourites layout in place of the grid.
        binding.noFavouriteLayout.visibility = if (data.isEmpty()) View.VISIBLE else View.GONE

        adapter.setupData(data)

        binding.swipeRefresh.isRefreshing = false
    }

    private fun setupRefreshListener() {
        binding.swipeRefresh.setOnRefreshListener {
            setupView()
        }
    }

    private inner class Adapter : BaseRVAdapter<ModelPicture, ItemPictureBinding>() {
        override fun viewHolder(parent: ViewGroup): BaseViewHolder<ItemPictureBinding> =
            BaseViewHolder(
                ItemPictureBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                )
            )

        override fun convert(binding: ItemPictureBinding, item: ModelPicture, position: Int) {
            // item.id is the image source; a copy at 20% of the size is shown first while the full
            // image loads, and DiskCacheStrategy.ALL keeps both the original and the resized data
            // on disk.
            Glide.with(requireActivity())
                .asBitmap()
                .load(item.id)
                .thumbnail(0.2f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(binding.wallpaperImage)

            binding.root.setOnClickListener {
                val intent = Intent(this@FragmentFavourite.context, ActivityDetails::class.java).apply {
                    // The list is read from App.database again at tap time, so it holds the
                    // current favourites rather than the data bound to the adapter; the tapped
                    // picture is picked out by its id.
                    putParcelableArrayListExtra("details", App.database.toList())
                    putExtra("id", item.id)
                }
                requireActivity().startActivity(intent)
            }
        }
    }
}
