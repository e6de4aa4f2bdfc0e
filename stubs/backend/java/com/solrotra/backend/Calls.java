// Stand-in for the app's server: the calls of ApiManage (plus register and help-and-feedback),
// each answered from the seed data held in memory. Calls change that data until the server stops.
// Success envelopes carry code "200"; failures carry code "203" and a message.
package com.solrotra.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Calls {

    static final String OK = "200";
    static final String FAIL = "203";

    private static final String[] STATUS = {"", "未开工", "在建", "暂停", "在办竣工手续", "竣工"};
    private static final String[] PROJECT_KEYS = {"projectId", "projectName", "contractorUnitId", "contractorUnitName",
            "superviseHrId", "superviseHrName", "superviseIndustryId", "superviseIndustryName", "projectStatus",
            "isBindBank", "isCurMonthAtte", "isLastMonthPay"};
    private static final String[] FILTERS = {"projectStatus", "isRealName", "isBindBank", "isCurMonthAtte",
            "isLastMonthPay", "bindCardMark"};
    // HomeData rates: name, then the numerator and denominator indexes into stats().
    private static final String[] RATES = {"collectUserCompRate", "bindCardRate", "bindAcctRate",
            "monthSalaryIssueRate", "monthAttendPassRate"};
    private static final int[][] RATE_PARTS = {{2, 1}, {3, 1}, {4, 0}, {6, 0}, {8, 0}};

    /** phone -> the last code sent to it and not used yet. */
    final Map<String, String> smsCodes = new HashMap<>();
    final String filesPath;

    private final JsonObject seed;
    private final File files;
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> statusKeys = new HashMap<>();
    private final Map<String, JsonObject> units = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    Calls(JsonObject seed, File files) {
        this.seed = seed;
        this.files = files;
        filesPath = str(seed, "filesPath");
        index(seed.getAsJsonObject("units"), "");
    }

    private void index(JsonObject node, String pid) {
        node.addProperty("pid", pid);
        units.put(str(node, "value"), node);
        for (JsonElement c : node.getAsJsonArray("children")) {
            index(c.getAsJsonObject(), str(node, "value"));
        }
    }

    /** The answer to a call, or null when there is no such call. host ends with "/". */
    JsonObject call(String route, Map<String, String> q, JsonObject b, String token, String host) {
        JsonObject me = token == null ? null : sessions.get(token);
        try {
            switch (route) {
                case "app/superv/account/login": return login(b);
                case "app/superv/account/register": return register(b);
                case "app/superv/account/resetpassword": return resetPassword(b);
                case "sms/getverifycode": return sendSms(nz(q.get("phone")), me);
                case "sms/checkverifycode": return checkSms(nz(q.get("phone")), nz(q.get("verifycode")), me);
                case "admin/app/getupgradeinfo": return upgradeInfo(nz(q.get("packageName")), host);
                case "app/superv/account/querybaseinfo": return entity(baseInfo(need(me)));
                case "admin/user/loginRecord": return loginRecord(need(me));
                case "app/superv/account/modifypassword":
                    return modifyPassword(need(me), str(b, "oldPassword"), str(b, "newPassword"));
                case "CWRService/ServletUpdateUserInf?action=updateUserName":
                    return update(need(me), "accountName", str(b, "userName"), "请输入姓名");
                case "CWRService/ServletUpdateUserInf?action=updateUserCompany": return updateCompany(need(me), b);
                case "CWRService/ServletUpdateUserInf?action=updateUserPhoto": return updatePhoto(need(me), b);
                case "CWRService/ServletUpdateUserInf?action=currentBindPhone": return phoneTaken(need(me), b);
                case "CWRService/MessageShare?action=updateBindPhone": return bindPhone(need(me), b);
                case "CWRService/DictListCompany": return companies(need(me));
                case "app/superv/indexsts/counttotalindex": return homeData(need(me));
                case "app/superv/index/listmenu":
                    need(me);
                    return list(objects(seed.getAsJsonArray("menu")), 1, Integer.MAX_VALUE, "");
                case "app/superv/project/report/list": return projectList(need(me), b);
                case "app/superv/project/pagefollowproject":
                    return list(followed(need(me)), num(q.get("current")), num(q.get("size")), "");
                case "hjt/superv/listtree": return unitTree(need(me), nz(q.get("supervId")));
                case "CWRService/MessageShare?action=messageList":
                    return rows(messages(need(me), "", str(b, "columnId")), num(b, "page"), num(b, "size"));
                case "CWRService/MessageShare?action=search":
                    return rows(messages(need(me), str(b, "keywords"), ""), num(b, "page"), num(b, "size"));
                case "CWRService/MessageShare?action=queryMessageDetails": return details(need(me), b);
                case "CWRService/MessageShare?action=updateMessageStatus": return markRead(need(me), b);
                case "CWRService/MessageShare?action=updateMessageDeal": return handle(need(me), b);
                case "app/superv/help/helpandfeedback": return help(need(me), host);
                default: return null;
            }
        } catch (Fail f) {
            return fail(f.getMessage());
        }
    }

    // ---- accounts, SMS codes and sessions

    private JsonObject login(JsonObject b) {
        JsonObject a = account("loginName", str(b, "loginName"));
        if (a == null || !str(a, "password").equals(str(b, "password"))) {
            throw new Fail("账号或密码错误");
        }
        return entity(new JsonPrimitive(newSession(a)));
    }

    private JsonObject register(JsonObject b) {
        String phone = phone(str(b, "phone"));
        if (account("phone", phone) != null || account("loginName", phone) != null) {
            throw new Fail("该手机号已注册");
        }
        checkCode(phone, str(b, "code"));
        String password = required(str(b, "password"), "请输入密码");
        JsonObject a = new JsonObject();
        a.addProperty("loginName", phone);
        a.addProperty("password", password);
        a.addProperty("phone", phone);
        a.addProperty("accountName", phone);
        a.addProperty("supervId", str(seed.getAsJsonObject("units"), "value"));
        a.addProperty("company", "");
        a.addProperty("photo", "");
        seed.getAsJsonArray("accounts").add(a);
        smsCodes.remove(phone);
        return entity(new JsonPrimitive(newSession(a)));
    }

    private JsonObject resetPassword(JsonObject b) {
        String name = str(b, "loginName");
        JsonObject a = account("loginName", name);
        if (a == null) {
            a = account("phone", name);
        }
        if (a == null) {
            throw new Fail("账号不存在");
        }
        String phone = str(a, "phone");
        checkCode(phone, str(b, "verifyCode"));
        a.addProperty("password", required(str(b, "password"), "请输入新密码"));
        smsCodes.remove(phone);
        return entity(new JsonPrimitive(str(a, "loginName")));
    }

    private JsonObject sendSms(String phone, JsonObject me) {
        if (phone.isEmpty()) {
            phone = required(str(need(me), "phone"), "当前账号未绑定手机号");
        }
        smsCodes.put(phone(phone), String.format(Locale.ROOT, "%06d", random.nextInt(1000000)));
        JsonObject o = entity(null);
        o.addProperty("message", "验证码已发送");
        return o;
    }

    private JsonObject checkSms(String phone, String code, JsonObject me) {
        if (phone.isEmpty()) {
            phone = required(str(need(me), "phone"), "当前账号未绑定手机号");
        }
        checkCode(phone(phone), code);
        String key = newKey();
        statusKeys.put(key, phone);
        return entity(new JsonPrimitive(key));
    }

    private JsonObject baseInfo(JsonObject me) {
        JsonObject u = units.get(str(me, "supervId"));
        JsonObject d = new JsonObject();
        d.addProperty("accountName", str(me, "accountName"));
        d.addProperty("loginName", str(me, "loginName"));
        d.addProperty("orgType", num(str(u, "orgType")));
        d.addProperty("supervId", str(me, "supervId"));
        d.addProperty("supervName", str(u, "title"));
        d.addProperty("followProjectNum", String.valueOf(followed(me).size()));
        return d;
    }

    private JsonObject loginRecord(JsonObject me) {
        if (!me.has("loginRecords")) {
            me.add("loginRecords", new JsonArray());
        }
        String now = now();
        me.getAsJsonArray("loginRecords").add(now);
        return entity(new JsonPrimitive(now));
    }

    private JsonObject modifyPassword(JsonObject me, String oldPassword, String newPassword) {
        if (!str(me, "password").equals(oldPassword)) {
            throw new Fail("原密码错误");
        }
        return update(me, "password", newPassword, "请输入新密码");
    }

    private JsonObject update(JsonObject me, String key, String value, String whenEmpty) {
        me.addProperty(key, required(value, whenEmpty));
        return entity(null);
    }

    private JsonObject updateCompany(JsonObject me, JsonObject b) {
        String name = str(b, "companyName");
        for (JsonObject c : objects(seed.getAsJsonArray("companies"))) {
            if (str(c, "value").equals(name)) {
                return update(me, "company", name, "");
            }
        }
        throw new Fail("请选择所属企业");
    }

    private JsonObject updatePhoto(JsonObject me, JsonObject b) {
        String photo = str(b, "base64Photo");
        try {
            if (Base64.getMimeDecoder().decode(photo).length == 0) {
                throw new IllegalArgumentException();
            }
        } catch (IllegalArgumentException e) {
            throw new Fail("头像图片无效");
        }
        return update(me, "photo", photo, "");
    }

    private JsonObject phoneTaken(JsonObject me, JsonObject b) {
        JsonObject other = account("phone", str(b, "bindPhone"));
        return entity(new JsonPrimitive(String.valueOf(other != null && other != me)));
    }

    private JsonObject bindPhone(JsonObject me, JsonObject b) {
        String phone = phone(str(b, "sendPhone"));
        checkCode(phone, str(b, "verificationCode"));
        // type 0: the account's current phone was checked first (sms/checkverifycode gave the token).
        if ("0".equals(str(b, "type")) && !str(me, "phone").equals(statusKeys.get(str(b, "token")))) {
            throw new Fail("安全校验已失效，请重新校验");
        }
        for (JsonObject a : objects(seed.getAsJsonArray("accounts"))) {
            if (a != me && str(a, "phone").equals(phone)) {
                a.addProperty("phone", "");
            }
        }
        smsCodes.remove(phone);
        return update(me, "phone", phone, "");
    }

    private JsonObject companies(JsonObject me) {
        List<JsonObject> list = objects(seed.getAsJsonArray("companies"));
        list.sort((x, y) -> num(str(x, "orders")) - num(str(y, "orders")));
        JsonArray dict = new JsonArray();
        for (JsonObject c : list) {
            JsonObject o = c.deepCopy();
            o.addProperty("isSelect", str(c, "value").equals(str(me, "company")));
            dict.add(o);
        }
        JsonObject d = new JsonObject();
        d.add("dict_list", dict);
        return entity(d);
    }

    private JsonObject account(String key, String value) {
        for (JsonObject a : objects(seed.getAsJsonArray("accounts"))) {
            if (!value.isEmpty() && str(a, key).equals(value)) {
                return a;
            }
        }
        return null;
    }

    private String newSession(JsonObject account) {
        String token = newKey();
        sessions.put(token, account);
        return token;
    }

    private String newKey() {
        return new BigInteger(130, random).toString(32);
    }

    private void checkCode(String phone, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(phone))) {
            throw new Fail("验证码错误或已失效");
        }
    }

    private static String phone(String phone) {
        if (!phone.matches("1\\d{10}")) {
            throw new Fail("请输入正确的手机号码");
        }
        return phone;
    }

    private static JsonObject need(JsonObject me) {
        if (me == null) {
            throw new Fail("登录已失效，请重新登录");
        }
        return me;
    }

    private static String required(String value, String whenEmpty) {
        if (value.isEmpty()) {
            throw new Fail(whenEmpty);
        }
        return value;
    }

    // ---- units and projects

    private JsonObject unitTree(JsonObject me, String supervId) {
        String id = supervId.isEmpty() ? str(me, "supervId") : supervId;
        if (!units.containsKey(id) || !within(id, str(me, "supervId"))) {
            throw new Fail("未找到主管单位");
        }
        return entity(units.get(id).deepCopy());
    }

    /** Whether unit lies in the tree below (or at) root. */
    private boolean within(String unit, String root) {
        for (String v = unit; !v.isEmpty(); v = str(units.get(v), "pid")) {
            if (v.equals(root)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject project(JsonObject p) {
        JsonObject o = new JsonObject();
        for (String k : PROJECT_KEYS) {
            o.add(k, p.get(k));
        }
        int workers = num(str(p, "workers"));
        double rate = workers == 0 ? 0 : Math.round(1000.0 * num(str(p, "cards")) / workers) / 10.0;
        int realName = workers > 0 && num(str(p, "collected")) >= workers ? 1 : 0;
        int pay = num(str(p, "isLastMonthPay"));
        int status = num(str(p, "projectStatus"));
        o.addProperty("bindCardRate", String.valueOf(rate));
        o.addProperty("bindCardMark", rate >= num(str(seed, "bindCardRatio")) ? 1 : 0);
        o.addProperty("isRealName", realName);
        o.addProperty("isRealNameText", realName == 1 ? "已完成实名" : "尚未完成实名");
        o.addProperty("isBindBankText", num(str(p, "isBindBank")) == 1 ? "已绑定专户" : "尚未绑定专户");
        o.addProperty("isCurMonthAtteText", num(str(p, "isCurMonthAtte")) == 1 ? "当月考勤合格" : "当月考勤不合格");
        o.addProperty("isLastMonthPayText", pay == 1 ? "上月已发放工资" : pay == 0 ? "上月尚未发放工资" : "");
        o.addProperty("projectStatusText", status > 0 && status < STATUS.length ? STATUS[status] : "");
        return o;
    }

    private JsonObject projectList(JsonObject me, JsonObject b) {
        String unit = str(b, "supervId");
        String name = str(b, "projectName");
        String follow = str(b, "isFollow");
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : objects(seed.getAsJsonArray("projects"))) {
            JsonObject v = project(p);
            boolean followed = p.getAsJsonArray("followers").contains(new JsonPrimitive(str(me, "loginName")));
            boolean keep = within(str(p, "supervId"), str(me, "supervId"))
                    && (unit.isEmpty() || within(str(p, "supervId"), unit))
                    && str(v, "projectName").contains(name)
                    && !(follow.equals("1") && !followed) && !(follow.equals("0") && followed);
            for (String k : FILTERS) {
                keep &= str(b, k).isEmpty() || str(b, k).equals(str(v, k));
            }
            if (keep) {
                found.add(v);
            }
        }
        return list(found, num(b, "current"), num(b, "size"), name);
    }

    private List<JsonObject> followed(JsonObject me) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject p : objects(seed.getAsJsonArray("projects"))) {
            if (p.getAsJsonArray("followers").contains(new JsonPrimitive(str(me, "loginName")))) {
                found.add(project(p));
            }
        }
        return found;
    }

    /** Sums over the unit's building projects (status 2): count, workers, collected, cards, bound
     *  accounts, paid workers, paid projects, attending today, attendance passed. */
    private long[] stats(String unit) {
        long[] s = new long[9];
        for (JsonObject p : objects(seed.getAsJsonArray("projects"))) {
            if (num(str(p, "projectStatus")) != 2 || !within(str(p, "supervId"), unit)) {
                continue;
            }
            s[0]++;
            s[1] += num(str(p, "workers"));
            s[2] += num(str(p, "collected"));
            s[3] += num(str(p, "cards"));
            s[4] += num(str(p, "isBindBank")) == 1 ? 1 : 0;
            s[5] += num(str(p, "paidUsers"));
            s[6] += num(str(p, "isLastMonthPay")) == 1 ? 1 : 0;
            s[7] += num(str(p, "attendToday"));
            s[8] += num(str(p, "isCurMonthAtte")) == 1 ? 1 : 0;
        }
        return s;
    }

    private static double rate(long[] s, int i) {
        long whole = s[RATE_PARTS[i][1]];
        return whole == 0 ? 0 : (double) s[RATE_PARTS[i][0]] / whole;
    }

    private JsonObject homeData(JsonObject me) {
        String unit = str(me, "supervId");
        long[] s = stats(unit);
        JsonObject d = new JsonObject();
        d.addProperty("limitDate", String.valueOf(System.currentTimeMillis()));
        d.addProperty("buildingProjectNum", s[0]);
        d.addProperty("workingUserNum", s[1]);
        d.addProperty("monthSalaryIssueUserNum", s[5]);
        d.addProperty("monthSalaryIssueProjectNum", s[6]);
        d.addProperty("dayAttendUserNum", s[7]);
        d.addProperty("monthAttendPassProjectNum", s[8]);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -1);
        d.addProperty("payMonth", String.format(Locale.ROOT, "%02d", month.get(Calendar.MONTH) + 1));
        // Ranks compare the unit with the other units under the same parent; the top unit has none.
        JsonObject parent = units.get(str(units.get(unit), "pid"));
        List<long[]> peers = new ArrayList<>();
        if (parent != null) {
            for (JsonObject c : objects(parent.getAsJsonArray("children"))) {
                peers.add(stats(str(c, "value")));
            }
        }
        for (int i = 0; i < RATES.length; i++) {
            int rank = peers.isEmpty() ? 0 : 1;
            for (long[] peer : peers) {
                rank += rate(peer, i) > rate(s, i) ? 1 : 0;
            }
            d.addProperty(RATES[i], String.format(Locale.ROOT, "%.2f%%", 100 * rate(s, i)));
            d.addProperty(RATES[i] + "Rank", rank);
            d.addProperty(RATES[i] + "RankType", rank == 0 ? 0 : rank == 1 ? 1 : rank == peers.size() ? 3 : 2);
        }
        return entity(d);
    }

    // ---- messages

    private List<JsonObject> messages(JsonObject me, String keywords, String columnId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject m : objects(seed.getAsJsonArray("messages"))) {
            JsonObject d = deal(m, me);
            if (d != null && str(m, "title").contains(keywords)
                    && !(columnId.equals("1") && num(str(d, "status")) != 0)
                    && !(columnId.equals("2") && num(str(d, "status")) != 1)) {
                found.add(m);
            }
        }
        found.sort((x, y) -> str(y, "sendTime").compareTo(str(x, "sendTime")));
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : found) {
            rows.add(row(m, deal(m, me), rows.size() + 1));
        }
        return rows;
    }

    private static JsonObject deal(JsonObject m, JsonObject me) {
        for (JsonElement d : m.getAsJsonArray("deals")) {
            if (str(d.getAsJsonObject(), "user").equals(str(me, "loginName"))) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject message(JsonObject me, JsonObject b) {
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            if (str(m.getAsJsonObject(), "id").equals(str(b, "eaf_id")) && deal(m.getAsJsonObject(), me) != null) {
                return m.getAsJsonObject();
            }
        }
        throw new Fail("消息不存在");
    }

    private static JsonObject row(JsonObject m, JsonObject d, int rn) {
        String modified = str(m, "sendTime");
        for (String t : new String[]{str(d, "openTime"), str(d, "confirmTime")}) {
            modified = t.compareTo(modified) > 0 ? t : modified;
        }
        JsonObject o = new JsonObject();
        o.addProperty("CWR_MESSAGE_ID", str(m, "id"));
        o.addProperty("CWR_STATUS", num(str(d, "status")));
        o.addProperty("CWR_IS_READ", num(str(d, "read")));
        o.addProperty("CWR_TITLE", str(m, "title"));
        o.addProperty("EAF_MODIFYTIME", modified);
        o.addProperty("DATEFORMAT", str(m, "sendTime").substring(0, 10));
        o.addProperty("CWR_UNIT_NAME", str(m, "unit"));
        o.addProperty("ATTACHMENT_COUNT", m.getAsJsonArray("enclosures").size());
        o.addProperty("RN", rn);
        o.addProperty("CWR_IS_RECEIPT", num(str(m, "receipt")));
        return o;
    }

    private JsonObject details(JsonObject me, JsonObject b) {
        JsonObject m = message(me, b);
        JsonObject info = new JsonObject();
        info.addProperty("CWR_TITLE", str(m, "title"));
        info.addProperty("CWR_SEND_UNIT", str(m, "unit"));
        info.addProperty("CWR_SEND_TIME", str(m, "sendTime"));
        info.addProperty("CWR_CONTENT", str(m, "content"));
        info.addProperty("CWR_IS_RECEIPT", num(str(m, "receipt")));
        JsonArray enclosures = new JsonArray();
        for (JsonObject e : objects(m.getAsJsonArray("enclosures"))) {
            String file = str(e, "file");
            JsonObject o = new JsonObject();
            o.addProperty("CWR_ENCLOSURE_NAME", str(e, "name"));
            o.addProperty("CWR_FILE_TYPE", file.substring(file.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            o.addProperty("CWR_FILE_PATH", filesPath + file);
            o.addProperty("CWR_FILE_SIZE", Math.round(new File(files, file).length() / 10.24) / 100.0);
            enclosures.add(o);
        }
        JsonArray deals = new JsonArray();
        for (JsonObject d : objects(m.getAsJsonArray("deals"))) {
            JsonObject o = new JsonObject();
            o.addProperty("CWR_USER_NAME", str(d, "user"));
            o.addProperty("CWR_OPINION", str(d, "opinion"));
            o.addProperty("CWR_OPEN_TIME", str(d, "openTime"));
            o.addProperty("CWR_CONFIRM_TIME", str(d, "confirmTime"));
            o.addProperty("CWR_STATUS", num(str(d, "status")));
            o.addProperty("CWR_IS_READ", num(str(d, "read")));
            deals.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("messageDetails", info);
        data.add("enclosures", enclosures);
        data.add("messageDeal", deals);
        return entity(data);
    }

    private JsonObject markRead(JsonObject me, JsonObject b) {
        JsonObject m = message(me, b);
        JsonObject d = deal(m, me);
        d.addProperty("read", 1);
        if (str(d, "openTime").isEmpty()) {
            d.addProperty("openTime", now());
        }
        return rows(Collections.singletonList(row(m, d, 1)), 1, 1);
    }

    private JsonObject handle(JsonObject me, JsonObject b) {
        JsonObject m = message(me, b);
        String opinion = required(str(b, "cwr_opinion"), "请输入处理意见");
        if (num(str(m, "receipt")) != 1) {
            throw new Fail("该消息无需签收");
        }
        JsonObject d = deal(m, me);
        markRead(me, b);
        d.addProperty("opinion", opinion);
        d.addProperty("status", 1);
        d.addProperty("confirmTime", now());
        return rows(Collections.singletonList(row(m, d, 1)), 1, 1);
    }

    private JsonObject help(JsonObject me, String host) {
        JsonObject h = seed.getAsJsonObject("help");
        JsonObject d = new JsonObject();
        d.add("qqs", h.get("qqs").deepCopy());
        d.addProperty("url", host + filesPath + str(h, "page"));
        d.addProperty("telephone", str(h, "telephone"));
        return entity(d);
    }

    private JsonObject upgradeInfo(String packageName, String host) {
        JsonObject v = seed.getAsJsonObject("version");
        if (!packageName.isEmpty() && !packageName.equals(str(v, "packageName"))) {
            return entity(null);
        }
        JsonObject d = new JsonObject();
        for (String k : new String[]{"upgradeWay", "versionCode", "versionName", "forceUpdate", "upgradeInfo"}) {
            d.add(k, v.get(k));
        }
        d.addProperty("url", host + filesPath + str(v, "file"));
        return entity(d);
    }

    // ---- envelopes and helpers

    private static JsonObject head(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        return o;
    }

    /** Entity: {code, message, data}. */
    private static JsonObject entity(JsonElement data) {
        JsonObject o = head(OK, "success");
        o.add("data", data);
        return o;
    }

    /** Any failure: {code "203", status "203", success false, message}. */
    private static JsonObject fail(String message) {
        JsonObject o = head(FAIL, message);
        o.addProperty("status", FAIL);
        o.addProperty("success", false);
        return o;
    }

    /** EntityList: {code, message, data (the page), total, page, pages, rows, keyWords}. */
    private static JsonObject list(List<JsonObject> all, int page, int size, String keyWord) {
        JsonObject o = head(OK, "success");
        JsonArray data = page(all, page, size);
        o.add("data", data);
        o.addProperty("total", all.size());
        o.addProperty("page", Math.max(page, 1));
        o.addProperty("pages", all.isEmpty() ? 0 : (all.size() - 1) / (size < 1 ? 10 : size) + 1);
        o.addProperty("rows", data.size());
        if (!keyWord.isEmpty()) {
            JsonArray k = new JsonArray();
            k.add(keyWord);
            o.add("keyWords", k);
        }
        return o;
    }

    /** EntityRows: {code, status, success, message, result_data: {rows (the page), total}}. */
    private static JsonObject rows(List<JsonObject> all, int page, int size) {
        JsonObject o = head(OK, "success");
        o.addProperty("status", OK);
        o.addProperty("success", true);
        JsonObject r = new JsonObject();
        r.add("rows", page(all, page, size));
        r.addProperty("total", all.size());
        o.add("result_data", r);
        return o;
    }

    /** Page (1-based) of the list; size below 1 means 10. */
    private static JsonArray page(List<JsonObject> all, int page, int size) {
        size = size < 1 ? 10 : size;
        JsonArray a = new JsonArray();
        long from = (long) (Math.max(page, 1) - 1) * size;
        for (long i = from; i < all.size() && i < from + size; i++) {
            a.add(all.get((int) i));
        }
        return a;
    }

    /** The objects of a seed array (the same objects: changing one changes the data). */
    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static int num(JsonObject o, String key) {
        return num(str(o, key));
    }

    private static int num(String s) {
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s.trim();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
    }

    /** A call that cannot be done; its message goes to the app in the failure envelope. */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }
}
