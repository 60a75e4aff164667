package com.ralberen.keyboard.constants;

import com.ralberen.keyboard.R;

/** Constants of the expression market. */
public class ExpressionConstants {
    /** The backgrounds of the ranking cards (orange, blue, purple), taken in turn. */
    private static final int[] RANK_BG = {R.drawable.bg_expression_rank_0, R.drawable.bg_expression_rank_1,
            R.drawable.bg_expression_rank_2};

    public static int getRankBgRes(int position) {
        return RANK_BG[Math.abs(position) % RANK_BG.length];
    }
}
