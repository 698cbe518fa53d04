/*
 * Each constant pairs a short lowercase key with a Chinese description, returned through the IEnum
 * key() and value() methods.
 */
package com.weltato.fileserver.enums;

import com.we.core.common.enums.IEnum;

/**整卷PDF打包截图模式**/
public enum DocBuildModeEnum implements IEnum {
    WORK_DOC("workdoc","生成作业测试整卷文档"),
    ROBOT_DOC("robotdoc","生成作业测试整卷文档并转换为罗博铺码pdf"),
    WORK_PIC("workpic","生成作业测试整卷文档图片文件"),
    WRONG_DOC("wrongdoc","生成智能作业错题本pdf文档"),
    QRCODE_DOC("qrcode","生成学生登录二维码word文档"),
    WORK_ANALYSIS("workanalysis","生成智能作业诊断分析报告文档"),
    /**
     * The comma before the semicolon is legal Java and adds no constant.
     */
    EXAM_ANALYSIS("examanalysis","生成考试个人诊断分析报告文档"),;
    private String key;
    private String value;

    /**
     * The second argument becomes the description returned by value().
     */
    DocBuildModeEnum(String key,String val){
        this.key=key;
        this.value=val;
    }
    @Override
    public  String key(){
        return this.key;
    }

    @Override
    public String value() {
        return this.value;
    }
}
