/*
 * Holds shared constants only: nine integer task codes numbered one to nine, and seven string keys
 * that name actions.
 */
package com.ralberen.keyboard.core

class AssistantActions {

    companion object {

        /**
         * Each task code's value equals the number in its name.
         */
        const val TASK_CODE_1 = 1

        const val TASK_CODE_2 = 2

        const val TASK_CODE_3 = 3

        const val TASK_CODE_4 = 4

        const val TASK_CODE_5 = 5

        const val TASK_CODE_6 = 6

        const val TASK_CODE_7 = 7

        const val TASK_CODE_8 = 8

        const val TASK_CODE_9 = 9

        /**
         * Each string value is the constant's name in lower case.
         */
        const val GO_WEB = "go_web"

        const val SHOW_GIF = "show_gif"

        const val USER_EXPERIENCE = "user_experience"

        const val GO_SUGGESTION_FONT_POP = "go_suggestion_font_pop"

        const val GO_VIP = "go_vip"

        const val GO_MAIN = "go_main"

        const val GO_RED_PACKET = "go_red_packet"
    }
}
