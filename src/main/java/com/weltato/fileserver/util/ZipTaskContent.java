package com.weltato.fileserver.util;

import lombok.Data;

/**
 * 打包任务：sourceFile[i] 以 entryName[i] 的名称放入 zipFileName
 */
@Data
public class ZipTaskContent {
    private String zipFileName;
    private String[] sourceFile;
    private String[] entryName;
}
