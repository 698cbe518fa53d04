/*
 * Wraps the file server client for the rest of the service. It derives per-user upload directories
 * and turns them into upload, HTML-upload and question-split URLs. It also resolves stored file
 * names to download URLs and forwards zip, media-info and document-generation requests. Each
 * method builds a new Zhldowncenter or calls a static helper with the Config credentials, so the
 * class keeps no state beyond its injected Config and NasServerService. The download-URL path can
 * be redirected to NasServerService when the NAS priority flag is on.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.entity.ThumbnailUrLEntity;
import com.weltato.fileserver.util.HeadPortraitPathUtil;
import com.weltato.fileserver.util.HttpUtil;
import com.weltato.fileserver.util.MD5;
import com.weltato.fileserver.util.MediaInfo;
import com.weltato.fileserver.util.ZhlResourceCenterWrap;
import com.weltato.fileserver.util.Zhldowncenter;
import com.weltato.fileserver.util.ZipTaskContent;
import com.we.core.common.util.DateUtil;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 文件中心接口封装
 */
@Service
@Transactional(readOnly = true, propagation = Propagation.NOT_SUPPORTED)
public class FilePathService {

    private static final Logger logger = LoggerFactory.getLogger(FilePathService.class);

    @Autowired
    private Config config;

    @Autowired
    private NasServerService nasServerService;

    /**
     * 获取头像下载路径
     *
     * @param relativePath
     * @return
     */
    public String getHeadPortraitPath(String relativePath, String fileServerUrl) {
        // Delegates to HeadPortraitPathUtil with the caller's server URL rather than the
        // configured one, and signs with the configured customer id and key.
        return HeadPortraitPathUtil.getDownFileUrl(fileServerUrl, relativePath,config.getCustomerId(), config.getCustomerKey());
    }

    /**
     * @param content
     * @param userId
     * @param fileServerUrl 文件服务地址
     * @return
     */
    public String createThumbnailUrl(String content, long userId, String fileServerUrl) {

        // Empty content returns an empty string without contacting the server. The same empty
        // result comes back when thumbnail creation yields no entities.
        if (Util.isEmpty(content)){
            return "";
        }

        // Thumbnails are placed in the current user's project/year/user/month directory and sized
        // by the configured width and height.
        List<ThumbnailUrLEntity> thumbnailUrLEntities = HeadPortraitPathUtil.createThumbnail(fileServerUrl, createUploadPath(config.getProjectName(), userId), content, config.getWidth(), config.getHeight(), config.getCustomerId(), config.getCustomerKey());

        if (Util.isEmpty(thumbnailUrLEntities)){
            return "";
        }

        // Only the first returned entity is used. Its save path and file name are joined with the
        // platform separator to form the relative path, which is then signed into a download URL.
        String relativePath = thumbnailUrLEntities.get(0).getSave_path() + File.separator + thumbnailUrLEntities.get(0).getSave_file();

        return HeadPortraitPathUtil.getDownFileUrl(fileServerUrl, relativePath,config.getCustomerId(), config.getCustomerKey());
    }

    /**
     * 创建上传目录
     *
     * @param projectName 项目名称
     * @param userId      用户ID
     * @return
     */
    private String createUploadPath(String projectName, long userId) {
        // The projectName parameter lets callers insert a subfolder. With project "proj/question"
        // and user 42 the path is "proj/question/<year>/42/<month>/", always ending in a
        // separator.
        return projectName + File.separator
                + DateUtil.getYear(DateUtil.nowDate()) + File.separator
                + userId + File.separator
                + DateUtil.getMonth(DateUtil.nowDate()) + File.separator;
    }

    /**
     * 创建上传目录
     * @param userId 用户ID
     * @return 创建上传目录
     */
    public String createUploadPath(long userId){
        // Same layout as the private overload but fixed to the configured project name.
        // getUploadUrl, getClientUploadHtmlUrl and notifyDownloadFiles build on it.
        return config.getProjectName() + File.separator
                + DateUtil.getYear(DateUtil.nowDate()) + File.separator
                + userId + File.separator
                + DateUtil.getMonth(DateUtil.nowDate()) + File.separator;
    }

