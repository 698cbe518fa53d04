/*
 * Builds storage directories and HTML upload URLs for the file server. buildFileDir returns a
 * project/year/user/month path. getHtmlUploadPath turns a save path into an upload URL through a
 * Zhldowncenter that is built anew from Config on each call, so no client state is kept between
 * requests.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.util.Zhldowncenter;

import java.io.File;
import java.util.Calendar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 上传服务
 */
@Service
@Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
public class FileHtmlService {

    private static final Logger logger = LoggerFactory.getLogger(FileHtmlService.class);

    @Autowired
    private Config config;

    public String buildFileDir(String projectName, long userId) {
        Calendar calendar = Calendar.getInstance();
        // Calendar months are zero-based, hence the +1. For project "proj" and user 42 in March
        // the result is "proj/<year>/42/3/" with the platform separator, and the trailing
        // separator lets a file name be appended directly.
        return projectName.concat(File.separator)
                .concat(String.valueOf(calendar.get(Calendar.YEAR)))
                .concat(File.separator)
                .concat(String.valueOf(userId))
                .concat(File.separator)
                .concat(String.valueOf(calendar.get(Calendar.MONTH) + 1))
                .concat(File.separator);
    }

    /**
     * 获取Html 上传路径
     *
     * @param fullHtmlSavePath
     * @return
     */
    public String getHtmlUploadPath(String fullHtmlSavePath) {
        // A fixed ver=1 parameter is appended to whatever URL GetUploadURLString returns. The two
        // empty arguments sit where other callers pass an extend mode and a return URL.
        return getDownByConfig().GetUploadURLString(fullHtmlSavePath, "", "") + "&ver=1";
    }

    /**
     * 获取文件中心下载中心类
     *
     * @return
     */
    private Zhldowncenter getDownByConfig() {
        // This uses the four-argument constructor, which also passes the local file server URL,
        // unlike most of the clients built in FilePathService.
        return new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(),
            config.getFileServerUrl(), config.getFileServerUrlLocal());
    }
}
