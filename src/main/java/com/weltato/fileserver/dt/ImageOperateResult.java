package com.weltato.fileserver.dt;

import lombok.Data;

/**
 * 图片处理结果：新图片的相对路径及其下载地址
 */
@Data
public class ImageOperateResult {
    private String path;
    private String url;
}
