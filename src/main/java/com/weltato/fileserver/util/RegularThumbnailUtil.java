package com.weltato.fileserver.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 生成缩略图前把 html 中图片的相对路径改为文件服务器上的绝对地址
 */
public class RegularThumbnailUtil {

    private static final Pattern RELATIVE_SRC =
            Pattern.compile("(src\\s*=\\s*[\"'])(?!https?:|data:|//)/?([^\"']+)", Pattern.CASE_INSENSITIVE);

    public static String convertContent(String html, String serverUrl) {
        String base = serverUrl.endsWith("/") ? serverUrl : serverUrl + "/";
        return RELATIVE_SRC.matcher(html).replaceAll("$1" + Matcher.quoteReplacement(base) + "$2");
    }
}
