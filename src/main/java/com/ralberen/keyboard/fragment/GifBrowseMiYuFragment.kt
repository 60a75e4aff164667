/*
 * Shows the image of one EmojiBean. newInstance stores the bean in the arguments bundle under a
 * private key, and onCreateView inflates the item layout. onViewCreated then reads the bean back
 * and passes its image to ImageLoader. The arguments must be set before the view is created,
 * because the bean is read only at that point.
 */
package com.ralberen.keyboard.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.ralberen.keyboard.AppContext
import com.ralberen.keyboard.R
import com.ralberen.keyboard.emoji.bean.EmojiBean
import com.ralberen.keyboard.view.shapeableImageView.ShapeableImageView
import com.cyralin.image.ImageLoader

class GifBrowseMiYuFragment : BaseMiYuFragment() {

    companion object {
        private const val EMOJI_BEAN = "emoji_Bean"

        /**
         * A null bean is still stored under the key, so loadEmojiImage later finds nothing and
         * loads no image.
         */
        fun newInstance(emojiBean: EmojiBean?): GifBrowseMiYuFragment {
            val fragment = GifBrowseMiYuFragment()
            val bundle = Bundle()
            bundle.putSerializable(EMOJI_BEAN, emojiBean)
            fragment.arguments = bundle
            return fragment
        }
    }


    private var emojiBean: EmojiBean? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_gif_browse_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadEmojiImage()
    }

    private fun loadEmojiImage() {
        // The safe cast gives null when the arguments or the entry are missing or hold another
        // type, and the check below then skips loading.
        emojiBean = arguments?.getSerializable(EMOJI_BEAN) as? EmojiBean
        // This runs from onViewCreated, so the fragment's view is already set here.
        val imageView = view?.findViewById<ShapeableImageView>(R.id.iv_image)
        if (emojiBean != null && imageView != null) {
            ImageLoader.loadImage(AppContext.context, imageView, emojiBean?.image)
        }
    }
}
