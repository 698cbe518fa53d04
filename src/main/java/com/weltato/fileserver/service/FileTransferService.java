/*
 * Uploads a local file to the file server directory taken from a relative path. FilePathService
 * supplies the upload URL, and the JSON reply is parsed into ResultEntity objects. syncUpload
 * reduces that result to a success flag.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.entity.ResultEntity;
import com.weltato.fileserver.util.HttpUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 文件传输服务
 */
@Service
public class FileTransferService {

    @Autowired
    private FilePathService filePathService;

    /**
     * 同步上传文件
     * @param docPath 文件地址
     * @param relativePath /opt/upload/xx.pdf
     * @return
     */
    public boolean syncUpload(String docPath, String relativePath){
        ResultEntity resultEntity = syncUploadResult(docPath, relativePath, false);
        // Success means a first result exists and carries a non-empty uuid.
        return !Util.isEmpty(resultEntity) && !Util.isEmpty(resultEntity.getUuid());
    }

    /**
     * 同步上传文件
     * @param docPath     文件路径
     * @param relativePath 相对路径
     * @param renameMark 是否重命名
     * @return 上传文件后结果对象
     */
    public ResultEntity syncUploadResult(String docPath, String relativePath, boolean renameMark){
        String remoteDir = null;
        // The directory is everything before the last separator, with the forward slash checked
        // first: "/opt/upload/xx.pdf" gives "/opt/upload". A path with neither separator leaves
        // remoteDir null, and it is passed on as null.
        if (relativePath.contains("/")){
            remoteDir = relativePath.substring(0, relativePath.lastIndexOf("/"));
        } else if(relativePath.contains("\\")){
            remoteDir = relativePath.substring(0, relativePath.lastIndexOf("\\"));
        }
        String url = filePathService.getUploadUrl(remoteDir, renameMark);
        String result = HttpUtil.PostFileToServer(url, docPath);
        List<ResultEntity> resultList = JsonUtil.fromJsonAsList(ResultEntity.class ,result);
        // Only the first parsed result is returned, and an empty list gives null.
        return Util.isEmpty(resultList) ? null : resultList.get(0);
    }
}
