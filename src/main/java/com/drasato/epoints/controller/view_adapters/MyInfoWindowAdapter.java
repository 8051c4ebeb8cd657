/*
 * Supplies a custom info window for Google Map markers. A single view is inflated once in the
 * constructor and, on each request, is filled with the marker's title and snippet and returned.
 */
package com.drasato.epoints.controller.view_adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.epoints.ae.fivestar.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    /**
     * Shared by all markers, so it always shows the text of the marker last passed to
     * getInfoWindow.
     */
    private final View window;
    
    public MyInfoWindowAdapter(LayoutInflater inflater) {
    	this.window = inflater.inflate(R.layout.ballonoverlly, null);
    }

    @Override
    public View getInfoWindow(Marker marker) {
        String title = marker.getTitle();
        String summary = marker.getSnippet();

        TextView txtTitle = (TextView) window.findViewById(R.id.textview_name);
        TextView txtSummary =  (TextView) window.findViewById(R.id.textview_summary);

        // A null title or snippet is shown as empty text so the shared view does not keep the
        // previous marker's text.
        if(title != null){
            txtTitle.setText(title);
        } else{
            txtTitle.setText("");
        }

        if(summary != null){
        	txtSummary.setText(summary);
        } else{
        	txtSummary.setText("");
        }

        return window;
    }

    @Override
    public View getInfoContents(Marker marker) {
        // Because getInfoWindow never returns null, the map uses that whole window and does not
        // fall back to this method for default-frame contents.
        return null;
    }
}