    /**
     * 发送通知至文件服务器下载文件
     *
     * @param userId     用户ID
     * @param returnUrl  下载成功后回调URL
     * @param strContent 待下载文件内容(json格式)
     * @return
     */
    public String notifyDownloadFiles(long userId, String returnUrl, String strContent) {
        String uploadPath = createUploadPath(userId);
        logger.info("uploadPath:" + uploadPath);
        // The "web_download" extend value and the caller's returnUrl go into the upload URL. The
        // JSON content is then posted there, and the server's response string is returned
        // unchanged.
        String upUrl = new Zhldowncenter(config.customerId, config.customerKey, config.fileServerUrl)
                .GetUploadURLString(uploadPath, "web_download", returnUrl);
        return HttpUtil.PostStringToServer(upUrl, strContent);
    }

    /**
     * 获取上传URL
     * @param userId 用户ID
     * @return 上传URL
     */
    public String getUploadUrl(long userId) {
        return getUploadUrl(userId, true);
    }

    /**
     * 获取上传URL
     * @param userId 用户ID
     * @param renameMark 是否重命名
     * @return 上传URL
     */
    public String getUploadUrl(long userId, boolean renameMark) {
        String uploadPath = createUploadPath(userId);
        return getUploadUrl(uploadPath, renameMark);
    }

    /**
     * Returns a map, typed as Object, holding uploadUrl, fileName and path, so the caller knows
     * the generated name before uploading.
     */
    public Object getUploadUrlFileName(String fileRemoteDir, boolean renameMark) {
        Map<String, String> map = new HashMap<>();
        // A random UUID with its dashes removed gives a 32-character hex name. The .png extension
        // is fixed whatever the content is.
        String fileName = UUID.randomUUID().toString().replaceAll("-","")+".png";
        // Every forward slash, including those inside fileRemoteDir, becomes a backslash: "a/b"
        // yields "a\b\<uuid>.png".
        String path = (fileRemoteDir + "/" + fileName).replace("/","\\");
        String uploadUrl = getUploadUrl(path, renameMark);
        map.put("uploadUrl",uploadUrl);
        map.put("fileName",fileName);
        map.put("path",path);
        return map;
    }

    /**
     * 获取上传URL
     * @param fileRemoteDir 远程目录
     * @param renameMark 是否重命名
     * @return 上传URL
     */
    public String getUploadUrl(String fileRemoteDir, boolean renameMark) {
        // renameMark true passes the "rename" extend value, and false passes an empty one. The
        // ver=1 suffix is the same one FileHtmlService.getHtmlUploadPath adds.
        String extend = renameMark ? "rename" : "";
        return new Zhldowncenter(config.customerId, config.customerKey, config.fileServerUrl)
                .GetUploadURLString(fileRemoteDir, extend, "") + "&ver=1";
    }

    /**
     * 获取Html上传URL
     *
     * @param userId
     * @return
     */
    public String getClientUploadHtmlUrl(long userId) {
        String uploadPath = createUploadPath(userId);
        String htmlUrl = GetHtmlUploadURL(uploadPath);
        return htmlUrl;
    }


    /**
     * 获取Html上传URL
     *
     * @param userId
     * @param fileName 项目内的自定义目录
     * @return
     */
    public String getClientUploadHtmlUrl(long userId, String fileName) {
        // fileName is appended right after the trailing separator of the user directory. For
        // example, user 42 and "ai/x" give "proj/<year>/42/<month>/ai/x".
        String uploadPath = createUploadPath(userId) + fileName;
        String htmlUrl = GetHtmlUploadURL(uploadPath);
        return htmlUrl;
    }

    /**
     * 获取上传指定目录
     *
     * @param userId 用户Id
     * @param type 上传类型 如：ai、question
     * @return 上传URL
     */
    public String getClientUploadHtmlUrlByType(long userId, String type) {
        // The type becomes a subfolder placed before the year: type "ai" gives
        // "proj/ai/<year>/<user>/<month>/".
        String projectName = config.getProjectName() + File.separator + type;
        String uploadPath = createUploadPath(projectName, userId);
        String htmlUrl = GetHtmlUploadURL(uploadPath);
        return htmlUrl;
    }


