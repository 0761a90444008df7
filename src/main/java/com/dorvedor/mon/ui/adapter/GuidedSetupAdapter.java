/*
 * Builds the pages of a guided setup pager for one mask type. The constructor loads that type's
 * guides from a JSON asset once. Each guide becomes a video page, and one completion page follows
 * the last guide. When no guides load, the pager reports zero pages.
 */
package com.dorvedor.mon.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.google.gson.JsonSyntaxException;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.fragment.RMONGuidedSetupCompleteFragment;
import com.dorvedor.mon.ui.fragment.RMONGuidedSetupVideoFragment;
import com.dorvedor.mon.ui.model.Guide;
import com.dorvedor.mon.ui.model.MaskGuide;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.IOException;

public class GuidedSetupAdapter extends FragmentPagerAdapter {
    private Guide[] guides;

    public GuidedSetupAdapter(FragmentManager fm, int maskTypeId) {
        super(fm);
        guides = getGuides(maskTypeId);
    }

    @Override
    public Fragment getItem(int position) {
        // The page just past the last guide is the completion page: with 3 guides, positions 0 to
        // 2 show videos and position 3 shows completion.
        if (position == guides.length) {
            return new RMONGuidedSetupCompleteFragment();
        }
        return RMONGuidedSetupVideoFragment.newInstance(guides[position]);
    }

    @Override
    public int getCount() {
        if (guides == null) return 0;
        return guides.length + 1; // +1 -> fragment's END view
    }

    public Guide[] getGuides() {
        return guides;
    }

    /**
     * Returns the guide array of the first config entry whose mask type id matches, or null when
     * none matches or the asset cannot be read or parsed; read and parse errors are logged, not
     * thrown.
     */
    protected static Guide[] getGuides(int maskTypeId){
        String guidedSetupFileName = "guided_setup_config.json";
        try {
            String guidedSetupFile = RMONTools.readAssetAsString(RMONApplication.getInstance(), guidedSetupFileName);

            MaskGuide[] maskGuideArray = GsonFactory.createGson().fromJson(guidedSetupFile, MaskGuide[].class);
            for (int i = 0; i < maskGuideArray.length; i++) {
                if (maskGuideArray[i].getMaskTypeId() == maskTypeId) {
                    return maskGuideArray[i].getGuide();
                }
            }
        } catch (IOException | JsonSyntaxException ex) {
            AppLogger.logEvent(AppLogger.LogCategory.UserAction, "Error reading guided_setup_config.json file: " + ex);
        }
        return null;
    }
}
