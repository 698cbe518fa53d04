/*
 * Request parameters for PDF creation; contentType starts as "createpdf" under both constructors
 * and changes only through its setter.
 */
package com.weltato.fileserver.dt;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
public class CreatePdfParam implements Serializable{
    public CreatePdfParam(String urlAddress, boolean local, long userId) {
        this.urlAddress = urlAddress;
        this.local = local;
        this.userId = userId;
    }

    private String urlAddress;
    private boolean local;
    private long userId;
    private String contentType = "createpdf";
}
