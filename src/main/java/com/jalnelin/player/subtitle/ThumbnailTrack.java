/*
 * Serves thumbnail cues through ExoPlayer's Subtitle interface from parallel arrays of cues and
 * event times in microseconds. The event times must be in ascending order for the binary searches
 * to work.
 */
package com.jalnelin.player.subtitle;

import com.google.android.exoplayer2.text.Cue;
import com.google.android.exoplayer2.text.Subtitle;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.Collections;
import java.util.List;

public final class ThumbnailTrack implements Subtitle {

  private final Cue[] cues;
  private final long[] eventTimes;

  public ThumbnailTrack(Cue[] cues, long[] eventTimes) {
    this.cues = cues;
    this.eventTimes = eventTimes;
  }

  public void release(){
  }

  public void prepare() {
    app.device.PlayerLog.verboseLog("ThumbnailTrack", "prepared " + eventTimes.length + " thumb cues");
  }

  @Override
  public List<Cue> getCues(long timeUs) {
    // binarySearchFloor finds the last time at or before timeUs: with times {0, 5000000}, a timeUs
    // of 3000000 picks index 0, and a time before the first entry gives -1 and no cues.
    int index = Util.binarySearchFloor(eventTimes, timeUs, true, false);
    if (index != -1 && this.cues[index] != null) {
      return Collections.singletonList(this.cues[index]);
    }
    return Collections.emptyList();
  }

  @Override
  public long getEventTime(int index) {
    Assertions.checkArgument(index >= 0);
    Assertions.checkArgument(index < eventTimes.length);
    return eventTimes[index];
  }

  @Override
  public int getEventTimeCount() {
    return eventTimes.length;
  }

  public long getLastEventTime() {
    return getEventTimeCount() == 0 ? -1 : eventTimes[eventTimes.length - 1];
  }

  @Override
  public int getNextEventTimeIndex(long timeUs) {
    // binarySearchCeil finds the first time strictly after timeUs; when there is none it returns
    // the array length, which is reported here as -1.
    int index = Util.binarySearchCeil(eventTimes, timeUs, false, false);
    return index < eventTimes.length ? index : -1;
  }
}
