/*
 * Builds event key strings by joining a "video" or "ad" prefix, an underscore and an event name.
 */
package com.jalnelin.player.controls;

abstract class EventFactory
{
   enum EventType
   {
       VIDEO("video"),
       AD("ad");

       private final String value;

       EventType(String value){
          this.value = value ;
       }

       public String getValue(){
          return this.value;
       }
   }

   public static String buildKey(EventType key, String event)
   {
       return key.getValue() + "_" + event;
   }

   /**
    * The prefix follows the item's type: for event "play" a CONTENT item gives "video_play" and an
    * AD item gives "ad_play", while a null item or any other type concatenates null and gives
    * "null_play".
    */
   public static String buildPlayerKey(PlaybackItem videoInfo, String event)
   {
       String key_string = null;
       if (videoInfo != null)
       {
           if (videoInfo.type == PlaybackItem.ItemType.CONTENT)
           {
               key_string = EventType.VIDEO.getValue();
           }
           if (videoInfo.type == PlaybackItem.ItemType.AD)
           {
               key_string = EventType.AD.getValue();
           }
       }
       return key_string + "_" + event;
   }

}
