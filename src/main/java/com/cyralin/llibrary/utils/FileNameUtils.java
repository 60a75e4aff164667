package com.cyralin.llibrary.utils;

/**
 * 文件名。
 */
public class FileNameUtils {

    /**
     * url 路径最后一段去掉查询串和扩展名，如 http://a/b/font.ttf?v=2 得 "font"。
     */
    public static String fromUrl(String url) {
        if (url == null) {
            return "";
        }
        String path = url;
        int cut = path.indexOf('?');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        cut = path.indexOf('#');
        if (cut >= 0) {
            path = path.substring(0, cut);
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }
}
