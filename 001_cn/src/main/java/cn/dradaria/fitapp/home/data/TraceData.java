/*
 * Holds an ordered list of trace points and moves it between a JSON object whose result array
 * holds one object per point and a text file with one space-separated line per point. parseJson
 * appends to the list, loadTrace2 clears it before reading, and toJson writes the list out with
 * the same keys parseJson reads, so a toJson result parses back to the same points.
 */
package cn.dradaria.fitapp.home.data;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.dradaria.fitapp.utils.LogUtils;

public class TraceData extends Record {

    private List<TracePoint> points = new ArrayList<>();



    public List<TracePoint> getPoints() {
        return points;
    }

    /**
     * A null argument returns without change; a missing result array throws JSONException. Points
     * are appended, so calling this twice on the same object doubles the list.
     */
    public void parseJson(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            return;
        }
        JSONArray result = jsonObject.getJSONArray("result");

        for (int i = 0; i < result.length(); i++) {
            JSONObject sub = result.getJSONObject(i);
            TracePoint point = new TracePoint();
            point.parseJson(sub);
            points.add(point);
        }
    }

    /**
     * Load trace data from the specified file
     *
     * @param saveFile the file to read from
     * @return true if the loading was successful, false if the file is missing or could not be read
     */
    public boolean loadTrace2(File saveFile) {
        // Cleared before the existence check, so a missing file leaves the list empty rather than
        // holding older points.
        points.clear();

        if (!saveFile.exists()) {
            return false;
        }

        try (FileReader fileReader = new FileReader(saveFile);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Each line must hold four numbers separated by single spaces; an input of 1000
                // 120 30 1 gives timeTick 1000, longitude 120, latitude 30 and state 1. A line
                // with fewer fields or a non-numeric field throws out of this method, since only
                // IOException is caught.
                String[] items = line.split(" ");
                TracePoint point = new TracePoint();
                point.timeTick = Long.parseLong(items[0]);
                point.longitude = Integer.parseInt(items[1]);
                point.latitude = Integer.parseInt(items[2]);
                point.state = Integer.parseInt(items[3]);
                points.add(point);
            }

        } catch (IOException e) {
            // Points read before the failure stay in the list.
            LogUtils.error("[TraceData]", "loadTrace(): IOException " + e.toString());
            return false;
        }

        return true;
    }


    public JSONObject toJson() throws JSONException {

        JSONObject result = new JSONObject();
        JSONArray traces = new JSONArray();

        for (TracePoint tp : points) {
            JSONObject json = tp.toJson();
            traces.put(json);
        }
        result.put("result", traces);

        return result;
    }


    /**
     * Extends Record, yet its own fields carry the point data; the inherited timestamp and ids are
     * not set by the parsing code here.
     */
    public static class TracePoint extends Record {

        private long timeTick;
        private int longitude;
        private int latitude;
        private int state;



        public int getLongitude() {
            return longitude;
        }

        public void setLongitude(int longitude) {
            this.longitude = longitude;
        }

        /**
         * Key names must match toJson exactly, including the capitalised Longitude and Latitude; a
         * missing key throws JSONException.
         */
        public void parseJson(JSONObject sub) throws JSONException {
            if (sub == null) {
                return;
            }
            this.timeTick = sub.getLong("timeTick");
            this.longitude = sub.getInt("Longitude");
            this.latitude = sub.getInt("Latitude");
            this.state = sub.getInt("state");
        }

        public int getLatitude() {
            return latitude;
        }

        public void setLatitude(int latitude) {
            this.latitude = latitude;
        }

        public int getState() {
            return state;
        }


        public JSONObject toJson() throws JSONException {
            JSONObject json = new JSONObject();
            json.put("timeTick", this.timeTick);
            json.put("Longitude", this.longitude);
            json.put("Latitude", this.latitude);
            json.put("state", this.state);
            return json;
        }

        // One line of a saved trace file: "timeTick longitude latitude state"
        @Override
        public String toString() {
            return timeTick + " " + longitude + " " + latitude + " " + state + "\n";
        }
    }


}
