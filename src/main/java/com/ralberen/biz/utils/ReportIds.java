package com.ralberen.biz.utils;

import java.util.UUID;

/** Ids that tie the log records of one ad request together. */
public class ReportIds {

    /** A new id, unique per request. */
    public static String newReportId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
