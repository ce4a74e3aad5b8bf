// Stand-in for the app's REST backend, for local runs and tests: the in-memory state (users,
// tokens, mail, catalogue, user-made exercises and workouts, workout histories, purchases) and the
// handler of every endpoint. All calls run under the server's lock on this object.
package backend;

import backend.BackendServer.ApiError;
import backend.BackendServer.Call;
import backend.BackendServer.Reply;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BackendState {

    /** addBy of the catalogue's exercises and workouts; user ids start above it. */
    static final long CATALOGUE_OWNER = 1;
    static final int TIME = 11, REPS = 12;
    static final int ROLE_USER = 2, ROLE_GUEST = 3;
    static final int VIA_EMAIL = 1, VIA_FACEBOOK = 2, VIA_GOOGLE = 3, VIA_DEVICE = 4;
    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");

    static final class User {
        long id;
        String firstName, lastName, email, passwordMd5, deviceId, fcmToken;
        boolean verified;
        int roleId, signupThrough, platformId;
        long prefId;
        int languageId, measurementId = 1;
        boolean allowWorkout = true;
    }

    static final class Exercise {
        long id, addBy, addDate;
        String name, description, thumbnail;
        List<String> images = new ArrayList<>();
        boolean premium;
        int categoryId, equipmentId, difficultyId, configTypeId, typeCount, rest;
        List<Map<String, Object>> muscleCategories = new ArrayList<>();
    }

    static final class Entry {
        long mappingId, exerciseId;
        int configTypeId, typeCount, rest;
    }

    static final class Workout {
        long id, addBy, addDate;
        String name, description;
        int rest;
        boolean premium;
        List<Entry> entries = new ArrayList<>();
        /** kind ("category", "equipment", "difficulty", "bodyParts") -> links {id, pkId}. */
        Map<String, List<long[]>> links = new LinkedHashMap<>();
    }

    static final class SetLog {
        long id, exerciseId, mappingId;
        String exerciseName, thumbnail, notes;
        int configTypeId, measurementId;
        Integer reps, weight;
    }

    static final class History {
        long id, userId, clientId, workoutId, startDate, completeDate;
        String workoutName, notes;
        List<SetLog> sets = new ArrayList<>();
    }

    static final class Purchase {
        String token, orderId, productId, packageName;
        long userId, purchaseTime, expiry;
        boolean autoRenewing;
    }

    private static final String[] KINDS = {"category", "equipment", "difficulty", "bodyParts"};

    private final String base;
    private final SecureRandom random = new SecureRandom();
    private final List<String> mail = new ArrayList<>();

    private final Map<Long, Map<String, Object>> categories = new LinkedHashMap<>(), equipments = new LinkedHashMap<>(),
            difficulties = new LinkedHashMap<>(), bodyParts = new LinkedHashMap<>(), muscles = new LinkedHashMap<>(),
            subCategories = new LinkedHashMap<>();
    private final Map<String, Integer> periods = new LinkedHashMap<>();

    private final Map<Long, User> users = new TreeMap<>();
    private final Map<String, Long> tokens = new HashMap<>(), verifyLinks = new HashMap<>(), resetLinks = new HashMap<>();
    private final Map<Long, Exercise> exercises = new TreeMap<>();
    private final Map<Long, Workout> workouts = new TreeMap<>();
    private final Map<Long, History> histories = new TreeMap<>();
    private final Map<String, Purchase> purchases = new LinkedHashMap<>();
    private long nextUser = CATALOGUE_OWNER + 1, nextExercise = 1, nextWorkout = 1, nextMapping = 1, nextPk = 1,
            nextHistory = 1, nextSet = 1, nextPref = 1;

    BackendState(String baseUrl, String catalogueJson) {
        this.base = baseUrl;
        loadCatalogue(catalogueJson);
    }

    synchronized List<String> sentMail() {
        return Collections.unmodifiableList(new ArrayList<>(mail));
    }

    // ------------------------------------------------------------------ catalogue

    private void loadCatalogue(String json) {
        Map<String, Object> c = map(parse(json));
        table(c, "categories", categories, "name");
        table(c, "equipments", equipments, "name");
        table(c, "difficulties", difficulties, "name");
        table(c, "bodyParts", bodyParts, "name");
        table(c, "muscles", muscles, "name", "bodyPartId");
        table(c, "muscleCategories", subCategories, "name", "color", "categoryId");
        for (Object o : list(c.get("subscriptionPeriods"))) {
            Map<String, Object> p = map(o);
            periods.put(str(p.get("productIdSuffix")), integer(p.get("months")));
        }
        for (Object o : list(c.get("exercises"))) {
            Map<String, Object> m = map(o);
            Exercise e = new Exercise();
            e.id = lng(m.get("id"));
            e.addBy = CATALOGUE_OWNER;
            e.addDate = lng(m.get("addDate"));
            e.name = str(m.get("name"));
            e.description = str(m.get("description"));
            e.thumbnail = url(str(m.get("thumbnail")));
            for (Object i : list(m.get("images"))) e.images.add(url(str(i)));
            e.premium = Boolean.TRUE.equals(m.get("premium"));
            e.categoryId = integer(m.get("categoryId"));
            e.equipmentId = integer(m.get("equipmentId"));
            e.difficultyId = integer(m.get("difficultyId"));
            e.configTypeId = integer(m.get("configTypeId"));
            e.typeCount = integer(m.get("typeCount"));
            e.rest = integer(m.get("rest"));
            e.muscleCategories = muscleCategories(m.get("muscleCategories"), e.categoryId);
            exercises.put(e.id, e);
            nextExercise = Math.max(nextExercise, e.id + 1);
        }
        for (Object o : list(c.get("workouts"))) {
            Map<String, Object> m = map(o);
            Workout w = new Workout();
            w.id = lng(m.get("id"));
            w.addBy = CATALOGUE_OWNER;
            w.addDate = lng(m.get("addDate"));
            w.name = str(m.get("name"));
            w.description = str(m.get("description"));
            w.rest = integer(m.get("rest"));
            w.premium = Boolean.TRUE.equals(m.get("premium"));
            for (Object x : list(m.get("exerciseList"))) {
                Map<String, Object> em = map(x);
                Entry en = new Entry();
                en.exerciseId = lng(em.get("id"));
                if (!exercises.containsKey(en.exerciseId)) throw new IllegalStateException("catalogue: workout " + w.id + " names unknown exercise " + en.exerciseId);
                en.mappingId = lng(em.get("workoutExerciseMappingId"));
                en.configTypeId = integer(em.get("configTypeId"));
                en.typeCount = integer(em.get("typeCount"));
                en.rest = integer(em.get("rest"));
                nextMapping = Math.max(nextMapping, en.mappingId + 1);
                w.entries.add(en);
            }
            for (String kind : KINDS) setLinks(w, kind, null, null);
            workouts.put(w.id, w);
            nextWorkout = Math.max(nextWorkout, w.id + 1);
        }
    }

    private static Object parse(String json) {
        try {
            return BackendServer.JSON.fromJson(json);
        } catch (Exception e) {
            throw new IllegalStateException("catalogue is not valid JSON: " + e.getMessage(), e);
        }
    }

    private static void table(Map<String, Object> c, String key, Map<Long, Map<String, Object>> into, String... fields) {
        for (Object o : list(c.get(key))) {
            Map<String, Object> src = map(o);
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", integer(src.get("id")));
            for (String f : fields) {
                Object v = src.get(f);
                row.put(f, v instanceof Number ? (Object) integer(v) : v);
            }
            into.put(lng(src.get("id")), row);
        }
    }

    private String url(String s) {
        if (s == null || s.isEmpty()) return null;
        return s.startsWith("http://") || s.startsWith("https://") ? s : base + s;
    }

    // ------------------------------------------------------------------ accounts

    User userForToken(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    private User byEmail(String email) {
        if (email == null) return null;
        for (User u : users.values()) if (u.email != null && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User newUser(Call c) {
        User u = new User();
        u.id = nextUser++;
        u.prefId = nextPref++;
        u.languageId = c.languageId != null ? c.languageId : 9;
        users.put(u.id, u);
        return u;
    }

    private String issueToken(User u) {
        String t = hex(16);
        tokens.put(t, u.id);
        return t;
    }

    private void endTokens(User u, String keep) {
        tokens.entrySet().removeIf(e -> e.getValue() == u.id && !e.getKey().equals(keep));
    }

    private boolean subscribed(User u) {
        long now = System.currentTimeMillis();
        for (Purchase p : purchases.values()) if (p.userId == u.id && p.expiry > now) return true;
        return false;
    }

    private Map<String, Object> preferences(User u) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id", u.prefId);
        p.put("userId", u.id);
        p.put("languageId", u.languageId);
        p.put("measurementId", u.measurementId);
        p.put("allowWorkout", u.allowWorkout);
        return p;
    }

    private Map<String, Object> login(User u, String token) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", u.id);
        m.put("firstName", u.firstName);
        m.put("lastName", u.lastName);
        m.put("name", fullName(u));
        m.put("email", u.email);
        m.put("accessToken", token);
        m.put("deviceId", u.deviceId);
        m.put("roleId", u.roleId);
        m.put("signupThrough", u.signupThrough);
        m.put("platformId", u.platformId);
        m.put("status", u.verified ? 1 : 0);
        m.put("subscribed", subscribed(u));
        m.put("preferenceResponse", preferences(u));
        return m;
    }

    private static String fullName(User u) {
        return ((u.firstName == null ? "" : u.firstName) + " " + (u.lastName == null ? "" : u.lastName)).trim();
    }

    private void sendMail(String to, String subject, String text, String link) {
        String m = "To: " + to + "\nSubject: " + subject + "\n\n" + text + "\n" + link + "\n";
        mail.add(m);
        System.out.println("[backend mail]\n" + m);
    }

    private void sendVerification(User u) {
        verifyLinks.values().removeIf(id -> id == u.id);
        String t = hex(16);
        verifyLinks.put(t, u.id);
        sendMail(u.email, "Verify your e-mail address",
                "Hello " + u.firstName + ",\nplease confirm your e-mail address by opening this link:", base + "mail/verify/" + t);
    }

    /** GET mail/verify/{token}: {email or null, page text}. */
    String[] followVerifyLink(String token) {
        Long id = verifyLinks.remove(token);
        User u = id == null ? null : users.get(id);
        if (u == null) return new String[]{null, "This verification link is invalid or has already been used."};
        u.verified = true;
        return new String[]{u.email, "Thank you. The e-mail address " + u.email + " is verified; you can sign in now."};
    }

    /** GET mail/reset/{token}: sets a new random password and shows it. */
    String[] followResetLink(String token) {
        Long id = resetLinks.remove(token);
        User u = id == null ? null : users.get(id);
        if (u == null) return new String[]{null, "This password reset link is invalid or has already been used."};
        String pw = hex(5);
        u.passwordMd5 = md5(pw);
        u.verified = true;
        endTokens(u, "");
        return new String[]{u.email, "The password of " + u.email + " has been reset.\nYour new password: " + pw
                + "\nPlease sign in with it and change it in the settings."};
    }

    Reply signUp(Call c) {
        Map<String, Object> b = c.body();
        String first = trim(str(b.get("firstName"))), last = trim(str(b.get("lastName")));
        String email = trim(str(b.get("email"))), pw = trim(str(b.get("password")));
        if (first == null && trim(str(b.get("name"))) != null) {
            String[] n = trim(str(b.get("name"))).split("\\s+", 2);
            first = n[0];
            last = n.length > 1 ? n[1] : last;
        }
        if (first == null) throw new ApiError(400, "Please enter your first name");
        if (email == null || !EMAIL.matcher(email).matches()) throw new ApiError(400, "Please enter a valid e-mail address");
        if (pw == null) throw new ApiError(400, "Please enter a password");
        if (byEmail(email) != null) throw new ApiError(409, "An account with the e-mail " + email + " already exists");
        User u = newUser(c);
        u.firstName = first;
        u.lastName = last == null ? "" : last;
        u.email = email;
        u.passwordMd5 = pw;
        u.roleId = ROLE_USER;
        u.signupThrough = VIA_EMAIL;
        u.platformId = integer(b.get("platformId"));
        u.deviceId = str(b.get("deviceId"));
        sendVerification(u);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("email", email);
        return new Reply(true, 4003, "Signed up. Please verify your e-mail with the link sent to " + email + ".", d);
    }

    Reply signIn(Call c) {
        Map<String, Object> b = c.body();
        String email = trim(str(b.get("email"))), pw = trim(str(b.get("password")));
        if (email == null || pw == null) throw new ApiError(400, "Please enter your e-mail and password");
        User u = byEmail(email);
        if (u == null) throw new ApiError(404, "No account exists for " + email);
        if (u.passwordMd5 == null) throw new ApiError(400, "This account signs in with Facebook or Google");
        if (!sameMd5(u.passwordMd5, pw)) throw new ApiError(401, "The password is incorrect");
        if (!u.verified) return new Reply(false, 4007, "Please verify your e-mail address first. We sent a link to " + u.email + ".", null);
        if (str(b.get("deviceId")) != null) u.deviceId = str(b.get("deviceId"));
        if (b.get("platformId") != null) u.platformId = integer(b.get("platformId"));
        return Reply.ok("Signed in", login(u, issueToken(u)));
    }

    Reply guestLogin(Call c) {
        Map<String, Object> b = c.body();
        String device = trim(str(b.get("deviceId")));
        if (device == null) throw new ApiError(400, "The device id is missing");
        User u = null;
        for (User x : users.values()) if (x.roleId == ROLE_GUEST && device.equals(x.deviceId)) u = x;
        if (u == null) {
            u = newUser(c);
            u.firstName = "Guest";
            u.lastName = "";
            u.deviceId = device;
            u.roleId = ROLE_GUEST;
            u.signupThrough = VIA_DEVICE;
            u.verified = true;
        }
        u.platformId = integer(b.get("platformId"));
        return Reply.ok("Signed in as a guest", login(u, issueToken(u)));
    }

    Reply facebookAuth(Call c) {
        Map<String, Object> b = c.body();
        String token = trim(str(b.get("accessToken")));
        long expiry = lng(b.get("expiryDays"));
        if (token == null || !token.startsWith("fb-") || !EMAIL.matcher(token.substring(3)).matches()) {
            throw new ApiError(400, "The Facebook sign-in could not be verified");
        }
        if (expiry > 0 && expiry < System.currentTimeMillis()) throw new ApiError(400, "The Facebook sign-in has expired");
        return social(c, token.substring(3), VIA_FACEBOOK, integer(b.get("platformId")));
    }

    Reply googleAuth(Call c) {
        Map<String, Object> b = c.body();
        String code = trim(str(b.get("authCode")));
        if (code == null || !code.startsWith("code-") || !EMAIL.matcher(code.substring(5)).matches()) {
            throw new ApiError(400, "The Google sign-in could not be verified");
        }
        return social(c, code.substring(5), VIA_GOOGLE, integer(b.get("platformId")));
    }

    private Reply social(Call c, String email, int via, int platform) {
        User u = byEmail(email);
        if (u == null) {
            u = newUser(c);
            String local = email.substring(0, email.indexOf('@'));
            String[] parts = local.split("[._\\-+]+", 2);
            u.firstName = capital(parts[0]);
            u.lastName = parts.length > 1 ? capital(parts[1]) : "";
            u.email = email;
            u.roleId = ROLE_USER;
            u.signupThrough = via;
        }
        u.verified = true;
        u.platformId = platform;
        return Reply.ok("Signed in", login(u, issueToken(u)));
    }

    Reply resendVerification(Call c) {
        User u = byEmail(c.path.get("email"));
        if (u == null) throw new ApiError(404, "No account exists for " + c.path.get("email"));
        if (u.verified) throw new ApiError(400, "This e-mail address is already verified");
        sendVerification(u);
        return Reply.ok("A new verification link has been sent to " + u.email, new LinkedHashMap<>());
    }

    Reply forgotPassword(Call c) {
        User u = byEmail(c.path.get("email"));
        if (u == null) throw new ApiError(404, "No account exists for " + c.path.get("email"));
        resetLinks.values().removeIf(id -> id == u.id);
        String t = hex(16);
        resetLinks.put(t, u.id);
        sendMail(u.email, "Reset your password",
                "Hello " + u.firstName + ",\nopen this link to get a new password:", base + "mail/reset/" + t);
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("email", u.email);
        return Reply.ok("A password reset link has been sent to " + u.email, d);
    }

    Reply signOut(Call c) {
        tokens.remove(c.token);
        return Reply.ok("Signed out", null);
    }

    Reply getProfile(Call c) {
        return Reply.ok("Profile", login(c.user, c.token));
    }

    Reply saveProfile(Call c) {
        Map<String, Object> b = c.body();
        User u = c.user;
        String first = trim(str(b.get("firstName"))), last = trim(str(b.get("lastName"))), email = trim(str(b.get("email")));
        if (b.containsKey("firstName") && first == null) throw new ApiError(400, "Please enter your first name");
        if (email != null) {
            if (!EMAIL.matcher(email).matches()) throw new ApiError(400, "Please enter a valid e-mail address");
            User other = byEmail(email);
            if (other != null && other != u) throw new ApiError(409, "An account with the e-mail " + email + " already exists");
            u.email = email;
        }
        if (first != null) u.firstName = first;
        if (b.containsKey("lastName")) u.lastName = last == null ? "" : last;
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("firstName", u.firstName);
        d.put("lastName", u.lastName);
        d.put("email", u.email);
        return Reply.ok("Profile updated", d);
    }

    Reply getPreferences(Call c) {
        return Reply.ok("Preferences", preferences(c.user));
    }

    Reply savePreferences(Call c) {
        Map<String, Object> b = c.body();
        User u = c.user;
        if (b.get("measurementId") != null) {
            int m = integer(b.get("measurementId"));
            if (m != 1 && m != 2) throw new ApiError(400, "measurementId must be 1 (metric) or 2 (imperial)");
            u.measurementId = m;
        }
        if (b.get("languageId") != null && integer(b.get("languageId")) > 0) u.languageId = integer(b.get("languageId"));
        if (b.get("allowWorkout") != null) u.allowWorkout = Boolean.TRUE.equals(b.get("allowWorkout"));
        return Reply.ok("Preferences saved", preferences(u));
    }

    Reply changePassword(Call c) {
        Map<String, Object> b = c.body();
        User u = c.user;
        String old = trim(str(b.get("password"))), pw = trim(str(b.get("newPassword"))), confirm = trim(str(b.get("confirmPassword")));
        if (u.passwordMd5 == null) throw new ApiError(400, "This account has no password; it signs in with Facebook, Google or as a guest");
        if (old == null || !sameMd5(u.passwordMd5, old)) throw new ApiError(401, "The current password is incorrect");
        if (pw == null) throw new ApiError(400, "Please enter a new password");
        if (!pw.equalsIgnoreCase(confirm == null ? "" : confirm)) throw new ApiError(400, "The new password and its confirmation differ");
        if (sameMd5(u.passwordMd5, pw)) throw new ApiError(400, "The new password must differ from the current one");
        u.passwordMd5 = pw;
        endTokens(u, c.token);
        return Reply.ok("Password changed", null);
    }

    Reply firebaseToken(Call c) {
        String t = trim(str(c.body().get("token")));
        if (t == null) throw new ApiError(400, "The token is missing");
        c.user.fcmToken = t;
        return Reply.ok("Token saved", new LinkedHashMap<>());
    }

    Reply subscribe(Call c) {
        Map<String, Object> b = c.body();
        User u = c.user;
        if (u.roleId == ROLE_GUEST) throw new ApiError(403, "Please sign up before subscribing");
        String token = trim(str(b.get("purchaseToken"))), product = trim(str(b.get("productId")));
        long time = lng(b.get("purchaseTime"));
        if (token == null || product == null || time <= 0) throw new ApiError(400, "purchaseToken, productId and purchaseTime are required");
        Integer months = null;
        for (Map.Entry<String, Integer> p : periods.entrySet()) if (product.endsWith(p.getKey())) months = p.getValue();
        if (months == null) throw new ApiError(400, "Unknown product " + product);
        long expiry = ZonedDateTime.ofInstant(Instant.ofEpochMilli(time), ZoneOffset.UTC).plusMonths(months).toInstant().toEpochMilli();
        Purchase p = purchases.get(token);
        int code;
        String msg;
        if (p != null && p.userId != u.id) {
            code = 3;
            msg = "This store account's subscription already belongs to another user.";
        } else if (expiry <= System.currentTimeMillis()) {
            code = 7;
            msg = "This subscription has expired.";
        } else if (p != null) {
            code = 4;
            msg = "Your subscription is already active.";
        } else {
            p = new Purchase();
            p.token = token;
            p.userId = u.id;
            purchases.put(token, p);
            code = 1;
            msg = "Your subscription is active.";
        }
        if (code == 1 || code == 4) {
            p.orderId = str(b.get("orderId"));
            p.productId = product;
            p.packageName = str(b.get("packageName"));
            p.purchaseTime = time;
            p.expiry = expiry;
            p.autoRenewing = Boolean.TRUE.equals(b.containsKey("autoRenewing") ? b.get("autoRenewing") : b.get("isAutoRenewing"));
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("code", code);
        return Reply.ok(msg, d);
    }

    // ------------------------------------------------------------------ master data

    Reply masterData(Call c) {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("categories", rows(categories));
        d.put("equipments", rows(equipments));
        d.put("difficulties", rows(difficulties));
        d.put("bodyParts", rows(bodyParts));
        d.put("muscles", rows(muscles));
        return Reply.ok("Master data", d);
    }

    Reply muscle(Call c) {
        Map<String, Object> m = muscles.get(c.id("id"));
        if (m == null) throw new ApiError(404, "Muscle " + c.path.get("id") + " not found");
        return Reply.ok("Muscle", new LinkedHashMap<>(m));
    }

    private static List<Object> rows(Map<Long, Map<String, Object>> t) {
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> m : t.values()) l.add(new LinkedHashMap<>(m));
        return l;
    }

    private static Map<String, Object> ref(Map<Long, Map<String, Object>> t, long id) {
        Map<String, Object> m = t.get(id);
        if (m == null) return null;
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", m.get("id"));
        r.put("name", m.get("name"));
        return r;
    }

    // ------------------------------------------------------------------ exercises

    private boolean visible(long addBy, User u) {
        return addBy == CATALOGUE_OWNER || addBy == u.id;
    }

    private Exercise ownExerciseOrVisible(long id, User u, boolean own) {
        Exercise e = exercises.get(id);
        if (e == null || !visible(e.addBy, u)) throw new ApiError(404, "Exercise " + id + " not found");
        if (own && e.addBy != u.id) throw new ApiError(403, "You can only change or delete exercises you created");
        return e;
    }

    private List<Long> muscleGroupIds(Exercise e) {
        Set<Long> ids = new LinkedHashSet<>();
        for (Map<String, Object> mc : e.muscleCategories) for (Object g : list(mc.get("bodyParts"))) ids.add(lng(map(g).get("id")));
        return new ArrayList<>(ids);
    }

    private List<Object> refs(Map<Long, Map<String, Object>> t, List<Long> ids) {
        List<Object> l = new ArrayList<>();
        for (long id : ids) {
            Map<String, Object> r = ref(t, id);
            if (r != null) l.add(r);
        }
        return l;
    }

    private Map<String, Object> exerciseDetail(Exercise e, Entry en) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.id);
        m.put("name", e.name);
        m.put("description", e.description);
        m.put("thumbnail", e.thumbnail);
        m.put("images", new ArrayList<>(e.images));
        m.put("premium", e.premium);
        m.put("configTypeId", en != null ? en.configTypeId : e.configTypeId);
        m.put("typeCount", en != null ? en.typeCount : e.typeCount);
        m.put("rest", en != null ? en.rest : e.rest);
        m.put("workoutExerciseMappingId", en != null ? en.mappingId : 0L);
        m.put("category", ref(categories, e.categoryId));
        m.put("equipment", ref(equipments, e.equipmentId));
        m.put("difficulty", ref(difficulties, e.difficultyId));
        m.put("categoryId", e.categoryId);
        m.put("difficultyId", e.difficultyId);
        m.put("equipmentId", e.equipmentId);
        m.put("muscleGroups", refs(bodyParts, muscleGroupIds(e)));
        m.put("muscleCategories", deepCopy(e.muscleCategories));
        m.put("addBy", e.addBy);
        m.put("addDate", e.addDate);
        return m;
    }

    private Map<String, Object> exerciseRow(Exercise e) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", e.id);
        m.put("name", e.name);
        m.put("thumbnail", e.thumbnail);
        m.put("bodyPart", refs(bodyParts, muscleGroupIds(e)));
        m.put("category", ref(categories, e.categoryId));
        m.put("equipment", ref(equipments, e.equipmentId));
        m.put("difficulty", ref(difficulties, e.difficultyId));
        m.put("categoryId", e.categoryId);
        m.put("difficultyId", e.difficultyId);
        m.put("equipmentId", e.equipmentId);
        m.put("addBy", e.addBy);
        m.put("premium", e.premium);
        m.put("configTypeId", e.configTypeId);
        m.put("typeCount", e.typeCount);
        m.put("rest", e.rest);
        return m;
    }

    /** Filter, name, createdByMe, sort and paging of ExerciseRequest over rows of either kind. */
    private <T> List<T> search(Map<String, Object> req, User u, List<T> items, Map<T, Object[]> attrs, Comparator<T> defaultOrder) {
        List<Set<Long>> wanted = new ArrayList<>();
        for (String k : new String[]{"categoryIds", "difficultyIds", "equipmentIds", "muscleGroupIds"}) wanted.add(idSet(req.get(k)));
        boolean exact = !Boolean.FALSE.equals(bool(req.get("exact")));
        boolean mine = Boolean.TRUE.equals(bool(req.get("createdByMe")));
        String name = trim(str(req.get("name")));
        List<T> out = new ArrayList<>();
        for (T item : items) {
            Object[] a = attrs.get(item); // name, addBy, addDate, Set<Long> x4 (category, difficulty, equipment, groups)
            if (mine && (Long) a[1] != u.id) continue;
            if (name != null && !((String) a[0]).toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) continue;
            boolean anyFilter = false, anyHit = false, allHit = true;
            for (int k = 0; k < 4; k++) {
                if (wanted.get(k).isEmpty()) continue;
                anyFilter = true;
                boolean hit = !Collections.disjoint(wanted.get(k), (Set<?>) a[3 + k]);
                anyHit |= hit;
                allHit &= hit;
            }
            if (anyFilter && !(exact ? allHit : anyHit)) continue;
            out.add(item);
        }
        Integer sort = integer0(req.get("sortBy"));
        Comparator<T> byName = Comparator.comparing(t -> ((String) attrs.get(t)[0]).toLowerCase(Locale.ROOT));
        if (sort != null && sort == 8) out.sort(byName);
        else if (sort != null && sort == 9) out.sort(byName.reversed());
        else if (sort != null && sort == 10) out.sort(Comparator.comparing((T t) -> (Long) attrs.get(t)[2]).reversed());
        else out.sort(defaultOrder);
        return page(out, req);
    }

    private static <T> List<T> page(List<T> l, Map<String, Object> req) {
        Integer off = integer0(req.get("offset")), lim = integer0(req.get("limit"));
        int from = Math.min(l.size(), Math.max(0, off == null ? 0 : off));
        int to = lim == null || lim <= 0 ? l.size() : Math.min(l.size(), from + lim);
        return new ArrayList<>(l.subList(from, to));
    }

    private Object[] attrs(Exercise e) {
        return new Object[]{e.name, e.addBy, e.addDate, one(e.categoryId), one(e.difficultyId), one(e.equipmentId),
                new HashSet<>(muscleGroupIds(e))};
    }

    private List<Exercise> visibleExercises(User u) {
        List<Exercise> l = new ArrayList<>();
        for (Exercise e : exercises.values()) if (visible(e.addBy, u)) l.add(e);
        return l;
    }

    Reply searchExercises(Call c) {
        Map<String, Object> req = c.body();
        Map<Exercise, Object[]> a = new HashMap<>();
        List<Exercise> all = visibleExercises(c.user);
        for (Exercise e : all) a.put(e, attrs(e));
        List<Object> rows = new ArrayList<>();
        for (Exercise e : search(req, c.user, all, a, Comparator.comparingLong((Exercise e) -> e.id))) rows.add(exerciseRow(e));
        return Reply.ok(rows.isEmpty() ? "No exercises found" : "Exercises", rows);
    }

    Reply exerciseDetails(Call c) {
        return Reply.ok("Exercise", exerciseDetail(ownExerciseOrVisible(c.id("id"), c.user, false), null));
    }

    Reply createExercise(Call c) {
        Map<String, Object> b = c.body();
        Exercise e = new Exercise();
        applyExercise(e, b);
        e.id = nextExercise++;
        e.addBy = c.user.id;
        e.addDate = System.currentTimeMillis();
        e.thumbnail = base + "img/exercise-" + e.id + ".png";
        e.images.add(e.thumbnail);
        exercises.put(e.id, e);
        return Reply.ok("Exercise created", exerciseDetail(e, null));
    }

    Reply editExercise(Call c) {
        Map<String, Object> b = c.body();
        if (b.get("id") == null) throw new ApiError(400, "The exercise id is missing");
        Exercise e = ownExerciseOrVisible(lng(b.get("id")), c.user, true);
        Exercise check = new Exercise();
        applyExercise(check, b); // validate fully before changing anything
        applyExercise(e, b);
        return Reply.ok("Exercise updated", exerciseDetail(e, null));
    }

    private void applyExercise(Exercise e, Map<String, Object> b) {
        String name = trim(str(b.get("name")));
        if (name == null) throw new ApiError(400, "Please enter the exercise name");
        int cat = refId(b.get("category"), categories, "category", true);
        int eq = refId(b.get("equipment"), equipments, "equipment", false);
        int diff = refId(b.get("difficulty"), difficulties, "difficulty", false);
        List<Map<String, Object>> mcs = muscleCategories(b.get("muscleCategories"), cat);
        boolean any = false;
        for (Map<String, Object> mc : mcs) any |= !list(mc.get("bodyParts")).isEmpty();
        if (!any) throw new ApiError(400, "Please select at least one muscle group");
        e.name = name;
        e.categoryId = cat;
        e.equipmentId = eq;
        e.difficultyId = diff;
        e.muscleCategories = mcs;
    }

    private static int refId(Object o, Map<Long, Map<String, Object>> t, String what, boolean required) {
        Map<String, Object> m = o instanceof Map ? map(o) : null;
        if (m == null || m.get("id") == null || integer(m.get("id")) == 0) {
            if (required) throw new ApiError(400, "Please choose a " + what);
            return 0;
        }
        int id = integer(m.get("id"));
        if (!t.containsKey((long) id)) throw new ApiError(400, "Unknown " + what + " " + id);
        return id;
    }

    /** Normalises muscleCategories (from the catalogue or a request) into the full stored shape. */
    private List<Map<String, Object>> muscleCategories(Object o, int categoryId) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Object x : list(o)) {
            Map<String, Object> in = map(x);
            long id = lng(in.get("id"));
            Map<String, Object> sub = subCategories.get(id);
            if (sub == null) throw new ApiError(400, "Unknown muscle category " + id);
            if (integer(sub.get("categoryId")) != categoryId) {
                throw new ApiError(400, "Muscle category " + id + " does not belong to category " + categoryId);
            }
            Object groupsIn = in.containsKey("bodyParts") ? in.get("bodyParts") : in.get("muscleGroups");
            List<Object> groups = new ArrayList<>();
            for (Object g : list(groupsIn)) {
                Map<String, Object> gm = map(g);
                long gid = lng(gm.get("id"));
                Map<String, Object> bp = bodyParts.get(gid);
                if (bp == null) throw new ApiError(400, "Unknown muscle group " + gid);
                List<Object> ms = new ArrayList<>();
                for (Object mu : list(gm.get("muscles"))) {
                    long mid = mu instanceof Map ? lng(map(mu).get("id")) : lng(mu);
                    Map<String, Object> mm = muscles.get(mid);
                    if (mm == null) throw new ApiError(400, "Unknown muscle " + mid);
                    if (lng(mm.get("bodyPartId")) != gid) throw new ApiError(400, "Muscle " + mid + " is not part of muscle group " + gid);
                    ms.add(new LinkedHashMap<>(mm));
                }
                Map<String, Object> gr = ref(bodyParts, gid);
                gr.put("muscles", ms);
                groups.add(gr);
            }
            Map<String, Object> mc = new LinkedHashMap<>();
            mc.put("id", id);
            mc.put("name", sub.get("name"));
            mc.put("color", sub.get("color"));
            mc.put("bodyParts", groups);
            out.add(mc);
        }
        return out;
    }

    Reply deleteExercise(Call c) {
        Exercise e = ownExerciseOrVisible(c.id("id"), c.user, true);
        for (Workout w : workouts.values()) {
            if (w.addBy != c.user.id) continue;
            for (Entry en : w.entries) {
                if (en.exerciseId == e.id) throw new ApiError(409, "\"" + e.name + "\" is used in your workout \"" + w.name + "\"; remove it there first");
            }
        }
        exercises.remove(e.id);
        return Reply.ok("Exercise deleted", new LinkedHashMap<>());
    }

    // ------------------------------------------------------------------ workouts

    private Workout workout(long id, User u, boolean own) {
        Workout w = workouts.get(id);
        if (w == null || !visible(w.addBy, u)) throw new ApiError(404, "Workout " + id + " not found");
        if (own && w.addBy != u.id) throw new ApiError(403, "You can only change or delete workouts you created");
        return w;
    }

    private Map<Long, Map<String, Object>> kindTable(String kind) {
        switch (kind) {
            case "category": return categories;
            case "equipment": return equipments;
            case "difficulty": return difficulties;
            default: return bodyParts;
        }
    }

    /**
     * Sets a workout's links of one kind from the request's list (ids checked, a pkId of an
     * existing link of the same id kept), or, when none is given, from its exercises.
     */
    private void setLinks(Workout w, String kind, Object requested, List<long[]> old) {
        Map<Long, Map<String, Object>> t = kindTable(kind);
        Set<Long> ids = new LinkedHashSet<>();
        for (Object o : list(requested)) {
            long id = lng(map(o).get("id"));
            if (!t.containsKey(id)) throw new ApiError(400, "Unknown " + kind + " " + id);
            ids.add(id);
        }
        if (ids.isEmpty()) {
            for (Entry en : w.entries) {
                Exercise e = exercises.get(en.exerciseId);
                if (e == null) continue;
                if (kind.equals("bodyParts")) ids.addAll(muscleGroupIds(e));
                else {
                    long id = kind.equals("category") ? e.categoryId : kind.equals("equipment") ? e.equipmentId : e.difficultyId;
                    if (id > 0) ids.add(id);
                }
            }
        }
        List<long[]> links = new ArrayList<>();
        for (long id : ids) {
            long pk = 0;
            if (old != null) for (long[] l : old) if (l[0] == id) pk = l[1];
            links.add(new long[]{id, pk > 0 ? pk : nextPk++});
        }
        w.links.put(kind, links);
    }

    private Map<String, Object> workoutDetail(Workout w) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", w.id);
        m.put("name", w.name);
        m.put("description", w.description);
        m.put("rest", w.rest);
        m.put("premium", w.premium);
        List<Object> list = new ArrayList<>();
        for (Entry en : w.entries) {
            Exercise e = exercises.get(en.exerciseId);
            if (e != null) list.add(exerciseDetail(e, en));
        }
        m.put("exerciseList", list);
        m.put("workoutExerciseConfigs", new ArrayList<>());
        for (String kind : KINDS) {
            List<Object> l = new ArrayList<>();
            for (long[] link : w.links.get(kind)) {
                Map<String, Object> r = ref(kindTable(kind), link[0]);
                if (r == null) continue;
                r.put("pkId", link[1]);
                l.add(r);
            }
            m.put(kind, l);
        }
        m.put("addBy", w.addBy);
        m.put("addDate", w.addDate);
        m.put("totalSets", w.entries.size());
        m.put("totalExercises", distinctExercises(w).size());
        return m;
    }

    private static Set<Long> distinctExercises(Workout w) {
        Set<Long> s = new LinkedHashSet<>();
        for (Entry en : w.entries) s.add(en.exerciseId);
        return s;
    }

    private Map<String, Object> workoutRow(Workout w) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", w.id);
        m.put("addBy", w.addBy);
        m.put("name", w.name);
        m.put("premium", w.premium);
        List<Object> images = new ArrayList<>();
        for (Entry en : w.entries) {
            Exercise e = exercises.get(en.exerciseId);
            if (e == null) continue;
            Map<String, Object> img = new LinkedHashMap<>();
            img.put("id", e.id);
            img.put("name", e.thumbnail);
            images.add(img);
        }
        m.put("images", images);
        m.put("totalSets", w.entries.size());
        return m;
    }

    private Set<Long> linkIds(Workout w, String kind) {
        Set<Long> s = new HashSet<>();
        for (long[] l : w.links.get(kind)) s.add(l[0]);
        return s;
    }

    Reply searchWorkouts(Call c) {
        Map<String, Object> req = c.body();
        Map<Workout, Object[]> a = new HashMap<>();
        List<Workout> all = new ArrayList<>();
        for (Workout w : workouts.values()) {
            if (!visible(w.addBy, c.user)) continue;
            all.add(w);
            a.put(w, new Object[]{w.name, w.addBy, w.addDate, linkIds(w, "category"), linkIds(w, "difficulty"),
                    linkIds(w, "equipment"), linkIds(w, "bodyParts")});
        }
        List<Object> rows = new ArrayList<>();
        for (Workout w : search(req, c.user, all, a, Comparator.comparingLong((Workout w) -> w.id))) rows.add(workoutRow(w));
        return Reply.ok(rows.isEmpty() ? "No workouts found" : "Workouts", rows);
    }

    Reply workoutDetails(Call c) {
        return Reply.ok("Workout", workoutDetail(workout(c.id("id"), c.user, false)));
    }

    Reply workoutExerciseList(Call c) {
        Map<String, Object> req = c.body();
        if (req.get("id") == null) throw new ApiError(400, "The workout id is missing");
        Workout w = workout(lng(req.get("id")), c.user, false);
        List<Object> list = new ArrayList<>();
        for (Entry en : w.entries) {
            Exercise e = exercises.get(en.exerciseId);
            if (e != null) list.add(exerciseDetail(e, en));
        }
        return Reply.ok("Exercises of " + w.name, page(list, req));
    }

    Reply createWorkout(Call c) {
        Workout w = new Workout();
        applyWorkout(w, c.body(), c.user);
        w.id = nextWorkout++;
        w.addBy = c.user.id;
        w.addDate = System.currentTimeMillis();
        workouts.put(w.id, w);
        return Reply.ok("Workout created", workoutDetail(w));
    }

    Reply editWorkout(Call c) {
        Map<String, Object> b = c.body();
        if (b.get("id") == null) throw new ApiError(400, "The workout id is missing");
        Workout w = workout(lng(b.get("id")), c.user, true);
        Workout check = new Workout();
        applyWorkout(check, b, c.user); // validate fully before changing anything
        applyWorkout(w, b, c.user);
        return Reply.ok("Workout updated", workoutDetail(w));
    }

    private void applyWorkout(Workout w, Map<String, Object> b, User u) {
        String name = trim(str(b.get("name")));
        if (name == null) throw new ApiError(400, "Please enter the workout name");
        Integer rest = integer0(b.get("rest"));
        if (rest != null && rest < 0) throw new ApiError(400, "The rest time cannot be negative");
        List<Object> list = list(b.get("exerciseList"));
        if (list.isEmpty()) throw new ApiError(400, "Please add at least one exercise");
        List<Entry> entries = new ArrayList<>();
        for (Object o : list) {
            Map<String, Object> m = map(o);
            if (m.get("id") == null) throw new ApiError(400, "An exercise of the workout has no id");
            Entry en = new Entry();
            en.exerciseId = ownExerciseOrVisible(lng(m.get("id")), u, false).id;
            en.configTypeId = integer(m.get("configTypeId")) == REPS ? REPS : TIME;
            en.typeCount = integer(m.get("typeCount")) > 0 ? integer(m.get("typeCount")) : en.configTypeId == REPS ? 1 : 20;
            en.rest = Math.max(0, integer(m.get("rest")));
            entries.add(en);
        }
        for (Entry en : entries) en.mappingId = nextMapping++;
        w.name = name;
        w.rest = rest == null ? 20 : rest;
        w.entries = entries;
        Map<String, List<long[]>> old = new HashMap<>(w.links);
        for (String kind : KINDS) setLinks(w, kind, b.get(kind), old.get(kind));
    }

    Reply deleteWorkout(Call c) {
        Workout w = workout(c.id("id"), c.user, true);
        workouts.remove(w.id);
        return Reply.ok("Workout deleted", new LinkedHashMap<>());
    }

    // ------------------------------------------------------------------ workout logs and history

    Reply uploadLogs(Call c) {
        Object o = c.json();
        if (!(o instanceof List)) throw new ApiError(400, "The request body must be a JSON array of workout logs");
        List<History> fresh = new ArrayList<>();
        for (Object x : (List<?>) o) {
            if (!(x instanceof Map)) throw new ApiError(400, "Each workout log must be a JSON object");
            Map<String, Object> m = map(x);
            if (m.get("id") == null) throw new ApiError(400, "A workout log has no id");
            long clientId = lng(m.get("id")), start = lng(m.get("startDate")), end = lng(m.get("completeDate"));
            if (start <= 0) throw new ApiError(400, "Workout log " + clientId + " has no startDate");
            boolean known = false;
            for (History h : histories.values()) known |= h.userId == c.user.id && h.clientId == clientId && h.startDate == start;
            for (History h : fresh) known |= h.clientId == clientId && h.startDate == start;
            if (known) continue; // already stored: an upload that is sent again
            History h = new History();
            h.userId = c.user.id;
            h.clientId = clientId;
            h.workoutId = lng(m.get("workoutId"));
            Workout w = workouts.get(h.workoutId);
            h.workoutName = w != null ? w.name : "Workout " + h.workoutId;
            h.startDate = start;
            h.completeDate = Math.max(start, end);
            h.notes = str(m.get("notes"));
            for (Object s : list(m.get("workoutExeHistory"))) {
                Map<String, Object> sm = map(s);
                SetLog set = new SetLog();
                set.exerciseId = lng(sm.get("exerciseId"));
                Exercise e = exercises.get(set.exerciseId);
                set.exerciseName = e != null ? e.name : "Exercise " + set.exerciseId;
                set.thumbnail = e != null ? e.thumbnail : null;
                set.mappingId = lng(sm.get("workoutExerciseMappingId"));
                int ct = integer(sm.containsKey("configurationTypeId") ? sm.get("configurationTypeId") : sm.get("configTypeId"));
                set.configTypeId = ct == REPS ? REPS : TIME;
                set.reps = integer0(sm.get("reps"));
                set.weight = integer0(sm.get("weight"));
                set.notes = str(sm.get("notes"));
                int mid = integer(sm.get("measurementId"));
                set.measurementId = mid == 1 || mid == 2 ? mid : c.user.measurementId;
                h.sets.add(set);
            }
            fresh.add(h);
        }
        for (History h : fresh) {
            h.id = nextHistory++;
            for (SetLog s : h.sets) s.id = nextSet++;
            histories.put(h.id, h);
        }
        return Reply.ok(fresh.size() + " workout log(s) saved", new LinkedHashMap<>());
    }

    private List<History> historiesOf(User u) {
        List<History> l = new ArrayList<>();
        for (History h : histories.values()) if (h.userId == u.id) l.add(h);
        return l;
    }

    private History history(long id, User u) {
        History h = histories.get(id);
        if (h == null || h.userId != u.id) throw new ApiError(404, "Workout history " + id + " not found");
        return h;
    }

    Reply calendar(Call c) {
        Map<String, Object> b = c.body();
        ZoneOffset off = offset(b.get("utcOffset"));
        LocalDate from = day(lng(b.get("fromDate")), off), to = day(lng(b.get("toDate")), off);
        Map<LocalDate, Integer> counts = new TreeMap<>();
        for (History h : historiesOf(c.user)) {
            LocalDate d = day(h.startDate, off);
            if (!d.isBefore(from) && !d.isAfter(to)) counts.merge(d, 1, Integer::sum);
        }
        List<Object> rows = new ArrayList<>();
        for (Map.Entry<LocalDate, Integer> e : counts.entrySet()) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("workoutDate", e.getKey().toString());
            r.put("workoutCount", e.getValue());
            rows.add(r);
        }
        return Reply.ok("Workout days", rows);
    }

    Reply fetchLogs(Call c) {
        Map<String, Object> b = c.body();
        long from = lng(b.get("fromDate")), to = lng(b.get("toDate"));
        String name = trim(str(b.get("name")));
        List<History> found = new ArrayList<>();
        for (History h : historiesOf(c.user)) {
            if (h.startDate < from || h.startDate >= to) continue;
            if (name != null && !h.workoutName.toLowerCase(Locale.ROOT).contains(name.toLowerCase(Locale.ROOT))) continue;
            found.add(h);
        }
        found.sort(Comparator.comparingLong((History h) -> h.startDate).reversed());
        List<Object> rows = new ArrayList<>();
        for (History h : found) {
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("workHisId", h.id);
            r.put("workoutName", h.workoutName);
            r.put("exeHisSet", h.sets.size());
            List<Object> exe = new ArrayList<>();
            for (SetLog s : h.sets) {
                Map<String, Object> x = new LinkedHashMap<>();
                x.put("exerciseId", s.exerciseId);
                x.put("imgUrl", thumbnail(s));
                exe.add(x);
            }
            r.put("exeList", exe);
            rows.add(r);
        }
        return Reply.ok(rows.isEmpty() ? "No workouts logged" : "Workout logs", rows);
    }

    private String thumbnail(SetLog s) {
        Exercise e = exercises.get(s.exerciseId);
        return e != null ? e.thumbnail : s.thumbnail;
    }

    private Map<String, Object> logInfo(History h) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("workHisId", h.id);
        m.put("workoutId", h.workoutId);
        m.put("startDate", h.startDate);
        m.put("completeDate", h.completeDate);
        m.put("notes", h.notes);
        m.put("workoutName", h.workoutName);
        return m;
    }

    Reply historyInfo(Call c) {
        return Reply.ok("Workout log", logInfo(history(c.id("workoutHisId"), c.user)));
    }

    Reply deleteHistory(Call c) {
        History h = history(c.id("workoutHisId"), c.user);
        histories.remove(h.id);
        return Reply.ok("Workout log deleted", new LinkedHashMap<>());
    }

    Reply editHistory(Call c) {
        Map<String, Object> b = c.body();
        if (b.get("workHisId") == null) throw new ApiError(400, "The workout log id is missing");
        History h = history(lng(b.get("workHisId")), c.user);
        if (b.get("completeDate") != null) {
            long end = lng(b.get("completeDate"));
            if (end < h.startDate) throw new ApiError(400, "The workout cannot end before it started");
            h.completeDate = end;
        }
        if (b.containsKey("notes")) h.notes = str(b.get("notes"));
        return Reply.ok("Workout log updated", logInfo(h));
    }

    Reply historyExercises(Call c) {
        History h = history(c.id("workouthistoryId"), c.user);
        Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();
        for (SetLog s : h.sets) {
            Map<String, Object> r = rows.get(s.exerciseId);
            if (r == null) {
                Exercise e = exercises.get(s.exerciseId);
                if (e != null) r = exerciseRow(e);
                else {
                    r = new LinkedHashMap<>();
                    r.put("id", s.exerciseId);
                    r.put("name", s.exerciseName);
                    r.put("thumbnail", s.thumbnail);
                    r.put("bodyPart", new ArrayList<>());
                    r.put("premium", false);
                }
                r.put("configTypeId", s.configTypeId);
                r.put("sets", 0L);
                rows.put(s.exerciseId, r);
            }
            r.put("sets", (Long) r.get("sets") + 1);
        }
        return Reply.ok("Exercises of the workout log", new ArrayList<Object>(rows.values()));
    }

    private Map<String, Object> setRow(SetLog s) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", s.id);
        m.put("noteId", s.id);
        m.put("reps", s.reps);
        m.put("weight", s.weight);
        m.put("notes", s.notes);
        m.put("measurementId", s.measurementId);
        m.put("configTypeId", s.configTypeId);
        return m;
    }

    Reply historySets(Call c) {
        History h = history(c.id("workoutHistoryId"), c.user);
        long ex = c.id("exerciseId");
        List<Object> rows = new ArrayList<>();
        for (SetLog s : h.sets) if (s.exerciseId == ex) rows.add(setRow(s));
        return Reply.ok("Sets", rows);
    }

    private SetLog ownSet(long id, User u) {
        for (History h : historiesOf(u)) for (SetLog s : h.sets) if (s.id == id) return s;
        throw new ApiError(404, "Set " + id + " not found");
    }

    Reply editSet(Call c) {
        Map<String, Object> b = c.body();
        Object idv = b.get("noteId") != null ? b.get("noteId") : b.get("id");
        if (idv == null) throw new ApiError(400, "The set id (noteId) is missing");
        SetLog s = ownSet(lng(idv), c.user);
        Integer reps = integer0(b.get("reps")), weight = integer0(b.get("weight")), mid = integer0(b.get("measurementId"));
        int maxReps = s.configTypeId == REPS ? 1000 : 3600;
        if (reps != null && (reps < 1 || reps > maxReps)) {
            throw new ApiError(400, (s.configTypeId == REPS ? "Reps" : "Time") + " must be between 1 and " + maxReps);
        }
        if (weight != null && (weight < 0 || weight > 10000)) throw new ApiError(400, "Weight must be between 0 and 10000");
        if (mid != null && mid != 0 && mid != 1 && mid != 2) throw new ApiError(400, "measurementId must be 1 or 2");
        if (reps != null) s.reps = reps;
        if (weight != null) s.weight = weight;
        if (mid != null && mid != 0) s.measurementId = mid;
        if (b.containsKey("notes")) s.notes = str(b.get("notes"));
        return Reply.ok("Set updated", setRow(s));
    }

    Reply deleteSet(Call c) {
        long id = c.id("noteId");
        for (History h : historiesOf(c.user)) {
            for (Iterator<SetLog> it = h.sets.iterator(); it.hasNext(); ) {
                if (it.next().id == id) {
                    it.remove();
                    return Reply.ok("Set deleted", new LinkedHashMap<>());
                }
            }
        }
        throw new ApiError(404, "Set " + id + " not found");
    }

    // ------------------------------------------------------------------ analytics

    Reply analyticsExercises(Call c) {
        Map<String, Object> req = c.body();
        Map<Long, SetLog> latest = new HashMap<>();
        Map<Long, Long> lastTime = new HashMap<>(), counts = new HashMap<>();
        for (History h : historiesOf(c.user)) {
            for (SetLog s : h.sets) {
                counts.merge(s.exerciseId, 1L, Long::sum);
                if (!lastTime.containsKey(s.exerciseId) || h.startDate >= lastTime.get(s.exerciseId)) {
                    lastTime.put(s.exerciseId, h.startDate);
                    latest.put(s.exerciseId, s);
                }
            }
        }
        List<Exercise> logged = new ArrayList<>();
        Map<Exercise, Object[]> a = new HashMap<>();
        for (long id : latest.keySet()) {
            Exercise e = exercises.get(id);
            if (e == null || !visible(e.addBy, c.user)) continue;
            logged.add(e);
            a.put(e, attrs(e));
        }
        Comparator<Exercise> recent = Comparator.comparing((Exercise e) -> lastTime.get(e.id)).reversed().thenComparingLong(e -> e.id);
        List<Object> rows = new ArrayList<>();
        for (Exercise e : search(req, c.user, logged, a, recent)) {
            Map<String, Object> r = exerciseRow(e);
            r.put("configTypeId", latest.get(e.id).configTypeId);
            r.put("sets", counts.get(e.id));
            rows.add(r);
        }
        return Reply.ok(rows.isEmpty() ? "No exercises logged yet" : "Logged exercises", rows);
    }

    Reply analytics(Call c) {
        Map<String, Object> b = c.body();
        if (b.get("exerciseId") == null) throw new ApiError(400, "The exercise id is missing");
        long ex = lng(b.get("exerciseId"));
        Integer type = integer0(b.get("configurationTypeId"));
        long now = System.currentTimeMillis();
        long from = lng(b.get("fromDate")), to = lng(b.get("toDate"));
        if (from <= 0) from = ZonedDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneOffset.UTC).minusMonths(1).toInstant().toEpochMilli();
        if (to <= 0) to = now;
        int unit = c.user.measurementId;
        List<History> hs = historiesOf(c.user);
        hs.sort(Comparator.comparingLong(h -> h.startDate));
        List<Object> rows = new ArrayList<>();
        int[] limits = new int[6];
        for (History h : hs) {
            if (h.startDate < from || h.startDate > to) continue;
            int n = 0, totR = 0, maxR = 0, totW = 0, maxW = 0;
            String exName = null;
            for (SetLog s : h.sets) {
                if (s.exerciseId != ex || (type != null && type > 0 && s.configTypeId != type)) continue;
                int r = s.reps == null ? 0 : s.reps, w = weightIn(s, unit);
                n++;
                totR += r;
                maxR = Math.max(maxR, r);
                totW += w;
                maxW = Math.max(maxW, w);
                exName = s.exerciseName;
            }
            if (n == 0) continue;
            Exercise e = exercises.get(ex);
            int[] v = {totR, Math.round((float) totR / n), maxR, totW, Math.round((float) totW / n), maxW};
            String[] keys = {"totalRepsOrTime", "avgRepsOrTime", "maxRepsOrTime", "totalWeight", "avgWeight", "maxWeight"};
            Map<String, Object> r = new LinkedHashMap<>();
            r.put("workHisId", h.id);
            r.put("exerciseId", ex);
            r.put("exerciseName", e != null ? e.name : exName);
            r.put("workoutName", h.workoutName);
            r.put("addDate", h.startDate);
            r.put("sets", n);
            for (int i = 0; i < 6; i++) {
                r.put(keys[i], v[i]);
                limits[i] = Math.max(limits[i], v[i]);
            }
            rows.add(r);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("exerciseList", rows);
        String[] lk = {"totalRepsOrTimeLimit", "avgRepsOrTimeLimit", "maxRepsOrTimeLimit", "totalWeightLimit", "avgWeightLimit", "maxWeightLimit"};
        for (int i = 0; i < 6; i++) d.put(lk[i], limits[i]);
        return Reply.ok(rows.isEmpty() ? "No statistics for this period" : "Statistics", d);
    }

    /** A set's weight in the user's unit (1 kg, 2 lb). */
    private static int weightIn(SetLog s, int unit) {
        int w = s.weight == null ? 0 : s.weight;
        if (s.measurementId == unit || s.measurementId == 0) return w;
        return Math.round(unit == 2 ? w * 2.20462f : w / 2.20462f);
    }

    // ------------------------------------------------------------------ small helpers

    /** "+05:30", "-0400", "GMT+5", "UTC", or a number of minutes (or seconds or ms if large). */
    static ZoneOffset offset(Object o) {
        try {
            if (o instanceof Number) return fromAmount(((Number) o).longValue());
            String s = o == null ? "" : o.toString().trim().toUpperCase(Locale.ROOT).replace("GMT", "").replace("UTC", "").trim();
            if (s.isEmpty() || s.equals("Z")) return ZoneOffset.UTC;
            Matcher m = Pattern.compile("^([+-]?)(\\d{1,2})(?::?(\\d{2}))?$").matcher(s);
            if (m.matches()) {
                int sign = m.group(1).equals("-") ? -1 : 1;
                int hours = Integer.parseInt(m.group(2)), minutes = m.group(3) == null ? 0 : Integer.parseInt(m.group(3));
                return ZoneOffset.ofHoursMinutes(sign * hours, sign * minutes);
            }
            if (s.matches("^[+-]?\\d+$")) return fromAmount(Long.parseLong(s));
        } catch (RuntimeException ignored) {
        }
        throw new ApiError(400, "Cannot read utcOffset " + o + " (expected e.g. \"+05:30\")");
    }

    private static ZoneOffset fromAmount(long v) {
        long a = Math.abs(v);
        return ZoneOffset.ofTotalSeconds((int) (a <= 18 * 60 ? v * 60 : a <= 18 * 3600 ? v : v / 1000));
    }

    private static LocalDate day(long millis, ZoneOffset off) {
        return Instant.ofEpochMilli(millis).atOffset(off).toLocalDate();
    }

    private static Set<Long> one(long id) {
        Set<Long> s = new HashSet<>();
        if (id > 0) s.add(id);
        return s;
    }

    private static Set<Long> idSet(Object o) {
        Set<Long> s = new HashSet<>();
        if (o instanceof List) {
            for (Object x : (List<?>) o) s.add(lng(x));
        } else if (o != null) {
            for (String p : o.toString().split(",")) {
                p = p.trim();
                if (p.isEmpty()) continue;
                try {
                    s.add((long) Double.parseDouble(p));
                } catch (NumberFormatException e) {
                    throw new ApiError(400, "Invalid id list: " + o);
                }
            }
        }
        s.remove(0L);
        return s;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> map(Object o) {
        if (o instanceof Map) return (Map<String, Object>) o;
        throw new ApiError(400, "Expected a JSON object but got " + o);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> list(Object o) {
        if (o == null) return new ArrayList<>();
        if (o instanceof List) return (List<Object>) o;
        throw new ApiError(400, "Expected a JSON array but got " + o);
    }

    private static long lng(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        if (o instanceof String && !((String) o).trim().isEmpty()) {
            try {
                return (long) Double.parseDouble(((String) o).trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "Expected a number but got \"" + o + "\"");
            }
        }
        return 0;
    }

    private static int integer(Object o) {
        return (int) lng(o);
    }

    private static Integer integer0(Object o) {
        return o == null ? null : integer(o);
    }

    private static Boolean bool(Object o) {
        if (o instanceof Boolean) return (Boolean) o;
        if (o instanceof String) return Boolean.valueOf((String) o);
        return null;
    }

    private static String str(Object o) {
        if (o == null) return null;
        if (o instanceof Double && ((Double) o) == Math.rint((Double) o)) return String.valueOf(((Double) o).longValue());
        return o.toString();
    }

    private static String trim(String s) {
        return s == null || s.trim().isEmpty() ? null : s.trim();
    }

    private static String capital(String s) {
        return s.isEmpty() ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /** A copy of nested maps and lists, so replies never share stored structures. */
    @SuppressWarnings("unchecked")
    private static <T> T deepCopy(T o) {
        if (o instanceof Map) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) o).entrySet()) m.put(e.getKey(), deepCopy(e.getValue()));
            return (T) m;
        }
        if (o instanceof List) {
            List<Object> l = new ArrayList<>();
            for (Object x : (List<Object>) o) l.add(deepCopy(x));
            return (T) l;
        }
        return o;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", x));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** MD5 hex strings compared without regard to case or dropped leading zeros. */
    private static boolean sameMd5(String a, String b) {
        return norm(a).equals(norm(b));
    }

    private static String norm(String h) {
        String s = h.trim().toLowerCase(Locale.ROOT);
        int i = 0;
        while (i < s.length() - 1 && s.charAt(i) == '0') i++;
        return s.substring(i);
    }
}
