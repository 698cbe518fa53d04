package com.weltato.fileserver.dt;

import lombok.Data;

/**
 * 文件服务器图片处理的返回结果：code 为 "200" 时 data 是新图片的相对路径
 */
@Data
public class ResultJSON {
    private String code;
    private Object data;
}
