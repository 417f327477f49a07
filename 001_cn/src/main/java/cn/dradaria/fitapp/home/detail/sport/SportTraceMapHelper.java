/*
 * Draws a recorded sport trace onto an AMap map view. The trace points become polyline segments,
 * and the camera is fitted to every coordinate. The segments are colored from one gradient spread
 * across the whole trace, and start and end markers are pinned. Inside SportActivity the map
 * becomes a static preview, and a tap on it opens SportTraceActivity for the same record's
 * timestamp.
 */
package cn.dradaria.fitapp.home.detail.sport;

import android.content.res.Resources;

import cn.dradaria.fitapp.R;
import cn.dradaria.fitapp.home.data.SportData;
import cn.dradaria.fitapp.home.data.TraceData;
import cn.dradaria.fitapp.home.detail.chart.MapUtils;
import cn.dradaria.fitapp.utils.LogUtils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class SportTraceMapHelper {

    public static void drawTrace(MapView mapview, SportData data) {
        if (null == data || null == data.getTrace()) {
            return;
        }

        TraceData trace = data.getTrace();
        if (null == trace.getPoints()) {
            return;
        }

        AMap map = mapview.getMap();

        // Only inside SportActivity are zoom controls and gestures turned off and a tap routed to
        // the full trace screen; elsewhere the map keeps its default interaction.
        if (mapview.getContext() instanceof SportActivity) {
            UiSettings settings = map.getUiSettings();
            settings.setZoomControlsEnabled(false);
            settings.setAllGesturesEnabled(false);
            map.setOnMapClickListener(new AMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    SportTraceActivity.startSportTraceActivity(mapview.getContext(), data.getTimestamp());
                }
            });
        }

        List<TraceData.TracePoint> points = trace.getPoints();

        if (points == null) {
            return;
        }

        if (points.size() == 0) {
            return;
        }

        List<List<LatLng>> segments = new ArrayList<List<LatLng>>();
        LatLngBounds.Builder latLngBoundsBuilder = LatLngBounds.builder();
        List<LatLng> latLngs = null;
        boolean hasPosition = false;

        // states 0 and 2 open a new segment, states 1 and 3 carry no position and are skipped
        for (TraceData.TracePoint p : points) {
            if (p.getState() == 0 || p.getState() == 2) {
                latLngs = new ArrayList<LatLng>();
                segments.add(latLngs);
            } else if (latLngs == null) {
                LogUtils.error("SportTraceBinding", "Please check the trace file whether begin with TraceData.Point.STATE_START");
            } else if (p.getState() != 1 && p.getState() != 3) {
                // Coordinates are stored as integer millionths of a degree, so a stored latitude
                // of 31230000 becomes 31.23.
                double lat = (double) p.getLatitude() * 1e-6;
                double lon = (double) p.getLongitude() * 1e-6;
                LatLng ll = new LatLng(lat, lon);
                latLngs.add(ll);
                latLngBoundsBuilder.include(ll);
                hasPosition = true;
            }
        }

        // The camera only moves when at least one coordinate was added to the bounds builder; the
        // 110 is the padding in pixels kept around the fitted bounds.
        if (hasPosition) {
            map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                    latLngBoundsBuilder.build(), 110));
        }

        Resources resources = mapview.getResources();
        // One gradient color is made per trace point, and segments take consecutive slices of it,
        // so the color keeps flowing across the gaps between segments.
        List<Integer> colors = MapUtils.gradientColors(points.size(), 0xFF917CFF, 0xFF2E8AE4);
        int startIndex = 0;
        int finishIndex = 0;
        for (ListIterator<List<LatLng>> iter = segments.listIterator(); iter.hasNext(); ) {
            List<LatLng> l = iter.next();
            // Empty segments, such as a state 0 point followed directly by a state 2 point, are
            // removed from the list so the marker lookups below never read from an empty segment.
            if (l.size() < 1) {
                iter.remove();
                continue;
            }

            // The slice end is capped at the color count; for example with 10 colors, startIndex 6
            // and a 6-point segment, finishIndex becomes 10 and the segment gets 4 colors.
            if (l.size() + startIndex > colors.size()) {
                finishIndex = colors.size();
            } else {
                finishIndex = startIndex + l.size();
            }

            MapUtils.drawPolyline(map,
                    l,
                    resources.getDimensionPixelSize(R.dimen.sport_trace_thin),
                    colors.subList(startIndex, finishIndex));

            startIndex = finishIndex;
        }

        // After the removals, an empty list means no segment held a position, so no markers are
        // placed.
        if (segments.size() < 1) {
            LogUtils.info("SportTraceBinding", "trace point size = 0.");
            return;
        }
        MapUtils.addMarkers(map, segments.get(0).get(0), R.drawable.start_trace_point, R.drawable.sport_trace_start_pin);
        List<LatLng> lastSegment = segments.get(segments.size() - 1);
        MapUtils.addMarkers(map, lastSegment.get(lastSegment.size() - 1),
                R.drawable.end_trace_point, R.drawable.sport_trace_end_pin);

    }


}
