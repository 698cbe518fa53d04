package com.weltato.fileserver.util;

import com.we.core.common.util.JsonUtil;

import java.util.HashMap;

public class ZhlResourceCenterWrap {

    /** 文件中心上该文件存在且大小大于 0 */
    public static boolean isFileExist(String customerId, String customerKey, String serverUrl, String path) {
        HashMap info = JsonUtil.fromJson(new Zhldowncenter(customerId, customerKey, serverUrl).GetFileInfo(path), HashMap.class);
        return info != null && info.get("FileSize") instanceof Number && ((Number) info.get("FileSize")).longValue() > 0;
    }
}
