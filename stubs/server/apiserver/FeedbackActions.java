// Part of the API server stand-in (see ApiServer): feedback reports, kept per server for reading.
package apiserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class FeedbackActions {
    /** One feedback report as the app sent it. */
    public static final class Report {
        /** The id of the device the report came from. */
        public final String device;
        /** ntype: the zero-based problem type. */
        public final int type;
        /** context: the description. */
        public final String text;
        /** image: a data URL of the picture, or "" when none was attached. */
        public final String image;
        /** msg: the device fields (model, brand, client_apk_ver, os_ver, ...). */
        public final JSONObject msg;

        Report(String device, int type, String text, String image, JSONObject msg) {
            this.device = device;
            this.type = type;
            this.text = text;
            this.image = image;
            this.msg = msg;
        }
    }

    private static final Map<ApiServer, List<Report>> REPORTS = Collections.synchronizedMap(new WeakHashMap<>());

    /** The reports the server has received, oldest first. */
    public static List<Report> reports(ApiServer server) {
        return REPORTS.get(server);
    }

    static void register(ApiServer server) {
        List<Report> reports = Collections.synchronizedList(new ArrayList<>());
        REPORTS.put(server, reports);
        server.register("feedback", request -> {
            reports.add(new Report(request.device.id, request.params.getInt("ntype"),
                    request.params.getString("context"), request.params.optString("image"),
                    request.params.getJSONObject("msg")));
            return null;
        });
    }
}
