package com.ralberen.biz.bean;

import java.io.Serializable;

/**
 * A floating ball of an app page: pic is its image; gowhere "1" opens url in the web page.
 */
public class AppInnerFloatBean implements Serializable {

    private String pic;
    private String url;
    private String gowhere;
    private boolean onoff;

    public String getPic() {
        return pic;
    }

    public String getUrl() {
        return url;
    }

    public String getGowhere() {
        return gowhere;
    }

    public boolean isOnoff() {
        return onoff;
    }
}
