// API stand-in for the app's back end: the in-memory store and the work of every endpoint the app calls.
// Answers use the envelope {"state":"0","msg":...,"data":[...]} the beans parse; state "0" = success.
package apistub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

class Store {
    static final class Upload {
        final String name;
        final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    /** A refused request: its state and the msg the app shows. */
    private static final class Fail extends RuntimeException {
        final String state;

        Fail(String state, String msg) {
            super(msg);
            this.state = state;
        }
    }

    private static final long DAY = 86400000L;

    private final String base;
    private final JsonObject seed;
    private final List<JsonObject> users, goods, appraisers, comments, orders, recycle, messages, pigs,
            issues, dreamOrders, dreamMessages, coinRecords;
    private final List<JsonObject> charges = new ArrayList<>(), feedback = new ArrayList<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private int seq;

    Store(String base, String seedText) {
        this.base = base;
        seed = JsonParser.parseString(seedText.replace("{base}", base)
                .replace("{yesterday}", String.valueOf(System.currentTimeMillis() - DAY))).getAsJsonObject();
        users = list("users");
        goods = list("goods");
        appraisers = list("appraisers");
        comments = list("comments");
        orders = list("orders");
        recycle = list("recycleOrders");
        messages = list("messages");
        pigs = list("pigs");
        issues = list("issues");
        dreamOrders = list("dreamOrders");
        dreamMessages = list("dreamMessages");
        coinRecords = list("coinRecords");
    }

    String call(String path, Map<String, String> p, Map<String, Upload> uploads) {
        String[] seg = path.split("/");
        String key = seg.length > 1 ? seg[seg.length - 2] + "/" + seg[seg.length - 1] : path;
        try {
            switch (key) {
                // account
                case "user/getRegCode2": case "user/getRegCode": return regCode(p);
                case "user/userRegist": return register(p);
                case "user/updatePassword": return updatePassword(p);
                case "user/userLogin": return login(p);
                case "user/getUserInfo": return ok(arr(userInfo(me(p))));
                case "user/updateUser": return updateUser(p, uploads.get("headpic"));
                case "personal/userFeedBack": return feedback(p);
                case "personal/getAppVersion": return appVersion(p);
                case "address/getAddressInfo": return addresses(p, path.contains("dream-app-web"));
                case "address/modifyAddress": return modifyAddress(p);
                // appraisal
                case "goods/newGoodsTwo": return ok(arr(filter(goods, g -> num(g, "goodstype") == num(p, "goodsType", 0) && num(g, "state") == 1)));
                case "user/getHeadline": return ok(list("headlines"));
                case "user/getDetailInfo": return ok(list("details"));
                case "user/mediaReport": return ok(page(newest(list("reports"), "createtime"), p));
                case "news/getNewsInfoList": return ok(page(newest(list("news"), "createtime"), p));
                case "dispatch/appraisers": return appraisers(p);
                case "dispatch/appraiserComments": return appraiserComments(p);
                case "dispatch/getAppraiserByOrderId": return appraiserByOrder(p);
                case "dispatch/commentAppraiser": return commentAppraiser(p);
                case "order/generateOrder": return generateOrder(p);
                case "pay/getPayType": return ok(list("payTypes"));
                case "pay/getAliPrepay": case "rechargePay/getAliPrepay": return aliPrepay(p);
                case "pay/getWeChatPrepay": case "rechargePay/getWeChatPrepay": return weChatPrepay(p);
                case "pay/notify": return notifyPaid(str(p, "out_trade_no"));
                case "order/orderSendManagerTwo": case "order/orderSendManagerDispatch": return sendManager(p);
                case "order/servicePhone": return servicePhone(p);
                case "personal/getOrderInfo": return orderInfo(p);
                case "order/deleteIspayOrderInfo": return deleteOrder(p);
                case "logistics/insertCourierInfo": return insertCourier(p);
                case "logistics/getCourierInfo": {
                    JsonObject o = myOrder(me(p), str(p, "orderId"));
                    return logistics(str(o, "courierNum"), str(o, "courierCom"));
                }
                case "logistics/recoverCourier": return logistics(str(p, "courierNum"), str(p, "expressCompany"));
                case "autonumber/auto": return courierCompanies(p);
                case "data/index.php": return certificate(p);
                // recycle
                case "recover/recoveryNum": return recoveryNum();
                case "personal/getManageInfo": return ok(list("managers"));
                case "recover/getRecoverOrderInfo": return recycleOrders(p);
                case "recover/getOrdersInfoByPhone": return recycleByPhone(p);
                case "recover/createRecoverOrder": return createRecycle(p);
                case "message/queryUserMessage": {
                    long uid = num(me(p), "userid");
                    return ok(page(newest(filter(messages, m -> num(m, "userid") == uid), "createtime"), p));
                }
                // dream
                case "goods/dreamGoods": return dreamGoods(p, false);
                case "goods/quickGoods": return dreamGoods(p, true);
                case "common/homepage": return homepage(p);
                case "goods/dreamGood": return dreamGood(p);
                case "common/barrage": return barrage();
                case "goods/dreamDynamics": return dreamDynamics(p);
                case "order/generateDreamOrder": return generateDreamOrder(p);
                case "custompay/getCustomPayPrepay": return customPay(p);
                case "custompay/setPayPassword": return setPayPassword(p);
                case "custompay/updatePayPassword": return updatePayPassword(p);
                case "custompay/getUserBalance": return balance(p);
                case "signIn/signIn": return signIn(p);
                case "signIn/getPigList": return ok(arr(pigs));
                case "recharge/generateRechargeRecords": return generateCharge(p, false);
                case "recharge/generatePigRecord": return generateCharge(p, true);
                case "recharge/getRecordsInfo": return coinRecords(p);
                case "order/dreamOrders": return ok(page(records(num(me(p), "userid"), num(p, "orderType", 0)), p));
                case "order/otherDreamOrders": return ok(page(records(num(p, "userId", 0), "1".equals(str(p, "orderType")) ? 3 : 0), p));
                case "order/acceptGoods": return acceptGoods(p);
                case "order/getCourierInfo": return prizeCourier(p);
                case "message/dreamMessages": {
                    long uid = num(me(p), "userid");
                    return ok(page(newest(filter(dreamMessages, m -> num(m, "userid") == uid), "createtime"), p));
                }
                case "message/dreamMessageCount": return messageCount(p);
                default:
                    System.err.println("API stand-in: unknown path " + path);
                    return fail("1", "unknown path");
            }
        } catch (Fail f) {
            return fail(f.state, f.getMessage());
        }
    }

