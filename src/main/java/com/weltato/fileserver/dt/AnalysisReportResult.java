/*
 * Serializable result carrying PDF and DOC report addresses, each in a plain and a friendly form;
 * Nutz JSON maps each field to its snake_case key, and Lombok generates accessors.
 */
package com.weltato.fileserver.dt;

import java.io.Serializable;

import lombok.Data;
import org.nutz.json.JsonField;

@Data
public class AnalysisReportResult implements Serializable{
    private static final long serialVersionUID = 3569299640425716972L;
    
    @JsonField("analysis_report_pdf")
    private String analysisReportPdf;

    @JsonField("analysis_report_doc")
    private String analysisReportDoc;

    @JsonField("analysis_report_pdf_friendly_url")
    private String analysisReportPdfFriendlyUrl;

    @JsonField("analysis_report_doc_friendly_url")
    private String analysisReportDocFriendlyUrl;


}
