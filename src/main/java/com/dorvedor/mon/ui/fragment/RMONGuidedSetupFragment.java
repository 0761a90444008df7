/*
 * Hosts a swipeable guided setup sequence: a pager whose pages come from GuidedSetupAdapter, with
 * a circle indicator and a Next link. The adapter is built from the index passed to newInstance.
 * The current position is kept in page and updated from onPageSelected. It drives the activity
 * title, whether Next is shown and whether the host's help icon is shown. The host activity must
 * be a BaseActivity.
 */
package com.dorvedor.mon.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.adapter.GuidedSetupAdapter;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.model.Help;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.utils.tools.RMONTools;

import me.relex.circleindicator.CircleIndicator;

public class RMONGuidedSetupFragment extends Fragment implements ViewPager.OnPageChangeListener {

    private static final String ARG_GUIDE_INDEX = "arg_guide_index";

    private int index = 0;
    private int page = 0;

    private TextView tvNext;
    private ViewPager viewPager;
    private GuidedSetupAdapter pagerAdapter;

    public static RMONGuidedSetupFragment newInstance(int index) {
        RMONGuidedSetupFragment fragment = new RMONGuidedSetupFragment();
        Bundle args = new Bundle();
        // Stored through putSerializable as a boxed Integer. onCreate reads it back with getInt
        // and falls back to 0 when it is absent.
        args.putSerializable(ARG_GUIDE_INDEX, index);
        fragment.setArguments(args);
        return fragment;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.index = getArguments().getInt(ARG_GUIDE_INDEX, 0);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_guided_setup, container, false);
        mapGUI(view);
        return view;
    }

    private void mapGUI(View view) {
        tvNext = (TextView) view.findViewById(R.id.guided_setup_next);
        viewPager = (ViewPager) view.findViewById(R.id.guided_setup_view_pager);

        // Uses the child fragment manager because the pages are fragments nested inside this one.
        pagerAdapter = new GuidedSetupAdapter(getChildFragmentManager(), index);
        viewPager.setAdapter(pagerAdapter);

        CircleIndicator circleIndicator = (CircleIndicator) view.findViewById(R.id.guided_setup_page_indicator);
        circleIndicator.setViewPager(viewPager);

        viewPager.addOnPageChangeListener(this);

        tvNext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Advances one page from the position recorded by onPageSelected. Next is hidden
                // on the last page, so it is never tapped there.
                viewPager.setCurrentItem(page + 1);
            }
        });

        setPageTitle();

        ((BaseActivity) getActivity()).setModalRightIconVisibility(getHelpForCurrentScreen() == null ? View.INVISIBLE : View.VISIBLE);
    }

    public Help getHelpForCurrentScreen() {
        // A page index equal to the guide count lies past the last guide and has no help. For
        // example, with three guides, page 3 returns null and the help icon is hidden.
        if (page == pagerAdapter.getGuides().length) {
            return null;
        }
        return pagerAdapter.getGuides()[page].getHelp();
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    public void onPageSelected(int position) {
        page = position;
        // Next is shown on every page except the last. With four pages it is hidden only at
        // position 3.
        UiUtils.setVisibility(tvNext, page != pagerAdapter.getCount() - 1);
        setPageTitle();
        ((BaseActivity) getActivity()).setModalRightIconVisibility(getHelpForCurrentScreen() == null ? View.INVISIBLE : View.VISIBLE);
    }

    public void onPageScrollStateChanged(int state) {
    }

    private void setPageTitle() {
        // Clears the title when the page lies past the last guide or when the guide has no title.
        // Otherwise the title is a string resource looked up by name.
        if (pagerAdapter.getGuides().length == page || pagerAdapter.getGuides()[page].getTitle() == null) {
            getActivity().setTitle("");
            return;
        }
        getActivity().setTitle(RMONTools.getStringByName(getContext(), pagerAdapter.getGuides()[page].getTitle()));
    }
}
