// Part of the API server stand-in (see ApiServer): binding a phone by SMS code, changing the nick,
// and the VIP days a watched reward ad gives.
package apiserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class MemberActions {
    /** The reply code the app reads as "nick taken". */
    static final int CODE_NICK_TAKEN = 10106;

    static void register(ApiServer server) {
        SecureRandom random = new SecureRandom();
        server.register("bindmobile", request -> {
            String phone = request.params.getString("mobile_num");
            if (!phone.matches("1\\d{10}")) {
                throw new ApiServer.Fail(400, 1, "手机号格式不正确");
            }
            long now = System.currentTimeMillis() / 1000;
            if (request.params.getInt("sms_code") == -1) {
                server.smsCodes.put(phone, String.format("%06d", random.nextInt(1000000)));
                return new JSONObject().put("cd_time", server.smsCountdownSeconds);
            }
            String code = server.smsCodes.get(phone);
            if (code == null || request.params.getInt("sms_code") != Integer.parseInt(code)) {
                throw new ApiServer.Fail(400, 1, "验证码错误");
            }
            server.smsCodes.remove(phone);
            ApiServer.Account account = server.accountsByPhone.get(phone);
            if (account == null) {
                account = request.device.account;
                if (account.phone == null) {
                    // the first binding makes the guest account a member, with the binding's VIP days
                    account.vipEnd = Math.max(now, account.vipEnd) + server.bindVipDays * 86400L;
                } else {
                    server.accountsByPhone.remove(account.phone);
                }
                account.phone = phone;
                server.accountsByPhone.put(phone, account);
            }
            request.device.account = account;
            return AccountActions.vipState(server, account);
        });
        server.register("changenick", request -> {
            String nick = request.params.getString("nick").trim();
            if (nick.isEmpty()) {
                throw new ApiServer.Fail(400, 1, "昵称不能为空");
            }
            List<ApiServer.Account> accounts = new ArrayList<>(server.accountsByPhone.values());
            for (ApiServer.Device device : server.devices.values()) {
                accounts.add(device.account);
            }
            for (ApiServer.Account other : accounts) {
                if (other != request.device.account && nick.equals(other.nick)) {
                    throw new ApiServer.Fail(CODE_NICK_TAKEN, 1, "该昵称已被使用");
                }
            }
            request.device.account.nick = nick;
            return new JSONObject().put("nick", nick);
        });
        server.register("adreward", request -> {
            ApiServer.Account account = request.device.account;
            if (account.phone == null) {
                throw new ApiServer.Fail(400, 1, "请先登录");
            }
            account.vipEnd = Math.max(System.currentTimeMillis() / 1000, account.vipEnd) + server.shareVipDays * 86400L;
            return AccountActions.vipState(server, account);
        });
    }
}
