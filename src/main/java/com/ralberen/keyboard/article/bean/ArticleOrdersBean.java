/*
 * Serializable holder for a list of order records, each holding ids, display fields, price,
 * creation time, type and status as strings, plus one boolean gift flag.
 */
package com.ralberen.keyboard.article.bean;

import java.io.Serializable;
import java.util.List;

public class ArticleOrdersBean implements Serializable  {

    private static final long serialVersionUID = -4315391352762324274L;

    public List<Order> list;

    public static class Order implements Serializable {

        private static final long serialVersionUID = -5721874472429379156L;

        public String id;
        public String name;
        public String image;
        public String price;
        public String sessionid;
        public String create_time;
        public String commentId;

        /**
         * 订单ID
         */
        public String orderid;

        /**
         * 账号ID
         */
        public String accid;

        public String type;

        public boolean isGift;

        public String status;

    }

}
