package com.weltato.fileserver;

import static com.weltato.fileserver.StandInContext.BASE;
import static com.weltato.fileserver.StandInContext.STORE;
import static com.weltato.fileserver.StandInContext.bean;
import static com.weltato.fileserver.StandInContext.fetch;
import static com.weltato.fileserver.StandInContext.fetchText;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltato.fileserver.config.Config;
import com.weltato.fileserver.constant.FileContentFormatConstant;
import com.weltato.fileserver.entity.ResultEntity;
import com.weltato.fileserver.service.FileHtmlService;
import com.weltato.fileserver.service.FilePathService;
import com.weltato.fileserver.service.FileSaveBizService;
import com.weltato.fileserver.service.FileTransferService;
import com.weltato.fileserver.service.FileXmlService;
import com.weltato.fileserver.service.ResourceFileService;
import com.weltato.fileserver.util.HttpUtil;
import com.weltato.fileserver.util.OffLineUtil;
import com.we.core.common.util.ExceptionUtil.BusinessException;
import com.we.core.common.util.ExceptionUtil.ParameterException;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Start, uploads, downloads, file facts, resource links and rich-text helpers. */
class FileCenterJobsTest {

    private final Config config = bean(Config.class);
    private final FilePathService filePathService = bean(FilePathService.class);
    private final ResourceFileService resourceFileService = bean(ResourceFileService.class);

    private static Path localFile(String name, byte[] data) throws Exception {
        Path file = Files.createTempDirectory("local").resolve(name);
        Files.write(file, data);
        return file;
    }

    @Test
    void contextLoadsSettingsAndSystemPropertiesOverrideThem() {
        assertEquals(12, StandInContext.CONTEXT.getBeanNamesForAnnotation(org.springframework.stereotype.Service.class).length);
        assertEquals("test-customer", config.getCustomerId());
        assertEquals(BASE, config.getFileServerUrl());
        assertEquals(200, config.getWidth());
        assertEquals(Boolean.FALSE, config.getNasServerPriority());
    }

    @Test
    void uploadedFileComesBackByteForByte() throws Exception {
        byte[] data = {0, 1, 2, (byte) 250, 13, 10, 45, 45};
        Path local = localFile("report.bin", data);
        assertTrue(bean(FileTransferService.class).syncUpload(local.toString(), "up/docs/whatever.bin"));
        assertArrayEquals(data, fetch(filePathService.GetFriendlyURLString("up/docs/report.bin")));

        ResultEntity renamed = bean(FileTransferService.class).syncUploadResult(local.toString(), "up\\docs\\x.bin", true);
        assertEquals("up/docs", renamed.getSave_path());
        assertTrue(renamed.getSave_file().endsWith(".bin") && !renamed.getSave_file().equals("report.bin"));
        assertArrayEquals(data, fetch(filePathService.GetFriendlyURLString(renamed.getSave_path() + "/" + renamed.getSave_file())));
    }

    @Test
    void uploadLinksStoreWhatIsPostedThere() throws Exception {
        @SuppressWarnings("unchecked")
        Map<String, String> named = (Map<String, String>) filePathService.getUploadUrlFileName("pictures/a", false);
        assertEquals("pictures\\a\\" + named.get("fileName"), named.get("path"));
        HttpUtil.PostFileToServer(named.get("uploadUrl"), localFile("local.png", new byte[] {7, 8}).toString());
        assertArrayEquals(new byte[] {7, 8}, fetch(filePathService.GetFriendlyURLString(named.get("path"))));

        String dir = bean(FileHtmlService.class).buildFileDir("fileserver", 5);
        assertEquals(filePathService.createUploadPath(5), dir);
        HttpUtil.PostHttpWebRequest(filePathService.getClientUploadHtmlUrl(5, "page.html"), "<b>页</b>");
        assertEquals("<b>页</b>", fetchText(filePathService.GetFriendlyURLString(dir + "page.html", false, true)));

        String split = filePathService.getSplitUploadUrl(5);
        assertTrue(split.endsWith("&type=htm"));
        String answer = HttpUtil.Post(split, "<p>q</p>");
        assertTrue(answer.contains("fileserver/question/" + Calendar.getInstance().get(Calendar.YEAR) + "/5/"), answer);
    }

