package com.jalnelin.base.v2.model.widget.data.movie;

import com.jalnelin.base.v2.model.data.misc.VtnUpNextData;
import com.jalnelin.base.v2.model.data.movie.VtnMovieData;
import com.jalnelin.base.v2.model.widget.VtnBaseWidget;

import org.json.JSONObject;

/******************************
{
    "widget": {
        "content_type": "video",
        "title": "video details",
        "content": {
            "id": 3941,
            "parent_content": 3780,
            "folder_id": 3585,
            "path": "/movie/central-intelligence/",
            "date_created": "2015-12-09T06:12:03"
        },
        "data": {
            "state": "not-started",
            "data_sources": [],
            "previews_data": [],
            "is_free": true,
            "continue_watching": false,
            "show_lock": false,
            "show_watchlist": true,
            "api_info": {
                "urls": {
                    "stream": "/resolve/video/stream/?video_id=3941",
                    "watchHistoryEntry": "/api/viewer/watchHistoryEntry/create/",
                    "watchlistEntry": "/api/viewer/watchlistEntry/create/",
                    "watchlistEntryList": "/api/viewer/watchlistEntry/",
                    "watchHistoryEntryWatch": "/api/viewer/watchHistoryEntry/watching/",
                    "watchHistoryEntryComplete": "/api/viewer/watchHistoryEntry/complete/",
                    "watchHistoryEntryList": "/api/viewer/watchHistoryEntry/"
                }
            },
            "seo": {
                "title": "Central Intelligence (2016)",
                "description": "Hide, seek, repeat",
                "robots": "index,follow",
                "url": "http://localhost/movie/central-intelligence/",
                "image": "https://placehold.it/230x230&text=Central Intelligence",
                "header": []
            },
            "meta": {
                "genre": "Comedy, Action, Adventure, Thriller, Family",
                "year": 2016,
                "rated": "PG-13",
                "running_time": "108 min"
            }
        },
        "theme": {
            "styles": [
                "var-azure"
            ]
        },
        "sub_widgets": [],
        "widget_type": "video-details"
    },
    "video": {
        "id": 3941,
        "state": "not-started",
        "title": "Central Intelligence",
        "poster": "https://placehold.it/230x230&text=Central Intelligence",
        "running_time": "1h 48m",
        "release_year": 2016,
        "rated": "PG-13",
        "actors": [],
        "description": "Hide, seek, repeat",
        "genres": [
            "Comedy",
            "Action",
            "Adventure",
            "Thriller",
            "Family"
        ],
        "data_sources": [
            {
                "id": 4104,
                "src": "http://jsoncompare.org/LearningContainer/SampleFiles/Video/MP4/Sample-MP4-Video-File-Download.mp4",
                "type": "video/mp4"
            },
            {
                "id": 4105,
                "src": "http://jsoncompare.org/LearningContainer/SampleFiles/Video/MP4/Sample-MP4-Video-File-Download.mp4",
                "type": "video/mp4"
            },
            {
                "id": 4102,
                "src": "http://jsoncompare.org/LearningContainer/SampleFiles/Video/MP4/Sample-MP4-Video-File-Download.mp4",
                "type": "video/mp4"
            },
            {
                "id": 4103,
                "src": "http://jsoncompare.org/LearningContainer/SampleFiles/Video/MP4/Sample-MP4-Video-File-Download.mp4",
                "type": "video/mp4"
            }
        ],
        "previews_data": [],
        "continue_watching": false
    }
}
*******************************/

public class VtnMovieDetailsWidget extends VtnBaseWidget {

	public VtnMovieDetailsWidget(JSONObject widget_json){
        super(widget_json);
	}

    /**
     * Wraps the "video" object from the widget data. A missing key or a value that is not an
     * object gives an empty JSONObject, so VtnMovieData is never built from null.
     */
    public VtnMovieData getVtnMovieDataObj(){
        JSONObject video_data = this.getData().optJSONObject("video");
        // optJSONObject returns null both when the key is absent and when the value is another
        // type, such as a string or JSON null.
        if(video_data == null){
            video_data = new JSONObject();
        }
        return new VtnMovieData(video_data);
    }

    /**
     * Uses the same fallback as the movie data. Without an "up_next" object the caller still gets
     * a VtnUpNextData built on an empty JSONObject, not null. A new wrapper is created on every
     * call.
     */
    public VtnUpNextData getVtnUpNextData(){
        JSONObject up_next_data = this.getData().optJSONObject("up_next");
        if(up_next_data == null){
            up_next_data = new JSONObject();
        }
        return new VtnUpNextData(up_next_data);
    }
}
