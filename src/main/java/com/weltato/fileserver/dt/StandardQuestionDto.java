/*
 * Serializable data holder for one question: its option and sub-question counts, options, network
 * paths for stem, answer, parsing and analysis, type labels and knowledge names; Lombok @Data
 * generates accessors, equals, hashCode and toString.
 */
package com.weltato.fileserver.dt;

import lombok.Data;

import java.io.Serializable;
import java.util.List;

@Data
public class StandardQuestionDto implements Serializable {
    /**
     * A fixed version ID keeps Java serialization compatible across rebuilds with the same fields.
     */
    private static final long serialVersionUID = -7128731222558397992L;

    private long id;

    private int optionNumber;

    private int subquestionNumber;

    private List<StandardOptionDto> optionList;

    /**
     * 题干网络路径
     */
    private String stemPath;

    /**
     * 答案网络路径
     */
    private String answerPath;

    /**
     * 解析网络路径
     */
    private String parsingPath;

    /**
     * 分析网络路径
     */
    private String analysisPath;

    private String title;

    private String baseType;

    private String typeCode;

    private String typeName;

    /**
     * Children use this same type, so one question can hold a tree of sub-questions of any depth.
     */
    private List<StandardQuestionDto> children;

    private List<String> knowledgeNameList;
}
