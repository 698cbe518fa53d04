/*
 * Serializable input for building one wrong-question book: student, class, title, subject, a QR
 * code string, the wrong-question entries, two overview paths and on/off flags; Lombok @Data
 * supplies accessors and equality.
 */
package com.weltato.fileserver.dt;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

/**
 * 错题本生成类
 */
@Data
public class StandardWrongBookDto implements Serializable {
    private static final long serialVersionUID = -2686723008263074043L;

    private boolean coverMark = true; // 封面开启状态

    private boolean analyzeMark = true; // 分析开启状态

    private String fullName;

    private String className;

    private String reportTitle;

    private String subjectName;

    private String qrCodeString;

    private List<StandardWrongDto> wrongList;

    private String dataOverviewPath;

    private String knowledgeAnalysisPath;

    /**
     * A boxed Long, so it stays null until set, unlike the primitive flags.
     */
    private Long identifyId;

    private boolean forceLogMark = false; // 强制生成操作日志开关

}
