/*
 * One answer option: its text, a correctness flag of 1 or 0, and a relative path.
 */
package com.weltato.fileserver.dt;

import java.io.Serializable;

import lombok.Data;

@Data
public class StandardOptionDto implements Serializable{

    private long id;

    private String optionVal;

    /**
     * 是否正确: 1表正确 ,  0 表错误
     */
    private int correctFlag;
    /**
     * oss的相对地址
     */
    private String relativePath;
}
