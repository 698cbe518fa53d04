/*
 * Exercises image turning, scaling, cropping and cutting, zip export and remote file fetching
 * through the Spring beans that StandInContext loads. Each image test first uploads a fresh 40x20
 * PNG, then checks each result by downloading the produced image and reading its size. The zip
 * test stores source files, exports them in groups and unpacks the returned zip to compare entry
 * names and contents. The fetch test runs its own loopback HTTP receiver to catch the completion
 * callback.
 */
package com.weltato.fileserver;

import static com.weltato.fileserver.StandInContext.bean;
import static com.weltato.fileserver.StandInContext.fetch;
import static com.weltato.fileserver.StandInContext.fetchText;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.weltato.fileserver.dt.ImageOperateResult;
import com.weltato.fileserver.service.FilePathService;
import com.weltato.fileserver.service.FileSaveBizService;
import com.weltato.fileserver.service.FileTransferService;
import com.weltato.fileserver.service.FileXmlService;
import com.weltato.fileserver.service.ImageFileService;
import com.we.core.common.util.ExceptionUtil.BusinessException;
import com.we.core.common.util.ExceptionUtil.ParameterException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Zip export, images and fetching remote files. */
class ImageZipJobsTest {

    /**
     * Both services come from the one Spring context that StandInContext's static initializer
     * starts, so every test in the run shares the same store and server.
     */
    private final ImageFileService images = bean(ImageFileService.class);
    private final FilePathService paths = bean(FilePathService.class);

    /**
     * Writes a blank 40x20 ARGB PNG to a new temp folder, uploads it to img/src/pic.png and
     * returns that store path. Each call overwrites the same path, so every test starts from the
     * same image.
     */
    private static String uploadImage() throws Exception {
        Path local = Files.createTempDirectory("local").resolve("pic.png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_ARGB), "png", local.toFile());
        assertTrue(bean(FileTransferService.class).syncUpload(local.toString(), "img/src/pic.png"));
        return "img/src/pic.png";
    }

    /**
     * Downloads the image at the URL and returns its size as width x height, e.g. "20x40".
     * ImageIO.read returns null for bytes it cannot decode, so a non-image answer fails here with
     * a NullPointerException.
     */
    private static String size(String url) throws Exception {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(fetch(url)));
        return image.getWidth() + "x" + image.getHeight();
    }

    @Test
    void imagesAreTurnedScaledCroppedAndCut() throws Exception {
        String path = uploadImage();
        ImageOperateResult rotated = images.getRotateImage(path, "r90");
        // The turned copy is expected beside the source, with the same folder and base name, then
        // _r90_ and a word-character suffix, and the same extension.
        assertTrue(rotated.getPath().matches("img/src/pic_r90_\\w+\\.png"), rotated.getPath());
        // Turning the 40x20 image by 90 degrees swaps its sides to 20x40, while xr180 on the next
        // line is expected to keep 40x20.
        assertEquals("20x40", size(rotated.getUrl()));
        assertEquals("40x20", size(images.getRotateImage(path, "xr180").getUrl()));
        // Scaling to width 20 with no height keeps the 2:1 ratio, so 40x20 becomes 20x10. With an
        // empty width and height 5, the same ratio gives 10x5.
        assertEquals("20x10", size(images.getScaleImage(path, "20", null).getUrl()));
        assertEquals("10x5", size(images.getScaleImage(path, "", "5").getUrl()));
        // The crop text "0:0:10:5" is expected to give a 10x5 piece.
        assertEquals("10x5", size(images.getCropImage(path, "0:0:10:5").getUrl()));
        // Unlike the results above, which carry getUrl(), this result is first turned into a link
        // with GetOriginFriendlyURLString. The cut text "5:25:0:10" is expected to give 20x10.
        assertEquals("20x10", size(paths.GetOriginFriendlyURLString(images.getCutImage(path, "5:25:0:10"))));
    }

    @Test
    void wrongImageRequestsAreRefused() throws Exception {
        String path = uploadImage();
        // An angle outside the accepted ones (r45) and an empty or null path are expected to be
        // refused as parameter errors.
        assertThrows(ParameterException.class, () -> images.getRotateImage(path, "r45"));
        assertThrows(ParameterException.class, () -> images.getRotateImage("", "r90"));
        // Scaling needs a width or a height, so an empty width with a null height must be refused.
        assertThrows(ParameterException.class, () -> images.getScaleImage(path, "", null));
        assertThrows(ParameterException.class, () -> images.getCropImage(path, ""));
        assertThrows(ParameterException.class, () -> images.getCutImage(null, "1:2:3:4"));
        // A path with no stored file, and a crop text of only two numbers, are expected to fail as
        // BusinessException rather than ParameterException, with these exact message texts.
        assertEquals("图片旋转操作失败", assertThrows(BusinessException.class, () -> images.getRotateImage("img/none.png", "r90")).getMessage());
        assertEquals("图片裁剪操作失败", assertThrows(BusinessException.class, () -> images.getCropImage(path, "1:2")).getMessage());
    }

