/*
 * Carries one wrong-answer entry of a standard paper: the question, recommended questions, the
 * student's answer and attachments, error types and an analysis. Lombok @Data generates the
 * accessors, equals and hashCode, and Serializable lets instances be serialized.
 */
package com.weltato.fileserver.dt;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

/**
 * 通用试卷中的错题结构
 */
@Data
public class StandardWrongDto implements Serializable {

    /**
     * A fixed serialVersionUID keeps serialized data compatible for as long as the field layout
     * stays the same.
     */
    private static final long serialVersionUID = -8714029315982195633L;

    //错题时间
    private String wrongTime;

    //错题标题
    private String wrongTitle;

    //学科名称
    private String subjectName;

    //知识点名称列表
    List<String> knowledgeNameList;

    //错题类型列表
    List<StandardErrorTypeDto> errorTypeList;

    //错题对应的题目
    private StandardQuestionDto wrongQuestion;

    //推荐题目列表
    private List<StandardQuestionDto> recommendQuestionList;

    //学生作答
    private String studentAnswer;

    //学生作答的附件列表
    private List<StandardEnclosureDto> studentEnclosureList;

    /**
     * This is a primitive long, so it is 0 when unset rather than null.
     */
    private long workId;

    /**
     * This is a primitive int that defaults to 0.
     */
    private int orderNumber;

    //错误分析
    private String errorAnalysis;
    //改善措施
    private String improveSuggestion;
}