    // ---------------------------------------------------------------- account

    private String regCode(Map<String, String> p) {
        String phone = str(p, "phone"), type = str(p, "type");
        need(!phone.isEmpty(), "手机号不能为空");
        boolean known = userByPhone(phone) != null;
        need(!"1".equals(type) || !known, "该手机号已注册");
        need("1".equals(type) || known, "该手机号未注册");
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone + "/" + type, code);
        System.out.println("API stand-in: SMS code for " + phone + " (type " + type + "): " + code);
        return ok();
    }

    private void checkCode(String phone, String type, String code) {
        need(!code.isEmpty() && code.equals(codes.get(phone + "/" + type)), "验证码错误");
        codes.remove(phone + "/" + type);
    }

    private String register(Map<String, String> p) {
        String phone = str(p, "phone"), pass = str(p, "password"), invite = str(p, "invitationCode");
        need(userByPhone(phone) == null, "该手机号已注册");
        need(pass.length() >= 6, "密码至少6位");
        checkCode(phone, "1", str(p, "code"));
        JsonObject u = new JsonObject();
        u.addProperty("userid", users.stream().mapToLong(x -> num(x, "userid")).max().orElse(10000) + 1);
        u.addProperty("phone", phone);
        u.addProperty("password", pass);
        for (String k : new String[]{"nickname", "headurl", "personalinformation", "levelname", "payPassword"}) u.addProperty(k, "");
        for (String k : new String[]{"balance", "pigType", "loseTime"}) u.addProperty(k, 0);
        JsonObject inviter = first(users, x -> !invite.isEmpty() && (invite.equals(str(x, "phone")) || invite.equals(str(x, "userid"))));
        if (inviter != null) u.addProperty("invitedBy", num(inviter, "userid"));
        users.add(u);
        return inviter == null ? ok() : ok(arr(num(inviter, "userid")));
    }

    private String updatePassword(Map<String, String> p) {
        JsonObject u = userByPhone(str(p, "phone"));
        need(u != null, "该手机号未注册");
        need(str(p, "password").length() >= 6, "密码至少6位");
        need(str(p, "password").equals(str(p, "repassword")), "两次输入密码不一致");
        checkCode(str(p, "phone"), "2", str(p, "code"));
        u.addProperty("password", str(p, "password"));
        return ok();
    }

    private String login(Map<String, String> p) {
        JsonObject u = userByPhone(str(p, "phone"));
        need(u != null, "该手机号未注册");
        need(str(u, "password").equals(str(p, "password")), "密码错误");
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        JsonObject d = userInfo(u);
        d.addProperty("token", token);
        return ok(arr(d));
    }

    private JsonObject userInfo(JsonObject u) {
        return pick(u, "userid", "nickname", "personalinformation", "integralnum", "balance", "sex", "service", "admin",
                "phone", "age", "levelname", "headurl", "pigType", "loseTime");
    }

    private String updateUser(Map<String, String> p, Upload headpic) {
        JsonObject u = me(p);
        if (p.containsKey("nickname")) u.addProperty("nickname", str(p, "nickname"));
        if (p.containsKey("personalInformation")) u.addProperty("personalinformation", str(p, "personalInformation"));
        if (headpic == null) return ok();
        String name = headpic.name.contains(".") ? headpic.name.substring(headpic.name.lastIndexOf('.')) : ".jpg";
        String path = "/files/head" + num(u, "userid") + "_" + (++seq) + name;
        files.put(path, headpic.bytes);
        u.addProperty("headurl", base + path);
        return ok(arr(base + path));
    }

    private String feedback(Map<String, String> p) {
        JsonObject f = pick(p, "description", "version", "systemVersion", "orderId");
        f.addProperty("userid", num(me(p), "userid"));
        f.addProperty("images", str(p, ""));
        f.addProperty("createtime", now());
        feedback.add(f);
        System.out.println("API stand-in: feedback " + f);
        return ok();
    }

    private String appVersion(Map<String, String> p) {
        JsonObject v = list("versions").stream()
                .filter(x -> str(p, "os").isEmpty() || str(x, "phonetype").equals(str(p, "os")))
                .max(Comparator.comparingLong(x -> num(x, "versionid"))).orElse(null);
        need(v != null, "暂无版本信息");
        v = v.deepCopy();
        v.addProperty("link", base + str(v, "link"));
        return ok(arr(v));
    }

    private String addresses(Map<String, String> p, boolean dream) {
        JsonObject u = me(p);
        JsonArray a = new JsonArray();
        if (!dream) a.add(seed.get("company"));
        if (u.has("address")) a.add(u.get("address"));
        return ok(a);
    }

