/*
 * Describes one seek-bar thumbnail: an image URL, a timestamp and a crop rectangle read from a
 * "#xywh=" fragment. Previous and next links chain thumbnails into a doubly linked list, and
 * isValid checks whether the rectangle and URL pass basic checks.
 */
package com.jalnelin.player.seekthumb;

import app.device.PlayerLog;

public class SeekThumbInfo
{
    private String xText, yText, widthText, heightText, url;
    public int x=0, y=0, width=0, height=0;
    private long timestamp;
    private SeekThumbInfo previous;
    private SeekThumbInfo next;

    public SeekThumbInfo()
    {
    }

    /**
     * Text after "#xywh=" is split on commas into x, y, width and height, with any missing value
     * taken as "0". For example, "a.jpg#xywh=160,90,80,45" gives x=160, y=90, width=80 and
     * height=45, while "a.jpg#xywh=10,20" leaves width and height at 0. A path without the
     * fragment leaves all fields unchanged.
     */
    public SeekThumbInfo parseCoords(String path)
    {
        String[] parts = path.split("#xywh=");

        if ( parts.length >= 2)
        {
            String coords = String.valueOf( parts[1] ).trim() ;
            parts = coords.split(",") ;
            if(parts.length >= 1){
                xText = parts[0];
            }else{
                xText = "0";
            }
            if(parts.length >= 2){
                yText = parts[1];
            }else{
                yText = "0";
            }
            if(parts.length >= 3){
                widthText = parts[2];
            }else{
                widthText = "0";
            }
            if(parts.length >= 4){
                heightText = parts[3];
            }else{
                heightText = "0";
            }
            PlayerLog.trace("SRT THUMB PARTS: (" + xText + ", " + yText + ") " + widthText + "x" + heightText);

            // Parsing runs in order, so a non-numeric part keeps the values parsed before it and
            // leaves later fields at their previous values.
            try{
                this.x = Integer.parseInt(xText) ;
                this.y = Integer.parseInt(yText) ;
                this.width = Integer.parseInt(widthText) ;
                this.height = Integer.parseInt(heightText) ;
            }catch(NumberFormatException eAll){ }
        }

        return this ;
    }

    public String getUrl(){
       return url ;
    }

    public void setTimestamp(long time){
        timestamp = time ;
    }

    public void setNext(SeekThumbInfo nextSeekThumb){
        next = nextSeekThumb ;
    }

    public SeekThumbInfo getNext(){
       return next ;
    }

    public void setPrevious(SeekThumbInfo prevSeekThumb){
        previous = prevSeekThumb ;
    }

    public void setUrl(String url){
       this.url = url;
    }

    public SeekThumbInfo getPrevious(){
       return previous ;
    }

    public long getTimestamp(){
        return timestamp ;
    }

    /**
     * Checks stop at the first failure: x and y may be zero but not negative, width and height
     * must be positive, and the URL must be non-null and non-empty.
     */
    public boolean isValid(){
        boolean isOkay = true ;

        if (this.x<0){
            isOkay = false ;
        }else if (this.y<0){
            isOkay = false ;
        }else if(this.width<=0){
            isOkay = false ;
        }else if(this.height<=0){
            isOkay = false ;
        }else if (this.getUrl()==null){
            isOkay = false ;
        }else if ("".equals(this.getUrl())) {
            isOkay = false ;
        }

        return isOkay ;
    }


    @Override
    public String toString() {
        return "VtnSeekThumbData{" +
                "x=" + x +
                ", y=" + y +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

}
