package com.ralberen.keyboard.core;

import com.cyralin.llibrary.utils.ContextUtils;

/** Base of the table accessors: they reach the app database through {@link #db}. */
public abstract class BaseDao {

    protected final DbHelper db = DbHelper.getInstance(ContextUtils.getContext());
}
