/*
 * Stand-in for the file center's renderers, which can't be had here: HTML to PDF writes a minimal
 * PDF of the fetched page's text, an HTML thumbnail is a blank PNG of the asked size, and a
 * document build writes a minimal PDF or RTF file of the values it was sent. Image turning
 * (image.ashx) is done for real with the JDK's own imaging.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * Serves the file center's image, thumbnail, page-to-PDF and document requests: each handler reads
 * its query values, builds image or document bytes, hands them to FileCenterStandIn.write under a
 * path relative to its root, and answers with that path. image and document report failure through
 * a code string in the returned map rather than by throwing, while thumbnail and html2pdf let
 * parse and I/O errors escape and return FileCenterStandIn.entity for a fresh name. The shared pdf
 * and rtf helpers turn a list of text lines into a one-page PDF or an RTF file.
 */
class StandInRenderers {

    private static final List<String> ROTATIONS = Arrays.asList("r90", "r180", "r270", "xr0", "xr90", "xr180", "xr270");

    /** The image.ashx answer: {"code","data","message"}. */
    static Map<String, Object> result(String code, Object data, String message) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("data", data);
        result.put("message", message);
        return result;
    }

    static String mediaInfo(Path file) throws IOException {
        BufferedImage image = ImageIO.read(file.toFile());
        int width = image == null ? 0 : image.getWidth();
        int height = image == null ? 0 : image.getHeight();
        return "{\"FrameWidth\":" + width + ",\"FrameHeight\":" + height + ",\"FrameSize\":\"" + width + "x" + height + "\"}";
    }

    /**
     * rotate (r = counter-clockwise, x = flip first), maxw/maxh (keeping the ratio), crop=x:y:w:h,
     * cut=xstart:xend:ystart:yend (end column and row left out); the new image goes beside the original.
     */
    static Map<String, Object> image(FileCenterStandIn standIn, Map<String, String> q) {
        String file = q.getOrDefault("file", "").replace('\\', '/');
        try {
            BufferedImage source = Files.isRegularFile(standIn.resolve(file)) ? ImageIO.read(standIn.resolve(file).toFile()) : null;
            if (source == null) {
                return result("404", null, "no image: " + file);
            }
            BufferedImage image;
            String operation;
            if (q.containsKey("rotate") && ROTATIONS.contains(q.get("rotate"))) {
                operation = q.get("rotate");
                image = operation.startsWith("x") ? flip(source) : source;
                for (int turns = Integer.parseInt(operation.replaceAll("\\D", "")) / 90; turns > 0; turns--) {
                    image = rotateLeft(image);
                }
            } else if (q.containsKey("maxw") || q.containsKey("maxh")) {
                operation = "scale";
                double scale = Math.min(q.containsKey("maxw") ? Double.parseDouble(q.get("maxw")) / source.getWidth() : Double.MAX_VALUE,
                        q.containsKey("maxh") ? Double.parseDouble(q.get("maxh")) / source.getHeight() : Double.MAX_VALUE);
                image = blank(source, Math.max(1, (int) Math.round(source.getWidth() * scale)),
                        Math.max(1, (int) Math.round(source.getHeight() * scale)));
                image.createGraphics().drawImage(source, 0, 0, image.getWidth(), image.getHeight(), null);
            } else if (q.containsKey("crop")) {
                operation = "crop";
                int[] c = numbers(q.get("crop"));
                image = source.getSubimage(c[0], c[1], c[2], c[3]);
            } else if (q.containsKey("cut")) {
                operation = "cut";
                int[] c = numbers(q.get("cut"));
                image = source.getSubimage(c[0], c[2], c[1] - c[0], c[3] - c[2]);
            } else {
                return result("400", null, "no operation");
            }
            int dot = file.lastIndexOf('.');
            String target = file.substring(0, dot) + "_" + operation + "_" + UUID.randomUUID().toString().substring(0, 8) + file.substring(dot);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, file.substring(dot + 1).toLowerCase(), out);
            standIn.write(target, out.toByteArray());
            return result("200", target, null);
        } catch (RuntimeException | IOException e) {
            return result("400", null, e.toString());
        }
    }

    /** The posted page must be Base64; the PNG goes into the folder. */
    static Map<String, String> thumbnail(FileCenterStandIn standIn, String folder, Map<String, String> q, byte[] base64Html,
                                         String baseUrl) throws IOException {
        Base64.getDecoder().decode(new String(base64Html, StandardCharsets.US_ASCII).trim());
        BufferedImage image = new BufferedImage(Integer.parseInt(q.get("width")), Integer.parseInt(q.get("height")), BufferedImage.TYPE_INT_RGB);
        image.createGraphics().fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        String uuid = FileCenterStandIn.newName();
        String target = FileCenterStandIn.inFolder(folder, q.getOrDefault("name", uuid + ".png"));
        standIn.write(target, out.toByteArray());
        return FileCenterStandIn.entity(target, uuid, baseUrl);
    }

    /** Fetches the page and writes a PDF of its text into the folder, and under nor/ when nor=1. */
    static Map<String, String> html2pdf(FileCenterStandIn standIn, String folder, Map<String, String> q, String baseUrl) throws IOException {
        String page;
        try (InputStream in = new URL(q.get("url")).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        byte[] pdf = pdf(Arrays.asList(page.replaceAll("(?s)<[^>]*>", " ").trim().split("\\s*\\n\\s*")));
        String uuid = FileCenterStandIn.newName();
        String target = FileCenterStandIn.inFolder(folder, uuid + ".pdf");
        standIn.write(target, pdf);
        if ("1".equals(q.get("nor"))) {
            standIn.write("nor/" + uuid + ".pdf", pdf);
        }
        return FileCenterStandIn.entity(target, uuid, baseUrl);
    }

    /** doc.ashx: code "200" with the built files' paths and links, or code "300" when there is nothing to build. */
    static Map<String, Object> document(FileCenterStandIn standIn, String mode, String json, String baseUrl) throws IOException {
        JsonElement content = json.trim().isEmpty() ? null : JsonParser.parseString(json);
        JsonElement build = "wrongdoc".equals(mode) && content != null && content.isJsonObject()
                ? content.getAsJsonObject().get("wrongList") : content;
        Map<String, Object> answer = new LinkedHashMap<>();
        if (build == null || build.isJsonNull() || (build.isJsonArray() && build.getAsJsonArray().size() == 0)
                || (build.isJsonObject() && build.getAsJsonObject().size() == 0)) {
            answer.put("code", "300");
            answer.put("message", "nothing to build for " + mode);
            return answer;
        }
        List<String> lines = new ArrayList<>();
        lines.add(mode);
        values("", content, lines);
        Map<String, String> data = new LinkedHashMap<>();
        String name = "doc/" + mode + "/" + FileCenterStandIn.newName();
        switch (mode) {
            case "wrongdoc":
                standIn.write(name + ".pdf", pdf(lines));
                data.put("wrong_book_pdf", name + ".pdf");
                data.put("wrong_book_pdf_friendly_url", baseUrl + name + ".pdf");
                break;
            case "workanalysis":
            case "examanalysis":
                standIn.write(name + ".pdf", pdf(lines));
                standIn.write(name + ".doc", rtf(lines));
                data.put("analysis_report_pdf", name + ".pdf");
                data.put("analysis_report_doc", name + ".doc");
                data.put("analysis_report_pdf_friendly_url", baseUrl + name + ".pdf");
                data.put("analysis_report_doc_friendly_url", baseUrl + name + ".doc");
                break;
            case "robotdoc":
            case "combine":
            case "workdoc":
            case "workpic":
            case "qrcode":
                String file = name + (mode.equals("robotdoc") ? ".pdf" : ".doc");
                standIn.write(file, file.endsWith(".pdf") ? pdf(lines) : rtf(lines));
                data.put("path", file);
                data.put("friendly_url", baseUrl + file);
                break;
            default:
                answer.put("code", "300");
                answer.put("message", "unknown mode " + mode);
                return answer;
        }
        answer.put("code", "200");
        answer.put("data", data);
        return answer;
    }

    /** "key: value" for every plain value in the JSON. */
    private static void values(String key, JsonElement element, List<String> lines) {
        if (element == null || element.isJsonNull()) {
            return;
        }
        if (element.isJsonPrimitive()) {
            lines.add(key + ": " + element.getAsString());
        } else if (element.isJsonArray()) {
            for (JsonElement item : element.getAsJsonArray()) {
                values(key, item, lines);
            }
        } else {
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) element).entrySet()) {
                values(entry.getKey(), entry.getValue(), lines);
            }
        }
    }

    /** A one-page PDF of the lines (Helvetica; characters outside ASCII shown as ?). */
    static byte[] pdf(List<String> lines) {
        StringBuilder text = new StringBuilder("BT /F1 11 Tf 40 800 Td 14 TL");
        for (String line : lines.subList(0, Math.min(lines.size(), 55))) {
            String ascii = line.replaceAll("[^\\x20-\\x7e]", "?").replaceAll("([()\\\\])", "\\\\$1");
            text.append(" (").append(ascii.length() > 95 ? ascii.substring(0, 95) : ascii).append(") '");
        }
        text.append(" ET");
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int start = pdf.length();
        pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(start).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    /** An RTF document of the lines, which word processors open as a .doc. */
    static byte[] rtf(List<String> lines) {
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0 {\\fonttbl {\\f0 Arial;}}\n");
        for (String line : lines) {
            for (char c : line.toCharArray()) {
                rtf.append(c > 126 ? "\\u" + (int) (short) c + "?" : c == '\\' || c == '{' || c == '}' ? "\\" + c : String.valueOf(c));
            }
            rtf.append("\\par\n");
        }
        return rtf.append("}\n").toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static BufferedImage blank(BufferedImage like, int width, int height) {
        return new BufferedImage(width, height, like.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
    }

    private static BufferedImage flip(BufferedImage source) {
        BufferedImage image = blank(source, source.getWidth(), source.getHeight());
        for (int x = 0; x < source.getWidth(); x++) {
            for (int y = 0; y < source.getHeight(); y++) {
                image.setRGB(source.getWidth() - 1 - x, y, source.getRGB(x, y));
            }
        }
        return image;
    }

    private static BufferedImage rotateLeft(BufferedImage source) {
        BufferedImage image = blank(source, source.getHeight(), source.getWidth());
        for (int x = 0; x < source.getWidth(); x++) {
            for (int y = 0; y < source.getHeight(); y++) {
                image.setRGB(y, source.getWidth() - 1 - x, source.getRGB(x, y));
            }
        }
        return image;
    }

    private static int[] numbers(String text) {
        String[] parts = text.split(":");
        if (parts.length != 4) {
            throw new IllegalArgumentException("four numbers expected: " + text);
        }
        int[] numbers = new int[4];
        for (int i = 0; i < 4; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        return numbers;
    }
}