    private String modifyAddress(Map<String, String> p) {
        JsonObject u = me(p);
        need(!str(p, "userName").isEmpty() && !str(p, "phone").isEmpty() && !str(p, "address").isEmpty(), "请填写完整的收货地址");
        JsonObject a = new JsonObject();
        a.addProperty("addressid", num(u, "userid"));
        a.addProperty("userId", num(u, "userid"));
        a.addProperty("username", str(p, "userName"));
        a.addProperty("phone", str(p, "phone"));
        a.addProperty("address", str(p, "address"));
        a.addProperty("fulladdress", str(p, "fullAddress"));
        u.add("address", a);
        return ok();
    }

    // ---------------------------------------------------------------- appraisal

    private String appraisers(Map<String, String> p) {
        List<JsonObject> l = new ArrayList<>(appraisers);
        l.sort(Comparator.comparingDouble((JsonObject a) -> a.get("serviceStar").getAsDouble()).reversed());
        return ok(page(l, p));
    }

    private String appraiserComments(Map<String, String> p) {
        List<JsonObject> l = newest(filter(comments, c -> num(c, "appraiseUserId") == num(p, "appraiseUserId", 0)), "createTime");
        l.forEach(c -> c.addProperty("recordNumber", l.size()));
        // 匿名评价不带评价人的昵称
        return ok(arr(l.stream().map(c -> {
            JsonObject copy = c.deepCopy();
            if (copy.get("anonymous").getAsBoolean()) copy.remove("nickName");
            return copy;
        }).collect(Collectors.toList())));
    }

    private String appraiserByOrder(Map<String, String> p) {
        JsonObject o = myOrder(me(p), str(p, "orderId"));
        need(o.has("appraiseUserId"), "该订单暂未分配鉴定师");
        return ok(arr(pick(o, "appraiseUserId", "appraiserPic", "appraiserName")));
    }

    private String commentAppraiser(Map<String, String> p) {
        JsonObject u = me(p), o = myOrder(u, str(p, "orderId"));
        need(num(o, "state") == 1, "该订单暂不能评价");
        JsonObject a = first(appraisers, x -> num(x, "userId") == num(p, "appraiseUserId", 0));
        need(a != null, "鉴定师不存在");
        JsonObject c = new JsonObject();
        c.addProperty("evaluateId", comments.size() + 1);
        c.addProperty("appraiseUserId", num(a, "userId"));
        c.addProperty("userId", num(u, "userid"));
        c.addProperty("nickName", str(u, "nickname"));
        c.addProperty("headUrl", str(u, "headurl"));
        c.addProperty("phone", str(u, "phone"));
        c.addProperty("serviceStar", num(p, "star", 5));
        c.addProperty("evaluationTag", str(p, "evaluationTag"));
        c.addProperty("evaluation", str(p, "evaluation"));
        c.addProperty("orderId", str(o, "orderid"));
        c.addProperty("createTime", now());
        c.addProperty("anonymous", "1".equals(str(p, "anonymous")));
        comments.add(c);
        a.addProperty("serviceStar", filter(comments, x -> num(x, "appraiseUserId") == num(a, "userId"))
                .stream().mapToLong(x -> num(x, "serviceStar")).average().orElse(5));
        o.addProperty("state", 2);
        return ok();
    }

    private String generateOrder(Map<String, String> p) {
        JsonObject u = me(p), g = first(goods, x -> str(x, "goodsid").equals(str(p, "goodsId")));
        need(g != null, "商品不存在");
        long n = num(p, "buyNum", 1);
        need(n >= 1, "购买数量至少为1");
        long type = num(g, "goodstype");
        JsonObject o = new JsonObject();
        o.addProperty("orderid", newId(""));
        o.addProperty("userid", num(u, "userid"));
        o.addProperty("goodsid", num(g, "goodsid"));
        o.addProperty("ordername", str(g, "goodsname"));
        o.addProperty("orderpic", str(g, "picurl"));
        o.addProperty("state", 3);
        o.addProperty("ispay", 0);
        o.addProperty("paytype", num(p, "payType", 0));
        o.addProperty("totalprice", g.get("price").getAsDouble() * n);
        o.addProperty("buynum", n);
        o.addProperty("appraisaltype", type);
        o.addProperty("category", num(g, "category"));
        o.addProperty("createtime", now());
        o.addProperty("couriercount", 0);
        for (String k : new String[]{"courierNum", "answernote", "revieworderid"}) o.addProperty(k, "");
        o.addProperty("remark", str(p, "remark"));
        o.addProperty("revieworderid", str(p, "reviewOrderId")); // 复审单记下原订单号
        if (u.has("address")) {
            JsonObject a = u.getAsJsonObject("address");
            o.addProperty("username", str(a, "username"));
            o.addProperty("phone", str(a, "phone"));
            o.addProperty("useraddress", str(a, "address"));
            o.addProperty("fulladdress", str(a, "fulladdress"));
        }
        orders.add(o);
        return ok(arr(str(o, "orderid")));
    }

    /** An unpaid appraisal order, coin top-up or membership of the caller. */
    private JsonObject payable(Map<String, String> p) {
        JsonObject u = me(p);
        String id = str(p, "orderId");
        JsonObject o = first(orders, x -> str(x, "orderid").equals(id));
        if (o == null) o = first(charges, x -> str(x, "orderid").equals(id));
        need(o != null && num(o, "userid") == num(u, "userid"), "订单不存在");
        need(num(o, "ispay") == 0, "订单已支付");
        return o;
    }

    private String aliPrepay(Map<String, String> p) {
        JsonObject o = payable(p);
        // The order string here is unsigned and carries out_trade_no, total_amount and subject as
        // top-level pairs. In Alipay's app payment these fields sit inside a biz_content JSON
        // value, and the string also carries sign_type and sign.
        return ok(arr("app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + str(o, "orderid")
                + "&total_amount=" + str(o, "totalprice") + "&subject=" + str(o, "ordername")));
    }