    /**
     * 查询题拆分上传Url
     *
     * @param userId
     * @return
     */
    public String getSplitUploadUrl(long userId) {
        String fileType = "htm";
        return getSplitUploadUrl(userId, fileType);
    }

    /**
     * 查询题拆分上传Url
     *
     * @param userId
     * @param fileType
     * @return
     */
    public String getSplitUploadUrl(long userId, String fileType) {
        String projectName = config.getProjectName() + File.separator + "question";
        String uploadPath = createUploadPath(projectName, userId);

        // Question splits always go under the project's question subfolder and use the "rename"
        // mode.
        String url = new Zhldowncenter(config.customerId, config.customerKey, config.fileServerUrl)
                .GetSplitQuestionURLString(uploadPath, "rename");

        // An empty URL from the client is turned into a business exception, so no blank URL
        // reaches the caller.
        if (Util.isEmpty(url))
            throw ExceptionUtil.bEx("获取文件上传url为空");

        // The file type is appended as an extra parameter, e.g. "...&type=htm".
        return url + "&type=" + fileType;
    }

    /**
     * 根据文件名获取下载地址，http开头的直接返回
     * @param FileName
     * @return
     */
    public String GetFriendlyURLString(String FileName) {
        // A value that already starts with "http" is treated as a complete URL and returned as is.
        // This overload defaults to a single file.
        if (FileName.startsWith("http")) {
            return FileName;
        }
        return GetFriendlyURLString(FileName,false);
    }

    /**
     * 根据文件名获取下载地址，http开头的直接返回
     * @param FileName
     * @param IsMultiFile
     * @return
     */
    public String GetFriendlyURLString(String FileName, Boolean IsMultiFile) {
        if (FileName.startsWith("http")) {
            return FileName;
        }
        // Passes on to the three-argument overload with the UTF-8 flag off.
        return GetFriendlyURLString(FileName,IsMultiFile,false);
    }


    /**
     * 获取Html上传URL
     *
     * @param SaveFileName
     * @return
     */
    public String GetHtmlUploadURL(String SaveFileName) {
        // Every HTML upload URL method above ends here, with the three-argument client and so
        // without the local server URL.
        Zhldowncenter center = new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        return center.GetHtmlUploadURL(SaveFileName);
    }

    public String GetFriendlyURLString(String FileName, Boolean IsMultiFile, Boolean IsUtf8Charset) {
        if (FileName.startsWith("http")) {
            return FileName;
        }
        // 如果存在NAS测试服务器且优先启用，走nas的内网地址
        if(!Util.isEmpty(config.getNasServerPriority()) && config.getNasServerPriority()){
            // When the flag is true, the NAS service supplies the URL and the multi-file and UTF-8
            // flags are not applied. A null flag counts as off.
            return nasServerService.getFreeDownloadURL(FileName);
        }

        Zhldowncenter center = new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        String path = center.GetFriendlyURLString(FileName, IsMultiFile);
        // ForceRequestByUtf8 is applied only on request, to the URL already shaped by the
        // multi-file choice.
        if (IsUtf8Charset) {
            path = center.ForceRequestByUtf8(path);
        }
        return path;
    }

    /**
     * 不经过NAS服务器获取下载地址
     * @param FileName
     * @return
     */
    public String GetOriginFriendlyURLString(String FileName) {
        return GetOriginFriendlyURLString(FileName, false, false);
    }

    /**
     * 不经过NAS服务器获取下载地址
     * @param FileName
     * @param IsMultiFile
     * @param IsUtf8Charset
     * @return
     */
    public String GetOriginFriendlyURLString(String FileName, Boolean IsMultiFile,Boolean IsUtf8Charset) {
        // Same steps as the three-argument GetFriendlyURLString without the NAS branch, so the URL
        // always comes from the configured file server.
        if (FileName.startsWith("http")) {
            return FileName;
        }
        Zhldowncenter center = new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        String path = center.GetFriendlyURLString(FileName, IsMultiFile);
        if (IsUtf8Charset) {
            path = center.ForceRequestByUtf8(path);
        }
        return path;
    }


