/*
 * Holds descriptive video metadata for subclasses, and toString joins every field into one
 * comma-separated string.
 */
package com.jalnelin.player.controls;

public abstract class VideoInfoBase
{
    protected long id = 0;
    protected String key, title, description ;
    protected String category, keywords ;
    protected int duration = 0 ;
    protected String posterURL ;

    @Override
    public String toString(){
        return id+", "+key+", "+title+", "+description+", "+duration+", "+category+", "+keywords+", "+posterURL ;
    }

}