    private String weChatPrepay(Map<String, String> p) {
        JsonObject o = payable(p), w = new JsonObject();
        w.addProperty("appid", "wxstub");
        w.addProperty("partnerid", "1900000000");
        w.addProperty("prepayid", str(o, "orderid"));
        w.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
        w.addProperty("timestamp", String.valueOf(now() / 1000));
        // Here the sign is the hex of a Java String hash of the order id and nonce, and prepayid
        // is the order id itself. In WeChat Pay's app payment the sign is an MD5 or HMAC-SHA256
        // digest over the sorted parameters with the merchant key, and prepayid is the prepay
        // session id returned by WeChat's unified order.
        w.addProperty("sign", Integer.toHexString((str(o, "orderid") + str(w, "noncestr")).hashCode()));
        return ok(arr(w));
    }

    /** The payment provider's notify: marks the order paid and does what paying means. */
    private String notifyPaid(String id) {
        JsonObject o = first(orders, x -> str(x, "orderid").equals(id));
        boolean appraisal = o != null;
        if (o == null) o = first(charges, x -> str(x, "orderid").equals(id));
        need(o != null, "订单不存在");
        if (num(o, "ispay") == 1) return ok(arr(id));
        o.addProperty("ispay", 1);
        o.addProperty("paytime", now());
        JsonObject u = userById(num(o, "userid"));
        if (appraisal) {
            o.addProperty("state", 0);
            JsonObject m = pick(o, "userid", "orderid", "orderpic");
            m.addProperty("ordertype", 0);
            m.addProperty("orderstate", 0);
            m.addProperty("description", "您的鉴定订单已支付，请尽快寄送鉴定物品");
            m.addProperty("createtime", now());
            messages.add(m);
        } else if ("pig".equals(str(o, "kind"))) {
            JsonObject pig = pig(num(o, "pigType"));
            u.addProperty("pigType", num(pig, "pigid"));
            u.addProperty("loseTime", Math.max(now(), num(u, "loseTime")) + num(pig, "days") * DAY);
        } else {
            double amount = o.get("totalprice").getAsDouble();
            u.addProperty("balance", u.get("balance").getAsDouble() + amount);
            coinRecord(u, 0, amount, num(o, "paytype"));
        }
        System.out.println("API stand-in: paid " + id);
        return ok(arr(id));
    }

    /** Assigns the paid order to the appraiser of its kind with the fewest orders; answers the appraiser's IM account. */
    private String sendManager(Map<String, String> p) {
        JsonObject o = myOrder(me(p), str(p, "orderId"));
        need(num(o, "ispay") == 1, "订单未支付");
        if (!o.has("appraiseUserId")) {
            List<JsonObject> kind = filter(appraisers, a -> num(a, "kind") == num(o, "appraisaltype"));
            JsonObject a = (kind.isEmpty() ? appraisers : kind).stream().min(Comparator.comparingLong(
                    x -> orders.stream().filter(y -> num(y, "appraiseUserId") == num(x, "userId")).count())).get();
            o.addProperty("appraiseUserId", num(a, "userId"));
            o.addProperty("appraiserName", str(a, "appraiserName"));
            o.addProperty("appraiserPic", str(a, "appraiserPic"));
        }
        return ok(arr(str(appraiserOf(o), "phone")));
    }

    private String servicePhone(Map<String, String> p) {
        JsonObject o = myOrder(me(p), str(p, "orderId"));
        return ok(arr(o.has("appraiseUserId") ? str(appraiserOf(o), "phone") : str(seed, "servicePhone")));
    }

    private JsonObject appraiserOf(JsonObject o) {
        return first(appraisers, a -> num(a, "userId") == num(o, "appraiseUserId"));
    }

    private String orderInfo(Map<String, String> p) {
        long uid = num(me(p), "userid");
        String state = str(p, "state");
        List<JsonObject> l = filter(orders, o -> num(o, "userid") == uid && num(o, "ispay") == 1
                && ("100".equals(state) || str(o, "state").equals(state)));
        return ok(arr(page(newest(l, "createtime"), p).stream().map(this::withCompany).collect(Collectors.toList())));
    }

    private String deleteOrder(Map<String, String> p) {
        orders.remove(myOrder(me(p), str(p, "orderId")));
        return ok();
    }

    private String insertCourier(Map<String, String> p) {
        JsonObject u = me(p);
        need(!str(p, "courierNum").isEmpty(), "请填写快递单号");
        if ("1".equals(str(p, "userType"))) {
            JsonObject r = first(recycle, x -> str(x, "orderid").equals(str(p, "orderId")) && num(x, "userid") == num(u, "userid"));
            need(r != null, "订单不存在");
            r.addProperty("couriernum", str(p, "courierNum"));
            r.addProperty("expressCompany", str(p, "courierCom"));
            r.addProperty("writephone", str(p, "phone"));
            if (p.containsKey("userName")) r.addProperty("username", str(p, "userName"));
            return ok();
        }
        JsonObject o = myOrder(u, str(p, "orderId"));
        need(num(o, "ispay") == 1, "订单未支付");
        o.addProperty("courierNum", str(p, "courierNum"));
        o.addProperty("courierCom", str(p, "courierCom"));
        o.addProperty("couriercount", 2);
        return ok();
    }

    /** Tracking of a courier number: a summary entry (nu, com, state) first, then the steps, newest first. */
    private String logistics(String number, String company) {
        JsonElement known = seed.getAsJsonObject("couriers").get(number);
        JsonObject c = known == null ? null : known.getAsJsonObject();
        JsonObject head = new JsonObject();
        head.addProperty("nu", number);
        head.addProperty("com", c != null ? str(c, "com") : company);
        head.addProperty("state", c != null ? str(c, "state") : "0");
        JsonArray a = arr(head);
        if (c != null) for (JsonElement e : c.getAsJsonArray("steps")) {
            JsonObject step = new JsonObject();
            step.addProperty("time", e.getAsJsonArray().get(0).getAsString());
            step.addProperty("ftime", e.getAsJsonArray().get(0).getAsString());
            step.addProperty("context", e.getAsJsonArray().get(1).getAsString());
            a.add(step);
        }
        return ok(a);
    }

