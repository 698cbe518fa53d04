/*
 * Builds PDFs through the remote document service. createWrongBookPdf and createAnalysisReportPdf
 * differ only in mode key and result type: each builds the URL with Zhldowncenter, posts the DTO
 * as JSON, refuses an empty reply, treats code "300" as a business error and converts the data
 * field. createCommonPdf, which createPdf delegates to, has HeadPortraitPathUtil render a page
 * address into a dated upload directory and returns the path of the first file produced.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.dt.AnalysisReportResult;
import com.weltato.fileserver.dt.CreateDt;
import com.weltato.fileserver.dt.CreatePdfParam;
import com.weltato.fileserver.dt.StandardWrongBookDto;
import com.weltato.fileserver.dt.WrongDocResult;
import com.weltato.fileserver.entity.ResultEntity;
import com.weltato.fileserver.enums.DocBuildModeEnum;
import com.weltato.fileserver.util.HeadPortraitPathUtil;
import com.weltato.fileserver.util.HttpUtil;
import com.weltato.fileserver.util.Zhldowncenter;
import com.we.core.common.util.DateUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.nutz.json.Json;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 * <p>
 * Title: PdfFileService
 * </p>
 */
@Service
@Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
public class PdfFileService {

    private static final Logger log = LoggerFactory.getLogger(PdfFileService.class);

    @Autowired
    private Config config;

    @Autowired
    private PdfFileBaseService pdfFileBaseService;

    /**
     * 
     * <p>
     * Discription: 生成错题本的PDF文件
     * </p>
     * 
     * @param wrongBookDto
     *            :
     * @return
     */
    public WrongDocResult createWrongBookPdf(StandardWrongBookDto wrongBookDto) {
        Zhldowncenter center = new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        // The extend and last arguments are empty, so the WRONG_DOC mode key alone selects the
        // document type.
        String url = center.GetWorkDocumentURL(DocBuildModeEnum.WRONG_DOC.key(), "", "");
        String json = JsonUtil.toJson(wrongBookDto);

        if (wrongBookDto.isForceLogMark()) {
            log.error("{}生成PDF的url:{}", wrongBookDto.getFullName(), url);
            log.error("{}生成PDF的JSON:{}", wrongBookDto.getFullName(), json);
        }

        String result = HttpUtil.PostStringToServer(url, json);

        // An empty reply is logged with its URL and payload whatever forceLogMark says, then
        // raised before any JSON parsing.
        if (Util.isEmpty(result)) {
            log.error("----***----****----****-----生成PDF失败,url:{}",url);
            log.error("----***----****----****-----生成PDF失败:{}", json);
            throw ExceptionUtil.bEx("生成PDF失败");
        }
        if (wrongBookDto.isForceLogMark()) {
            log.error("-------生成PDF结果:{}", result);
        } else {
            log.debug("-------生成PDF结果:{}", result);
        }

        final Map<String, Object> resultMap = JsonUtil.fromJson(result, HashMap.class);
        String code = (String) resultMap.get("code");
        // Only "300" is treated as failure; data is re-serialized with Nutz Json and read back as
        // WrongDocResult.
        if ("300".equals(code)) {
            throw ExceptionUtil.bEx((String) resultMap.get("message"));
        }
        return Json.fromJson(WrongDocResult.class, Json.toJson(resultMap.get("data")));
    }


    /**
     * 
     * <p>
     * Discription: 生成学习报告PDF
     * </p>
     * 
     * @param wrongBookDto
     *            :
     * @return
     */
    public AnalysisReportResult createAnalysisReportPdf(StandardWrongBookDto wrongBookDto) {
        Zhldowncenter center = new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        // Same flow as createWrongBookPdf, but with the WORK_ANALYSIS mode and an
        // AnalysisReportResult.
        String url = center.GetWorkDocumentURL(DocBuildModeEnum.WORK_ANALYSIS.key(), "", "");
        String json = JsonUtil.toJson(wrongBookDto);
        if (wrongBookDto.isForceLogMark()) {
            log.error("{}生成PDF的url:{}", wrongBookDto.getFullName(), url);
            log.error("{}生成PDF的JSON:{}", wrongBookDto.getFullName(), json);
        }
        String result = HttpUtil.PostStringToServer(url, json);

        if (Util.isEmpty(result)) {
            log.error("----***----****----****-----生成PDF失败,url:{}",url);
            log.error("----***----****----****-----生成PDF失败:{}", json);
            throw ExceptionUtil.bEx("生成PDF失败");
        }
        if (wrongBookDto.isForceLogMark()) {
            log.error("-------生成PDF结果:{}", result);
        } else {
            log.debug("-------生成PDF结果:{}", result);
        }

        final Map<String, Object> resultMap = JsonUtil.fromJson(result, HashMap.class);
        String code = (String) resultMap.get("code");
        if ("300".equals(code)) {
            throw ExceptionUtil.bEx((String) resultMap.get("message"));
        }
        return Json.fromJson(AnalysisReportResult.class, Json.toJson(resultMap.get("data")));
    }

    /**
     * 
     * <p>Description: 生成PdfFile文件</p>     
     * @param createDt
     * @return
     */
    public String createPdf(CreateDt createDt) {
        // CreateDt is accepted where CreatePdfParam is expected, so all of the logic lives in
        // createCommonPdf.
        return createCommonPdf(createDt);
    }

    /**
     * 
     * <p>Discription: 通用的生成PDF的方法</p>     
     * @param createPdfParam
     * @return
     */
    public String createCommonPdf(CreatePdfParam createPdfParam) {
        String urlAddress = createPdfParam.getUrlAddress();
        long userId = createPdfParam.getUserId();
        boolean local = createPdfParam.isLocal();
        String contentType = createPdfParam.getContentType();
        // 1.设置类型，是否本地
        ExceptionUtil.checkEmpty(urlAddress, "URL地址");
        // urlAddress must be non-empty; local picks the local file server URL over the regular
        // one, both for rendering and for the returned path.
        String nowFileServiceUrl = local ? config.getFileServerUrlLocal() : config.getFileServerUrl();
        // 2,生成PDF
        List<ResultEntity> resultEntities = HeadPortraitPathUtil.createPDF(urlAddress, createUploadPath(config.getProjectName(), contentType, userId),
                nowFileServiceUrl, config.getCustomerId(), config.getCustomerKey());
        // Rendering must yield at least one ResultEntity; only the uuid of the first is used.
        ExceptionUtil.checkEmpty(resultEntities, "转换PDF失败");
        String relativePath = nowFileServiceUrl;
        // "nor" and File.separator are added unless the URL already contains "nor" anywhere: X/
        // becomes X/nor/<uuid>.pdf, using the running platform's separator.
        if (nowFileServiceUrl.indexOf("nor") == -1) {
            relativePath += "nor" + File.separator;
        }
        relativePath += resultEntities.get(0).getUuid() + SUFFIX;
        return relativePath;
    }

    /**
     * Extension appended to the uuid by createCommonPdf; it is static, so it is set before any
     * instance method runs.
     */
    private static String SUFFIX = ".pdf";

    /**
     * 获取服务器上放置的目录
     *
     * @return
     */
    private String createUploadPath(String projectName, String contentType, long userId) {
        // Project name, content type, year, user id and month, each followed by File.separator;
        // unlike the zip export path, the root comes from Config.
        return projectName +
                File.separator + contentType + File.separator + DateUtil.getYear(DateUtil.nowDate()) +
                File.separator + userId + File.separator + DateUtil.getMonth(DateUtil.nowDate()) + File.separator;
    }

}
