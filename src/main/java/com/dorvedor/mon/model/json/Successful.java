package com.dorvedor.mon.model.json;

import com.c.a.a.c;

public class Successful {

    /**
     * Boolean rather than boolean, so status stays null until a value is set.
     */
    @c(a = "Bool")
    private Boolean status;
}
