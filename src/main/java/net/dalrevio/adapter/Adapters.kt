/*
 * Three adapters serve the picture grid, the category list and the details pager. Entries whose
 * category_name is "native_ads" mark ad slots and become AdView banners. Every other entry's id is
 * the picture URL given to Glide. Tapping a grid picture starts ActivityDetails with the tapped id
 * and the whole list, ad markers included.
 */
package net.dalrevio.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import net.dalrevio.activity.ActivityDetails
import net.dalrevio.base.BaseRVAdapter
import net.dalrevio.base.BaseViewHolder
import net.dalrevio.databinding.ItemBannerBinding
import net.dalrevio.databinding.ItemPictureBinding
import net.dalrevio.model.ModelCategories
import net.dalrevio.model.ModelPicture
import net.dalrevio.utils.AdsUtils
import stub.ads.AdView

class AdapterPictures(private val context: Context, private val list: ArrayList<ModelPicture>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Type 1 marks an ad slot, and onCreateViewHolder uses it to pick AdView over the picture
     * layout, so the two checks must agree.
     */
    override fun getItemViewType(position: Int) = if (list[position].category_name == "native_ads") 1 else 0

    override fun getItemCount() = list.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
        if (viewType == 1) AdView(context) else ItemPictureBinding.inflate(LayoutInflater.from(context), parent, false).root
    ) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        // Ad rows only load their banner and get no click listener.
        if (view is AdView) return AdsUtils.loadBanner(context, view)
        val item = list[position]
        // bind() looks up the views in the recycled root again on every bind.
        Glide.with(context).load(item.id).into(ItemPictureBinding.bind(view).wallpaperImage)
        view.setOnClickListener {
            val intent = Intent(context, ActivityDetails::class.java).putExtra("id", item.id)
            // The full list goes along, so the details pager shows the same order, ad slots and
            // all.
            context.startActivity(intent.putParcelableArrayListExtra("details", list))
        }
    }
}

class AdapterBanner(private val context: Context, list: ArrayList<ModelCategories>) :
    BaseRVAdapter<ModelCategories, ItemBannerBinding>() {

    init {
        setupData(list)
    }

    override fun viewHolder(parent: ViewGroup) =
        BaseViewHolder(ItemBannerBinding.inflate(LayoutInflater.from(context), parent, false))

    /**
     * A tap opens the store listing for the category's packagename with ACTION_VIEW.
     */
    override fun convert(binding: ItemBannerBinding, item: ModelCategories, position: Int) {
        Glide.with(context).load(item.category_image).into(binding.categoryImage)
        binding.categoryName.text = item.category_name
        binding.root.setOnClickListener {
            val store = "https://play.google.com/store/apps/details?id=" + item.packagename
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(store)))
        }
    }
}

class AdapterDetails(private val context: Context, private val list: ArrayList<ModelPicture>) : PagerAdapter() {
    override fun getCount() = list.size

    /**
     * instantiateItem returns the page view itself as its key, so an identity check is enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // Each page is built fresh, and a banner loads as soon as its page is created.
        val view = if (list[position].category_name == "native_ads") {
            AdView(context).also { AdsUtils.loadBanner(context, it) }
        } else {
            ImageView(context).also { Glide.with(context).load(list[position].id).into(it) }
        }
        container.addView(view)
        return view
    }

    /**
     * Removes the same view that instantiateItem added.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) = container.removeView(obj as View)
}
