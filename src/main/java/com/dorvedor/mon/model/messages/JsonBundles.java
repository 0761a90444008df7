/*
 * Wraps a JSON string in a Bundle under a fixed key and sets the record type key explicitly to
 * null.
 */
package com.dorvedor.mon.model.messages;

import android.os.Bundle;

public final class JsonBundles {
    public static Bundle createJsonBundle(String str) {
        Bundle bundle = new Bundle();
        bundle.putString("com.dorvedor.mon.model.local.json_string", str);
        bundle.putString("com.dorvedor.mon.model.local.record_type", null);
        return bundle;
    }
}
