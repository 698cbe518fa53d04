/*
 * Lombok @Data supplies accessors for the uuid and the saved file name and path.
 */
package com.weltato.fileserver.entity;

import lombok.Data;

/**
 * 上传文件的缩略图URL实体类
 */
@Data
public class ThumbnailUrLEntity {
    private String uuid;
    private String save_file;
    private String save_path;
}
