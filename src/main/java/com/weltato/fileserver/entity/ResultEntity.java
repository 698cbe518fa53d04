/*
 * Lombok @Data generates getters, setters, equals, hashCode and toString for these snake_case
 * string fields.
 */
package com.weltato.fileserver.entity;

import lombok.Data;

@Data
public class ResultEntity {
    private String uuid;
    private String save_file;
    private String save_path;
    private String friendly_url;
    private String task_type;
    private String task_content;
}
