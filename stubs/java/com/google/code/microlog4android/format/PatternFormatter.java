// Stand-in for com.google.code.microlog4android.format.PatternFormatter (microlog4android logging library; no
// registry serves it). Understands %d (%d{ISO8601}, %d{ABSOLUTE}, %d{DATE}), %P level, %m message,
// %T throwable, %c logger name, %t thread, %r ms since start and %%.
package com.google.code.microlog4android.format;

import com.google.code.microlog4android.Level;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PatternFormatter {
    private static final long START = System.currentTimeMillis();

    private String pattern = "%r %c{1} [%P] %m %T";

    public void setPattern(String pattern) {
        if (pattern != null) {
            this.pattern = pattern;
        }
    }

    public String format(String name, long time, Level level, Object message, Throwable t) {
        StringBuilder sb = new StringBuilder();
        int n = pattern.length();
        for (int i = 0; i < n; i++) {
            char c = pattern.charAt(i);
            if (c != '%' || i + 1 >= n) {
                sb.append(c);
                continue;
            }
            char k = pattern.charAt(++i);
            String arg = null;
            if (i + 1 < n && pattern.charAt(i + 1) == '{') {
                int end = pattern.indexOf('}', i + 2);
                if (end > 0) {
                    arg = pattern.substring(i + 2, end);
                    i = end;
                }
            }
            switch (k) {
                case 'd':
                    sb.append(date(time, arg));
                    break;
                case 'P':
                    sb.append(level);
                    break;
                case 'm':
                    sb.append(message);
                    break;
                case 'T':
                    if (t != null) {
                        sb.append(t);
                    }
                    break;
                case 'c':
                    sb.append(name);
                    break;
                case 't':
                    sb.append(Thread.currentThread().getName());
                    break;
                case 'r':
                    sb.append(time - START);
                    break;
                case '%':
                    sb.append('%');
                    break;
                default:
                    sb.append('%').append(k);
                    break;
            }
        }
        return sb.toString();
    }

    private static String date(long time, String arg) {
        String form;
        if ("ABSOLUTE".equals(arg)) {
            form = "HH:mm:ss,SSS";
        } else if ("DATE".equals(arg)) {
            form = "dd MMM yyyy HH:mm:ss,SSS";
        } else {
            form = "yyyy-MM-dd HH:mm:ss,SSS";
        }
        return new SimpleDateFormat(form, Locale.US).format(new Date(time));
    }
}
