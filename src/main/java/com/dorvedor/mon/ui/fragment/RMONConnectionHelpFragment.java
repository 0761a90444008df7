/*
 * Fills three connection-help text views, one per light state, from two-part string arrays. In
 * each, the first part is shown bold at the normal text size, followed by a space and the second
 * part in the view's own style.
 */
package com.dorvedor.mon.ui.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;

public class RMONConnectionHelpFragment extends Fragment {
    public interface OnFragmentInteractionListener {
    }

    public RMONConnectionHelpFragment() {
        // empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_connection_help, container, false);
        mapGUI(v);
        return v;
    }

    private void mapGUI(View v){
        TextView vLight = (TextView)v.findViewById(R.id.connection_help_flashing);
        TextView bLight = (TextView)v.findViewById(R.id.connection_help_blue);
        TextView wLight = (TextView)v.findViewById(R.id.connection_help_white);

        String[] vDesc = getResources().getStringArray(R.array.connection_help_flashing);
        String[] bDesc = getResources().getStringArray(R.array.connection_help_blue);
        String[] wDesc = getResources().getStringArray(R.array.connection_help_white);

        vLight.setText(changeTextStyle(vDesc));
        bLight.setText(changeTextStyle(bDesc));
        wLight.setText(changeTextStyle(wDesc));
    }


    /**
     * The array needs at least two elements; extra ones are ignored. E.g. {"Blue light", "paired"}
     * gives "Blue light paired" with the bold and size spans on indexes 0 to 10.
     * SPAN_EXCLUSIVE_EXCLUSIVE keeps the appended space and second part outside both spans.
     */
    private SpannableStringBuilder changeTextStyle(String[] text) {
        SpannableStringBuilder str = new SpannableStringBuilder(text[0]);
        str.setSpan(new StyleSpan(Typeface.BOLD), 0, text[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan(getResources().getDimensionPixelSize(R.dimen.text_size_normal)), 0, text[0].length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        str.append(" ");
        str.append(text[1]);

        return str;
    }
}
