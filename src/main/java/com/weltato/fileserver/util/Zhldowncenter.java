package com.weltato.fileserver.util;

import com.google.gson.Gson;
import com.we.core.common.util.JsonUtil;
import com.we.core.common.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 文件中心客户端：生成带签名的上传、下载、播放、打包地址，并调用文件中心的查询、缩略图、PDF、文档和打包接口。
 * 签名为 MD5("uid=..&file=..&sn=..&key=..")，空的 file 不参与；地址中的参数以 UTF-8 编码，sn 与 sign 在最后。
 * 下载和播放地址使用 LocalServerURL（未给出时同 ServerURL），其余接口使用 ServerURL。
 */
public class Zhldowncenter {
    private final String CustomerID;
    private final String CustomerKey;
    private final String ServerURL;
    private final String LocalServerURL;

    public Zhldowncenter(String CustomerID, String CustomerKey, String ServerURL) {
        this(CustomerID, CustomerKey, ServerURL, ServerURL);
    }

    public Zhldowncenter(String CustomerID, String CustomerKey, String ServerURL, String LocalServerURL) {
        this.CustomerID = CustomerID;
        this.CustomerKey = CustomerKey;
        this.ServerURL = withSlash(ServerURL);
        this.LocalServerURL = withSlash(Util.isEmpty(LocalServerURL) ? ServerURL : LocalServerURL);
    }

    /** 上传地址：POST 文本内容保存为 SaveFileName；以表单上传的文件保存到该目录（或该文件名）；extend 为 rename 时重命名，为 web_download 时下载内容中列出的文件并回调 ReturnURL */
    public String GetUploadURLString(String SaveFileName, String Extend, String ReturnURL) {
        return BuildURL(ServerURL, "upload.ashx", SaveFileName, "extend", Extend, "returnurl", ReturnURL);
    }

    public String GetSplitQuestionURLString(String SavePath, String Extend) {
        return BuildURL(ServerURL, "split.ashx", SavePath, "extend", Extend);
    }

    public String GetHtmlUploadURL(String SaveFileName) {
        return GetUploadURLString(SaveFileName, "", "");
    }

    public String GetFriendlyURLString(String FileName) {
        return GetFriendlyURLString(FileName, false);
    }

    public String GetFriendlyURLString(String FileName, Boolean IsMultiFile) {
        return BuildURL(LocalServerURL, "down.ashx", FileName, "multi", flag(IsMultiFile));
    }

    public String ForceRequestByUtf8(String URL) {
        return URL + "&charset=utf-8";
    }

    public String GetFreeDownloadURLString(String FileName) {
        return GetFreeDownloadURLString(FileName, false);
    }

    /** IsDown 为 true 时以附件下载 */
    public String GetFreeDownloadURLString(String FileName, boolean IsDown) {
        return BuildURL(LocalServerURL, "down.ashx", FileName, "down", flag(IsDown));
    }

    public String GetProtectDownloadURLString(String FileName) {
        return BuildURL(LocalServerURL, "down.ashx", FileName, "protect", "1");
    }

    public String GetEncryptDownloadURLString(String FileName, int EncryptMode, Boolean IsMultiFile, String MainFileName) {
        return BuildURL(LocalServerURL, "down.ashx", FileName, "encrypt", String.valueOf(EncryptMode),
                "multi", flag(IsMultiFile), "main", MainFileName);
    }

    public String GetResourcePlayURL(String FileName, Boolean IsMultiFile, int PlayType) {
        return BuildURL(LocalServerURL, "play.ashx", FileName, "multi", flag(IsMultiFile), "type", String.valueOf(PlayType));
    }

    public String GetResourcePlayURLWithIdentity(String FileName, boolean IsMultiFile, long UserID, String ProductCode, String UserName) {
        return BuildURL(LocalServerURL, "play.ashx", FileName, "multi", flag(IsMultiFile),
                "userid", String.valueOf(UserID), "product", ProductCode, "username", UserName);
    }

    public String GetMp4PackageURL(String ResCode, String Title) {
        return GetPackageURL("Mp4ExePackage/" + ResCode + ".exe", Title);
    }

    public String GetFlashPackageURL(String ResCode, String Title) {
        return GetPackageURL("exepackage/" + ResCode + ".exe", Title);
    }

    public String GetVideoMaterialExePackageURL(String ResCode, String Title) {
        return GetPackageURL("videoMaterialExePackage/" + ResCode + ".exe", Title);
    }

