/*
 * Adds a classroom record id and an export type to the PDF request parameters; inherited fields
 * keep their defaults, and equality ignores them because callSuper is false.
 */
package com.weltato.fileserver.dt;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@EqualsAndHashCode(callSuper = false)
public class CreateDt extends CreatePdfParam {

    

    public CreateDt(String urlAddress, long classroomRecordId, boolean local, String exportType, long userId) {
        super(urlAddress,local,userId);
        this.classroomRecordId = classroomRecordId;
        this.exportType = exportType;
    }
    private long classroomRecordId;
    private String exportType;
}