    @Test
    void savedHtmlComesBackWrappedAndEmptyContentIsRefused() throws Exception {
        FileSaveBizService save = bean(FileSaveBizService.class);
        save.saveHtmlFile("/pages", "a.html", "<p>正文</p>");
        assertEquals(FileContentFormatConstant.getFormatContent("<p>正文</p>"), fetchText(filePathService.GetFriendlyURLString("pages/a.html")));
        save.saveHtmlFile("pages/b.html", FileContentFormatConstant.getFormatContent("x"));
        assertEquals(FileContentFormatConstant.getFormatContent("x"), fetchText(filePathService.GetFriendlyURLString("pages/b.html")));
        save.saveHtmlFile("pages/c.html", "raw", false);
        assertEquals("raw", fetchText(filePathService.GetFriendlyURLString("pages/c.html")));

        assertThrows(BusinessException.class, () -> save.saveHtmlFile("/pages", "a.html", ""));
        assertThrows(BusinessException.class, () -> save.saveHtmlFile(null, "x"));
    }

    @Test
    void wrongCustomerKeyIsRefusedByTheFileCenter() {
        config.setCustomerKey("not-the-key");
        try {
            assertThrows(BusinessException.class, () -> bean(FileSaveBizService.class).saveHtmlFile("pages/d.html", "x"));
            assertFalse(bean(FileTransferService.class).syncUpload("pom.xml", "up/pom.xml"));
        } finally {
            config.setCustomerKey("test-key");
        }
        assertFalse(Files.exists(STORE.resolve("pages/d.html")));
    }

    @Test
    void uploadedXmlIsStoredAndKnownToExist() throws Exception {
        String path = bean(FileXmlService.class).uploadXmlToServer(9, "<a>1</a>", "lesson.xml");
        assertEquals(filePathService.createUploadPath(9) + "lesson.xml", path);
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><a>1</a></root>", fetchText(filePathService.GetFriendlyURLString(path)));
        assertTrue(filePathService.isFileExist(path));
        assertTrue(resourceFileService.isFileExist(path));
        assertFalse(filePathService.isFileExist("no/such.xml"));
        assertFalse(resourceFileService.isFileExist("no/such.xml"));
        assertFalse(filePathService.isFileExist(""));
        assertEquals(59, resourceFileService.getFileInfo(path).get("FileSize"));
    }

