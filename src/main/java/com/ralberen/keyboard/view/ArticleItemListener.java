package com.ralberen.keyboard.view;

/**
 * The load-more row of the article, course, friend-circle and expression lists: the plain one.
 */
public class ArticleItemListener extends DefaultLoadMoreView {
}
