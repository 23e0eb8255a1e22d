// Part of the API server stand-in (see ApiServer): devices, login and the account's VIP state.
package apiserver;

import org.json.JSONObject;

final class AccountActions {
    static void register(ApiServer server) {
        server.register("login", request -> {
            String id = request.params.getString("account");
            if (id.isEmpty()) {
                throw new ApiServer.Fail(400, 3, "缺少设备标识");
            }
            ApiServer.Device device = server.devices.get(id);
            if (device == null) {
                device = new ApiServer.Device(id);
                device.account.nick = "游客" + id.substring(Math.max(0, id.length() - 6));
                server.devices.put(id, device);
            }
            for (String key : new String[]{"device_name", "device_model", "os_ver", "channel", "client_apk_ver"}) {
                device.info.put(key, request.params.optString(key));
            }
            return new JSONObject()
                    .put("token", server.newToken(device))
                    .put("expire", server.tokenSeconds)
                    .put("nick", device.account.nick)
                    .put("qd_swtich", server.sessionState)
                    .put("is_vip", device.account.isVip() ? 1 : 0)
                    .put("vip_node", server.vipAreas);
        });
        server.register("refreshvip", request -> vipState(server, request.device.account));
    }

    /** The account fields refreshvip answers with. */
    static JSONObject vipState(ApiServer server, ApiServer.Account account) throws Exception {
        return new JSONObject()
                .put("acctype", account.phone == null ? 0 : 1)
                .put("is_vip", account.isVip() ? 1 : 0)
                .put("vip_age", account.vipEnd)
                .put("cfg_data", new JSONObject()
                        .put("bind_vip_day", server.bindVipDays)
                        .put("share_vip_day", server.shareVipDays));
    }
}
