package com.ralberen.biz.bean;

import java.io.Serializable;

/**
 * Cloud switches of the VIP offers shown at each paywall ("1" shows the offer).
 */
public class PopupGoodsBean implements Serializable {

    public String brush_search_num_onoff;
    public String brush_search_onoff;
    public String brush_index_rec_onoff;
    public String brush_info_onoff;
    public String brush_search_result_onoff;
    public String practical_case_onoff;
    public String case_analysis_onoff;
    public String love_encyclopedia_onoff;
    public String keyboard_onoff;
    public String circle_friends_onoff;
    public String jump_cash_onoff;
    /** The goods the super-VIP offer shows (ids joined), or null for the server's choice. */
    public String goods_ids;
}
