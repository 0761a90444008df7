package com.dorvedor.mon.utils.json;

import com.c.a.k;
import com.c.a.l;
import com.c.a.p;

import java.lang.reflect.Type;
import java.util.Date;

final class DateDeserializer implements k<Date> {

    @Override
    public Date deserialize(final l json,
                            final Type typeOfT,
                            final com.c.a.j context) throws p {
        return parseDate(json);
    }

    /**
     * Any failure, including non-primitive JSON or unparseable text, is logged and gives null, so
     * only this field is lost.
     */
    private static Date parseDate(final l json) throws p {
        try {
            final String timeString = json.j().c();

            final org.b.a.e.b fallbackFormatter = org.b.a.e.h.a_2.b();
            // Text ending in "Z" uses one formatter and all other text uses the fallback.
            final org.b.a.e.b formatter = timeString.endsWith("Z") ? org.b.a.e.h.a_2.a() : fallbackFormatter;

            return formatter.b(timeString).k();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
