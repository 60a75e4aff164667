/*
 * Shows a popup grid of emoji images fetched page by page through SuperCloudEmojiHelper, and
 * commits a tapped image into the current input field. The constructor inflates the layout,
 * attaches a four-column XRecyclerView to the inner adapter, requests the first page and shows a
 * spinner. The helper calls back onLoadSuccess or onLoadFail, which switch between the spinner,
 * the hint text and the list, or append a page when isLoadMore is true. Scrolling to the end calls
 * onLoadMore, which asks for the next page. GIF thumbnails are fetched and decoded on
 * BackgroundExecutor and then set on the main thread.
 */
package com.ralberen.keyboard.core

import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.ralberen.keyboard.AppContext
import com.ralberen.keyboard.MiYuIMEService
import com.ralberen.keyboard.R
import com.ralberen.keyboard.theme.ThemeManager
import com.ralberen.keyboard.util.DrawableUtils
import com.ralberen.keyboard.util.EmojiInputHelper
import com.ralberen.keyboard.view.PopupBase
import com.ralberen.keyboard.xrecyclerview.XRecyclerView
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.bugtags.BugTagsManager
import com.cyralin.llibrary.utils.BackgroundExecutor
import com.cyralin.llibrary.utils.FileCacheUtils
import com.cyralin.llibrary.utils.HandlerUtils
import com.cyralin.llibrary.utils.text.StringUtils
import java.io.File
import org.json.JSONObject
import pl.droidsonroids.gif.GifDrawable

