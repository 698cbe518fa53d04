/*
 * Lombok @Data bundles the build mode, source content, callback address and watermark flag; no
 * field uses the type parameter T.
 */
package com.weltato.fileserver.param;

import com.weltato.fileserver.enums.DocBuildModeEnum;
import lombok.Data;

import java.io.Serializable;

@Data
public class PdfModeBuildParam<T> implements Serializable {
    /***生成作业模式***/
    DocBuildModeEnum mode;
    /***生成作业源接口文档***/
    Object contentObject;
    /**
     * A primitive boolean defaults to false, so the configured watermark setting applies unless
     * the flag is set.
     */
    String extend;
    /***异步回调地址***/
    String notifyURL;
    /***是否强打打印水印标识（true:强打水印 false:使用配置项打印水印）***/
    boolean forceLogMark;
}