    /**
     * 获取视频流的加密下载地址
     *
     * @param FileName
     * @param IsMultiFile
     * @return
     */
    public String GetVideoEncryptDownloadURLString(String FileName, Boolean IsMultiFile) {
        // The fourth constructor argument adds the local server URL. When IsMultiFile is true the
        // file name is passed again as the last argument, otherwise an empty string is passed.
        Zhldowncenter center = new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl(), config.getFileServerUrlLocal());
        return center.GetEncryptDownloadURLString(FileName, 3, IsMultiFile, IsMultiFile ? FileName : "");
    }

    /**
     * Joins uid, file, sn and key in that fixed order into a query-style string and returns its
     * MD5. Empty values are dropped, so uid "c1", an empty file, sn "9" and key "k" hash the
     * string "uid=c1&sn=9&key=k".
     */
    private String GetSignCode(String strFileName, String strSerialNumber, String strCustomerID, String strCustomerKey) {
        String SignString = appendParam("", "uid", strCustomerID);
        SignString = appendParam(SignString, "file", strFileName);
        SignString = appendParam(SignString, "sn", strSerialNumber);
        SignString = appendParam(SignString, "key", strCustomerKey);

        String sign = MD5.getMD5Str(SignString);
        return sign;
    }

    /**
     * The first non-empty value starts the string without a leading &. Later values are prefixed
     * with &, and an empty value leaves the string unchanged.
     */
    private String appendParam(String returnStr, String paramId, String paramValue) {
        if (!Util.isEmpty(returnStr)) {
            if (!Util.isEmpty(paramValue)) {
                returnStr += "&" + paramId + "=" + paramValue;
            }
        } else {
            if (!Util.isEmpty(paramValue)) {
                returnStr = paramId + "=" + paramValue;
            }
        }
        return returnStr;
    }

    /**
     * 判断文件是否存在
     *
     * @param filePath
     * @return
     */
    public boolean isFileExist(String filePath) {
        // 先把filePath赋给path变量，如果filePath为null的话，返回值为false包括filePath是空字符串""的情况
        String path = filePath;
        if (Util.isEmpty(path)) {
            return false;
        }

        // Only HTML paths have their query removed, cut at the last "?": "a/b.html?v=2" is checked
        // as "a/b.html". Other paths are passed on unchanged.
        if (path.contains(".html") && path.contains("?")) {
            path = path.substring(0, path.lastIndexOf("?"));
        }
        return ZhlResourceCenterWrap.isFileExist(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl(), path);
    }

//////////////////////////////////////////////////////////////word 文件生成和打包////////////////////////////////////

    /**
     * 发送打包任务
     * @param Content
     * @param SyncExecute
     * @return
     */
    public String sendZipTaskNew(ZipTaskContent Content,boolean SyncExecute){
        Zhldowncenter center = new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        // SyncExecute is passed to the client unchanged, and the client's response string is
        // returned as is.
        return center.SendZipPackageTaskNew(Content,SyncExecute);
    }

    /**
     * 获取打包文件大小
     * @param Content
     * @return
     */
    public  long GetZipPackageFileSize(ZipTaskContent Content){
        Zhldowncenter center=new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        return center.GetZipPackageFileSize(Content);
    }

    public MediaInfo getFileMediaInfo(String path){
        Zhldowncenter center=new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        return center.getMediaInfo(path);
    }

    public String GetWorkDocumentURL(String content){
        //生成机器人书籍word
        Zhldowncenter center=new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        // Asks the client for a document URL in "robotdoc" mode, posts the content there and
        // returns the raw response.
        String url =  center.GetWorkDocumentURL("robotdoc", "", "");
        String res = HttpUtil.PostStringToServer(url, content);
        return  res;
    }
    // 生成试卷合并
    public String generateQuestionMerge(String content){
        Zhldowncenter center=new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
        // Same flow as GetWorkDocumentURL but with the "combine" mode.
        String url =  center.GetWorkDocumentURL("combine", "", "");
        String res = HttpUtil.PostStringToServer(url, content);
        return  res;
    }
}
