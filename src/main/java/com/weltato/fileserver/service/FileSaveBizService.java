/*
 * Saves HTML text on the file server. Each overload checks its inputs, optionally reformats the
 * content, gets an upload URL from FileHtmlService and posts the content there. The forms without
 * formatMark default to formatting, and an empty server response is treated as a failure.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.constant.FileContentFormatConstant;
import com.weltato.fileserver.util.HttpUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件保存相关Service
 */
@Service
public class FileSaveBizService {

    @Autowired
    FileHtmlService fileHtmlService;

    /**
     * 保存文本文件
     * @param dir 路径(/开头)
     * @param fileName 文件名
     * @param content 内容(html)
     */
    public void saveHtmlFile(String dir, String fileName, String content) {
        saveHtmlFile(dir, fileName, content, true);
    }

    /**
     * 保存文本文件
     * @param dir 路径(/开头)
     * @param fileName 文件名
     * @param content 内容(html)
     * @param formatMark 是否需要格式化内容
     */
    public void saveHtmlFile(String dir, String fileName, String content, boolean formatMark) {
        // All three values must be non-empty, otherwise a business exception is thrown before any
        // request is made.
        if (Util.isEmpty(dir) || Util.isEmpty(fileName) || Util.isEmpty(content)) {
            throw ExceptionUtil.bEx("保存文件时，参数缺失");
        }

        // Content is reformatted only when formatting is requested and FileContentFormatConstant
        // reports that this content needs it.
        if(formatMark && FileContentFormatConstant.needFormat(content)){
            content = FileContentFormatConstant.getFormatContent(content);
        }

        // dir and fileName are joined with the platform separator, e.g. "/a" and "b.html" give
        // "/a/b.html" where the separator is a slash.
        String savePath = dir.concat(File.separator).concat(fileName);
        String fileSaveUrl = fileHtmlService.getHtmlUploadPath(savePath);

        String postResult = HttpUtil.PostHttpWebRequest(fileSaveUrl, content);

        // Only an empty response counts as failure; the response body is not inspected further.
        if (Util.isEmpty(postResult)) {
            throw ExceptionUtil.bEx("保存到文件服务器时失败");
        }
    }

    /**
     * 保存文本文件
     * @param savePath 保存路径(/开头)
     * @param content 内容(html)
     */
    public void saveHtmlFile(String savePath, String content) {
        saveHtmlFile(savePath, content, true);
    }

    /**
     * 保存文本文件
     * @param savePath 保存路径(/开头)
     * @param content 内容(html)
     * @param formatMark 是否需要格式化内容
     */
    public void saveHtmlFile(String savePath, String content, boolean formatMark) {
        if (Util.isEmpty(savePath) || Util.isEmpty(content)) {
            throw ExceptionUtil.bEx("保存文件时，参数缺失");
        }

        if(formatMark && FileContentFormatConstant.needFormat(content)){
            content = FileContentFormatConstant.getFormatContent(content);
        }

        // Unlike the dir and fileName overload, savePath is used exactly as given.
        String fileSaveUrl = fileHtmlService.getHtmlUploadPath(savePath);

        String postResult = HttpUtil.PostHttpWebRequest(fileSaveUrl, content);

        if (Util.isEmpty(postResult)) {
            throw ExceptionUtil.bEx("保存到文件服务器时失败");
        }
    }
}
