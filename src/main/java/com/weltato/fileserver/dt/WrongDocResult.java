package com.weltato.fileserver.dt;

import java.io.Serializable;

import lombok.Data;
import org.nutz.json.JsonField;

/**
 * 错题文档生成相关信息
 */
@Data
public class WrongDocResult implements Serializable {
    //错题本对应的pdf
    @JsonField("wrong_book_pdf")
    private String wrongBookPdf;

    //错题本对应的pdf url
    @JsonField("wrong_book_pdf_friendly_url")
    private String wrongBookPdfFriendlyUrl;
}
