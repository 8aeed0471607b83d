/*
 * Builds three AlertDialog pickers for track settings and reports each choice through that
 * picker's own listener interface. The option menu offers Quality and Subtitle entries. The
 * bitrate picker lists HLS variants after an Auto entry, and the language picker lists subtitle
 * tracks followed by a None entry. Each picker keeps an array of return values parallel to its
 * labels, so the tapped index maps straight to a bitrate or a language code.
 */
package com.jalnelin.player.playback.dialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.android.exoplayer2.source.hls.playlist.HlsMasterPlaylist;
import com.jalnelin.player.R;
import com.jalnelin.player.playlist.SubtitleTrack;

import java.util.ArrayList;
import java.util.List;

public class TrackDialogs {

    public interface OptionListener {
        void onQualitySelected();
        void onSubtitleSelected();
    }

    public interface BitrateListener {
        void onBitrateSelected(int bitrate);
    }

    public interface LanguageListener {
        void onLanguageSelected(String language);
    }

    /**
     * Shows nothing when both flags are false; otherwise it lists only the enabled entries, in
     * this order.
     */
    public static void showTrackOptions(final Context context, final OptionListener listener, boolean shouldQuality, boolean shouldSubtitle) {
        List<String> items = new ArrayList<>();

        if (shouldQuality) {
            items.add("Quality");
        }

        if (shouldSubtitle) {
            items.add("Subtitle");
        }

        if (items.size() > 0) {
            String[] item_array = items.toArray(new String[items.size()]);

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setItems(item_array, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // Dispatches on the label, not the index, because positions shift: with only
                    // shouldSubtitle true, which is 0 and means Subtitle.
                    String currentText = String.valueOf(item_array[which]);
                    if ("Quality".equals(currentText)) {
                        listener.onQualitySelected();
                    } else if ("Subtitle".equals(currentText)) {
                        listener.onSubtitleSelected();
                    }
                }
            });

            builder.create().show();
        }
    }

    public static void showBitrateDialog(final Context context, List<HlsMasterPlaylist.Variant> variants, final int current_bitrate, final BitrateListener listener) {
        // A null or empty variant list shows no dialog.
        if ((variants == null) || (variants.size() <= 0)) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        List<String> bitrate_labels = new ArrayList<>();
        List<Integer> bitrates = new ArrayList<>();

        // Index 0 is Auto, and it maps to bitrate 0.
        bitrate_labels.add("Auto");
        bitrates.add(0);

        // Walks the variants from last to first, so they appear in the reverse of the playlist
        // order.
        for (int index = variants.size() - 1; index >= 0; index--) {
            HlsMasterPlaylist.Variant variant = variants.get(index);
            if (! bitrates.contains(variant.format.height)) {
                // Variants without a positive bitrate get no entry.
                if (variant.format.bitrate > 0) {
                    // Labels by height, such as 720p. Without a height it formats the bitrate in
                    // megabits, so 2500000 becomes 2.5 in the resource string.
                    String bitrate = (variant.format.height > 0) ? variant.format.height + "p" : context.getResources().getString(R.string.vtn_exo_track_bitrate, variant.format.bitrate / 1000000f);
                    bitrate_labels.add(bitrate);
                    bitrates.add(variant.format.bitrate);
                }
            }
        }

        String[] tracks_array = bitrate_labels.toArray(new String[bitrate_labels.size()]);

        final int[] bitrates_array = new int[bitrates.size()];
        int selected = 0;
        for (int index = 0; index < bitrates.size(); index++) {
            bitrates_array[index] = bitrates.get(index);
            // The last entry equal to current_bitrate wins; no match, or a value of 0, preselects
            // Auto.
            if (current_bitrate == bitrates.get(index)) {
                selected = index;
            }
        }

        builder.setSingleChoiceItems(tracks_array, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The dialog closes on the tap, then the listener gets the bitrate stored at that
                // position.
                dialog.dismiss();
                listener.onBitrateSelected(bitrates_array[which]);
            }
        });

        builder.create().show();
    }

    public static void showLanguageDialog(final Context context, List<SubtitleTrack> subtitles, final String current_language, final LanguageListener listener) {

        // A null or empty subtitle list shows no dialog.
        if ((subtitles == null) || (subtitles.size()) <= 0) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // One slot larger than the list, to hold the trailing None entry.
        String[] subtitles_array = new String[subtitles.size() + 1];
        final String[] subtitles_ref = new String[subtitles.size() + 1];
        int index = 0;
        for (index = 0; index < subtitles.size(); index++) {
            String language_code = subtitles.get(index).getCode();
            subtitles_array[index] = subtitles.get(index).getLanguage();
            subtitles_ref[index] = language_code;
        }

        // After the loop, index equals subtitles.size(), which is the last slot; choosing it
        // returns "NONE".
        subtitles_array[index] = "None";
        subtitles_ref[index] = "NONE";

        int selected = 0;
        for (index = 0; index < subtitles_ref.length; index++) {
            // Codes match case-insensitively. A null or unmatched current_language leaves the
            // first subtitle preselected, not None.
            if ((current_language != null) && (current_language.equalsIgnoreCase(subtitles_ref[index]))) {
                selected = index;
            }
        }

        builder.setSingleChoiceItems(subtitles_array, selected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                listener.onLanguageSelected(subtitles_ref[which]);
            }
        });

        builder.create().show();
    }

}
