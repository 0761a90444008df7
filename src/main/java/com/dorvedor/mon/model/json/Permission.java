package com.dorvedor.mon.model.json;

import com.c.a.a.c;

/**
 * Has no accessors or constructor, so no code outside this class can read either field directly.
 */
public class Permission {
    @c(a = "Permission")
    private int permission;
    @c(a = "Mask")
    private int mask;
}
