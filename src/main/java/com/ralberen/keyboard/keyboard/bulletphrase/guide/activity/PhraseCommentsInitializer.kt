/*
 * Builds the guide's sample user reviews as a fresh mutable list on each invoke: one blank
 * placeholder, then six five-star reviews. Because the object is itself a function type, it can be
 * passed wherever a () -> MutableList<PhraseComment> supplier is expected.
 */
package com.ralberen.keyboard.keyboard.bulletphrase.guide.activity

import com.ralberen.keyboard.R
import com.ralberen.keyboard.bean.PhraseComment
import com.ralberen.keyboard.constants.CategoryColor

internal object PhraseCommentsInitializer : () -> MutableList<PhraseComment> {
    override fun invoke(): MutableList<PhraseComment> {
        // Each call makes a new ArrayList, so a caller can change its list without affecting later
        // calls.
        val listComments: MutableList<PhraseComment> = ArrayList()
        val placeHolderComment =
            PhraseComment("0", "", "", 0f, "")
        // The placeholder is the only entry whose multiItemType is set here, to -1. It has empty
        // text and a zero rating and always sits at index 0, so the real reviews start at index 1.
        placeHolderComment.multiItemType = -1
        listComments.add(placeHolderComment)

        // Labels come from fixed indices into CategoryColor.labels(), up to 49, so that list needs
        // at least 50 entries or this throws. The one or two trailing drawable ids follow the
        // review text.
        listComments.add(
            PhraseComment(
                "1",
                CategoryColor.labels()[11],
                "恋爱大师",
                5f,
                "朋友向我推荐的这款输入法，真的蛮不错的，喜欢~提供超多的恋爱话术库!",
                R.drawable.btn_romance_script
            )
        )
        listComments.add(
            PhraseComment(
                "2",
                CategoryColor.labels()[13],
                "单身多年的工作党",
                5f,
                "自从毕业以后，身边的接触的女生也比较少，好不容易遇到喜欢的女孩子，却因为不知道怎么聊天不敢追求。自从用了app的语弹功能，对方发的消息知道怎么回了，再也不用担心尬聊了，现在已经追到了心仪的女神，真的很感谢这个app。",
                R.drawable.btn_language_fun, R.drawable.btn_love_reply
            )
        )
        listComments.add(
            PhraseComment(
                "3",
                CategoryColor.labels()[43],
                "在相亲的路上",
                5f,
                "家里天天催着结婚，烦都要烦死了，又不是我不想谈恋爱，谁叫现在的女生都太难追了，和她们聊天一不小心就把话题聊死了。还好APP里有各种女生感兴趣的话题，还会教人不同的话术回复。已经顺利脱单，年底就打算结婚了，真的很开心呢。",
                R.drawable.btn_script_reply, R.drawable.btn_love_reply
            )
        )
        listComments.add(
            PhraseComment(
                "4",
                CategoryColor.labels()[49],
                "大龄青年",
                5f,
                "像我这种年龄比较大的，本来是已经不指望能再找到对象了。没想到用了app里的话术回复，天天都和女生聊的很开心，一不小心就和身边朋友给处上了。高情商聊天真的太重要了，原来我的缘分就在身边。",
                R.drawable.btn_script_reply, R.drawable.btn_love_reply
            )
        )
        listComments.add(
            PhraseComment(
                "5",
                CategoryColor.labels()[32],
                "乐观开朗大学生",
                5f,
                "和同学聊天，能发表情绝不打字，app里表情功能刚刚好能满足我的需求，想要什么表情包搜一下就出来了，其他人斗图都斗不过我，哈哈哈。",
                R.drawable.btn_emoticon_pack
            )
        )
        listComments.add(
            PhraseComment(
                "6",
                CategoryColor.labels()[42],
                "社交达人",
                5f,
                "虽然我身边朋友很多，可是要维护好每一段关系也是挺麻烦的。朋友圈可能就是和他们交流的最好途径了，必须想优雅的文案配上漂亮的图片。可我自己哪来这么多素材呀，在APP内的朋友圈里面有不同的朋友圈文案与图片，再也不用担心了。",
                R.drawable.btn_circle_of_friends
            )
        )
        return listComments
    }
}
