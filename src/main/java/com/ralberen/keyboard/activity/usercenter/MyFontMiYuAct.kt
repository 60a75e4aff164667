/*
 * Lists the fonts that FontDao has recorded, by title. A tap installs the chosen font file through
 * FontUtils and then opens EnjoyFontMiYuAct. The fonts list is filled once in onCreate. The
 * adapter's titles and the click handler both read from it, so a clicked position indexes the same
 * entity that row shows.
 */
package com.ralberen.keyboard.activity.usercenter

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.ralberen.keyboard.R
import com.ralberen.keyboard.activity.base.BaseActivity
import com.ralberen.keyboard.core.FontDao
import com.ralberen.keyboard.core.FontUtils
import com.ralberen.keyboard.dbentity.FontEntity
import com.cyralin.llibrary.utils.ToastUtils
import java.io.File

/**
 * "My fonts" (from the market): the fonts downloaded before (table tb_font). Tapping one makes it
 * the keyboard's font and opens a text box to try it.
 */
class MyFontMiYuAct : BaseActivity() {

    /**
     * Filled only in onCreate; list positions match indexes here because the titles below are
     * mapped from this list in the same order.
     */
    private val fonts = ArrayList<FontEntity>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_font)
        initActionbar("我的字体", false, true, 0, null)
        fonts.clear()
        fonts.addAll(FontDao.findAll())
        // The empty hint shows only when FontDao returned no rows.
        findViewById<TextView>(R.id.tv_my_font_empty).visibility = if (fonts.isEmpty()) View.VISIBLE else View.GONE
        val listView = findViewById<ListView>(R.id.lv_my_font)
        // A null title becomes a blank row instead of being dropped, so row positions stay aligned
        // with fonts.
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, fonts.map { it.title ?: "" })
        listView.setOnItemClickListener { _, _, position, _ ->
            val file = File(fonts[position].path ?: "")
            // A recorded font whose file no longer exists is not installed; the toast asks for a
            // new download and no screen opens.
            if (!file.exists()) {
                ToastUtils.showToast("字体文件已删除，请重新下载")
                return@setOnItemClickListener
            }
            // Every tap on an existing file installs it first and only then starts the try-out
            // screen.
            FontUtils.installFont(file)
            startActivity(Intent(this, EnjoyFontMiYuAct::class.java))
        }
    }
}
