package com.dorvedor.mon.utils.json;

import com.c.a.l;
import com.c.a.r;
import com.c.a.s;
import com.c.a.t;

import java.lang.reflect.Type;
import java.util.Date;

import org.b.a.b_2;
import org.b.a.f_2;

final class DateSerializer implements t<Date> {
    @Override
    public l serialize(Date src, Type typeOfSrc, s context) {
        // Every date is written in the same fixed zone, f_2.a, whatever the device zone is.
        b_2 joda = new b_2(src, f_2.a);
        return new r(joda.toString());
    }
}