    /** kuaidi100 autonumber/auto: a bare list of the companies whose number prefix matches. */
    private String courierCompanies(Map<String, String> p) {
        // Candidates come only from the seeded courierPrefixes, matched by string prefix, and no
        // parameter other than num is read. kuaidi100's autonumber predicts candidate companies
        // from its own number data.
        String number = str(p, "num").toUpperCase();
        JsonArray a = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray("courierPrefixes")) {
            String prefix = e.getAsJsonArray().get(0).getAsString();
            if (!number.startsWith(prefix)) continue;
            JsonObject c = new JsonObject();
            c.addProperty("comCode", e.getAsJsonArray().get(1).getAsString());
            c.addProperty("noPre", prefix);
            c.addProperty("noCount", number.length());
            c.addProperty("id", "");
            a.add(c);
        }
        return a.toString();
    }

    /** Certificate host: {"rel":0} when unknown; else the certificate (no integer rel), whose image is served. */
    private String certificate(Map<String, String> p) {
        JsonObject c = first(list("certificates"), x -> str(x, "bh").equals(str(p, "bh")));
        if (c == null) return "{\"rel\":0}";
        c.addProperty("img", base + "/h5/cx/img/" + str(c, "bh") + ".jpeg");
        return c.toString();
    }

    // ---------------------------------------------------------------- recycle

    private String recoveryNum() {
        return ok(arr(num(seed, "recoveryBase") + recycle.stream().map(r -> num(r, "userid")).distinct().count()));
    }

    private String recycleOrders(Map<String, String> p) {
        long uid = num(me(p), "userid");
        List<JsonObject> l = filter(recycle, r -> num(r, "userid") == uid && str(r, "state").equals(str(p, "state")));
        return ok(arr(page(newest(l, "createtime"), p).stream().map(this::withCompany).collect(Collectors.toList())));
    }

    private String recycleByPhone(Map<String, String> p) {
        JsonObject u = userByPhone(str(p, "phone"));
        long uid = num(u != null ? u : me(p), "userid");
        List<JsonObject> l = newest(filter(recycle, r -> num(r, "userid") == uid && num(r, "state") == 0), "createtime");
        l.replaceAll(r -> {
            JsonObject c = r.deepCopy();
            c.addProperty("phone", str(r, "writephone"));
            return c;
        });
        return ok(arr(l));
    }

    /** Back office (not called by the app): a recycle specialist files an order for the user with this phone. */
    private String createRecycle(Map<String, String> p) {
        JsonObject u = userByPhone(str(p, "phone")), r = new JsonObject();
        need(u != null, "用户不存在");
        r.addProperty("orderid", newId("R"));
        r.addProperty("userid", num(u, "userid"));
        r.addProperty("orderpic", base + "/img/bag.png");
        for (String k : new String[]{"minprice", "maxprice", "downprice", "state"}) r.addProperty(k, num(p, k, 0));
        for (String k : new String[]{"username", "writephone", "couriernum", "expressCompany"}) r.addProperty(k, "");
        r.addProperty("createtime", now());
        recycle.add(r);
        return ok(arr(r));
    }

    private JsonObject withCompany(JsonObject o) {
        JsonObject c = o.deepCopy(), company = seed.getAsJsonObject("company");
        c.addProperty("companyname", str(company, "username"));
        c.addProperty("companyphone", str(company, "phone"));
        c.addProperty("companyaddress", str(company, "address") + str(company, "fulladdress"));
        return c;
    }

    // ---------------------------------------------------------------- dream

    private JsonObject issue(long id) {
        JsonObject is = first(issues, x -> num(x, "goodsissueId") == id);
        need(is != null, "商品不存在");
        return is;
    }

    private List<JsonObject> paidOrders(JsonObject is) {
        return filter(dreamOrders, o -> num(o, "ispay") == 1 && num(o, "goodsissueId") == num(is, "goodsissueId"));
    }

    private static int shares(List<JsonObject> l, long uid) {
        return l.stream().filter(o -> uid < 0 || num(o, "userId") == uid).mapToInt(o -> (int) num(o, "buyAmount")).sum();
    }

    /** An issue as the lists and the detail read it: stock, progress, state and winner worked out from its paid orders. */
    private JsonObject issueView(JsonObject is, JsonObject me) {
        JsonObject v = is.deepCopy();
        List<JsonObject> paid = paidOrders(is);
        int sold = shares(paid, -1), total = (int) num(is, "totalAmount");
        v.addProperty("goodstock", total - sold);
        v.addProperty("joinCount", paid.size());
        v.addProperty("buyAmountPercent", total == 0 ? 0 : sold * 100.0 / total);
        v.addProperty("goodstate", is.has("winUserId") ? 2 : 1);
        v.addProperty("winTime", num(is, "winTime"));
        if (is.has("winUserId")) {
            JsonObject w = userById(num(is, "winUserId"));
            v.addProperty("nickName", name(w));
            v.addProperty("headUrl", str(w, "headurl"));
            v.addProperty("pigType", num(w, "pigType"));
            v.addProperty("buyTotal", shares(paid, num(w, "userid")));
            v.addProperty("dreamWord", str(newest(filter(paid, o -> num(o, "userId") == num(w, "userid")), "payTime").get(0), "dreamWord"));
        }
        v.addProperty("buyAmount", me == null ? 0 : shares(paid, num(me, "userid")));
        return v;
    }

    private String dreamGoods(Map<String, String> p, boolean quick) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject is : issues) if (is.get("quickGoods").getAsBoolean() == quick) l.add(issueView(is, null));
        Comparator<JsonObject> order = quick ? Comparator.comparingLong(v -> -num(v, "createTime"))
                : "1".equals(str(p, "popular")) ? Comparator.comparingDouble(v -> -v.get("buyAmountPercent").getAsDouble())
                : Comparator.comparingLong(v -> -num(v, "joinCount"));
        l.sort(Comparator.comparingLong((JsonObject v) -> num(v, "goodstate")).thenComparing(order));
        return ok(page(l, p));
    }

    private String homepage(Map<String, String> p) {
        List<JsonObject> l = filter(list("banners"), b -> str(b, "type").equals(str(p, "type")));
        l.sort(Comparator.comparingLong(b -> num(b, "sort")));
        return ok(arr(l));
    }

    private String dreamGood(Map<String, String> p) {
        JsonObject me = str(p, "token").isEmpty() ? null : tokens.get(str(p, "token"));
        return ok(arr(issueView(issue(num(p, "goodsissueId", 0)), me)));
    }

    private String barrage() {
        List<JsonObject> l = newest(filter(dreamOrders, o -> num(o, "ispay") == 1), "payTime");
        JsonArray a = new JsonArray();
        for (JsonObject o : l.subList(0, Math.min(20, l.size()))) {
            JsonObject s = new JsonObject();
            s.addProperty("payTime", time(num(o, "payTime")));
            s.addProperty("nickName", name(userById(num(o, "userId"))));
            s.addProperty("orderName", str(issue(num(o, "goodsissueId")), "goodsName"));
            s.addProperty("userId", num(o, "userId"));
            a.add(s);
        }
        return ok(a);
    }

    private String dreamDynamics(Map<String, String> p) {
        List<JsonObject> l = page(newest(paidOrders(issue(num(p, "goodsissueId", 0))), "payTime"), p);
        JsonArray a = new JsonArray();
        for (JsonObject o : l) {
            JsonObject u = userById(num(o, "userId")), j = pick(o, "buyAmount", "userId", "dreamWord", "payType");
            j.addProperty("nickName", name(u));
            j.addProperty("headUrl", str(u, "headurl"));
            j.addProperty("pigType", num(u, "pigType"));
            j.addProperty("payTime", time(num(o, "payTime")));
            a.add(j);
        }
        return ok(a);
    }

    private String generateDreamOrder(Map<String, String> p) {
        JsonObject u = me(p), is = issue(num(p, "goodsissueId", 0)), v = issueView(is, u);
        need(!is.has("winUserId"), "本期已揭晓");
        long amount = num(p, "buyAmount", 0);
        need(amount >= 1, "请选择购买份数");
        need(amount <= num(v, "goodstock"), "剩余份数不足");
        need(num(v, "buyAmount") + amount <= num(is, "maxPrice"), "已超过您可购买总份数");
        JsonObject o = new JsonObject();
        o.addProperty("orderId", newId("D"));
        o.addProperty("userId", num(u, "userid"));
        o.addProperty("goodsissueId", num(is, "goodsissueId"));
        o.addProperty("buyAmount", amount);
        o.addProperty("dreamWord", str(p, "dreamWord"));
        o.addProperty("payType", 3);
        o.addProperty("ispay", 0);
        dreamOrders.add(o);
        return ok(arr(str(o, "orderId")));
    }

    /** Pays a dream order from the coin balance; the last share sold draws the winner. */
    private String customPay(Map<String, String> p) {
        JsonObject u = me(p);
        JsonObject o = first(dreamOrders, x -> str(x, "orderId").equals(str(p, "orderId")) && num(x, "userId") == num(u, "userid"));
        need(o != null, "订单不存在");
        need(num(o, "ispay") == 0, "订单已支付");
        need(str(u, "payPassword").isEmpty() || str(u, "payPassword").equals(str(p, "payPassword")), "支付密码错误");
        JsonObject is = issue(num(o, "goodsissueId"));
        int amount = (int) num(o, "buyAmount");
        need(!is.has("winUserId") && amount <= num(issueView(is, null), "goodstock"), "剩余份数不足");
        need(u.get("balance").getAsDouble() >= amount, "余额不足");
        u.addProperty("balance", u.get("balance").getAsDouble() - amount);
        o.addProperty("ispay", 1);
        o.addProperty("payTime", now());
        coinRecord(u, 1, amount, 3);
        if (num(issueView(is, null), "goodstock") == 0) draw(is);
        return ok();
    }

    /** Draws the winner among the buyers, one chance per share, and tells every buyer. */
    private void draw(JsonObject is) {
        List<JsonObject> paid = paidOrders(is);
        int r = random.nextInt(shares(paid, -1));
        JsonObject win = paid.get(paid.size() - 1);
        for (JsonObject o : paid) if ((r -= num(o, "buyAmount")) < 0) { win = o; break; }
        is.addProperty("winUserId", num(win, "userId"));
        is.addProperty("winTime", now());
        is.addProperty("acceptGoods", 0);
        for (long uid : paid.stream().map(o -> num(o, "userId")).distinct().collect(Collectors.toList())) {
            JsonObject m = new JsonObject();
            m.addProperty("dreamessageid", dreamMessages.size() + 1);
            m.addProperty("userid", uid);
            m.addProperty("goodsissueid", num(is, "goodsissueId"));
            m.addProperty("messagecontent", uid == num(win, "userId") ? "恭喜您抽中" + str(is, "goodsName") + "，请尽快领取"
                    : "您参与的" + str(is, "goodsName") + "已揭晓");
            m.addProperty("createtime", now());
            dreamMessages.add(m);
        }
        System.out.println("API stand-in: issue " + num(is, "goodsissueId") + " drawn, winner " + num(win, "userId"));
    }

    private String setPayPassword(Map<String, String> p) {
        need(!str(p, "payPassword").isEmpty(), "请先输入密码");
        // 设置时传明文，存成支付时传来的 MD5（32 位小写十六进制）
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(str(p, "payPassword").getBytes(UTF_8));
            me(p).addProperty("payPassword", String.format("%032x", new java.math.BigInteger(1, d)));
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return ok();
    }

    private String updatePayPassword(Map<String, String> p) {
        JsonObject u = me(p);
        need(str(u, "phone").equals(str(p, "phone")), "手机号与账号不符");
        need(!str(p, "password").isEmpty() && str(p, "password").equals(str(p, "repassword")), "两次输入密码不一致!");
        checkCode(str(p, "phone"), "5", str(p, "code"));
        u.addProperty("payPassword", str(p, "password"));
        return ok();
    }

    private String balance(Map<String, String> p) {
        JsonObject u = me(p), b = pick(u, "balance", "pigType", "loseTime");
        b.addProperty("paypassword", str(u, "payPassword").isEmpty() ? 0 : 1);
        b.addProperty("balancestate", 0);
        return ok(arr(b));
    }

    /** Daily sign-in of a member: the pig's coins once a day. */
    private String signIn(Map<String, String> p) {
        JsonObject u = me(p);
        need(num(u, "pigType") > 0 && num(u, "loseTime") > now(), "请先购买会员!");
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        need(!today.equals(str(u, "signDay")), "今日已经签到,请明天再来!");
        int coins = (int) num(pig(num(u, "pigType")), "coins");
        u.addProperty("signDay", today);
        u.addProperty("balance", u.get("balance").getAsDouble() + coins);
        coinRecord(u, 0, coins, 4);
        return ok(arr(coins));
    }

    private JsonObject pig(long id) {
        JsonObject pig = first(pigs, x -> num(x, "pigid") == id);
        need(pig != null, "会员类型不存在");
        return pig;
    }

    /** An unpaid coin top-up (recPrice) or pig membership (pigType, totalPrice), paid through /pay/notify. */
    private String generateCharge(Map<String, String> p, boolean isPig) {
        JsonObject u = me(p), c = new JsonObject();
        double amount = Double.parseDouble(str(p, isPig ? "totalPrice" : "recPrice").isEmpty() ? "0" : str(p, isPig ? "totalPrice" : "recPrice"));
        need(amount > 0, "请输入充值金额");
        if (isPig) {
            JsonObject pig = pig(num(p, "pigType", 0));
            need(amount == num(pig, "pigcost"), "金额与会员价格不符");
            c.addProperty("pigType", num(pig, "pigid"));
            c.addProperty("ordername", str(pig, "pigname"));
        } else {
            c.addProperty("ordername", "梦币充值");
        }
        c.addProperty("orderid", newId(isPig ? "P" : "R"));
        c.addProperty("kind", isPig ? "pig" : "recharge");
        c.addProperty("userid", num(u, "userid"));
        c.addProperty("totalprice", amount);
        c.addProperty("paytype", num(p, "payType", 0));
        c.addProperty("ispay", 0);
        c.addProperty("createtime", now());
        charges.add(c);
        return ok(arr(str(c, "orderid")));
    }

    private void coinRecord(JsonObject u, int type, double money, long payType) {
        JsonObject r = new JsonObject();
        r.addProperty("userid", num(u, "userid"));
        r.addProperty("type", type);
        r.addProperty("money", money);
        r.addProperty("paytype", payType);
        r.addProperty("createtime", now());
        coinRecords.add(r);
    }

    private String coinRecords(Map<String, String> p) {
        long uid = num(me(p), "userid");
        return ok(page(newest(filter(coinRecords, r -> num(r, "userid") == uid && str(r, "type").equals(str(p, "type"))), "createtime"), p));
    }

    /** A user's paid shares by issue; type 0 all, 1 running, 2 drawn, 3 won by the user. */
    private List<JsonObject> records(long uid, long type) {
        Map<Long, JsonObject> rows = new LinkedHashMap<>();
        for (JsonObject o : newest(filter(dreamOrders, x -> num(x, "ispay") == 1 && num(x, "userId") == uid), "payTime")) {
            JsonObject row = rows.get(num(o, "goodsissueId"));
            if (row != null) {
                row.addProperty("buyAmount", num(row, "buyAmount") + num(o, "buyAmount"));
                continue;
            }
            JsonObject is = issue(num(o, "goodsissueId")), v = issueView(is, null);
            row = pick(v, "totalAmount", "quickGoods", "goodstock", "goodstate", "goodsissueId", "winTime");
            long shown = is.has("winUserId") ? num(is, "winUserId") : uid;
            row.addProperty("orderId", str(o, "orderId"));
            row.addProperty("buyAmount", num(o, "buyAmount"));
            row.addProperty("payTime", time(num(o, "payTime")));
            row.addProperty("orderName", str(is, "goodsName"));
            row.addProperty("orderPic", str(is, "picUrl"));
            row.addProperty("acceptGoods", num(is, "winUserId") == uid ? num(is, "acceptGoods") : 0);
            row.addProperty("userId", shown);
            row.addProperty("nickName", name(userById(shown)));
            row.addProperty("winner", num(is, "winUserId") == uid);
            rows.put(num(o, "goodsissueId"), row);
        }
        return filter(new ArrayList<>(rows.values()), r -> type == 0 || (type == 3 ? r.get("winner").getAsBoolean() : num(r, "goodstate") == type));
    }

    private String acceptGoods(Map<String, String> p) {
        JsonObject u = me(p), is = issue(num(p, "goodsissueId", 0));
        need(num(is, "winUserId") == num(u, "userid"), "您未中奖");
        need(num(is, "acceptGoods") != 1, "奖品已领取");
        need(u.has("address"), "请先填写收货地址");
        is.addProperty("acceptGoods", 1);
        return ok();
    }

    private String prizeCourier(Map<String, String> p) {
        JsonObject u = me(p), is = issue(num(p, "orderId", 0));
        need(num(is, "winUserId") == num(u, "userid"), "您未中奖");
        return logistics(str(is, "courierNum"), str(is, "courierCom"));
    }

    private String messageCount(Map<String, String> p) {
        long uid = num(me(p), "userid"), since = num(p, "createTime", 0);
        JsonObject c = new JsonObject();
        c.addProperty("messageCount", dreamMessages.stream().filter(m -> num(m, "userid") == uid && num(m, "createtime") > since).count());
        return ok(arr(c));
    }

    // ---------------------------------------------------------------- files

    static boolean isFile(String path) {
        return path.startsWith("/files/") || path.startsWith("/img/") || path.contains("/cx/img/") || path.endsWith(".apk");
    }

    /** Uploaded files, placeholder pictures, certificate images and the app's APKs; null when there is none. */
    byte[] file(String path) {
        if (files.containsKey(path)) return files.get(path);
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/img/")) return image(name, "png");
        if (path.contains("/cx/img/")) {
            String bh = name.replace(".jpeg", "");
            return first(list("certificates"), c -> str(c, "bh").equals(bh)) == null ? null : image("CERT " + bh, "jpeg");
        }
        JsonObject v = first(list("versions"), x -> str(x, "link").equals(path));
        return v == null ? null : apk(str(v, "versionname"));
    }

    private static byte[] image(String text, String format) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x808080 | text.hashCode() & 0x7f7f7f));
        g.fillRect(0, 0, 240, 160);
        g.setColor(Color.BLACK);
        g.drawString(text, 10, 85);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format, out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    private static byte[] apk(String version) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The result is a plain zip holding only assets/version.txt. A real Android package also
        // needs AndroidManifest.xml, compiled code and a signature before a device will install
        // it.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("assets/version.txt"));
            zip.write(version.getBytes(UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- helpers

    static String fail(String state, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("msg", msg);
        o.add("data", new JsonArray());
        return o.toString();
    }

    private static String ok(JsonArray data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", "0");
        o.addProperty("msg", "成功");
        o.add("data", data);
        return o.toString();
    }

    private static String ok() {
        return ok(new JsonArray());
    }

    private static String ok(List<JsonObject> data) {
        return ok(arr(data));
    }

    private static void need(boolean ok, String msg) {
        if (!ok) throw new Fail("1", msg);
    }

    /** The user of the request's token. */
    private JsonObject me(Map<String, String> p) {
        JsonObject u = tokens.get(str(p, "token"));
        if (u == null) throw new Fail("2", "登录已失效，请重新登录");
        return u;
    }

    private JsonObject myOrder(JsonObject u, String id) {
        JsonObject o = first(orders, x -> str(x, "orderid").equals(id) && num(x, "userid") == num(u, "userid"));
        need(o != null, "订单不存在");
        return o;
    }

    private JsonObject userByPhone(String phone) {
        return first(users, u -> str(u, "phone").equals(phone));
    }

    private JsonObject userById(long id) {
        return first(users, u -> num(u, "userid") == id);
    }

    private static String name(JsonObject u) {
        String phone = str(u, "phone");
        return !str(u, "nickname").isEmpty() ? str(u, "nickname") : phone.length() > 4 ? "用户" + phone.substring(phone.length() - 4) : phone;
    }

    private String newId(String prefix) {
        return prefix + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq % 10000);
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) l.add(e.getAsJsonObject().deepCopy());
        return l;
    }

    private static List<JsonObject> filter(Collection<JsonObject> l, Predicate<JsonObject> test) {
        return l.stream().filter(test).collect(Collectors.toList());
    }

    private static JsonObject first(Collection<JsonObject> l, Predicate<JsonObject> test) {
        return l.stream().filter(test).findFirst().orElse(null);
    }

    private static List<JsonObject> newest(List<JsonObject> l, String timeKey) {
        List<JsonObject> sorted = new ArrayList<>(l);
        sorted.sort(Comparator.comparingLong(x -> -num(x, timeKey)));
        return sorted;
    }

    /** pageNo (from 1) and pageSize (default 20) of a list. */
    private static List<JsonObject> page(List<JsonObject> l, Map<String, String> p) {
        int size = (int) num(p, "pageSize", 20), from = (int) (num(p, "pageNo", 1) - 1) * size;
        return from >= l.size() || from < 0 ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) if (o.has(k)) c.add(k, o.get(k).deepCopy());
        return c;
    }

    private static JsonObject pick(Map<String, String> p, String... keys) {
        JsonObject c = new JsonObject();
        for (String k : keys) c.addProperty(k, str(p, k));
        return c;
    }

    private static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object x : items) {
            a.add(x instanceof JsonElement ? (JsonElement) x : x instanceof Number ? new JsonPrimitive((Number) x) : new JsonPrimitive(String.valueOf(x)));
        }
        return a;
    }

    private static JsonArray arr(List<JsonObject> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    private static String str(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static long num(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : (long) e.getAsDouble();
    }

    private static String str(Map<String, String> p, String k) {
        return p.getOrDefault(k, "").trim();
    }

    private static long num(Map<String, String> p, String k, long def) {
        return str(p, k).isEmpty() ? def : (long) Double.parseDouble(str(p, k));
    }
}
