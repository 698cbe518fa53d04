/*
 * Wraps HTML content between a prefix that links a stylesheet and opens a styled div, and a
 * closing suffix; needFormat reports whether that prefix is still missing.
 */
package com.weltato.fileserver.constant;

public class FileContentFormatConstant {

    public static final String CONTENT_PROFIX = "<link href='https://static.cdn.example/tiku/do-html.css' rel=stylesheet><div class='do-html-css'>";

    public static final String CONTENT_SUFFIX = "</div>";

    public static String getFormatContent(String content){
        StringBuffer sb = new StringBuffer();
        sb.append(CONTENT_PROFIX).append(content).append(CONTENT_SUFFIX);

        return sb.toString();
    }

    public static boolean needFormat(String content){
        // Checks only the prefix, not the suffix; a null content argument throws
        // NullPointerException.
        return !content.startsWith(CONTENT_PROFIX);
    }

}
