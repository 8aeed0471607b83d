/*
 * Shows a single-choice dialog listing each subtitle's language name followed by an extra "None"
 * entry, and reports the chosen language code through the given callback. The two arrays share
 * indices, so a tapped row maps straight to its code. An empty or null list shows nothing.
 */
package com.jalnelin.theme.app.venus.model.offline.player.util;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.jalnelin.base.v2.model.node.download.hls.VtnNodeDownloadSubtitle;

import java.util.List;

public class VtnOfflineDialogUtils {

    public static void showSubtitleSelection(Context mContext,
                                             List<VtnNodeDownloadSubtitle> mSubtitleList,
                                             String selectedLanguageCode,
                                             VtnSubtitleSelector mVtnSubtitleSelector) {

        if(mSubtitleList == null || mSubtitleList.size() <= 0) {
            return;
        }

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(mContext);
        final String[] languageNames = new String[mSubtitleList.size()+1];
        final String[] languageCodes = new String[mSubtitleList.size()+1];

        int i = 0;
        for(i = 0; i < mSubtitleList.size(); i++) {
            String langCode = mSubtitleList.get(i).getLanguageCode();
            languageNames[i] = mSubtitleList.get(i).getLanguageName();
            languageCodes[i] = langCode;
        }
        // After the loop, i equals the list size, so the "None" entry fills the one extra slot at
        // the end of both arrays.
        languageNames[i] = "None";
        languageCodes[i] = "NONE";

        // Defaults to the first subtitle when nothing matches. The match ignores case, so "none"
        // preselects the "None" row, and if codes repeat the last match wins.
        int selected_index = 0;
        for(i = 0; i < languageCodes.length; i++) {
            if(selectedLanguageCode != null && selectedLanguageCode.equalsIgnoreCase(languageCodes[i])) {
                selected_index = i;
            }
        }
        alertBuilder.setSingleChoiceItems(languageNames, selected_index, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int item) {
                dialogInterface.dismiss();
                mVtnSubtitleSelector.onSubtitleChanged(languageCodes[item]);
            }
        });
        AlertDialog alert = alertBuilder.create();
        alert.show();
    }

    public interface VtnSubtitleSelector {
        void onSubtitleChanged(String languageCode);
    }
}
