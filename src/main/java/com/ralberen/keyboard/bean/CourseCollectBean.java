/*
 * Holds the user's collected courses, each in the shared course item shape.
 */
package com.ralberen.keyboard.bean;

import java.io.Serializable;
import java.util.List;

/** {my_collect:[CourseItemBean]} */
public class CourseCollectBean implements Serializable {
    public List<CourseBean.CourseItemBean> my_collect;
}
