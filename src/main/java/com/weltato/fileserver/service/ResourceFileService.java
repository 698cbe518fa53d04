/*
 * Builds file-server addresses for resources: play, download, thumbnail and package links, plus
 * file-info lookups. Every call makes a new Zhldowncenter from the customer id, key and server URL
 * read from the injected Config, so no client object is kept between calls. The public play and
 * download methods first pick a case from the origin flag (0 is central, any other value
 * regional), the file suffix and the multi-file flag. They then rewrite the path or choose a
 * package URL before handing it to Zhldowncenter. A client file name is attached as a URL-encoded
 * title query parameter.
 */
package com.weltato.fileserver.service;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.util.CustomResourceUtil;
import com.weltato.fileserver.util.Zhldowncenter;
import com.we.core.common.util.ExceptionUtil;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ResourceFileService {
    /**
     * Default product code that the seven-argument getWebPlayUrl passes on for HTML resources.
     */
    private static final String RESOURCE_PRODUCT_CODE = "kczyzx";
    /**
     * Origin flag value for a central resource; every other value takes the regional branch in the
     * play, download and package methods.
     */
    private static final int SYSRESOURCE_FROMFLAG = 0;
    /**
     * Supplies the customer id, key and server URL that each Zhldowncenter is built from.
     */
    @Autowired
    private Config config;

    @Autowired
    private NasServerService nasServerService;

    /**
     * A new client on each call; the Config values are read again every time.
     */
    private Zhldowncenter createZHLDownCenter() {
        return new Zhldowncenter(config.getCustomerId(), config.getCustomerKey(), config.getFileServerUrl());
    }

    /**
     * Used for plain play links and as the base of the ebook link.
     */
    private String getWebPlayUrl(String resPath, Boolean isMultiFile) {
        return createZHLDownCenter().GetResourcePlayURL(resPath, isMultiFile, 1);
    }

    public String getProtectDownloadURLString(String path) {
        return createZHLDownCenter().GetProtectDownloadURLString(path);
    }

    /**
     * Both short overloads ask for a download with IsDown set to true. A null or empty client name
     * leaves the URL unchanged.
     */
    public String getFreeDownloadURL(String resPath) {
        return getFreeDownloadURL(resPath, true, null);
    }

    public String getFreeDownloadURL(String resPath, String clientFileName) {
        return getFreeDownloadURL(resPath, true, clientFileName);
    }

    public String getFreeDownloadURL(String resPath, boolean IsDown, String clientFileName) {
        String path = createZHLDownCenter().GetFreeDownloadURLString(resPath, IsDown);
        return Util.isEmpty(clientFileName) ? path : appendClientName(path, clientFileName);
    }

    /**
     * 如果要客户端指定文件名，可以通过这个方法追加到下载路径后面
     */
    public String appendClientName(String url, String clientFileName) {
        String path = null;
        try {
            // Joins with '&' when a '?' appears after position 0, and otherwise with '?'. For
            // example, 'x/a.pdf?k=1' with the name 'a b' gives 'x/a.pdf?k=1&title=a+b', because
            // URLEncoder turns a space into '+'.
            path = url.concat((url.indexOf("?") > 0 ? "&" : "?") + "title=" + URLEncoder.encode(clientFileName, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // The checked encoding exception is rethrown as the exception built by
            // ExceptionUtil.bEx, with a naming-failure message.
            throw ExceptionUtil.bEx("命名下载文件名称失败");
        }
        return path;
    }

    private String getMutipleResourceZipURL(String ResCode) {
        return createZHLDownCenter().getMutipleResourceZipURL(ResCode);
    }

    private String getFileSuffix(String path) {
        // The last dot must come after the last '/' or '\\'. For 'v1.2/readme' the dot is at 2 and
        // the slash at 4, so the result is ''.
        if (Util.isEmpty(path) || path.lastIndexOf(".") <= Math.max(path.lastIndexOf("/"), path.lastIndexOf("\\"))) {
            return "";
        }
        // Returns the suffix with its dot, lower-cased, e.g. "A/B.MP4" gives ".mp4"; a file name
        // with no dot has none, even when a directory name has one.
        return path.substring(path.lastIndexOf("."), path.length()).toLowerCase();
    }

    /** Substring test of a suffix against a list such as ".swf.mp4"; a path with no suffix is in no list. */
    private boolean inSuffixList(String suffixList, String suffix) {
        return !Util.isEmpty(suffix) && suffixList.indexOf(suffix) >= 0;
    }

    /**
     * 判断是否是html网页
     * @param path
     * @return
     */
    private boolean isHTML(String path){
        if(null == path){
            return false;
        }
        // The test is case-sensitive, so '.HTML' and '.Htm' do not count as HTML.
        if(path.endsWith(".html") || path.endsWith(".htm")){
            return true;
        }
        return false;
    }

    /**
     * Returns the server's JSON object as a map. A null or empty reply gives the shared immutable
     * empty map, so callers must not add to the result.
     */
    public Map<String, Object> getFileInfo(String filePath) {
        String fileInfo = createZHLDownCenter().GetFileInfo(filePath);
        if (StringUtils.isNotEmpty(fileInfo)) {
            return JsonUtil.fromJson(fileInfo, HashMap.class);
        }
        return Collections.EMPTY_MAP;
    }

    public boolean isFileExist(String filePath) {
        String fileInfo = createZHLDownCenter().GetFileInfo(filePath);
        if (StringUtils.isNotEmpty(fileInfo)) {
            HashMap info = JsonUtil.fromJson(fileInfo, HashMap.class);
            // A file counts as present only when FileSize is above zero, so a zero-byte file is
            // reported as absent.
            if (null != info && ((Integer) info.get("FileSize")).intValue() > 0) {
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Turns the path into its '_icon.jpg' sibling and returns that file's friendly URL; null or
     * empty input returns null.
     */
    public String getThumbnail(String relativeFullPath) {
        if (Util.isEmpty(relativeFullPath)) {
            return null;
        }
        String thumbnail = createThumbnailPath(relativeFullPath);
        return createZHLDownCenter().GetFriendlyURLString(thumbnail);
    }

    /**
     * 获取缩略图 相对路径
     *
     * @param relativeFullPath 全路径
     * @return
     */
    public String createThumbnailPath(String relativeFullPath) {
        if (Util.isEmpty(relativeFullPath)) {
            return null;
        }
        // "a/b.mp4" becomes "a/b_icon.jpg"; a file name with no dot keeps its whole name, so "a/b"
        // gives "a/b_icon.jpg".
        return relativeFullPath.substring(0, relativeFullPath.length() - getFileSuffix(relativeFullPath).length()) + "_icon.jpg";
    }

    public String getThumbnail(String relativePath, String name) {
        if (Util.isEmpty(relativePath) || Util.isEmpty(name)) {
            // Unlike the one-argument form, missing input throws here instead of returning null.
            throw ExceptionUtil.pEx("获取缩略图路径时参数缺失");
        }
        StringBuffer relativeFullPath = new StringBuffer();
        relativeFullPath.append(relativePath);
        // Adds a backslash unless the folder already ends in either separator. 'res/a' and 'b.mp4'
        // give 'res/a\\b.mp4', and its thumbnail is 'res/a\\b_icon.jpg'.
        if (!relativePath.endsWith("\\") && !relativePath.endsWith("/")) {
            relativeFullPath.append("\\");
        }
        relativeFullPath.append(name);
        return getThumbnail(relativeFullPath.toString());
    }

    /**
     * Builds a multi-file play URL; the '&' form relies on that URL already having a query string.
     */
    public String getEBookPlayerURL(String eBookPath) {
        return getWebPlayUrl(eBookPath, true) + "&mode=ebook";
    }


    /**
     * @param fromFlag              资源来自标识：0-中心资源，1-区域资源
     * @param isNet                 是否是网络资源
     * @param isEbook               是否是ebook电子课本
     * @param isDwj                 是否是多文件
     * @param fullPath              全路径
     * @param userId            用户编号
     * @param userName          用户名称
     * @return
     */
    public String getWebPlayUrl(int fromFlag,//资源来自标识：0-中心资源，1-区域资源
                                boolean isNet,//是否是网络资源
                                boolean isEbook,//是否是ebook电子课本
                                boolean isDwj,//是否是多文件
                                String fullPath,//全路径
                                long userId,
                                String userName){
        // Fills in the default product code; the branching is in the eight-argument form.
        return getWebPlayUrl( fromFlag, isNet, isEbook, isDwj, fullPath, userId, userName, RESOURCE_PRODUCT_CODE);
    }

    /**
     * @param fromFlag              资源来自标识：0-中心资源，1-区域资源
     * @param isNet                 是否是网络资源
     * @param isEbook               是否是ebook电子课本
     * @param isDwj                 是否是多文件
     * @param fullPath              全路径
     * @param userId            用户编号
     * @param userName          用户名称
     * @param produceCode       产品编码
     * @return
     */
    public String getWebPlayUrl(int fromFlag,//资源来自标识：0-中心资源，1-区域资源
                                boolean isNet,//是否是网络资源
                                boolean isEbook,//是否是ebook电子课本
                                boolean isDwj,//是否是多文件
                                String fullPath,//全路径
                                long userId,
                                String userName,
                                String produceCode) {
        // Network resources get no play URL here, only an empty string.
        if (isNet) {
            return "";
        }
        String path = fullPath;
        //取扩展名
        String suffix = getFileSuffix(path);
        if (SYSRESOURCE_FROMFLAG == fromFlag) {  //中心资源
            //文档类资源转pdf
            if (!isEbook && inSuffixList(".kdh.caj.doc.docx.ppt.pptx.pptm.xls.xlsx.xlsm.pdf.teb.nh", suffix)) {
                path = path.substring(0, path.lastIndexOf(".")) + ".pdf";
            }
        } else {
            // Regional paths are rewritten only when CustomResourceUtil reports that a conversion
            // applies.
            if (CustomResourceUtil.isNeedConvert(path))
                path = CustomResourceUtil.convertType(path);
        }
        // Ebooks return before the HTML test, so an ebook path ending in .html still gets the
        // ebook player URL.
        if (isEbook) {
            path = getEBookPlayerURL(path);
            return path;
        }
        // The HTML test runs on the converted path. HTML pages carry the user id, user name and
        // product code; every other file gets the plain play URL.
        if(isHTML(path)){
            return GetResourcePlayURLWithIdentity(path, isDwj, userId, userName, produceCode);
        }
        return getWebPlayUrl(path, isDwj);
    }

    /**
     * 获取带用户身份的H5资源播放地址
     */
    private String GetResourcePlayURLWithIdentity(String path, boolean isDwj, long userId, String userName, String produceCode) {
        // Argument order differs from this method: the product code comes before the user name in
        // the Zhldowncenter call.
        return createZHLDownCenter().GetResourcePlayURLWithIdentity(path, isDwj, userId, produceCode, userName);
    }


    /**
     * isUtf8Charset is unboxed by the conditional, so it must not be null. The UTF-8 rewrite uses
     * the same client that built the path.
     */
    public String GetFriendlyURLString(String filePath, Boolean isMultiFile, Boolean isUtf8Charset) {
        Zhldowncenter center = createZHLDownCenter();
        String path = center.GetFriendlyURLString(filePath, isMultiFile);
        return isUtf8Charset ?
                center.ForceRequestByUtf8(path) :
                path;
    }

    public String getWebDownUrl(int fromFlag,//资源来自标识：0-中心资源，1-区域资源
                                boolean isVideoMaterial,//是否是视频素材
                                boolean isDwj,//是否是多文件
                                String fullPath,//全路径
                                String title,
                                String resCode) throws UnsupportedEncodingException {
        // Every branch replaces this value. The title is appended only when it holds non-space
        // text. A URL ending in 'title=' with title 'a' gives '...title=a', while 'x?k=1' gives
        // 'x?k=1&title=a'.
        String url = "";
        if (SYSRESOURCE_FROMFLAG != fromFlag) {//区域资源  直接返回下载地址
            url = getFreeDownloadURL(fullPath);
        } else {
            String suffix = getFileSuffix(fullPath);
            // Substring matching: ".mp" or ".s" would match as well; only then is ".mp4" tested to
            // pick the package type.
            if (inSuffixList(".swf.mp4", suffix)) {
                if (".mp4".indexOf(suffix) >= 0) {
                    // Video material and ordinary mp4 use different package URLs, each keyed by
                    // resource code with an empty second argument.
                    url = isVideoMaterial ?
                            createZHLDownCenter().GetVideoMaterialExePackageURL(resCode, "") :
                            createZHLDownCenter().GetMp4PackageURL(resCode, "");
                } else {
                    url = createZHLDownCenter().GetFlashPackageURL(resCode, "");
                }
            } else {
                // Central multi-file resources download as one zip keyed by resource code instead
                // of by path.
                url = isDwj ? getMutipleResourceZipURL(resCode) : getFreeDownloadURL(fullPath);
            }
        }

        // 如果传入了title，就命名下载文件名称
        return (title == null || "".equals(title.trim())) ? url :
                // url已以title=结尾时直接追加编码后的title
                url + (url.endsWith("title=") ?
                        URLEncoder.encode(title, "utf-8") :
                        ((url.indexOf("?") > 0 ? "&" : "?") + "title=" + URLEncoder.encode(title, "utf-8")));
    }

    /**
     * 获取资源的打包下载路径
     */
    public String getZipDownPath(int fromFlag,//资源来自标识：0-中心资源，1-区域资源
                                boolean isVideoMaterial,//是否是视频素材
                                boolean isDwj,//是否是多文件
                                String fullPath,//全路径
                                String resCode) throws UnsupportedEncodingException {
        String url = "";
        // Returns a relative path rather than a URL; regional resources and ordinary central files
        // return fullPath unchanged.
        if (SYSRESOURCE_FROMFLAG != fromFlag) {//区域资源  直接返回下载地址
            url = fullPath;
        } else if (isDwj) {
            // The multi-file test comes before the suffix test here, so a multi-file mp4 gets the
            // zip path rather than an exe. File.separator gives 'MultiZIP/R1.zip' on Unix and
            // 'MultiZIP\\R1.zip' on Windows.
            url = "MultiZIP" + File.separator + resCode +".zip";
        } else {
            String suffix = getFileSuffix(fullPath);
            if (inSuffixList(".swf.mp4", suffix)) {
                // Makes the same suffix choice as getWebDownUrl, but maps it to folder and file
                // names instead of URLs.
                if (".mp4".indexOf(suffix) >= 0) {
                    url = isVideoMaterial ?
                            "videoMaterialExePackage" + File.separator + resCode+".exe" :
                            "Mp4ExePackage" + File.separator + resCode+".exe";
                } else {
                    url = "exepackage" + File.separator + resCode+".exe";
                }
            } else {
                url = fullPath;
            }
        }

        return url;
    }

    public String getDownLoadURLForEPrepareClient(int fromFlag,//资源来自标识：0-中心资源，1-区域资源
                                boolean isVideoMaterial,//是否是视频素材
                                boolean isDwj,//是否是多文件
                                String fullPath,//全路径
                                String resCode){
        String url="";
        // Unlike getWebDownUrl, no swf or mp4 package case exists here.
        if (SYSRESOURCE_FROMFLAG != fromFlag) {//区域资源  直接返回下载地址
            url = getFreeDownloadURL(fullPath);
        } else if (isDwj) {
            url = getMutipleResourceZipURL(resCode) ;//多文件,使用资源编号下载
        } else {
            // Single central files always use the free download URL, whatever their suffix.
            url = getFreeDownloadURL(fullPath);
        }
        return url;
    }

}
