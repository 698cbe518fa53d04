package com.weltato.fileserver.util;

import com.we.core.common.util.Util;

/**
 * 区域资源的播放格式转换，与 OffLineUtil.convertSuffix 的后缀对应关系相同
 */
public class CustomResourceUtil {

    public static boolean isNeedConvert(String path) {
        return !Util.isEmpty(path) && !path.equalsIgnoreCase(convertType(path));
    }

    public static String convertType(String path) {
        return OffLineUtil.convertSuffix(path);
    }
}
