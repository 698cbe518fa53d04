/*
 * Requests a PDF in any document mode from the document center and maps the data field of the
 * reply onto a type the caller gives. The URL comes from Zhldowncenter, built from the configured
 * customer id, key and file server URL together with the mode key and the extend value. The
 * content object is posted as JSON.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.param.PdfModeBuildParam;
import com.weltato.fileserver.util.HttpUtil;
import com.weltato.fileserver.util.Zhldowncenter;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.web.annotation.NotValid;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.nutz.json.Json;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 
 * <p>
 * Title: PdfFileBaseService
 * </p>
 */
@Service
public class PdfFileBaseService {

    private static final Logger log = LoggerFactory.getLogger(PdfFileBaseService.class);

    @Autowired
    private Config config;

   
    /**
     * 
     * <p>Discription: 根据传入的类型生成相关的PDF文档</p>     
     * @param modeBuildParam
     * @return
     * @throws UnsupportedEncodingException 
     */
    public <T> T  GetPdfDocument(PdfModeBuildParam modeBuildParam,@NotValid Class<T> resultType 
            ) throws UnsupportedEncodingException {
        Zhldowncenter center = new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        final String url = center.GetWorkDocumentURL(modeBuildParam.getMode().key(), modeBuildParam.getExtend(), "");
        final String json = JsonUtil.toJson(modeBuildParam.getContentObject());
        // With forceLogMark set, the URL, payload and reply are logged at error level, so they
        // show even when debug is off; otherwise only the reply is logged, at debug.
        if(modeBuildParam.isForceLogMark()){
            log.error("{},生成PDF的url:{}",modeBuildParam.getMode().value(), url);
            log.error("{},生成PDF的JSON:{}",modeBuildParam.getMode().value(), json);
        }
        String result = HttpUtil.PostStringToServer(url, json);

        if(modeBuildParam.isForceLogMark()){
            log.error("-------生成PDF结果:{}", result);
        }else{
            log.debug("-------生成PDF结果:{}", result);
        }

        final Map<String, Object> resultMap = JsonUtil.fromJson(result, HashMap.class);
        String code = (String) resultMap.get("code");
        // Only code "300" counts as failure and is raised with the reply's message. Otherwise data
        // is re-serialized with Nutz Json and read back as resultType, which turns the generic map
        // into the typed object.
        if ("300".equals(code)) {
            throw ExceptionUtil.bEx((String) resultMap.get("message"));
        }
        return Json.fromJson(resultType, Json.toJson(resultMap.get("data"))) ;
    }

}
