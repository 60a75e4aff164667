package com.ralberen.keyboard.keyboard.bulletphrase.bean;

import java.io.Serializable;

/** The reply to a phrase-sent report (the app reads nothing from it). */
public class PhraseSendReportBean implements Serializable {
}
