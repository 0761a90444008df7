/*
 * Abstract result that supplies its data as a Bundle, with a shared key name.
 */
package com.dorvedor.mon.ipc.command;

import android.os.Bundle;

public abstract class QueryResult {

    public static String queryResultKey = "com.dorvedor.mon.ipc.queryresultkey";

    public abstract Bundle getBundle();
}
