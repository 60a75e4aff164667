package com.ralberen.biz.utils.log;

import android.util.Log;

import com.cyralin.llibrary.utils.AppEnv;

/**
 * Switch of the content log (what the keyboard sends and shows, for debugging): the welcome
 * screen turns it on for users the server marks as debug users.
 */
public class ContentLogUtil {

    private static final String TAG = "ContentLog";

    public static boolean contentLogEnabled = false;

    public static boolean isEnabled() {
        return contentLogEnabled;
    }

    /** An event of the keyboard (its code), written while the content log is on. */
    public static void logEvent(String event) {
        if (contentLogEnabled) {
            Log.d(TAG, "event " + event + " " + ExtraLogCollector.describe());
        }
    }

    /**
     * "1" when the picked word is the one the cloud correction offered (its crcStatus was set
     * while it was drawn with the cloud mark), else "0".
     */
    public static String getCrcStatus(String word) {
        if (word != null && word.equals(ExtraLogCollector.crcWord)) {
            return "1";
        }
        return "0";
    }

    /** What the content log records of the last key or candidate: set by the keyboard. */
    public static class ExtraLogCollector {
        /** The code of the last key. */
        public static String code = "";
        /** 2 a key, 4 a candidate. */
        public static String keyType = "";
        /** The index of the picked candidate, -1 for a key. */
        public static int wordsIdx = -1;
        /** The picked text. */
        public static String context = "";
        /** Where the picked word came from (Engine.getFlagCode). */
        public static String from = "";
        /** "1" while the cloud-corrected word shows. */
        public static String crcStatus = "0";
        /** The word drawn with the cloud mark. */
        public static String crcWord;
        /** Candidate taps of this session. */
        public static int TOUCH_COUNT = 0;

        private static final StringBuilder selectWords = new StringBuilder();

        /** The words picked in this input, one after another (the keyboard cuts deleted ones). */
        public static StringBuilder getSelectWordSB() {
            return selectWords;
        }

        public static void addSelectWord(String word) {
            if (word != null) {
                selectWords.append(word);
                if ("1".equals(crcStatus)) {
                    crcWord = word;
                }
            }
        }

        static String describe() {
            String text = "code=" + code + " type=" + keyType + " idx=" + wordsIdx + " from=" + from
                    + " crc=" + crcStatus + " touches=" + TOUCH_COUNT;
            // The picked text itself is written only in debug builds.
            if (AppEnv.isDebug) {
                text += " text=" + context + " words=" + selectWords;
            }
            return text;
        }
    }
}
