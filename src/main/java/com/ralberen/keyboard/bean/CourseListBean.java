/*
 * Holds a list of courses in the shared course item shape.
 */
package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** {list:[CourseItemBean]} */
public class CourseListBean implements Serializable {
    public List<CourseBean.CourseItemBean> list;
}
