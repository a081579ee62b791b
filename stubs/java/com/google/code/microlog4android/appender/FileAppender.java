// Stand-in for com.google.code.microlog4android.appender.FileAppender (microlog4android logging library; no
// registry serves it): writes formatted lines to <external storage>/<file name><FILE_NUM>.txt.
package com.google.code.microlog4android.appender;

import android.os.Environment;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.format.PatternFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;

public class FileAppender implements Appender {
    /** Which of the rotating log files is written: the app sets "1", "2" or "3" before open(). */
    public static String FILE_NUM = "1";

    private String fileName = "microlog";
    private boolean append = false;
    private PatternFormatter formatter = new PatternFormatter();
    private PrintWriter writer;
    private File file;

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setAppend(boolean append) {
        this.append = append;
    }

    public void setFormatter(PatternFormatter formatter) {
        this.formatter = formatter;
    }

    public synchronized void open() throws IOException {
        close();
        File dir = Environment.getExternalStorageDirectory();
        if (dir == null) {
            throw new IOException("no external storage");
        }
        dir.mkdirs();
        file = new File(dir, fileName + FILE_NUM + ".txt");
        writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file, append), StandardCharsets.UTF_8));
    }

    public synchronized void close() {
        if (writer != null) {
            writer.close();
            writer = null;
        }
    }

    @Override
    public synchronized void doLog(String name, long time, Level level, Object message, Throwable t) {
        if (writer == null) {
            return;
        }
        writer.println(formatter.format(name, time, level, message, t));
        writer.flush();
    }
}
