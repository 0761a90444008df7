package com.dorvedor.mon.utils.json;

import com.c.a.l;
import com.c.a.n;
import com.c.a.o;
import com.c.a.r;
import com.c.a.s;
import com.c.a.t;
import com.dorvedor.mon.bluetooth.rpc.model.SupportedRpcs;

import java.lang.reflect.Type;
import java.util.Map;

final class SupportedRpcsSerializer implements t<SupportedRpcs> {
    @Override
    public l serialize(SupportedRpcs src, Type typeOfSrc, s context) {
        o object = new o();
        // Map order carries over into the JSON object.
        for (Map.Entry<String, String> rpc : src.getSupportedRpc().entrySet()) {
            // Null values are written as n.a, so no key is dropped. The cast selects the
            // Object-taking constructor.
            object.a(rpc.getKey(), rpc.getValue() == null ? n.a : new r((Object) rpc.getValue()));
        }
        return object;
    }
}
