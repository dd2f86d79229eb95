package ru.velretix.backend;

import com.google.gson.*;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A small working stand-in for the app's backend. State lives in memory, seeded from the class path
 * resource /backend-seed.json on every start(); listens on 127.0.0.1 only.
 *
 * WIRE: POST /api, form field "request" = JSON {MessageClassName: body, ...}, action in
 * ActionMessage.current. Reply (HTTP 200, JSON): reply messages under their class names, or
 * {"error":{"code":N,"message":"..."}}. Other paths: 404.
 *
 * ERRORS: 1 wrong password; 3 malformed request, unknown action, empty login/password, unknown order
 * id, unknown cash-out method; 4 unknown session token; 5 WMR purse not R + 12 digits; 6 unknown
 * login; 7 login taken, or cash-out refused (phone not + and 11-12 digits, amount not a number with
 * at most 2 decimals, under 15 or over the balance); 8 account not activated; 9 bad Google token.
 *
 * ACCOUNTS (no session needed). login checks 6, 1, 8 in that order; login_by_google: "google:EMAIL"
 * -> that user, created if missing; create_new_user: 3, 7, else created. They reply UserInfoMessage
 * {new random token, userId, userName, authAccount = login}; tokens live until stop(). New users:
 * balance 0.00, no orders, code "U" + id; a code (not "null") equal to another user's code adds
 * them to its referrals ("0.00"). forgot_password: 6 or {login}.
 *
 * USER ACTIONS (UserInfoMessage.token must be a session token, else 4).
 *  set_balance: method 1 checks wmr (5), 2/3 check phone (7), then the amount "balance" (7). Success
 *   subtracts it, saves method and purse/phone, prepends the transaction "Вывод на WMR R..." (or
 *   "на телефон +7...", "на QIWI +7...") "-N.NN". Transactions and referrals are newest first.
 *  get_need_install_apps: NeedCheckApplicationsMessage {control packages, isResponse 0} plus an
 *   AppsListMessage of open orders (status 0 new, 3 required); get_done_orders: status 1, 2, 4, the
 *   latest closed first. Page = endNumber orders from index startNumber (endNumber <= 0: all the
 *   rest); count = all matching. Control package: order installed here, status not 2/4, keep time
 *   not passed yet. set_installed_apps records the reported packages and replies StatisticMessage
 *   {installed = control packages listed in NeedCheckApplicationsMessage, needInstall = the others}.
 *  get_new_apps: orders with status 0.
 *
 * ORDERS. Tasks install, comment, launch, keep, paid (the catalogue lists each order's); states
 * 0 NONE, 1 DONE, 2 ERROR, 3 MODERATION, 4 TASK. Open orders start with install TASK, the rest NONE.
 * get_app_details, set_installed_app, set_launched_app, check_comment, set_app_complaint take
 * DetailMessage.id (3 unless one of the user's orders) and reply its DetailMessage. Only open orders
 * change, and only from the states named here; otherwise the details come back unchanged.
 *  set_installed_app (install TASK): install DONE, install time = now, comment TASK, launch TASK,
 *   keep MODERATION, paid NONE. set_launched_app (launch TASK/ERROR): launch DONE.
 *  check_comment (comment TASK/ERROR): comments.pm.pm_token is a session token of this user and
 *   pm.pm_app the order's package -> MODERATION, else ERROR with lastError.
 *  set_app_complaint only counts a complaint.
 *  Completion (after every change): when all tasks but paid are DONE (a comment in MODERATION
 *   counts), status 1, all tasks DONE, price added to the balance: "Оплата заказа «NAME»" "+PRICE".
 *  An order's keepAppTime: seconds the app must stay installed. With a keep task only
 *   service_check_app_result turns the keep DONE; without one the order can be paid first and
 *   service_check_app_paid_result watches the time. DetailMessage carries it as fullKeepAppTime,
 *   and as keepAppTime the whole seconds since install (0 before install).
 *  googlePlayGoBtnUrl: "market://details?id=PKG" for open orders, "" for closed ones.
 *
 * SERVICE CHECKS (NeedCheckApplicationsMessage). isResponse 0: reply the packages to check, isResponse
 * 0. isResponse 1 (the packages present): apply the rules, reply StatisticMessage {installed = checked
 * present, needInstall = checked missing}.
 *  service_check_app_result checks open orders with install DONE: present after the keep time ->
 *   keep MODERATION -> DONE (then completion); missing before the keep time ends, or with the keep
 *   still MODERATION -> status 2, lastError, every task not DONE -> ERROR.
 *  service_check_app_paid_result checks status 1 orders installed here within their keep time:
 *   missing -> status 2, paid task (if any) ERROR, lastError, price taken back: "Отмена оплаты заказа
 *   «NAME»" "-PRICE".
 */
public final class BackendServer {

    private static final int NONE = 0, DONE = 1, ERROR = 2, MODERATION = 3, TASK = 4;
    private static final String[] TASKS = {"install", "comment", "launch", "keep", "paid"};
    private static final String[] STATE_KEYS = {"currentInstallationState", "currentCommentState",
            "currentLaunchState", "currentKeepAppState", "currentPaidAppState"};
    private static final BigDecimal MIN_CASH_OUT = new BigDecimal(15);
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Gson GSON = new Gson();

    private static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) { super(message); this.code = code; }
    }

    private static final class Seed { List<User> users; List<Order> orders; }

    private static final class Tx { String time, title, amount; }

    private static final class Ref { String username, amount, time; }

    private static final class User {
        int id, cashOutMethod = 1;
        String login, password, name, wmr = "", phone = "", code;
        boolean active = true;
        BigDecimal balance = BigDecimal.ZERO;
        List<Ref> referrals = new ArrayList<>();
        List<Tx> transactions = new ArrayList<>();
        List<UserOrder> orders = new ArrayList<>();
        transient Set<String> lastSeenPackages = new LinkedHashSet<>();
    }

    private static final class Order {
        int id, keepAppTime;
        @SerializedName("package") String pkg;
        String name, icon, price, description, rate = "0", firstCommentCode = "", partnerLink = "";
        boolean firstComment;
        List<String> tasks = new ArrayList<>();
    }

    private static final class UserOrder {
        int id, status, complaints;
        long installedAgo, installedAt; // installedAgo: seed only (seconds before start)
        String lastError = "";
        Map<String, Integer> states = new HashMap<>();
    }

    private final HttpServer http;
    private final Map<Integer, Order> catalogue = new LinkedHashMap<>();
    private final List<User> users;
    private final Map<String, User> sessions = new HashMap<>();
    private final List<String> actions = new ArrayList<>();
    private final Map<String, String> lastRequests = new HashMap<>();

    private BackendServer(int port) throws IOException {
        Seed seed;
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend-seed.json")) {
            if (in == null) throw new IllegalStateException("/backend-seed.json is not on the class path");
            seed = GSON.fromJson(new InputStreamReader(in, UTF_8), Seed.class);
        }
        for (Order o : seed.orders) catalogue.put(o.id, o);
        users = seed.users;
        long now = System.currentTimeMillis();
        for (User u : users) {
            for (UserOrder uo : u.orders) {
                if (!catalogue.containsKey(uo.id)) throw new IllegalStateException("no order " + uo.id);
                if (!uo.states.isEmpty() || !open(uo)) continue;
                uo.states.put("install", TASK);
                if (uo.installedAgo > 0) install(uo, now - uo.installedAgo * 1000);
            }
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend could not start on port " + port, e);
        }
    }

    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public synchronized List<String> getActions() {
        return new ArrayList<>(actions);
    }

    public synchronized String getLastRequest(String action) {
        return lastRequests.get(action);
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(server.getUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            if (!"/api".equals(ex.getRequestURI().getPath())) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] out = process(formField(new String(ex.getRequestBody().readAllBytes(), UTF_8))).toString().getBytes(UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, out.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(out);
            }
        }
    }

    private static String formField(String form) {
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals("request")) return URLDecoder.decode(pair.substring(eq + 1), UTF_8);
        }
        return null;
    }

    private synchronized JsonObject process(String raw) {
        try {
            JsonObject req = JsonParser.parseString(raw).getAsJsonObject();
            String action = str(msg(req, "ActionMessage"), "current");
            if (action == null) throw new Fail(3, "Не указано действие");
            actions.add(action);
            lastRequests.put(action, raw);
            return dispatch(action, req);
        } catch (Fail f) {
            return error(f.code, f.getMessage());
        } catch (RuntimeException e) { // malformed JSON, wrong value types, no "request" field
            return error(3, "Неверный формат запроса");
        }
    }

    private JsonObject dispatch(String action, JsonObject req) {
        switch (action) {
            case "login": return login(req);
            case "login_by_google": return googleLogin(req);
            case "create_new_user": return createUser(req);
            case "forgot_password": {
                String login = str(msg(req, "ForgotPasswordMessage"), "login");
                if (byLogin(login) == null) throw new Fail(6, "Пользователь не найден");
                return obj("ForgotPasswordMessage", obj("login", login));
            }
            case "get_balance": return balance(auth(req));
            case "set_balance": return cashOut(auth(req), msg(req, "BalanceMessage"));
            case "get_transactions":
                return obj("TransactionsMessage", obj("transList", GSON.toJsonTree(auth(req).transactions)));
            case "get_referals": return referrals(auth(req));
            case "get_need_install_apps": {
                User u = auth(req);
                JsonObject r = obj("NeedCheckApplicationsMessage", packages(filter(u, this::controlled), 0));
                r.add("AppsListMessage", page(u, BackendServer::open, req));
                return r;
            }
            case "get_done_orders": return obj("AppsListMessage", page(auth(req), o -> !open(o), req));
            case "set_installed_apps": return installedApps(auth(req), req);
            case "get_new_apps":
                return obj("NewOrdersMessage", obj("newApps", filter(auth(req), o -> o.status == 0).size()));
            case "service_check_app_result": return serviceCheck(auth(req), req, false);
            case "service_check_app_paid_result": return serviceCheck(auth(req), req, true);
            case "get_app_details": case "set_installed_app": case "set_launched_app":
            case "check_comment": case "set_app_complaint": return orderAction(action, auth(req), req);
            default: throw new Fail(3, "Неизвестное действие: " + action);
        }
    }

    // ---- accounts ----

    private User auth(JsonObject req) {
        User u = sessions.get(str(msg(req, "UserInfoMessage"), "token"));
        if (u == null) throw new Fail(4, "Сессия истекла");
        return u;
    }

    private User byLogin(String login) {
        for (User u : users) if (login != null && u.login.equalsIgnoreCase(login.trim())) return u;
        return null;
    }

    private JsonObject login(JsonObject req) {
        JsonObject m = msg(req, "LoginMessage");
        User u = byLogin(str(m, "login"));
        if (u == null) throw new Fail(6, "Пользователь не найден");
        if (!u.password.equals(str(m, "password"))) throw new Fail(1, "Неверный пароль");
        return session(u, req);
    }

    private JsonObject googleLogin(JsonObject req) {
        JsonObject m = msg(req, "LoginMessage");
        String token = str(m, "token");
        String email = token != null && token.startsWith("google:") ? token.substring(7).trim() : "";
        if (email.isEmpty()) throw new Fail(9, "Неверный токен Google");
        User u = byLogin(email);
        if (u == null) u = newUser(email, UUID.randomUUID().toString(), str(m, "code"));
        return session(u, req);
    }

    private JsonObject createUser(JsonObject req) {
        JsonObject m = msg(req, "NewUserMessage");
        String login = str(m, "login"), password = str(m, "password");
        if (blank(login) || blank(password)) throw new Fail(3, "Укажите логин и пароль");
        if (byLogin(login) != null) throw new Fail(7, "Пользователь с таким логином уже существует");
        return session(newUser(login.trim(), password, str(m, "code")), req);
    }

    private User newUser(String login, String password, String code) {
        User u = new User();
        for (User other : users) u.id = Math.max(u.id, other.id + 1);
        u.login = login;
        u.password = password;
        u.name = login.contains("@") ? login.substring(0, login.indexOf('@')) : login;
        u.code = "U" + u.id;
        for (User other : users) {
            if (!blank(code) && !"null".equals(code) && code.trim().equalsIgnoreCase(other.code)) {
                other.referrals.add(0, GSON.fromJson(obj("username", login, "amount", "0.00", "time", now()), Ref.class));
            }
        }
        users.add(u);
        return u;
    }

    private JsonObject session(User u, JsonObject req) {
        if (!u.active) throw new Fail(8, "Учётная запись не активирована");
        String token = UUID.randomUUID().toString();
        sessions.put(token, u);
        JsonObject in = msg(req, "UserInfoMessage");
        return obj("UserInfoMessage", obj("token", token, "userId", u.id, "userName", u.name, "authAccount", u.login,
                "deviceId", orEmpty(str(in, "deviceId")), "country", orEmpty(str(in, "country")),
                "version", orEmpty(str(in, "version"))));
    }

    // ---- money ----

    private JsonObject balance(User u) {
        return obj("BalanceMessage", obj("balance", money(u.balance), "cashOutMethod", u.cashOutMethod,
                "wmr", u.wmr, "phone", u.phone));
    }

    private JsonObject cashOut(User u, JsonObject m) {
        int method = num(m, "cashOutMethod", 1);
        String wmr = orEmpty(str(m, "wmr")).trim(), phone = orEmpty(str(m, "phone")).trim(), target;
        if (method == 1) {
            if (!wmr.matches("R\\d{12}")) throw new Fail(5, "Неверный номер кошелька WMR");
            target = "WMR " + wmr;
        } else if (method == 2 || method == 3) {
            if (!phone.matches("\\+\\d{11,12}")) throw new Fail(7, "Неверный номер телефона");
            target = (method == 2 ? "телефон " : "QIWI ") + phone;
        } else {
            throw new Fail(3, "Неизвестный способ вывода");
        }
        String text = orEmpty(str(m, "balance")).trim().replace(',', '.');
        if (!text.matches("\\d+(\\.\\d{1,2})?")) throw new Fail(7, "Неверная сумма");
        BigDecimal amount = new BigDecimal(text);
        if (amount.compareTo(MIN_CASH_OUT) < 0) throw new Fail(7, "Минимальная сумма вывода — 15 руб.");
        if (amount.compareTo(u.balance) > 0) throw new Fail(7, "Недостаточно средств на балансе");
        u.balance = u.balance.subtract(amount);
        u.cashOutMethod = method;
        if (method == 1) u.wmr = wmr; else u.phone = phone;
        addTx(u, "Вывод на " + target, "-" + money(amount));
        return balance(u);
    }

    private JsonObject referrals(User u) {
        BigDecimal total = BigDecimal.ZERO;
        for (Ref r : u.referrals) total = total.add(new BigDecimal(r.amount));
        return obj("ReferalsMessage", obj("code", u.code, "total", money(total),
                "url", "https://velretix.example/r/" + u.code, "referalsList", GSON.toJsonTree(u.referrals)));
    }

    private void addTx(User u, String title, String amount) {
        u.transactions.add(0, GSON.fromJson(obj("time", now(), "title", title, "amount", amount), Tx.class));
    }

    // ---- order lists and checks ----

    private JsonObject page(User u, Predicate<UserOrder> which, JsonObject req) {
        JsonObject a = msg(req, "ActionMessage");
        List<UserOrder> all = filter(u, which);
        int start = Math.max(0, num(a, "startNumber", 0)), size = num(a, "endNumber", 0);
        int end = size <= 0 ? all.size() : (int) Math.min(all.size(), (long) start + size);
        JsonArray list = new JsonArray();
        for (int i = start; i < end; i++) {
            UserOrder uo = all.get(i);
            Order o = catalogue.get(uo.id);
            list.add(obj("idOrder", o.id, "name", o.name, "icon", o.icon, "price", o.price, "status", uo.status,
                    "paidApp", o.tasks.contains("paid"), "keepApp", o.tasks.contains("keep"),
                    "keepAppTime", o.keepAppTime, "appPackage", o.pkg));
        }
        return obj("appsList", list, "count", all.size());
    }

    private JsonObject installedApps(User u, JsonObject req) {
        for (JsonElement e : arr(msg(req, "AppsListMessage"), "appsList")) {
            String p = e.isJsonObject() ? str(e.getAsJsonObject(), "appPackage") : e.getAsString();
            if (p != null) u.lastSeenPackages.add(p);
        }
        List<String> reported = strings(msg(req, "NeedCheckApplicationsMessage"));
        u.lastSeenPackages.addAll(reported);
        int in = 0, out = 0;
        for (UserOrder uo : filter(u, this::controlled)) {
            if (reported.contains(catalogue.get(uo.id).pkg)) in++; else out++;
        }
        return statistic(in, out);
    }

    private JsonObject serviceCheck(User u, JsonObject req, boolean paid) {
        JsonObject m = msg(req, "NeedCheckApplicationsMessage");
        List<UserOrder> checked = filter(u, paid ? this::paidWatched : o -> open(o) && state(o, "install") == DONE);
        if (num(m, "isResponse", 0) != 1) return obj("NeedCheckApplicationsMessage", packages(checked, 0));
        Set<String> present = new HashSet<>(strings(m));
        int in = 0, out = 0;
        for (UserOrder uo : checked) {
            Order o = catalogue.get(uo.id);
            boolean here = present.contains(o.pkg), timeUp = elapsed(uo) >= o.keepAppTime;
            if (here) in++; else out++;
            if (paid && !here) {
                uo.status = 2;
                uo.states.put("paid", ERROR);
                uo.lastError = "Приложение удалено раньше срока, оплата отменена";
                u.balance = u.balance.subtract(new BigDecimal(o.price));
                addTx(u, "Отмена оплаты заказа «" + o.name + "»", "-" + o.price);
            } else if (!paid && here && timeUp && state(uo, "keep") == MODERATION) {
                uo.states.put("keep", DONE);
                complete(u, uo);
            } else if (!paid && !here && (!timeUp || state(uo, "keep") == MODERATION)) {
                uo.status = 2;
                uo.lastError = "Приложение удалено до завершения заказа";
                for (String t : o.tasks) if (state(uo, t) != DONE) uo.states.put(t, ERROR);
                moveToFront(u, uo);
            }
        }
        return statistic(in, out);
    }

    private boolean controlled(UserOrder uo) {
        return uo.installedAt > 0 && uo.status != 2 && uo.status != 4 && elapsed(uo) < catalogue.get(uo.id).keepAppTime;
    }

    private boolean paidWatched(UserOrder uo) {
        return uo.status == 1 && uo.installedAt > 0 && elapsed(uo) < catalogue.get(uo.id).keepAppTime;
    }

    private JsonObject packages(List<UserOrder> orders, int isResponse) {
        JsonArray list = new JsonArray();
        for (UserOrder uo : orders) list.add(catalogue.get(uo.id).pkg);
        return obj("appsListPackages", list, "isResponse", isResponse);
    }

    private static JsonObject statistic(int installed, int needInstall) {
        return obj("StatisticMessage", obj("installed", installed, "needInstall", needInstall));
    }

    // ---- one order ----

    private JsonObject orderAction(String action, User u, JsonObject req) {
        JsonObject d = msg(req, "DetailMessage");
        int id = num(d, "id", -1);
        UserOrder uo = null;
        for (UserOrder o : u.orders) if (o.id == id) uo = o;
        if (uo == null) throw new Fail(3, "Заказ не найден");
        Order o = catalogue.get(id);
        boolean open = open(uo);
        if (action.equals("set_installed_app") && open && state(uo, "install") == TASK) {
            install(uo, System.currentTimeMillis());
        } else if (action.equals("set_launched_app") && open && toDo(state(uo, "launch"))) {
            uo.states.put("launch", DONE);
        } else if (action.equals("check_comment") && open && toDo(state(uo, "comment"))) {
            JsonObject pm = msg(msg(d, "comments"), "pm");
            boolean ok = sessions.get(str(pm, "pm_token")) == u && o.pkg.equals(str(pm, "pm_app"));
            uo.states.put("comment", ok ? MODERATION : ERROR);
            uo.lastError = ok ? "" : "Отзыв не найден: оставьте отзыв с этого аккаунта в приложении " + o.pkg;
        } else if (action.equals("set_app_complaint")) {
            uo.complaints++;
        }
        complete(u, uo);
        return obj("DetailMessage", detail(uo));
    }

    private void install(UserOrder uo, long at) {
        uo.installedAt = at;
        uo.states.put("install", DONE);
        uo.states.put("comment", TASK);
        uo.states.put("launch", TASK);
        uo.states.put("keep", MODERATION);
    }

    private void complete(User u, UserOrder uo) {
        Order o = catalogue.get(uo.id);
        if (!open(uo)) return;
        for (String t : o.tasks) {
            int s = state(uo, t);
            if (!t.equals("paid") && s != DONE && !(t.equals("comment") && s == MODERATION)) return;
        }
        for (String t : o.tasks) uo.states.put(t, DONE);
        uo.status = 1;
        uo.lastError = "";
        u.balance = u.balance.add(new BigDecimal(o.price));
        addTx(u, "Оплата заказа «" + o.name + "»", "+" + o.price);
        moveToFront(u, uo);
    }

    private JsonObject detail(UserOrder uo) {
        Order o = catalogue.get(uo.id);
        JsonObject m = obj("id", o.id, "name", o.name, "price", o.price, "image", o.icon, "description", o.description,
                "marketId", o.pkg, "firstComment", o.firstComment, "firstCommentCode", o.firstCommentCode,
                "rate", o.rate, "lastError", uo.lastError,
                "googlePlayGoBtnUrl", open(uo) ? "market://details?id=" + o.pkg : "", "googlePlayGoBtnIcon", 0,
                "parseLang", "ru", "keepAppTime", elapsed(uo), "fullKeepAppTime", o.keepAppTime,
                "is_partner", blank(o.partnerLink) ? 0 : 1, "partner_link", o.partnerLink);
        for (int i = 0; i < TASKS.length; i++) m.addProperty(STATE_KEYS[i], state(uo, TASKS[i]));
        return m;
    }

    private int state(UserOrder uo, String task) {
        return catalogue.get(uo.id).tasks.contains(task) ? uo.states.getOrDefault(task, NONE) : NONE;
    }

    /** A task still to do: TASK, or ERROR (may be retried). */
    private static boolean toDo(int state) {
        return state == TASK || state == ERROR;
    }

    private static boolean open(UserOrder uo) {
        return uo.status == 0 || uo.status == 3;
    }

    private static long elapsed(UserOrder uo) {
        return uo.installedAt <= 0 ? 0 : (System.currentTimeMillis() - uo.installedAt) / 1000;
    }

    private static void moveToFront(User u, UserOrder uo) {
        u.orders.remove(uo);
        u.orders.add(0, uo);
    }

    private static List<UserOrder> filter(User u, Predicate<UserOrder> which) {
        return u.orders.stream().filter(which).toList();
    }

    // ---- JSON helpers ----

    /** A JSON object from key, value pairs (values: JsonElement, String, Number or Boolean). */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            o.add((String) kv[i], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject error(int code, String message) {
        return obj("error", obj("code", code, "message", message));
    }

    private static JsonObject msg(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int num(JsonObject o, String key, int def) {
        String s = str(o, key);
        try {
            return s == null || s.isBlank() ? def : new BigDecimal(s.trim()).intValueExact();
        } catch (ArithmeticException | NumberFormatException e) {
            throw new Fail(3, "Неверное значение поля " + key);
        }
    }

    private static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static List<String> strings(JsonObject needCheck) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : arr(needCheck, "appsListPackages")) if (e.isJsonPrimitive()) out.add(e.getAsString());
        return out;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    private static String money(BigDecimal b) {
        return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }
}
