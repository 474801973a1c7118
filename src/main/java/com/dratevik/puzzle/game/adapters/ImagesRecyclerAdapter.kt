/*
 * Feeds a RecyclerView grid with the pictures in the app's img asset folder. The file names are
 * listed once when the adapter is created; each cell loads its picture through Glide from the
 * asset URI, and a tap reports the cell's position to onClick.
 */
package com.dratevik.puzzle.game.adapters

import android.content.Context
import android.content.res.AssetManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dratevik.puzzle.game.R
import java.io.IOException
import kotlin.math.min

class ImagesRecyclerAdapter(
    private val mContext: Context,
    val onClick: (Int) -> Unit) : RecyclerView.Adapter<ImagesRecyclerAdapter.ViewHolder>() {
    private val am: AssetManager = mContext.assets
    /**
     * Asset file names under img, in the order AssetManager lists them; stays null if listing
     * throws.
     */
    private var files: Array<String>? = null


    init {
        try {
            files = am.list("img")

        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.grid_element, viewGroup, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The click lambda captures position as it was at bind time.
        holder.gridImageview.setOnClickListener { onClick(position) }
        val f = files!![holder.adapterPosition]

        // Asks Glide for a 200 x 200 px target instead of the view's own size.
        Glide
            .with(mContext)
            .load("file:///android_asset/img/$f")
            .override(200)
            .into(holder.gridImageview)
    }

    override fun getItemCount(): Int {
        return files!!.size
    }

    /**
     * Returns null until the view has a size. Otherwise it reads the asset's bounds and then
     * decodes a sampled-down copy; any IOException is logged and gives null.
     */
    private fun getPicFromAsset(iv: ImageView, asset: String): Bitmap? {
        val width = iv.width
        val height = iv.height

        if (width == 0 || height == 0) {
            return null
        } else {
            try {
                val inputStream = am.open("img/$asset")
                // Read the image bounds first to pick a sample size that fits the view
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(inputStream, Rect(-1, -1, -1, -1), options)

                val imageWidth = options.outWidth
                val imageHeight = options.outHeight

                // Example: an 800 x 600 picture for a 200 x 150 view gives min(4, 4) = 4, decoding
                // 200 x 150.
                val scale = min(imageWidth / width, imageHeight / height)
                inputStream.reset()
                options.inJustDecodeBounds = false
                options.inSampleSize = scale
                options.inPurgeable = true

                return BitmapFactory.decodeStream(inputStream, Rect(-1, -1, -1, -1), options)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            return null

        }
    }

    class ViewHolder (view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Image view of one grid cell, looked up once per holder.
         */
        val gridImageview: ImageView = view.findViewById(R.id.gridImageview)
    }


}
