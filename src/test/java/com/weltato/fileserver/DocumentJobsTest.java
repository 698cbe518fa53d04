package com.weltato.fileserver;

import static com.weltato.fileserver.StandInContext.BASE;
import static com.weltato.fileserver.StandInContext.STORE;
import static com.weltato.fileserver.StandInContext.bean;
import static com.weltato.fileserver.StandInContext.fetch;
import static com.weltato.fileserver.StandInContext.fetchText;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.weltato.fileserver.dt.AnalysisReportResult;
import com.weltato.fileserver.dt.CreateDt;
import com.weltato.fileserver.dt.StandardErrorTypeDto;
import com.weltato.fileserver.dt.StandardWrongBookDto;
import com.weltato.fileserver.dt.StandardWrongDto;
import com.weltato.fileserver.dt.UserCoverDto;
import com.weltato.fileserver.dt.WrongDocResult;
import com.weltato.fileserver.enums.DocBuildModeEnum;
import com.weltato.fileserver.param.PdfModeBuildParam;
import com.weltato.fileserver.service.FilePathService;
import com.weltato.fileserver.service.FileSaveBizService;
import com.weltato.fileserver.service.FileWordService;
import com.weltato.fileserver.service.PdfFileBaseService;
import com.weltato.fileserver.service.PdfFileService;
import com.weltato.fileserver.service.ResourceFileService;
import com.we.core.common.util.ExceptionUtil.BusinessException;
import com.we.core.common.util.ExceptionUtil.ParameterException;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;

/** Thumbnails, page to PDF and document builds. */
class DocumentJobsTest {

    private final PdfFileService pdfFileService = bean(PdfFileService.class);

    private static String pdfText(String url) throws Exception {
        String pdf = fetchText(url);
        assertTrue(pdf.startsWith("%PDF-1.4") && pdf.endsWith("%%EOF\n"), pdf);
        return pdf;
    }

    private static StandardWrongBookDto wrongBook(String... titles) {
        StandardWrongBookDto book = new StandardWrongBookDto();
        book.setFullName("Li Lei");
        book.setWrongList(new ArrayList<>());
        for (String title : titles) {
            StandardWrongDto wrong = new StandardWrongDto();
            wrong.setWrongTitle(title);
            StandardErrorTypeDto type = new StandardErrorTypeDto();
            type.setName("careless");
            wrong.setErrorTypeList(Collections.singletonList(type));
            book.getWrongList().add(wrong);
        }
        return book;
    }

    @Test
    void htmlThumbnailIsAPngOfTheConfiguredSize() throws Exception {
        FilePathService paths = bean(FilePathService.class);
        String link = paths.createThumbnailUrl("<p>x</p><img src=\"img/a.png\">", 3, BASE);
        BufferedImage png = ImageIO.read(new ByteArrayInputStream(fetch(link)));
        assertEquals(200, png.getWidth());
        assertEquals(150, png.getHeight());
        assertEquals("", paths.createThumbnailUrl("", 3, BASE));
    }

    @Test
    void pageBecomesAPdfUnderNor() throws Exception {
        bean(FileSaveBizService.class).saveHtmlFile("pages/report.html", "<h1>Weekly report</h1>\n<p>All done</p>", false);
        for (boolean local : new boolean[] {true, false}) {
            String link = pdfFileService.createPdf(new CreateDt(BASE + "pages/report.html", 4, local, "pdf", 8));
            String server = local ? bean(com.weltato.fileserver.config.Config.class).getFileServerUrlLocal() : BASE;
            assertTrue(link.matches(java.util.regex.Pattern.quote(server) + "nor/[0-9a-f]{32}\\.pdf"), link);
            assertTrue(pdfText(link).contains("(Weekly report) '"));
        }
        assertThrows(ParameterException.class, () -> pdfFileService.createPdf(new CreateDt("", 4, false, "pdf", 8)));
        assertThrows(ParameterException.class, () -> pdfFileService.createPdf(new CreateDt(BASE + "pages/none.html", 4, false, "pdf", 8)));
    }

