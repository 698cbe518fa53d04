package com.weltato.fileserver.dt;

import java.io.Serializable;

import lombok.Data;

/**
 * 错题类型
 */
@Data
public class StandardErrorTypeDto implements Serializable {

    private long id;

    //错题类型名称
    private String name;
}
