package com.ralberen.keyboard.constants

/**
 * Fixed texts of the phrases tab.
 */
class PhraseConstants {
    companion object {
        /**
         * The lines of the phrases tab's ticker and danmu strip: sample lines of the kind the
         * phrase themes answer.
         */
        fun getScrollPhrases(): List<String> {
            return listOf(
                "在干嘛呢？",
                "今天过得怎么样？",
                "早点休息，晚安",
                "想你了",
                "吃饭了吗？",
                "周末一起出去玩吧"
            )
        }
    }
}
