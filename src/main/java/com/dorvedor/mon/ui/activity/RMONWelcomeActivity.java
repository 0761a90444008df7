/*
 * Shows the first-run welcome screen and, unless a cookies-accepted flag is already stored, a
 * consent dialog on top of it that cannot be dismissed without a choice. The hosted
 * RMONWelcomeFragment calls back through onClickContinue and the cookie getter and setter.
 * Continuing records terms acceptance and opens the dashboard stack, while a gesture on the
 * detection area switches to the HME welcome flow. The dialog is kept in a field so onDestroy can
 * dismiss it.
 */
package com.dorvedor.mon.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONWelcomeFragment;
import com.dorvedor.mon.ui.listener.GestureDetector;
import com.dorvedor.mon.ui.section.hme.RMONHmeWelcomeActivity;
import com.dorvedor.mon.utils.preferences.AppPreferences;

public class RMONWelcomeActivity extends BaseBluetoothActivity implements RMONWelcomeFragment.OnFragmentInteractionListener, GestureDetector.OnGestureDetectorListener {
    /**
     * Set only when the activity starts fresh. After a recreation from saved state it stays null,
     * so the dialog's Agree button then only closes the dialog.
     */
    private RMONWelcomeFragment mRMONWelcomeFragment;
    /**
     * Null when the consent flag was already true, because the dialog is then never built.
     */
    private AlertDialog mPrivacyDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseActivity.NavigationType.MODAL_CLOSE, R.layout.activity_default_footer);
        findViewById(R.id.header_imageview_close).setVisibility(View.GONE);

        setFooter(findViewById(R.id.ll_footer));
        // On recreation the fragment manager restores the existing fragment, so adding a new one
        // here would put a second copy on screen.
        if (savedInstanceState == null) {
            mRMONWelcomeFragment = new RMONWelcomeFragment();
            showFragmentInBaseActivity(mRMONWelcomeFragment);
        }

        //背景颜色
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.signin_bg));
        setStatusBarLightTheme();

        // Touches on this area go to GestureDetector, which reports back through onGestureDetected
        // and onSingleTap.
        findViewById(R.id.base_view_detection_area).setOnTouchListener(new GestureDetector(this));

        // Runs on every creation, including after rotation, and returns early once the stored flag
        // is true.
        showPrivacyDialog();
    }

    @Override
    public void onSingleTap() {
    }

    // region :: Fragment Interaction

    @Override
    public void onClickContinue() {
        AccountManager.getInstance().setTermsAndPrivacyAccepted(getResources(), true);

        addFlurryEventForActivity();
        // startActivities builds a back stack from the array: RMONFGStatusActivity opens on top,
        // with RMONSelectMaskActivity and then RMONDashboardActivity beneath it for Back.
        startActivities(new Intent[]{new Intent(this, RMONDashboardActivity.class), new Intent(this, RMONSelectMaskActivity.class), new Intent(this, RMONFGStatusActivity.class)});
        overridePendingTransition(R.anim.slide_up_in, R.anim.no_anim);
        // Finishing removes the welcome screen, so Back from the new stack does not return here.
        finish();
    }

    @Override
    public void setCookiesAccepted(boolean state) {
        AppPreferences.getAppInstance().setCookiesAccepted(state);
    }

    @Override
    public boolean isCookiesAccepted() {
        return AppPreferences.getAppInstance().areCookiesAccepted();
    }
    // endregion :: Fragment Interaction

    @Override
    public void onGestureDetected() {
        startSlideActivity(RMONHmeWelcomeActivity.class);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onDestroy() {
        // Dismissing before destruction keeps the dialog window from outliving the activity, which
        // Android reports as a leaked window.
        if (mPrivacyDialog != null && mPrivacyDialog.isShowing()) {
            mPrivacyDialog.dismiss();
        }
        super.onDestroy();
    }

    private void showPrivacyDialog() {
        boolean isCookiesAccepted = AppPreferences.getAppInstance().getBooleanOrDefault("com.dorvedor.mon.app.preferences.cookies_accepted", false);
        if (isCookiesAccepted) {
            return;
        }
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        mPrivacyDialog = dialog;
        // show() comes first because the dialog installs its own content when shown; the custom
        // layout set afterwards replaces it.
        dialog.show();
        // The user must tap Cancel or Agree, because Back and outside taps no longer close it.
        dialog.setCancelable(false);
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setContentView(R.layout.dialog_initmate);
        window.setGravity(Gravity.CENTER);

        TextView tvContent = (TextView) window.findViewById(R.id.tv_content);
        TextView tvCancel = (TextView) window.findViewById(R.id.tv_cancel);
        TextView tvAgree = (TextView) window.findViewById(R.id.tv_agree);

        SpannableStringBuilder ssCancel = new SpannableStringBuilder();
        String start = "　　1.为了给您提供服务，我们会申请手机存储权限，摄像头权限，位置权限；\n";
        ssCancel.append(start + "　　2.为了信息推送和账号安全，我们会申请搜集设备信息（包括但不限于IMEI、IMSI、设备MAC地址、软件列表、设备序列号、android ID）、日志信息;\n　　3.我们会努力采取各种安全技术保护您的个人信息，未经您的同意，我们不会从第三方共享或者对外提供您的信息;\n 我接受《使用条款》和《隐私声明》");
        String startB = "《";
        // The first 《 in the text starts 《使用条款》, since the earlier lines contain no such bracket;
        // the span covers those six characters, brackets included.
        int bIndexOfStart = ssCancel.toString().indexOf(startB);
        ssCancel.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //使用条款
                startActivity(new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(
                                String.format("%s/%s",
                                        "file:///android_asset",
                                        getString(R.string.terms_of_use_filename)))));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.sleep_score_usage_hours));
                ds.setUnderlineText(false);
            }
        }, bIndexOfStart, bIndexOfStart + ("《使用条款》").length(), 0);

        // lastIndexOf finds the bracket of 《隐私声明》, the only other 《 in the text.
        int endIndexOfStart = ssCancel.toString().lastIndexOf(startB);
        ssCancel.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                //隐私声明
                startActivity(new Intent(
                        "android.intent.action.VIEW",
                        Uri.parse(
                                String.format("%s/%s",
                                        "file:///android_asset",
                                        getString(R.string.privacy_policy_filename)))));
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(getResources().getColor(R.color.sleep_score_usage_hours));
                ds.setUnderlineText(false);
            }
        }, endIndexOfStart, endIndexOfStart + ("《隐私声明》").length(), 0);

        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpans.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setText(ssCancel, TextView.BufferType.SPANNABLE);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Declining closes both the dialog and the welcome activity.
                dialog.cancel();
                finish();
            }
        });
        tvAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Agree hands off to the fragment's confirmation action and then closes the
                // dialog, leaving the activity open.
                if (mRMONWelcomeFragment != null) {
                    mRMONWelcomeFragment.welcomeCheckboxConfirmationAction();
                }
                dialog.cancel();
            }
        });
    }

}