    @Test
    void downloadLinksFetchTheStoredBytes() throws Exception {
        bean(FileSaveBizService.class).saveHtmlFile("res/d.txt", "data", false);
        assertEquals("data", fetchText(filePathService.GetOriginFriendlyURLString("res/d.txt")));
        assertEquals("data", fetchText(filePathService.GetVideoEncryptDownloadURLString("res/d.txt", true)));
        assertEquals("data", fetchText(filePathService.getHeadPortraitPath("res\\d.txt", BASE)));
        assertEquals("res", filePathService.getHeadPortraitPath("res", BASE));
        assertEquals("http://x/y.png", filePathService.GetFriendlyURLString("http://x/y.png"));
        assertEquals("data", fetchText(resourceFileService.getProtectDownloadURLString("res/d.txt")));
        assertEquals("data", fetchText(resourceFileService.GetFriendlyURLString("res/d.txt", true, true)));

        HttpURLConnection named = (HttpURLConnection) new URL(resourceFileService.getFreeDownloadURL("res/d.txt", "说明.txt")).openConnection();
        assertEquals("attachment; filename*=UTF-8''%E8%AF%B4%E6%98%8E.txt", named.getHeaderField("Content-Disposition"));
        assertEquals("data", new String(named.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertEquals("u?a=1&title=b", resourceFileService.appendClientName("u?a=1", "b"));
        assertEquals("u?title=b", resourceFileService.appendClientName("u", "b"));
    }

    @Test
    void nasPriorityGoesThroughTheMirrorAndNeedsItsUrl() throws Exception {
        bean(FileSaveBizService.class).saveHtmlFile("res/nas.txt", "mirrored", false);
        config.setNasServerPriority(true);
        try {
            String link = filePathService.GetFriendlyURLString("res\\nas.txt");
            assertEquals(BASE + "nas/res/nas.txt", link);
            assertEquals("mirrored", fetchText(link));
            assertTrue(filePathService.GetOriginFriendlyURLString("res/nas.txt").startsWith(BASE + "down.ashx?"));
            config.setNasServerUrl("");
            assertThrows(ParameterException.class, () -> filePathService.GetFriendlyURLString("res/nas.txt"));
        } finally {
            config.setNasServerPriority(false);
            config.setNasServerUrl(BASE + "nas");
        }
    }

    @Test
    void mediaInfoGivesAnImagesSize() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
        Files.createDirectories(STORE.resolve("img"));
        javax.imageio.ImageIO.write(image, "png", STORE.resolve("img/m.png").toFile());
        assertEquals(40, filePathService.getFileMediaInfo("img/m.png").getFrameWidth());
        assertEquals(20, filePathService.getFileMediaInfo("img/m.png").getFrameHeight());
    }

    @Test
    void resourceLinksServePackagesAndConvertedDocuments() throws Exception {
        Files.createDirectories(STORE.resolve("Mp4ExePackage"));
        Files.write(STORE.resolve("Mp4ExePackage/R1.exe"), new byte[] {77, 90});
        String down = resourceFileService.getWebDownUrl(0, false, false, "v/a.mp4", "课 1", "R1");
        assertTrue(down.endsWith("&title=%E8%AF%BE+1"), down);
        assertArrayEquals(new byte[] {77, 90}, fetch(down));
        assertEquals("Mp4ExePackage/R1.exe", resourceFileService.getZipDownPath(0, false, false, "v/a.mp4", "R1"));
        assertEquals("MultiZIP/R1.zip", resourceFileService.getZipDownPath(0, false, true, "v/a.mp4", "R1"));
        assertEquals("v/a.doc", resourceFileService.getZipDownPath(1, false, true, "v/a.doc", "R1"));

        bean(FileSaveBizService.class).saveHtmlFile("res/lesson.pdf", "%PDF-1.4", false);
        assertEquals("%PDF-1.4", fetchText(resourceFileService.getWebPlayUrl(0, false, false, false, "res/lesson.docx", 1, "u")));
        assertEquals("", resourceFileService.getWebPlayUrl(0, true, false, false, "res/lesson.docx", 1, "u"));
        bean(FileSaveBizService.class).saveHtmlFile("res/readme", "plain", false);
        assertEquals("plain", fetchText(resourceFileService.getWebPlayUrl(0, false, false, false, "res/readme", 1, "u")));
        assertTrue(resourceFileService.getWebPlayUrl(1, false, true, false, "res/lesson.docx", 1, "u").endsWith("&mode=ebook"));
        String html = resourceFileService.getWebPlayUrl(1, false, false, true, "res/page.html", 7, "张三", "p1");
        assertTrue(html.contains("&userid=7&product=p1&username=%E5%BC%A0%E4%B8%89"), html);
        assertEquals("%PDF-1.4", fetchText(resourceFileService.getDownLoadURLForEPrepareClient(0, false, false, "res/lesson.pdf", "R")));
        assertTrue(resourceFileService.getDownLoadURLForEPrepareClient(0, false, true, "x", "R9").contains("file=MultiZIP%2FR9.zip"));
    }

    @Test
    void richTextHelpersFindPathsAndConvertSuffixes() {
        assertEquals(Arrays.asList("a/b.xml", ""),
                OffLineUtil.interceptXmlPath("<x><relativePath>a/b.xml</relativePath><relativePath/></x>"));
        assertEquals("a.b.pdf", OffLineUtil.convertSuffix("a.b.DOCX"));
        assertEquals("v.mp4", OffLineUtil.convertSuffix("v.avi"));
        assertEquals("s.mp3", OffLineUtil.convertSuffix("s.wav"));
        assertEquals("http://x/a.doc", OffLineUtil.convertSuffix("http://x/a.doc"));
        assertEquals("ids=11,22&fromflags=0,1", OffLineUtil.getResourcesFilePath(
                "<a id=\"xa_res_1\" onclick=\"previewres('0','11');\">x</a><a id='xa_res_2' onclick='previewres(\"1\",\"22\");'>y</a>"));
        assertEquals("", OffLineUtil.getResourcesFilePath("<p>none</p>"));
        assertEquals(Arrays.asList("a/b.pdf", "c.png"),
                FileXmlService.interceptXmlPathHmtlSrc("<img src=\"a/b.ppt?v=1\"><img src='c.png'><img src=\"http://h/x.png\">"));
        assertTrue(FileContentFormatConstant.needFormat("<p>x</p>"));
        assertFalse(FileContentFormatConstant.needFormat(FileContentFormatConstant.getFormatContent("x")));
    }
}