    @Test
    void zipExportPacksEachFileUnderItsTargetName() throws Exception {
        FileSaveBizService save = bean(FileSaveBizService.class);
        save.saveHtmlFile("pack/a/1.txt", "one", false);
        save.saveHtmlFile("pack/a/2.txt", "two", false);
        save.saveHtmlFile("pack/a/x.xml", "<x/>", false);
        save.saveHtmlFile("pack/b/3.txt", "three", false);
        save.saveHtmlFile("pack/b/lesson.xml", "<l/>", false);
        Map<String, Object> first = new HashMap<>();
        first.put("xmlPath", "pack/a/x.xml");
        // targetList pairs with fileList by position, so pack/a/1.txt is expected in the zip as
        // one.txt and pack/a/2.txt as two.txt.
        first.put("fileList", new ArrayList<>(Arrays.asList("pack/a/1.txt", "pack/a/2.txt")));
        first.put("targetList", Arrays.asList("one.txt", "two.txt"));
        Map<String, Object> second = new HashMap<>();
        // This group has no targetList, so its file is expected under its full store path,
        // pack/b/3.txt. Each xmlPath file is expected under its bare name.
        second.put("xmlPath", "pack/b/lesson.xml");
        second.put("fileList", new ArrayList<>(Collections.singletonList("pack/b/3.txt")));
        save.saveHtmlFile("pack/c/img/p.png", "png", false);
        // The page refers to p.png with a path attribute naming pack/c/img/, and to lone.png with
        // none. Only p.png is expected in the zip, placed as pack/c/p.png beside the page;
        // lone.png was never stored and adds no entry.
        save.saveHtmlFile("pack/c/page.html", "<img src=\"p.png\" path=\"pack/c/img/\"><img src=\"lone.png\">", false);
        save.saveHtmlFile("pack/c/work.xml", "<w/>", false);
        Map<String, Object> third = new HashMap<>();
        third.put("xmlPath", "pack/c/work.xml");
        third.put("fileList", new ArrayList<>(Collections.singletonList("pack/c/page.html")));

        // The empty map placed between the groups is expected to add no entries. The status text
        // must hold code 200, and zipUrl links to the stored zip.
        Map<String, Object> result = bean(FileXmlService.class).zipExportFormDown(Arrays.asList(first, new HashMap<>(), second, third), 6, "备课");
        assertTrue(result.get("status").toString().contains("\"code\":\"200\""));
        // Reads each entry's bytes as UTF-8 text keyed by entry name; if a name repeated, only its
        // last content would be kept.
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(fetch((String) result.get("zipUrl"))))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                entries.put(entry.getName(), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("one.txt", "one");
        expected.put("two.txt", "two");
        expected.put("x.xml", "<x/>");
        expected.put("pack/b/3.txt", "three");
        expected.put("lesson.xml", "<l/>");
        expected.put("pack/c/page.html", "<img src=\"p.png\" path=\"pack/c/img/\"><img src=\"lone.png\">");
        expected.put("pack/c/p.png", "png");
        expected.put("work.xml", "<w/>");
        // Map equality ignores order, so this checks every entry's name and content and that no
        // extra entry exists, but not the order inside the zip.
        assertEquals(expected, entries);
        // An empty group list is refused as BusinessException.
        assertThrows(BusinessException.class, () -> bean(FileXmlService.class).zipExportFormDown(new ArrayList<>(), 6, "x"));
    }

    @Test
    void remoteFilesAreFetchedIntoTheUsersFolderAndReported() throws Exception {
        // Stores the file that will be fetched, so its own link can be passed as the remote URL.
        bean(FileSaveBizService.class).saveHtmlFile("remote/notes.txt", "fetched", false);
        CompletableFuture<String> callback = new CompletableFuture<>();
        // A JDK HttpServer on a free loopback port plays the return URL. Its /done handler
        // completes the future with the posted body and answers 200 with no body.
        HttpServer receiver = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        receiver.createContext("/done", ex -> {
            callback.complete(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            ex.sendResponseHeaders(200, -1);
            ex.close();
        });
        receiver.start();
        try {
            // User id 11, the callback URL and a JSON array holding one link. The file is expected
            // in the folder createUploadPath(11) gives, under its own name notes.txt.
            String answer = paths.notifyDownloadFiles(11, "http://127.0.0.1:" + receiver.getAddress().getPort() + "/done",
                    "[\"" + paths.GetFriendlyURLString("remote/notes.txt") + "\"]");
            String stored = paths.createUploadPath(11) + "notes.txt";
            assertTrue(answer.contains("\"save_file\":\"notes.txt\""), answer);
            assertEquals("fetched", fetchText(paths.GetFriendlyURLString(stored)));
            // FileCenterStandIn posts its JSON only after its HTTP reply is written, as the
            // exchange's after task. So the callback is awaited for up to 10 seconds and must
            // equal the text notifyDownloadFiles returned.
            assertEquals(answer, callback.get(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            receiver.stop(0);
        }
    }
}
