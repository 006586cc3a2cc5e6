/*
 * Collects timestamped debug text about ads in one shared StringBuilder and, after each change,
 * dispatches the whole current text under eventShowAdvRecord so a viewer can redraw it. The text
 * is kept until clear empties it.
 */
package ads;

import android.annotation.SuppressLint;

import cn.norrovia.events.ULEventDispatcher;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 广告调试的记录器
 */
public class AdvLogger
{
    public StringBuilder log = new StringBuilder();
    public static AdvLogger instance;

    public static AdvLogger getInstance()
    {
        if(instance == null) instance = new AdvLogger();
        return instance;
    }

    public void clear()
    {
        if(log != null)
        {
            log.delete(0, log.length());
            ULEventDispatcher.getInstance().dispatchEvent("eventShowAdvRecord", log.toString());
        }
    }

    public StringBuilder getLog()
    {
        return log;
    }

    public String formatLines(String... logs)
    {
        StringBuilder sb = new StringBuilder();
        for (String msg : logs)
        {
            // Each comma is followed by a line break, so "a,b" becomes "a,\nb" plus the trailing
            // newline.
            sb.append(msg.replace(",", ",\n"));
            sb.append("\n");
        }
        return sb.toString();
    }

    @SuppressLint("SimpleDateFormat")
    public void appendLog(String msg)
    {
        StringBuilder str = new StringBuilder();
        str.append("[");
        // Every entry starts with a header like [yyyy/MM/dd-HH:mm:ss:SSS], then a carriage return,
        // a colon and CRLF, then the message.
        str.append(new SimpleDateFormat("yyyy/MM/dd-HH:mm:ss:SSS")
                .format(new Date())).append("]").append("\r").append(":").append("\r\n");
        str.append(msg);
        log.append(str);
        log.append("\n");
        ULEventDispatcher.getInstance().dispatchEvent("eventShowAdvRecord", log.toString());
    }

    public void appendLines(String... texts)
    {
        appendLog(formatLines(texts));
    }
}
