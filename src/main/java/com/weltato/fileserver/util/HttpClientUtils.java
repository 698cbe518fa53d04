package com.weltato.fileserver.util;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpClientUtils {

    private static final Logger logger = LoggerFactory.getLogger(HttpClientUtils.class);

    /** GET 的应答内容；失败时返回 "" */
    public static String getContent(String url) {
        try {
            return HttpGetUtil.doGet(url);
        } catch (Exception e) {
            logger.error("GET {} 失败", url, e);
            return "";
        }
    }
}
