package com.ralberen.biz.bean;

import java.io.Serializable;

/**
 * Common phrases of the game keyboard.
 */
public class GameCommonBean implements Serializable {

    /** One quick phrase; log is its text. */
    public static class PhrasesBean implements Serializable {

        private String log;
        private int type;

        public static PhrasesBean create(String log, int type) {
            PhrasesBean phrase = new PhrasesBean();
            phrase.log = log;
            phrase.type = type;
            return phrase;
        }

        public String getLog() {
            return log;
        }

        public void setLog(String log) {
            this.log = log;
        }
    }
}
