package com.ralberen.biz.bean;

import com.cyralin.llibrary.bean.BaseBean;

/**
 * The guide shown over the candidate bar: its GIF address and its kind.
 */
public class SpecialUserGuideBean extends BaseBean {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        private String img;
        private Integer type;

        public String getImg() {
            return img;
        }

        public Integer getType() {
            return type;
        }
    }
}
