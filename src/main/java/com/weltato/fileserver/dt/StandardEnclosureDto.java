/*
 * One attachment entry: a file type code, a relative path, a sort order, and a page number used
 * only for documents.
 */
package com.weltato.fileserver.dt;

import java.io.Serializable;

import lombok.Data;

@Data
public class StandardEnclosureDto implements Serializable {

    private long id;

    /**
     * 文件类型 01 ：视频 ，02 ： 音频 ，03 : 文档，04 : 图片
     */
    private int fileType;


    /**
     * 文件地址
     */
    private String relativePath;


    /**
     * 排序
     */
    private int orderNumber;

    /**
     * 文档专用字段，对应页码
     */
    private int pageNumber;
}
