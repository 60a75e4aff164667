package com.ralberen.keyboard.constants

import com.ralberen.keyboard.R
import com.ralberen.keyboard.core.ApiUrls
import java.util.Random

/**
 * The colours of the phrase categories and conversations: each gets a colour index, and the index
 * picks its text and badge colour, the card behind it and the VIP "open" bar.
 */
object CategoryColor {

    private val TEXT_COLORS = intArrayOf(
        R.color.color_FF5D91, R.color.color_FF960A, R.color.color_6BA4FF, R.color.color_00F098, R.color.color_FFAB00
    )

    private val random = Random()
    private var next = 0

    private fun index(colorIndex: Int): Int = Math.floorMod(colorIndex, TEXT_COLORS.size)

    /** The colour indexes in turn, so neighbouring cards differ. */
    @JvmStatic
    fun nextColorIndex(): Int {
        val index = next
        next = (next + 1) % TEXT_COLORS.size
        return index
    }

    @JvmStatic
    fun randomColorIndex(): Int = random.nextInt(TEXT_COLORS.size)

    @JvmStatic
    fun randomColorRes(): Int = TEXT_COLORS[randomColorIndex()]

    /** The text colour of the index. */
    @JvmStatic
    fun getTextColor(colorIndex: Int): Int = TEXT_COLORS[index(colorIndex)]

    @JvmStatic
    fun getColorRes(colorIndex: Int): Int = getTextColor(colorIndex)

    @JvmStatic
    fun getBadgeRes(colorIndex: Int): Int = getTextColor(colorIndex)

    /** The card behind a conversation or a message. */
    @JvmStatic
    fun getBackgroundRes(colorIndex: Int): Int = R.color.color_f6f6f6

    @JvmStatic
    fun getCardBg(colorIndex: Int): Int = getBackgroundRes(colorIndex)

    @JvmStatic
    fun getBgDrawable(colorIndex: Int): Int = getBackgroundRes(colorIndex)

    @JvmStatic
    fun getBgResource(colorIndex: Int): Int = getBackgroundRes(colorIndex)

    /** The bar over locked content that offers the VIP. */
    @JvmStatic
    fun getVipBg(colorIndex: Int): Int = R.color.color_FFCE8C

    @JvmStatic
    fun getOpenBg(colorIndex: Int): Int = getVipBg(colorIndex)

    @JvmStatic
    fun getVipBgResource(colorIndex: Int): Int = getVipBg(colorIndex)

    private const val LABEL_COUNT = 50

    /** The avatar images shown beside the users' comments, kept as the server's files avatar_0 to avatar_49. */
    @JvmStatic
    fun labels(): List<String> = List(LABEL_COUNT) { ApiUrls.HOST + "/files/avatar_" + it + ".png" }
}
