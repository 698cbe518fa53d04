package com.weltato.fileserver;

import com.weltato.fileserver.service.FilePathService;
import com.weltato.fileserver.service.FileSaveBizService;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The short example: loads the project's context, saves an HTML page through FileSaveBizService and
 * prints its download link and whether the file center has it. Run it against the stand-in (README).
 */
public class Example {

    public static void main(String[] args) {
        try (ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("fileserver-context.xml")) {
            FilePathService paths = context.getBean(FilePathService.class);
            String path = paths.createUploadPath(1) + "example.html";
            context.getBean(FileSaveBizService.class).saveHtmlFile(path, "<h1>Hello from the file center</h1>");
            System.out.println("saved:  " + path);
            System.out.println("link:   " + paths.GetFriendlyURLString(path));
            System.out.println("exists: " + paths.isFileExist(path));
        }
    }
}
