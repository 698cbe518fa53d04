/*
 * Generates a Word document of user QR codes on the file server. It requests a document URL in the
 * QR-code mode, posts the DTO list as JSON and checks the reply. The parsed reply map is returned
 * to the caller as is.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.dt.UserCoverDto;
import com.weltato.fileserver.enums.DocBuildModeEnum;
import com.weltato.fileserver.util.HttpUtil;
import com.weltato.fileserver.util.Zhldowncenter;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 生成word文档 service类
 */
@Service
@Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
public class FileWordService {
    private static final Logger log = LoggerFactory.getLogger(FileWordService.class);

    @Autowired
    private Config config;

    /**
     * 批量生成用户二维码word文档
     * @param userCoverDtos
     * @return
     */
    public Object createUserQrcodeWord(List<UserCoverDto> userCoverDtos) {
        Zhldowncenter center = new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        // The mode key comes from DocBuildModeEnum.QRCODE_DOC. The two empty arguments match the
        // other GetWorkDocumentURL calls.
        String url = center.GetWorkDocumentURL(DocBuildModeEnum.QRCODE_DOC.key(), "", "");

        String json = JsonUtil.toJson(userCoverDtos);
        String result = HttpUtil.PostStringToServer(url, json);
        // An empty reply is logged at debug level together with the posted JSON before the
        // exception is thrown, so the failing payload can be inspected.
        if (Util.isEmpty(result)) {
            log.debug("----***----****----****-----生成WORD失败:");
            log.debug(json);
            throw ExceptionUtil.bEx("生成WORD失败");
        }
        Map<String, Object> resultMap = JsonUtil.fromJson(result, HashMap.class);
        String code = (String) resultMap.get("code");
        // A "300" code marks an error reply, and its message becomes the exception text. Any other
        // code, including a missing one, returns the map.
        if ("300".equals(code)) {
            throw ExceptionUtil.bEx((String) resultMap.get("message"));
        }
        return resultMap;
    }

}
