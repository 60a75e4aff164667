package com.ralberen.biz.bean;

import java.io.Serializable;

/** Cloud switch of the game keyboard. */
public class GameKeyBoardCloudBean implements Serializable {

    private boolean onoff;

    public boolean isOnoff() {
        return onoff;
    }
}
