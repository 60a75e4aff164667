/*
 * Handles an exception by posting it to Bugly's CrashReport as a caught exception, then killing
 * the current process.
 */
package com.ralberen.keyboard.core;

import com.tencent.bugly.crashreport.CrashReport;

public class CrashHandler implements ExceptionHandler {

    @Override
    public boolean handleException(Throwable throwable) {

        CrashReport.postCatchedException(throwable);

        android.os.Process.killProcess(android.os.Process.myPid());

        return true;
    }

}
