/*
 * Holds a student's cover-page details; the text fields default to empty strings, while
 * qrCodeString starts as null.
 */
package com.weltato.fileserver.dt;

import lombok.Data;

@Data
public class UserCoverDto {

    //学科名称
    private String subjectName = "";

    //学号
    private String studyNumber = "";

    //姓名
    private String fullName = "";

    //班级名称
    private String className = "";

    //二维码字符串
    private String qrCodeString;
}
