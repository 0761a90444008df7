/*
 * Presenter lifecycle contract bound to a BaseView, with creation, start, stop, destruction and
 * state-saving callbacks.
 */
package com.dorvedor.mon.ui.base;

import android.os.Bundle;

/**
 * Presenter.
 */

public interface Presenter<T extends BaseView> {

    void onCreate(Bundle savedInstanceState, T view);

    void onStart();

    void onStop();

    void onDestroy();

    void onSaveInstanceState(Bundle outState);

}
