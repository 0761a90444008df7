/*
 * Turns parts of a TextView's existing text into HTML links. The text captured at construction is
 * edited step by step. Each insertLink replaces every occurrence of the given text with markup and
 * re-renders the whole string through Html.fromHtml, and each call returns this so calls can be
 * chained.
 */
package com.dorvedor.mon.ui.tools;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

public class LinkManager {

    private Context mContext;
    private TextView mTextView;
    private String baseString;

    public LinkManager(TextView textView) {
        mContext = textView.getContext();
        mTextView = textView;
        baseString = mTextView.getText().toString();

        UiUtils.setTextViewLinkClickable(mTextView);
    }

    /**
     * The replacement is inserted as HTML. Because baseString keeps earlier replacements, a later
     * call also searches the markup added by earlier calls.
     */
    public LinkManager insertLink(String link, String targetUrl) {
        baseString = baseString.replace(link, targetUrl);
        mTextView.setText(Html.fromHtml(baseString));

        return this;
    }

    public LinkManager insertAndCreateLinkToAssetFile(int clickableStringId, int targetAssetId) {
        String clickableString = mContext.getString(clickableStringId);
        return insertLink(clickableString, UiUtils.createHtmlLinkToAssetFile(mContext.getString(targetAssetId), clickableString));
    }

    public LinkManager stripUnderlines() {
        UiUtils.stripUnderlines(mTextView);

        return this;
    }

    public TextView getTextView() {
        return mTextView;
    }
}
