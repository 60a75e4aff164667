/*
 * Adds a run of thirty reminder events to the device calendar through the Calendar content
 * provider, once the user grants calendar permission. requestSignRemind asks for permission, sets
 * a cached flag and inserts the events on a background thread. checkCalendarRemind later inserts
 * them again if the first one is missing. Before each insert, an event with the same title, start
 * and end is looked for, so repeats are skipped. New events go into a calendar owned by the app's
 * own account, which checkAndAddCalendarAccount finds or creates, and each gets a zero-minute
 * alert reminder.
 */
package com.ralberen.keyboard.manage;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;

import com.ralberen.keyboard.core.DateUtils;
import com.ralberen.keyboard.R;
import com.cyralin.llibrary.permission.PermissionCallback;
import com.cyralin.llibrary.permission.PermissionConstants;
import com.cyralin.llibrary.permission.PermissionRequester;
import com.cyralin.llibrary.utils.BackgroundExecutor;
import com.cyralin.llibrary.utils.cache.CacheUtils;
import com.cyralin.llibrary.utils.text.StringUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * 日历的管理器
 */
public class CalendarManager {

    /**
     * Created lazily by getInstance.
     */
    private static CalendarManager mCalendarManager;

    private static String CALENDARS_ACCOUNT_NAME = "";
    /**
     * The calendar is both found and created by this account type, paired with the app_name string
     * as the account name.
     */
    private static String CALENDARS_ACCOUNT_TYPE = "com.brinotro.chocolateime";
    private static String CALENDER_URL = "content://com.android.calendar/calendars";
    private static String CALENDER_EVENT_URL = "content://com.android.calendar/events";
    private static String CALENDER_REMINDER_URL = "content://com.android.calendar/reminders";

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000). Event i starts i of these after the first
     * event.
     */
    private static final long DAY_TIME = 86400000L;
    /**
     * Hour, minute and second passed to DateUtils.toMillis. Start and end use the same values, so
     * each event has zero length.
     */
    private static final int[] CALENDAR_START_TIME = new int[]{9, 0, 0};
    private static final int[] CALENDAR_END_TIME = new int[]{9, 0, 0};
    /**
     * This is written as the reminder's minutes, so the alert fires at the event's start.
     */
    private static final int REMIND_MIN = 0; //提前时间

    private CalendarManager() {

    }

    public static CalendarManager getInstance() {
        if (mCalendarManager == null) {
            synchronized (CalendarManager.class) {
                if (mCalendarManager == null) {
                    mCalendarManager = new CalendarManager();
                }
            }
        }
        return mCalendarManager;
    }

    /**
     * This flag is written only in requestSignRemind after the permission check passes, and reads
     * false until then.
     */
    public boolean isCalendarSignRemind(Context context) {
        return CacheUtils.getProcessBoolean(context, StringUtils.getString(R.string.caldenar_sign_remind), false);
    }

    /**
     * When action is null or the flag is already set, nothing happens and the callback is not
     * called.
     */
    public void requestSignRemind(final Activity activity, final OnCalendarSignAction action) {
        if (action == null) {
            return;
        }
        if (isCalendarSignRemind(activity)) {
            return;
        }
        PermissionRequester.getInstance().request(activity, PermissionConstants.PermissionGroups.CALENDAR_PERMISSIONS, new PermissionCallback() {
            @Override
            public void onGranted() {
                // The flag is set and inserting is scheduled only when this check passes.
                // Otherwise the callback just reports the current flag.
                if (PermissionRequester.getInstance().hasPermission(activity, PermissionConstants.PermissionGroups.CALENDAR_PERMISSIONS)) {
                    CacheUtils.putBoolean(activity, StringUtils.getString(R.string.caldenar_sign_remind), true);
                    // Provider writes run on the background executor. The callback below fires
                    // right away, without waiting for the inserts.
                    BackgroundExecutor.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            createMonthCalendar(activity);
                        }
                    });
                    action.onResult(isCalendarSignRemind(activity));
                } else {
                    action.onResult(isCalendarSignRemind(activity));
                }
            }

            @Override
            public void onDenied() {
                action.onResult(isCalendarSignRemind(activity));
            }
        });
    }

    /** 将本月日历添加到日历 */
    private void createMonthCalendar(Context context) {
        // The permission is checked again here because checkCalendarRemind reaches this method
        // without requesting it.
        if (PermissionRequester.getInstance().hasPermission(context, PermissionConstants.PermissionGroups.CALENDAR_PERMISSIONS)) {
            List<CalendarBean> calendarBeans = createCalendarList("");
            for (int i = 0; i < calendarBeans.size(); i++) {
                addCalendar(context, calendarBeans.get(i));
            }
        }
    }

    //日历列表
    private List<CalendarBean> createCalendarList(String title) {
        List<CalendarBean> beans = new ArrayList<>();
        // Always thirty events, whatever the month's length. For example, i = 2 starts 2 ×
        // 86400000 = 172800000 ms after event 0.
        int dayOfMonth = 30;
        for (int i = 0; i < dayOfMonth; i++) {
            CalendarBean calendarBean = new CalendarBean();
            calendarBean.setTitle(title);
            try {
                calendarBean.setStartTime(DateUtils.toMillis(CALENDAR_START_TIME[0], CALENDAR_START_TIME[1], CALENDAR_START_TIME[2]) + DAY_TIME * i);
                calendarBean.setEndTime(DateUtils.toMillis(CALENDAR_END_TIME[0], CALENDAR_END_TIME[1], CALENDAR_END_TIME[2]) + DAY_TIME * i);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            beans.add(calendarBean);
        }

        return beans;
    }

    /**
     * 添加日历事件
     */
    public void addCalendar(Context context, CalendarBean calendarBean) {
        // Events already in the provider with the same title, start and end are skipped, so
        // repeated runs do not insert duplicates.
        if (context == null || calendarBean == null) {
            return;
        }
        if (checkCalendarExist(context, calendarBean)) {
            return;
        }
        ContentValues event = new ContentValues();
        event.put("title", calendarBean.getTitle());
        // The id comes from the app calendar, found or newly created. It is -1 when both the
        // lookup and the creation fail.
        event.put("calendar_id", checkAndAddCalendarAccount(context));
        event.put("dtstart", calendarBean.getStartTime());
        event.put("dtend", calendarBean.getEndTime());
        event.put("hasAlarm", 1);  // 设置有闹钟提醒
        // The event time zone id comes from a string resource, while the calendar itself uses the
        // device default.
        event.put("eventTimezone", StringUtils.getString(R.string.time_zone_shanghai));

        // Any provider exception is swallowed. Depending on where it occurs, this leaves no event,
        // or an event without a reminder.
        try {
            Uri newEvent = context.getContentResolver().insert(Uri.parse(CALENDER_EVENT_URL), event);
            if (newEvent == null) { // 添加日历事件失败直接返回
                return;
            }
            // 事件提醒的设定
            ContentValues values = new ContentValues();
            // The reminder is linked to the new event by the id at the end of the returned Uri.
            values.put("event_id", ContentUris.parseId(newEvent));
            // 提前多久提醒(单位：分钟)
            values.put("minutes", REMIND_MIN);
            values.put("method", CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(Uri.parse(CALENDER_REMINDER_URL), values);
        } catch (Exception e) {
        }
    }

    /** 检测该事件是否已经插入到系统 */
    private boolean checkCalendarExist(Context context, CalendarBean calendarBean) {
        if (context == null || calendarBean == null) {
            return false;
        }
        Cursor eventCursor = null;
        // Every event in the provider is queried with no filter and scanned here. Any exception
        // counts as not found.
        try {
            //查询事件
            eventCursor = context.getContentResolver().query(Uri.parse(CALENDER_EVENT_URL), null,
                    null, null, null);
            if (eventCursor == null) { //查询返回空值
                return false;
            }
            if (eventCursor.getCount() > 0) {
                //遍历所有事件，找到相同的日程即停止
                eventCursor.moveToFirst();
                boolean isExist = false;
                for (; !eventCursor.isAfterLast(); eventCursor.moveToNext()) {
                    String title = eventCursor.getString(eventCursor.getColumnIndex("title"));
                    String description = eventCursor.getString(eventCursor.getColumnIndex("description"));
                    long eventTime = eventCursor.getLong(eventCursor.getColumnIndex("dtstart"));
                    long eventEndTime = eventCursor.getLong(eventCursor.getColumnIndex("dtend"));
                    // The match needs an exact title, start and end. The first match stops the
                    // scan.
                    isExist = isExist || calendarBean.getTitle().equals(title) && calendarBean.getStartTime() == eventTime && calendarBean.getEndTime() == eventEndTime;
                    if (isExist) {
                        break;
                    }
                }
                // An empty cursor skips this block and falls through to false.
                return isExist;
            }
        } catch (Exception e) {
            return false;
        } finally {
            if (eventCursor != null) {
                eventCursor.close();
            }
        }
        return false;
    }

    /**
     * A first run goes: lookup gives -1, the account calendar is inserted, then a second lookup
     * returns its id. If the insert gives -1, this returns -1.
     */
    private static int checkAndAddCalendarAccount(Context context) {
        int oldId = checkCalendarAccount(context);
        if (oldId >= 0) {
            return oldId;
        } else {
            long addId = addCalendarAccount(context);
            if (addId >= 0) {
                return checkCalendarAccount(context);
            } else {
                return -1;
            }
        }
    }

    /**
     * 检查是否存在APP账户
     */
    private static int checkCalendarAccount(Context context) {
        int result = -1;
        // Filters on the same account name and type pair that addCalendarAccount writes.
        Cursor cursor = context.getContentResolver().query(Uri.parse(CALENDER_URL), null,
                "account_name = ? AND account_type = ?",
                new String[]{StringUtils.getString(R.string.app_name), CALENDARS_ACCOUNT_TYPE}, null);
        try {
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Takes the first calendar that belongs to the app's own account.
                    result = cursor.getInt(cursor.getColumnIndex("_id"));
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * 添加APP账户
     */
    private static long addCalendarAccount(Context context) {
        // The calendar's time zone is the device default at the time it is created.
        TimeZone timeZone = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put("name", StringUtils.getString(R.string.app_name));
        value.put("account_name", StringUtils.getString(R.string.app_name));
        value.put("account_type", CALENDARS_ACCOUNT_TYPE);
        value.put("calendar_displayName", StringUtils.getString(R.string.app_name));
        value.put("visible", 1);
        value.put("calendar_color", Color.BLUE);
        value.put("calendar_access_level", CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put("sync_events", 1);
        value.put("calendar_timezone", timeZone.getID());
        value.put("ownerAccount", StringUtils.getString(R.string.app_name));
        value.put("canOrganizerRespond", 0);

        //用户账户
        Uri calendarUri = Uri.parse(CALENDER_URL);
        // The Calendar provider accepts new calendar rows only from a sync adapter, so the Uri
        // marks this call as one for the app's account.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter("caller_is_syncadapter", "true")
                .appendQueryParameter("account_name", StringUtils.getString(R.string.app_name))
                .appendQueryParameter("account_type", CALENDARS_ACCOUNT_TYPE)
                .build();
        Uri result = context.getContentResolver().insert(calendarUri, value);
        // Returns the new row id, or -1 when the provider returned no Uri.
        return result == null ? -1 : ContentUris.parseId(result);
    }

    /**
     * Runs only once the flag is set. It rebuilds event 0 the same way createCalendarList does,
     * and if that event is absent it inserts all thirty again; any already present are skipped.
     */
    public void checkCalendarRemind(Context context) {
        if (!isCalendarSignRemind(context)) {
            return;
        }
        CalendarBean calendarBean = new CalendarBean();
        calendarBean.setTitle("");
        try {
            calendarBean.setStartTime(DateUtils.toMillis(CALENDAR_START_TIME[0], CALENDAR_START_TIME[1], CALENDAR_START_TIME[2]));
            calendarBean.setEndTime(DateUtils.toMillis(CALENDAR_END_TIME[0], CALENDAR_END_TIME[1], CALENDAR_END_TIME[2]));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        boolean result = checkCalendarExist(context, calendarBean);
        if (!result) {
            createMonthCalendar(context);
        }
    }

    /**
     * Carries one event's title and its start and end millis into the provider calls.
     */
    private class CalendarBean {
        private String title;
        private String dec;
        private long startTime;
        private long endTime;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDec() {
            return dec;
        }

        public void setDec(String dec) {
            this.dec = dec;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getEndTime() {
            return endTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }
    }

    /**
     * Receives the flag's value after a permission request, whether it was granted or denied.
     */
    public interface OnCalendarSignAction {
        void onResult(boolean isOpen);
    }

}
