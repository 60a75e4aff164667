/*
 * Creates the fragment with the session id in its arguments; once the view exists it sets up a
 * vertical list, sends that id with the course-recommend request and fills the list with the
 * audios returned. A tap on a row looks up the audio at that position and opens its detail by the
 * audio's own session id. A failed request only shows the failure message as a toast, and the list
 * stays empty.
 */
package com.ralberen.keyboard.article.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.cyralin.image.ImageLoader
import com.cyralin.llibrary.utils.ToastUtils
import com.ralberen.keyboard.R
import com.ralberen.keyboard.article.activity.ArticleAudioDetailMiYuAct
import com.ralberen.keyboard.article.bean.ArticleAudioRecommendsBean
import com.ralberen.keyboard.core.ApiUrls
import com.ralberen.keyboard.core.BaseQuickAdapter
import com.ralberen.keyboard.core.BaseViewHolder
import com.ralberen.keyboard.core.HttpCallback
import com.ralberen.keyboard.core.HttpManager
import com.ralberen.keyboard.fragment.BaseMiYuFragment

/**
 * The audio detail's second tab: other audio courses recommended for the one shown; a row opens
 * that course.
 */
class ArticleAudioRecommendMiYuFragment : BaseMiYuFragment() {

    companion object {
        /**
         * The same key names both the fragment argument and the request parameter.
         */
        private const val SESSION_ID = "sessionid"

        fun newInstance(sessionid: String?): ArticleAudioRecommendMiYuFragment {
            val fragment = ArticleAudioRecommendMiYuFragment()
            val args = Bundle()
            args.putString(SESSION_ID, sessionid)
            fragment.arguments = args
            return fragment
        }
    }

    private var adapter: RecommendAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_course_video_lessons, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter is made for each created view, so a re-created view starts empty and
        // requests again.
        adapter = RecommendAdapter()
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = LinearLayoutManager(activity)
        recyclerView?.adapter = adapter
        adapter?.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
            val audio = adapter?.data?.getOrNull(position) ?: return@OnItemClickListener
            activity?.let { ArticleAudioDetailMiYuAct.start(it, audio.sessionid) }
        })
        // A missing argument is sent as an empty string instead of being left out of the map.
        val params = mapOf(SESSION_ID to (arguments?.getString(SESSION_ID) ?: ""))
        HttpManager.request(ApiUrls.COURSE_RECOMMEND, params, object : HttpCallback<ArticleAudioRecommendsBean>() {
            override fun onSuccess(bean: ArticleAudioRecommendsBean?) {
                // A reply that arrives after the fragment is detached is dropped instead of
                // touching the list.
                if (isDetached) return
                adapter?.setNewData(bean?.list)
            }

            override fun onFailure(code: String, message: String) {
                ToastUtils.showToast(message)
            }
        })
    }

    /**
     * Items are nullable; when the holder or item is null, convert returns early and the row keeps
     * whatever it last showed.
     */
    class RecommendAdapter : BaseQuickAdapter<ArticleAudioRecommendsBean.Audio?, BaseViewHolder>(R.layout.item_article_course_item) {
        override fun convert(holder: BaseViewHolder?, item: ArticleAudioRecommendsBean.Audio?) {
            holder ?: return
            item ?: return
            ImageLoader.loadImage(mContext, holder.getView<ImageView>(R.id.iv_image), item.image)
            holder.getView<TextView>(R.id.tv_name)?.text = item.name
            holder.getView<TextView>(R.id.tv_number)?.text = item.num
        }
    }
}
