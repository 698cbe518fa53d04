package com.weltato.fileserver.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpGetUtil {

    /** GET 的应答内容；连接失败或不是 2xx 时抛出 IOException */
    public static String doGet(String url) throws IOException {
        return HttpUtil.read((HttpURLConnection) new URL(url).openConnection());
    }
}
