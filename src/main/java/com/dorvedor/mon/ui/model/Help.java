package com.dorvedor.mon.ui.model;

import java.io.Serializable;

/**
 * Help shown for one guided setup step, read from the "Help" member of guided_setup_config.json.
 * A step without help has null here, which hides the help icon.
 */
public class Help implements Serializable {
}
