/*
 * Holds the app-wide list of mask models and the user's registration data. On first use the
 * constructor parses an XML asset into mask entries and keeps one manufacturer's entries. It then
 * loads registration data from a JSON string in preferences, creating and storing a default when
 * nothing decodes. getMasksForType filters the kept entries by MaskType. saveRegistrationData
 * writes the in-memory registration object back under the same preferences key.
 */
package com.dorvedor.mon.model.manager;

import com.google.gson.Gson;
import com.dorvedor.mon.model.json.RegistrationData;
import com.dorvedor.mon.model.xml.MaskModelEntry;
import com.dorvedor.mon.model.xml.XmlPullParseHandler;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.preferences.AppPreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public final class MaskModelRegistry {
    private static MaskModelRegistry instance;
    protected RegistrationData registrationData;
    protected List<MaskModelEntry> maskModels;

    public final RegistrationData getRegistrationData() {
        return this.registrationData;
    }

    /**
     * Lazily builds the single instance under the class lock; the first call does the asset and
     * preferences reads, so the application instance must already exist.
     */
    public static synchronized MaskModelRegistry getInstance() {
        MaskModelRegistry maskModelRegistry;
        synchronized (MaskModelRegistry.class) {
            if (instance == null) {
                instance = new MaskModelRegistry();
            }
            maskModelRegistry = instance;
        }
        return maskModelRegistry;
    }

    public MaskModelRegistry() {
        if (this.maskModels == null) {
            try {
                this.maskModels = new XmlPullParseHandler().parse(RMONApplication.getInstance().getAssets().open("MaskModels_ForAirMini.xml"));
                // Only entries whose manufacturer equals "DorveDor" are kept. Every parsed entry
                // must have a manufacturer.
                this.maskModels = MaskModelRegistry.filterByManufacturer(this.maskModels, "DorveDor");
            } catch (IOException e) {
                // On IOException the trace is printed and construction still goes on to load
                // registration data.
                e.printStackTrace();
            }
        }
        AppPreferences.getInstance();
        String string = AppPreferences.getString("com.dorvedor.mon.app.preferences.create_account_data");
        Gson jsonConverter = new Gson();
        // Gson yields null for a null or empty stored string, which leads to the default branch
        // below.
        this.registrationData = jsonConverter.fromJson(string, RegistrationData.class);
        if (this.registrationData == null) {
            this.registrationData = new RegistrationData();
            saveRegistrationData();
        }
    }

    /**
     * Persists whatever the registration object holds now; changes made through
     * getRegistrationData stay in memory until this runs.
     */
    public final void saveRegistrationData() {
        AppPreferences.getInstance();
        AppPreferences.putString("com.dorvedor.mon.app.preferences.create_account_data", new Gson().toJson(this.registrationData));
    }

    private static List<MaskModelEntry> filterByManufacturer(List<MaskModelEntry> list, String str) {
        List<MaskModelEntry> arrayList = new ArrayList();
        for (MaskModelEntry maskModelEntry : list) {
            // Exact, case-sensitive match; String.valueOf turns a null argument into the text
            // "null".
            if (maskModelEntry.getManufacturer().equals(String.valueOf(str))) {
                arrayList.add(maskModelEntry);
            }
        }
        return arrayList;
    }

    public final List<MaskModelEntry> getMasksForType(MaskType maskType) {
        List<MaskModelEntry> arrayList = new ArrayList();
        for (MaskModelEntry maskModelEntry : this.maskModels) {
            // Entry ids are strings, so the int id is turned to text first: NASAL matches entries
            // whose id is "2".
            if (maskModelEntry.getMaskTypeId().equals(String.valueOf(maskType.maskTypeId))) {
                arrayList.add(maskModelEntry);
            }
        }
        return arrayList;
    }

    /**
     * index runs 0 to 2 in declaration order, while maskTypeId runs the other way, 3 down to 1.
     */
    public enum MaskType {
        FULL_FACE(0, 3),
        NASAL(1, 2),
        NASAL_PILLOW(2, 1);

        public int index;
        public int maskTypeId;

        MaskType(int index, int maskTypeId) {
            this.index = index;
            this.maskTypeId = maskTypeId;
        }

        /**
         * Linear scan over the three constants; an id with no match, such as 4, gives null.
         */
        public static MaskType fromMaskTypeId(int maskTypeId) {
            for (int i = 0; i < values().length; i++) {
                if (values()[i].maskTypeId == maskTypeId) {
                    return values()[i];
                }
            }
            return null;
        }
    }
}
