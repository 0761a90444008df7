package com.dorvedor.mon.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.model.Help;
import com.dorvedor.mon.ui.navigation.GuidedSetupWorkflow;
import com.dorvedor.mon.utils.tools.RMONTools;

/**
 * Help for the current guided setup step, opened by RMONGuidedSetupActivity for result 3. Close
 * and back return to the setup (RESULT_CANCELED); the exit button leaves the setup (RESULT_OK).
 */
public class RMONGuidedSetupHelpActivity extends BaseBluetoothActivity implements GuidedSetupWorkflow {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseActivity.NavigationType.MODAL_CLOSE, R.layout.activity_guided_setup_help);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(R.color.white));
        setStatusBarLightTheme();
        modalRightIcon.setVisibility(View.INVISIBLE);

        // The help strings are resource names, looked up as the guides' are.
        Help help = (Help) getIntent().getSerializableExtra(GUIDED_SETUP_HELP);
        if (help != null) {
            if (help.getTitle() != null) {
                textViewTitle.setText(RMONTools.getStringByName(this, help.getTitle()));
            }
            if (help.getDescription() != null) {
                ((TextView) findViewById(R.id.guided_setup_help_description))
                        .setText(RMONTools.getStringByName(this, help.getDescription()));
            }
        }

        findViewById(R.id.guided_setup_help_exit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_OK);
                finish();
                overridePendingTransition(R.anim.no_anim, R.anim.slide_down_out);
            }
        });
    }
}