    @Test
    void wrongBookPdfIsBuiltAndAnEmptyOneRefused() throws Exception {
        WrongDocResult result = pdfFileService.createWrongBookPdf(wrongBook("Question 1", "Question 2"));
        assertTrue(result.getWrongBookPdf().startsWith("doc/wrongdoc/"));
        String pdf = pdfText(result.getWrongBookPdfFriendlyUrl());
        assertTrue(pdf.contains("(wrongTitle: Question 2) '") && pdf.contains("(name: careless) '"), pdf);

        BusinessException refused = assertThrows(BusinessException.class, () -> pdfFileService.createWrongBookPdf(wrongBook()));
        assertEquals("nothing to build for wrongdoc", refused.getMessage());
    }

    @Test
    void analysisReportsComeAsPdfAndDoc() throws Exception {
        AnalysisReportResult work = pdfFileService.createAnalysisReportPdf(wrongBook("Q"));
        assertTrue(work.getAnalysisReportPdf().startsWith("doc/workanalysis/"));
        pdfText(work.getAnalysisReportPdfFriendlyUrl());
        assertTrue(fetchText(work.getAnalysisReportDocFriendlyUrl()).startsWith("{\\rtf1"));

        PdfModeBuildParam<Object> param = new PdfModeBuildParam<>();
        param.setMode(DocBuildModeEnum.EXAM_ANALYSIS);
        param.setContentObject(Collections.singletonMap("examName", "Final"));
        AnalysisReportResult exam = bean(PdfFileBaseService.class).GetPdfDocument(param, AnalysisReportResult.class);
        assertTrue(exam.getAnalysisReportDoc().startsWith("doc/examanalysis/"));
        assertTrue(pdfText(exam.getAnalysisReportPdfFriendlyUrl()).contains("(examName: Final) '"));
        param.setContentObject(Collections.emptyMap());
        assertThrows(BusinessException.class, () -> bean(PdfFileBaseService.class).GetPdfDocument(param, AnalysisReportResult.class));
    }

    @Test
    void qrcodeWordHoldsEveryUserAndAnEmptyListIsRefused() throws Exception {
        UserCoverDto first = new UserCoverDto();
        first.setFullName("韩梅梅");
        UserCoverDto second = new UserCoverDto();
        second.setFullName("Li Lei");
        @SuppressWarnings("unchecked")
        Map<String, Object> answer = (Map<String, Object>) bean(FileWordService.class).createUserQrcodeWord(Arrays.asList(first, second));
        assertEquals("200", answer.get("code"));
        String doc = fetchText((String) ((Map<?, ?>) answer.get("data")).get("friendly_url"));
        assertTrue(doc.contains("fullName: \\u-26647?\\u26757?\\u26757?\\par") && doc.contains("fullName: Li Lei\\par"), doc);
        assertThrows(BusinessException.class, () -> bean(FileWordService.class).createUserQrcodeWord(Collections.emptyList()));
    }

    @Test
    void workDocumentAndQuestionMergeReturnTheCentersAnswer() {
        FilePathService paths = bean(FilePathService.class);
        assertTrue(paths.GetWorkDocumentURL("{\"title\":\"robot\"}").matches("\\{\"code\":\"200\",\"data\":\\{\"path\":\"doc/robotdoc/\\w+\\.pdf\".*"));
        assertTrue(paths.generateQuestionMerge("[{\"paper\":1}]").matches("\\{\"code\":\"200\",\"data\":\\{\"path\":\"doc/combine/\\w+\\.doc\".*"));
        assertTrue(paths.generateQuestionMerge("[]").startsWith("{\"code\":\"300\""));
    }

    @Test
    void videoThumbnailIsItsIconAndEmptyInputIsAParameterError() throws Exception {
        Files.createDirectories(STORE.resolve("video"));
        Files.write(STORE.resolve("video/v_icon.jpg"), new byte[] {1, 2, 3});
        ResourceFileService resources = bean(ResourceFileService.class);
        assertEquals("video/v_icon.jpg", resources.createThumbnailPath("video/v.mp4"));
        assertEquals("video/v_icon.jpg", resources.createThumbnailPath("video/v"));
        assertEquals("v1.2/clip_icon.jpg", resources.createThumbnailPath("v1.2/clip"));
        assertArrayEquals(new byte[] {1, 2, 3}, fetch(resources.getThumbnail("video/v.mp4")));
        assertArrayEquals(new byte[] {1, 2, 3}, fetch(resources.getThumbnail("video", "v.mp4")));
        assertNull(resources.getThumbnail(""));
        assertThrows(ParameterException.class, () -> resources.getThumbnail(null, "v.mp4"));
        assertThrows(ParameterException.class, () -> resources.getThumbnail("video", ""));
    }
}
