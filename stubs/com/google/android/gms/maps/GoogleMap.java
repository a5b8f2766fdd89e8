/*
 * Stand-in for Google Play services (see README): the real library only talks to the Play
 * services app, which these machines lack.
 */
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps its camera target and markers. It draws no map: it shows them as plain text in its
 * fragment's view.
 */
public class GoogleMap {
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;
    private TextView view;

    void showIn(TextView view) {
        this.view = view;
        render();
    }

    /** A style is a JSON array; anything else is refused. */
    public boolean setMapStyle(MapStyleOptions style) {
        try {
            // Only checks that the text parses as a JSON array; nothing is drawn with the style,
            // unlike a real map, which applies it.
            new JSONArray(style.getJson());
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        render();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options) {
            @Override
            public void remove() {
                markers.remove(this);
                render();
            }
        };
        markers.add(marker);
        render();
        return marker;
    }

    private void render() {
        if (view == null) {
            return;
        }
        StringBuilder text = new StringBuilder();
        if (camera != null) {
            text.append(camera.target).append(", zoom ").append(camera.zoom);
        }
        for (Marker marker : markers) {
            text.append('\n').append(marker.getPosition()).append(": ").append(marker.getTitle());
            if (marker.getSnippet() != null) {
                text.append(", ").append(marker.getSnippet());
            }
        }
        view.setText(text);
    }
}
