package com.jalnelin.player.thumbnail.parser;

import app.device.PlayerLog;

import com.google.android.exoplayer2.text.Cue;
import com.jalnelin.player.subtitle.ThumbnailTrack;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads SRT-style text into thumbnail cues, one cue per timing block.
 */
public class SrtThumbParser {

    /**
     * Hours, minutes, seconds and a fraction split by comma or dot, for both start and end; text
     * after the end time is allowed.
     */
    private static final Pattern TIMING = Pattern.compile(
            "\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+)\\s*-->\\s*(\\d+):(\\d+):(\\d+)[,.](\\d+).*");

    /**
     * Only the start time of each block is kept. Times stay in file order and nothing sorts them.
     * Empty input gives empty arrays.
     */
    public ThumbnailTrack parse(InputStream inputStream) throws IOException {
        List<Cue> cues = new ArrayList<Cue>();
        List<Long> times = new ArrayList<Long>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                Matcher matcher = TIMING.matcher(line);
                // Index numbers and any stray lines outside a block are skipped here.
                if (!matcher.matches()) {
                    continue;
                }
                StringBuilder text = new StringBuilder();
                // Collects trimmed text lines until a blank line or the end of the input; several
                // lines are joined with newlines.
                while ((line = reader.readLine()) != null && line.trim().length() > 0) {
                    if (text.length() > 0) {
                        text.append('\n');
                    }
                    text.append(line.trim());
                }
                times.add(toMicros(matcher, 1));
                cues.add(new Cue.Builder().setText(text.toString()).build());
            }
        } finally {
            // Closing the reader also closes the stream passed in.
            reader.close();
        }
        long[] eventTimes = new long[times.size()];
        for (int i = 0; i < eventTimes.length; i++) {
            eventTimes[i] = times.get(i);
        }
        PlayerLog.verboseLog("SrtThumbParser", "thumb cues: " + cues.size());
        return new ThumbnailTrack(cues.toArray(new Cue[0]), eventTimes);
    }

    /**
     * Fraction is padded or cut to three digits: "5" becomes 500 ms and "1234" becomes 123 ms. For
     * example, 00:01:02,5 gives 62,500 ms, which is 62,500,000 µs.
     */
    private static long toMicros(Matcher matcher, int group) {
        long hours = Long.parseLong(matcher.group(group));
        long minutes = Long.parseLong(matcher.group(group + 1));
        long seconds = Long.parseLong(matcher.group(group + 2));
        String fraction = (matcher.group(group + 3) + "000").substring(0, 3);
        long millis = ((hours * 3600 + minutes * 60 + seconds) * 1000) + Long.parseLong(fraction);
        return millis * 1000;
    }
}
