package com.dorvedor.mon.model.json;

import com.c.a.j;
import com.c.a.k;
import com.c.a.l;
import com.c.a.p;
import com.c.a.r;
import com.c.a.s;
import com.c.a.t;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TapDate extends Date {

    /**
     * No zone or milliseconds: text is read and written in the default time zone, so 12:34:56.789
     * comes back as 12:34:56.000.
     */
    private static final String TAP_STRING_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public TapDate(long date) {
        super(date);
    }

    @Override
    public String toString() {
        // A fresh formatter per call because SimpleDateFormat isn't thread-safe; Locale.US keeps
        // digits fixed whatever the device locale.
        SimpleDateFormat tapStringDateTimeFormat = new SimpleDateFormat(TAP_STRING_DATE_TIME_FORMAT, Locale.US);
        return tapStringDateTimeFormat.format(this);
    }

    public static t<TapDate> getSerializer() {
        return new t<TapDate>() {
            @Override
            public l serialize(TapDate src, Type typeOfSrc, s context) {
                if (src == null) {
                    return null;
                }
                return new r(src.toString());
            }
        };
    }

    public static k<TapDate> getDeserializer() {
        return new k<TapDate>() {
            @Override
            public TapDate deserialize(l json, Type typeOfT, j context) throws p {
                try {
                    SimpleDateFormat tapStringDateTimeFormat = new SimpleDateFormat(TAP_STRING_DATE_TIME_FORMAT,
                            Locale.US);
                    Date d = tapStringDateTimeFormat.parse(json.c());
                    return new TapDate(d.getTime());
                }
                catch (ParseException e) {
                    // Rethrows with the rejected text and the expected format.
                    throw new p("Unparseable date: \"" + json.c() + "\". Supported format: " + TAP_STRING_DATE_TIME_FORMAT);
                }
            }
        };
    }

}