class ActiveEmojiPopupWindow(val latinIME: MiYuIMEService,
                             val w: Int, val h: Int) :
        PopupBase(latinIME, latinIME, w, h), SuperCloudEmojiHelper.OnLoadListener, XRecyclerView.LoadingListener {

    /**
     * LoadGifRunnable looks here by URL before touching the file cache, and a hit is set on the
     * view without decoding again.
     */
    private val mDrawables = HashMap<String, GifDrawable>()

    /**
     * Side of each square emoji cell in pixels; the view holder forces both the width and the
     * height of the image to this value.
     */
    private val itemWidth = DrawableUtils.dp2px(80F)

    /**
     * Horizontal gap for four columns: the screen width minus four cells, split into five gaps.
     * For a 1080 px screen and 240 px cells this gives (1080 - 960) / 5 = 24 px.
     */
    private val itemMarginLeft = (AppContext.screenWidth - itemWidth * 4) / 5


    private var mView: View? = null

    private val mLoadHelper = SuperCloudEmojiHelper()
    private val mDataAdapter = ActiveEmojiAdapter()
    private val mLoadingAnimation = AnimationUtils.loadAnimation(latinIME, R.anim.refresh_rotation)

    private var mRecyclerView: XRecyclerView? = null
    private lateinit var mIvLoading: ImageView
    private lateinit var mRlErrorContent: RelativeLayout
    private lateinit var mTvHint: TextView

    /**
     * If any step here throws, the remaining steps are skipped and the exception is only printed.
     */
    init {
        try {
            mView = ThemeManager.createInflater(latinIME).inflate(R.layout.popup_window_active_emoji, null)
            @Suppress("DEPRECATION")
            val color = StringUtils.getColor(R.color.color_f6f6f6)
            setBackgroundDrawable(ColorDrawable(color))

            contentView = mView


            mRecyclerView = mView?.findViewById(R.id.recycler_active_emoji)
            val context = mView!!.context
            // Four columns, matching the four cells that itemMarginLeft is sized for.
            val manager = GridLayoutManager(context, 4)
//        manager.orientation 使用默认的垂直布局
            mRecyclerView?.layoutManager = manager
            mRecyclerView?.addItemDecoration(SpaceItemDecoration())
//        关闭条目动画
            mRecyclerView?.itemAnimator = null

            // Only loading more at the end of the list is enabled, so onRefresh is never needed
            // for pull-to-refresh.
            mRecyclerView?.setPullRefreshEnabled(false)
            mRecyclerView?.setLoadingMoreEnabled(true)
            mRecyclerView?.setLoadingListener(this)

            mRecyclerView?.itemAnimator = null

            // The rotation plays once and then repeats 20 more times before stopping on its own,
            // unless cancelLoadingAnimation stops it first.
            mLoadingAnimation.repeatCount = 20

            mIvLoading = mView!!.findViewById(R.id.iv_loading)
            mRlErrorContent = mView!!.findViewById(R.id.rl_error_content)
            mTvHint = mView!!.findViewById(R.id.tv_noEmoji)

            EmojiInputHelper.setup()

            mRecyclerView?.adapter = mDataAdapter
            // The first page is requested with isLoadMore false, so its result goes through
            // setData rather than addData.
            mLoadHelper.loadEmojis(false, this)
            showLoadingView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onRefresh() {

    }

    override fun onLoadMore() {
        // Passes true so that the result reaches the append branches of onLoadSuccess and
        // onLoadFail.
        mLoadHelper.loadEmojis(true, this)
    }

    /**
     * With isLoadMore, a non-empty page is appended and the footer is reset, while an empty or
     * null page marks the list as finished so no further loads fire. For the first page, a
     * non-empty list hides the spinner and fills the adapter, and an empty or null one shows the
     * hint text instead.
     */
    override fun onLoadSuccess(list: List<String>?, isLoadMore: Boolean) {
        if (isLoadMore) {
            if (!StringUtils.isCollectionEmpty(list)) {
                mDataAdapter.addData(list!!)
                mRecyclerView?.loadMoreComplete()
            } else {
                mRecyclerView?.setNoMore(true)
            }
        } else {
            if (!StringUtils.isCollectionEmpty(list)) {
                hideLoadingView()
                mRecyclerView?.visibility = View.VISIBLE
                mDataAdapter.setData(list!!)
            } else {
                showErrorView("\u6682\u65f6\u6ca1\u6709\u8868\u60c5\u54e6")
            }
        }
    }

    /**
     * A failed first page shows the network error text in place of the spinner. A failed later
     * page only resets the footer, so the items already shown remain.
     */
    override fun onLoadFail(isLoadMore: Boolean) {
        if (!isLoadMore) {
            val message = StringUtils.getResourcesString(R.string.network_connect_error)
            showErrorView(message)
        } else {
            mRecyclerView?.loadMoreComplete()
        }
    }

    override fun refresh() {

    }

    /**
     * Both clearAnimation and cancel run, so the rotation stops on the view and on the shared
     * animation object that showLoadingView reuses.
     */
    private fun cancelLoadingAnimation() {
        try {
            mIvLoading.clearAnimation()
            mLoadingAnimation.cancel()
            mIvLoading.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Uses the same container as the spinner: the container stays visible, the spinner is stopped
     * and hidden, and the hint shows the message.
     */
    private fun showErrorView(message: String) {
        mRlErrorContent.visibility = View.VISIBLE
        cancelLoadingAnimation()
        mTvHint.visibility = View.VISIBLE
        mTvHint.text = message
    }

    private fun showLoadingView() {
        mRlErrorContent.visibility = View.VISIBLE
        mTvHint.visibility = View.GONE
        mIvLoading.visibility = View.VISIBLE
        mIvLoading.startAnimation(mLoadingAnimation)
    }

    private fun hideLoadingView() {
        mRlErrorContent.visibility = View.GONE
        cancelLoadingAnimation()
    }

    fun showActiveLog() {
        //表情页面点击
        EventTracker.getInstance().track("30000254", "page", "expressionicon",
                "expressionicon", "", "click")
    }


    /**
     * Every cell gets the gap on its left and below it, with none on top or on the right, so a row
     * of four cells leaves about one gap of width on the right.
     */
    private inner class SpaceItemDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            outRect.set(itemMarginLeft, 0, 0, itemMarginLeft)
        }
    }


    private inner class ActiveEmojiAdapter : RecyclerView.Adapter<ActiveEmojiAdapter.EmojiViewHolder>() {
        /**
         * Parallel lists: index i of mEmojiData is an image URL and index i of mEmojiId is its id.
         * Both are filled together by analysisImageData, so the positions match.
         */
        private val mEmojiData = ArrayList<String>()
        private val mEmojiId = ArrayList<String>()

        fun setData(data: List<String>) {
            mEmojiData.clear()
            mEmojiId.clear()
            for (datum in data) {
                analysisImageData(datum)
            }
            notifyDataSetChanged()
        }

        /**
         * Items are appended after the old count, and the notified range starts one past it. With
         * 8 items and 4 new ones, it reports 4 items inserted from position 9.
         */
        fun addData(data: List<String>) {
            var i = mEmojiData.size
            for (datum in data) {
                analysisImageData(datum)
            }
            i += 1
            notifyItemRangeInserted(i, data.size)
        }

        /**
         * Each entry must be a JSON object string. A malformed entry makes JSONObject throw, which
         * leaves the later entries of that call unparsed.
         */
        private fun analysisImageData(datum: String) {
            val obj = JSONObject(datum)
            val emoji_id = obj.optString("imgId") ?: "null"
            mEmojiId.add(emoji_id)
            mEmojiData.add(obj.optString("imgUrl"))
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
            val view = LayoutInflater.from(latinIME).inflate(R.layout.adapter_emoji_item, parent, false)
            return EmojiViewHolder(view)
        }

        override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
            holder.fillData(position)
        }

        override fun getItemCount(): Int {
            return mEmojiData.size
        }


        /**
         * Reads the item position from the clicked view's tag, which fillData sets. It records the
         * id and URL through GifExpressUploadHelper, then passes the URL to onItemClickConfirmed.
         */
        private abstract inner class ItemClickListener : View.OnClickListener {
            override fun onClick(v: View) {
                val viewPosition = v.tag as Int
                val imgUrl = mEmojiData[viewPosition]
                GifExpressUploadHelper.saveMemoryCache("-1", mEmojiId[viewPosition], imgUrl, "2")
                onItemClickConfirmed(imgUrl)
            }


            abstract fun onItemClickConfirmed(urlAny: CharSequence?)
        }

        /**
         * URLs ending in .gif are committed on a background thread as a file from the local cache,
         * and only when a cached path exists. Other URLs are loaded as a bitmap by ImageLoader and
         * committed on a background thread. Either way, the tap is logged once a URL is present.
         */
        private var mOnClickListener: ItemClickListener? = object : ItemClickListener() {
            override fun onItemClickConfirmed(urlAny: CharSequence?) {
                if (urlAny != null) {
                    val url = urlAny.toString()
                    if (url.endsWith(".gif")) {
                        BackgroundExecutor.getInstance().execute(Runnable {
                            EmojiInputHelper.reset()
                            val file = FileCacheUtils.getLocalFilePath(url)
                            if (!StringUtils.isEmpty(file)) {
                                val conn = latinIME.currentInputConnection
                                EmojiInputHelper.commitGif(conn, file)
                            }

                        })
                    } else {
                        ImageLoader.loadBitmap(latinIME, url, object : SimpleTarget<Bitmap>() {
                            override fun onResourceReady(bitmap: Bitmap?, glideAnimation: GlideAnimation<in Bitmap>) {
                                BackgroundExecutor.getInstance().execute(Runnable {
                                    try {
                                        if (bitmap != null) {
                                            EmojiInputHelper.prepare()
                                            EmojiInputHelper.commitBitmap(latinIME.currentInputConnection, bitmap)
                                        }
                                    } catch (e: Exception) {
                                        BugTagsManager.getInstance().sendException(e)
                                    }
                                })
                            }
                        })
                    }
                    showActiveLog()
                }
            }
        }

        inner class EmojiViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

            private var mGifImageView: ImageView? = itemView.findViewById(R.id.item_emoji)
            private var mLlEmoji: RelativeLayout? = null

            /**
             * Runs once per created view, so a recycled holder keeps its square itemWidth size.
             */
            init {
                val layoutParams = mGifImageView?.layoutParams as RelativeLayout.LayoutParams
                layoutParams.width = itemWidth
                layoutParams.height = itemWidth
                mGifImageView!!.layoutParams = layoutParams

                mLlEmoji = itemView.findViewById<View>(R.id.ll_emoji_container) as RelativeLayout
            }

            /**
             * The URL is stored under the item_emoji tag key so a GIF decoded later can check that
             * the view still shows the same URL. The position tag on the container is what
             * ItemClickListener reads on a tap.
             */
            fun fillData(position: Int) {

                try {
                    val iconUrl = mEmojiData[position]
                    mGifImageView!!.setTag(R.id.item_emoji, iconUrl)
                    if (iconUrl.endsWith(".gif")) {
                        showGif(iconUrl, mGifImageView!!)
                    } else {
                        ImageLoader.loadImage(latinIME, mGifImageView, iconUrl, 42)
                    }
                    mLlEmoji!!.tag = position
                    mLlEmoji!!.setOnClickListener(mOnClickListener)
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }


            private fun showGif(url: String, view: ImageView) {
                BackgroundExecutor.getInstance().execute(LoadGifRunnable(url, view))
            }
        }

        /**
         * Runs on BackgroundExecutor. A drawable already in mDrawables is posted directly.
         * Otherwise the GIF is taken from the file cache, downloaded first if missing, decoded
         * from the local file and posted. If the download fails, nothing is shown. Any exception
         * is printed and reported to BugTagsManager.
         */
        private inner class LoadGifRunnable(private val url: String, private val view: ImageView) : Runnable {

            override fun run() {
                try {
                    val drawable = mDrawables[url]
                    if (drawable == null) {
                        val isCached = FileCacheUtils.isCached(url)
                        if (isCached) {
                            showGif(url)
                        } else {
                            val downloaded = FileCacheUtils.downloadFile(url)
                            if (downloaded) {
                                showGif(url)
                            }
                        }
                    } else {
                        // The tag check skips views that were rebound to another URL meanwhile, so
                        // a recycled cell does not get a stale image.
                        HandlerUtils.getMainHandler().post {
                            if (view.getTag(R.id.item_emoji) == url) view.setImageDrawable(drawable)
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    BugTagsManager.getInstance().sendException(e)
                }
            }

            /**
             * Decoding happens on the calling background thread; only setImageDrawable is posted
             * to the main thread.
             */
            private fun showGif(url: String) {
                val file = FileCacheUtils.getLocalFilePath(url)
                val f = File(file)
                if (f.exists()) {
                    val drawable = GifDrawable(f)
                    HandlerUtils.getMainHandler().post { if (view.getTag(R.id.item_emoji) == url) view.setImageDrawable(drawable) }
                }
            }
        }
    }
}