    public String getMutipleResourceZipURL(String ResCode) {
        return GetFreeDownloadURLString("MultiZIP/" + ResCode + ".zip", true);
    }

    /** 打包文件的下载地址，以 title= 结尾，下载文件名可直接追加 */
    private String GetPackageURL(String FileName, String Title) {
        return GetFreeDownloadURLString(FileName, true) + "&title=" + encode(Title);
    }

    /** 文件信息（JSON，FileSize 为文件大小，不存在时为 0） */
    public String GetFileInfo(String FileName) {
        return HttpClientUtils.getContent(BuildURL(ServerURL, "fileinfo.ashx", FileName));
    }

    public MediaInfo getMediaInfo(String FileName) {
        String json = HttpClientUtils.getContent(BuildURL(ServerURL, "mediainfo.ashx", FileName));
        if (Util.isEmpty(json)) {
            return null;
        }
        MediaInfo info = new Gson().fromJson(json, MediaInfo.class);
        info.setJsonString(json);
        return info;
    }

    public boolean TestFileServerValidity() {
        return "ok".equals(HttpClientUtils.getContent(BuildURL(ServerURL, "test.ashx", "")).trim());
    }

    /** POST Base64 编码的 html，生成 Width x Height 的缩略图保存到 SavePath */
    public String GetHtmlThumbURLString(String SavePath, String SaveFileName, int Width, int Height) {
        return BuildURL(ServerURL, "thumb.ashx", SavePath, "name", SaveFileName,
                "width", String.valueOf(Width), "height", String.valueOf(Height));
    }

    /** GET 该地址把 UrlAddress 的页面转为 PDF 保存到 SavePath；NormalCopy 时另存 nor/&lt;uuid&gt;.pdf */
    public String GetHtml2PdfURLString(String SavePath, String UrlAddress, boolean SyncExecute, boolean NormalCopy) {
        return BuildURL(ServerURL, "html2pdf.ashx", SavePath, "url", UrlAddress,
                "sync", flag(SyncExecute), "nor", flag(NormalCopy));
    }

    /** POST 生成内容(JSON)，按 Mode 生成文档，应答 {"code":..,"message":..,"data":{..}} */
    public String GetWorkDocumentURL(String Mode, String Extend, String ReturnURL) {
        return BuildURL(ServerURL, "doc.ashx", "", "mode", Mode, "extend", Extend, "returnurl", ReturnURL);
    }

    public long GetZipPackageFileSize(ZipTaskContent Content) {
        String size = HttpUtil.PostStringToServer(BuildURL(ServerURL, "zipsize.ashx", Content.getZipFileName()), JsonUtil.toJson(Content));
        return Long.parseLong(size.trim());
    }

    public String SendZipPackageTaskNew(ZipTaskContent Content, boolean SyncExecute) {
        return HttpUtil.PostStringToServer(BuildURL(ServerURL, "zip.ashx", Content.getZipFileName(), "sync", flag(SyncExecute)),
                JsonUtil.toJson(Content));
    }

    /** Params 为参数名、参数值成对给出，空值不加入 */
    private String BuildURL(String BaseURL, String Page, String FileName, String... Params) {
        String SerialNumber = String.valueOf(System.currentTimeMillis());
        StringBuilder url = new StringBuilder(BaseURL).append(Page).append("?uid=").append(encode(CustomerID));
        if (!Util.isEmpty(FileName)) {
            url.append("&file=").append(encode(FileName));
        }
        for (int i = 0; i + 1 < Params.length; i += 2) {
            if (!Util.isEmpty(Params[i + 1])) {
                url.append('&').append(Params[i]).append('=').append(encode(Params[i + 1]));
            }
        }
        return url.append("&sn=").append(SerialNumber).append("&sign=").append(GetSignCode(FileName, SerialNumber)).toString();
    }

    private String GetSignCode(String FileName, String SerialNumber) {
        StringBuilder sign = new StringBuilder("uid=").append(CustomerID);
        if (!Util.isEmpty(FileName)) {
            sign.append("&file=").append(FileName);
        }
        return MD5.getMD5Str(sign.append("&sn=").append(SerialNumber).append("&key=").append(CustomerKey).toString());
    }

    private static String flag(Boolean value) {
        return Boolean.TRUE.equals(value) ? "1" : "";
    }

    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
