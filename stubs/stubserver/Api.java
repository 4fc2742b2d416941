// Part of the stand-in for the app's API server: the endpoints and their in-memory state. Its SMS
// gateway, push service and M-Pesa billing are plain stand-ins too: texts and pushes are printed and
// kept in outboxes, and payments stay unpaid.
package stubserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** The API's endpoints, each answered from the server's state as the app reads the reply. */
public class Api {

    public static final String[] INTERESTS = {"Hookups", "Meet New Friends", "Short Term Dating", "Long Term Dating"};
    static final String[] PREFERS = {"", "Men", "Women", "Both"};
    static final String UNAUTHENTICATED = "Unauthenticated.";
    public static final int CREDIT_RATE = 10;
    public static final int SUPER_LIKE_CREDITS = 5;
    static final String PAY_BILL = "600100";

    public static class User {
        public int id;
        public String name, phone, gender, dob, country, locality, bio = "", prefers = "", password, otp, token, apiToken;
        public boolean verified;
        public List<String> wants = new ArrayList<>();
        public List<String> album = new ArrayList<>();
        public String profPic;
        public Double lat, lng;
        public String pendingPhone, phoneOtp, fcmToken, imei, freeSuperLikeDay;
    }

    public static class Payment {
        public String account, kind;
        public int user, amount, credits, giftId, to;
        public Date date = new Date();
        /** Nothing in the server sets this: the billing stand-in answers unpaid. */
        public boolean paid;
    }

    public static class ContactRequest {
        public int from, to, status;
    }

    public static class SuperLike {
        public int id, from, to, state;
    }

    public final Map<Integer, User> users = new LinkedHashMap<>();
    /** "me:other" to "1" (like) or "0" (dislike). */
    public final Map<String, String> choices = new HashMap<>();
    /** "low:high" user ids of each match. */
    public final List<String> matches = new ArrayList<>();
    public final List<ContactRequest> requests = new ArrayList<>();
    public final List<SuperLike> superLikes = new ArrayList<>();
    public final List<Payment> payments = new ArrayList<>();
    /** Credits spent: {user id, description, credits, date}. */
    public final List<Object[]> spending = new ArrayList<>();
    public final List<int[]> reports = new ArrayList<>();
    /** SMS gateway stand-in: {phone, text} of every message sent. */
    public final List<String[]> sms = new ArrayList<>();
    /** Push service stand-in: {user id, title, body} of every push sent. */
    public final List<String[]> pushes = new ArrayList<>();
    final Map<String, byte[]> photos = new HashMap<>();
    final List<Map<String, Object>> gifts = new ArrayList<>();
    final List<Map<String, Object>> notices = new ArrayList<>();
    String photoBase = "";
    private final SecureRandom random = new SecureRandom();

    Api() {
        Object[][] catalogue = {{1, "Rose", 50, new Color(0xd3, 0x2f, 0x2f)}, {2, "Chocolate", 150, new Color(0x6d, 0x4c, 0x41)}, {3, "Teddy Bear", 500, new Color(0xef, 0x8a, 0x17)}};
        for (Object[] gift : catalogue) {
            photos.put("gift" + gift[0] + ".png", png((Color) gift[3]));
            gifts.add(Json.object("id", gift[0], "name", gift[1], "price", gift[2], "image", "gift" + gift[0] + ".png"));
        }
        photos.put("default.png", png(Color.LIGHT_GRAY));
        photos.put("notice1.png", png(new Color(0x4f, 0xc5, 0xcf)));
        notices.add(Json.object("id", 1, "title", "Welcome to TIA", "text", "Complete your profile to get more matches.", "image", "notice1.png"));
    }

    static byte[] png(Color color) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public synchronized byte[] photo(String name) {
        return photos.get(name);
    }

    /** Answers one request; null for an unknown endpoint. */
    public synchronized Object call(String endpoint, String token, Map<String, String> form, byte[] photo) {
        switch (endpoint) {
            case "step1": return step1(form);
            case "step2": return step2(form);
            case "resend_otp": return resendOtp(form);
            case "step3": return step3(form);
            case "login": return login(form);
            case "forgot_password": return forgotPassword(form);
        }
        User me = null;
        for (User user : users.values()) if (!token.isEmpty() && token.equals(user.token)) me = user;
        if (me == null) return Json.object("status", false, "message", UNAUTHENTICATED);
        switch (endpoint) {
            case "step4": return step4(me, photo);
            case "step5": return step5(me, form);
            case "basics": return basics(me, form);
            case "user": return user(me);
            case "update_user": return updateUser(me, form);
            case "change_password": return changePassword(me, form);
            case "confirm_phone": return confirmPhone(me, form);
            case "confirmOTP": return confirmOtp(me, form);
            case "resendOTP": return resendPhoneOtp(me, form);
            case "register_device": return registerDevice(me, form);
            case "add_location": return addLocation(me, form);
            case "get_profiles": return getProfiles(me);
            case "choices": return choices(me, form);
            case "get_bio": return getBio(me, form);
            case "get_matches": return getMatches(me);
            case "request_number": return requestNumber(me, form);
            case "accept_request": return answerRequest(me, form, 1);
            case "deny_request": return answerRequest(me, form, 2);
            case "unMatch": return unMatch(me, form);
            case "reportUser": return reportUser(me, form);
            case "sendSuperLike": return sendSuperLike(me, form);
            case "mySuperLikes": return mySuperLikes(me);
            case "handleSuperLike": return handleSuperLike(me, form);
            case "creditRates": return Arrays.asList(Json.object("credits", Json.object("amount", CREDIT_RATE)));
            case "purchaseCredits": return purchaseCredits(me, form);
            case "my_credits": return Json.object("status", true, "credits", balance(me));
            case "creditsUsageLog": return creditsUsageLog(me);
            case "get_gifts": return giftCatalogue();
            case "purchase_gift": return purchaseGift(me, form);
            case "getMyGifts": return myGifts(me);
            case "getNotice": return getNotice(form);
        }
        return null;
    }

    // ---- sign-up and sign-in ----

    private Map<String, Object> step1(Map<String, String> form) {
        String phone = required(form, "phone");
        User user = byPhone(phone);
        if (user != null && user.password != null) return fail("Phone Number is already registered");
        if (age(required(form, "dob")) < 18) return fail("You have to be at least 18 years old");
        if (user == null) {
            user = new User();
            user.id = users.size() + 1;
            users.put(user.id, user);
        }
        user.phone = phone;
        user.name = required(form, "name");
        user.gender = required(form, "gender");
        user.dob = form.get("dob");
        user.country = required(form, "country");
        user.locality = required(form, "locality");
        user.verified = false;
        user.otp = code(4);
        sendSms(phone, "Your TIA code is " + user.otp);
        return Json.object("status", true, "message", "Code sent", "id", user.id);
    }

    private Map<String, Object> step2(Map<String, String> form) {
        User user = users.get(number(form.get("id")));
        if (user == null || user.otp == null || !user.otp.equals(form.get("otp"))) return fail("Invalid Code");
        user.verified = true;
        user.otp = null;
        return Json.object("status", true, "message", "Phone Number verified");
    }

    private Map<String, Object> resendOtp(Map<String, String> form) {
        User user = users.get(number(form.get("user_id")));
        if (user == null || user.verified) return fail("Nothing to resend");
        user.otp = code(4);
        sendSms(user.phone, "Your TIA code is " + user.otp);
        return Json.object("status", true, "message", "Sent");
    }

    private Map<String, Object> step3(Map<String, String> form) {
        User user = users.get(number(form.get("user_id")));
        if (user == null || !user.verified) return fail("Verify your Phone Number first");
        String password = required(form, "password");
        if (password.length() < 6) return fail("Password Has To Have 6 or More Characters");
        user.password = password;
        return signedIn(user, "Account created");
    }

    private Map<String, Object> login(Map<String, String> form) {
        User user = byPhone(required(form, "phone"));
        if (user == null || user.password == null || !user.password.equals(form.get("password"))) {
            return fail("Wrong Phone Number or Password");
        }
        return signedIn(user, "Welcome back");
    }

    private Map<String, Object> signedIn(User user, String message) {
        user.token = code(32);
        user.apiToken = code(16);
        List<Object> interests = new ArrayList<>();
        for (String choice : user.wants) {
            interests.add(Json.object("interest", INTERESTS[Integer.parseInt(choice) - 1], "choice", Integer.parseInt(choice)));
        }
        Map<String, Object> details = Json.object("id", user.id, "username", user.name, "phone", user.phone,
                "prof_pic", picture(user), "api_token", user.apiToken, "gender", user.gender, "dob", user.dob,
                "prefers", user.prefers, "locality", user.locality, "radius", "100", "country", user.country,
                "bio", user.bio, "interests", interests);
        return Json.object("status", true, "message", message, "token", Json.object("access_token", user.token),
                "userdetails", Arrays.asList(details));
    }

    private Map<String, Object> forgotPassword(Map<String, String> form) {
        User user = byPhone(required(form, "phone"));
        if (user == null || user.password == null) return fail("Phone Number is not registered");
        user.password = code(6);
        sendSms(user.phone, "Your new TIA password is " + user.password);
        return Json.object("status", true, "message", "New password sent");
    }

    private Map<String, Object> step4(User me, byte[] photo) {
        if (photo == null || photo.length == 0) return fail("No photo");
        String name = "u" + me.id + "_" + (me.album.size() + 1) + ".png";
        photos.put(name, photo);
        me.album.add(name);
        me.profPic = name;
        return Json.object("status", true, "message", "Photo uploaded", "prof_pic", picture(me));
    }

    private Map<String, Object> step5(User me, Map<String, String> form) {
        me.wants = choiceCodes(form.get("json"), "wants");
        return Json.object("status", true, "message", "Interests saved");
    }

    private Map<String, Object> basics(User me, Map<String, String> form) {
        me.gender = required(form, "gender");
        me.prefers = required(form, "prefer");
        return Json.object("status", true, "message", "Preferences saved");
    }

    // ---- own profile ----

    private Map<String, Object> user(User me) {
        List<Object> interests = new ArrayList<>();
        for (String choice : me.wants) {
            interests.add(Json.object("interest", INTERESTS[Integer.parseInt(choice) - 1], "choice", Integer.parseInt(choice)));
        }
        return Json.object("status", true, "0", Json.object("username", me.name, "phone", me.phone, "prof_pic", picture(me),
                "gender", me.gender, "dob", me.dob, "prefers", me.prefers, "locality", me.locality, "radius", 100,
                "bio", me.bio, "country", me.country, "interests", interests));
    }

    private Map<String, Object> updateUser(User me, Map<String, String> form) {
        if (age(required(form, "dob")) < 18) return fail("You have to be at least 18 years old");
        me.name = required(form, "username");
        me.dob = form.get("dob");
        me.gender = required(form, "gender");
        me.locality = required(form, "locality");
        me.country = required(form, "country");
        me.bio = form.getOrDefault("bio", "");
        me.prefers = form.getOrDefault("prefers", me.prefers);
        if (form.get("interests") != null && !form.get("interests").isEmpty()) me.wants = choiceCodes(form.get("interests"), "interests");
        return Json.object("status", true, "message", "Profile updated");
    }

    private Map<String, Object> changePassword(User me, Map<String, String> form) {
        String newPassword = required(form, "new_password");
        if (!me.password.equals(form.get("current_password"))) return Json.object("status", false, "error", "Current Password is wrong");
        if (!newPassword.equals(form.get("confirm_password"))) return Json.object("status", false, "error", "The Two Passwords Do Not Match");
        if (newPassword.length() < 6) return Json.object("status", false, "error", "Password Has To Have 6 or More Characters");
        me.password = newPassword;
        return Json.object("status", true, "error", "");
    }

    private Map<String, Object> confirmPhone(User me, Map<String, String> form) {
        String phone = required(form, "phone").trim();
        if (byPhone(phone) != null) return fail("Phone Number is already registered");
        me.pendingPhone = phone;
        me.phoneOtp = code(4);
        sendSms(phone, "Your TIA code is " + me.phoneOtp);
        return Json.object("status", true, "message", "Code sent");
    }

    private Map<String, Object> confirmOtp(User me, Map<String, String> form) {
        if (me.phoneOtp == null || !me.phoneOtp.equals(form.get("OTP"))) return fail("Invalid Code");
        me.phone = me.pendingPhone;
        me.pendingPhone = null;
        me.phoneOtp = null;
        return Json.object("status", true, "message", "Phone Number Updated");
    }

    private Map<String, Object> resendPhoneOtp(User me, Map<String, String> form) {
        if (me.pendingPhone == null || !me.pendingPhone.equals(form.getOrDefault("phone", "").trim())) {
            return Json.object("status", false, "error", "Request a code for this Phone Number first");
        }
        me.phoneOtp = code(4);
        sendSms(me.pendingPhone, "Your TIA code is " + me.phoneOtp);
        return Json.object("status", true, "error", "");
    }

    private Map<String, Object> registerDevice(User me, Map<String, String> form) {
        if (form.getOrDefault("token", "").isEmpty()) return fail("No device token");
        me.fcmToken = form.get("token");
        me.imei = form.get("imei");
        return Json.object("status", true, "message", "Device registered");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> addLocation(User me, Map<String, String> form) {
        List<Object> locations = (List<Object>) ((Map<String, Object>) Json.parse(required(form, "json"))).get("Location");
        for (Object item : locations) {
            Map<String, Object> location = (Map<String, Object>) item;
            me.lat = Double.valueOf(String.valueOf(location.get("lat")));
            me.lng = Double.valueOf(String.valueOf(location.get("long")));
        }
        return Json.object("status", true, "message", "Location saved");
    }

    // ---- discover and matches ----

    private Map<String, Object> getProfiles(User me) {
        List<Object> profiles = new ArrayList<>();
        for (User user : users.values()) {
            if (user == me || user.password == null || choices.containsKey(me.id + ":" + user.id)) continue;
            if (!(me.prefers.equals("3") || me.prefers.isEmpty() || me.prefers.equals(user.gender))) continue;
            profiles.add(Json.object("user_id", user.id, "username", user.name, "age", age(user.dob), "locality", user.locality, "prof_pic", picture(user)));
        }
        return Json.object("status", true, "profiles", profiles);
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> choices(User me, Map<String, String> form) {
        String json = form.getOrDefault("json", "");
        Object list = json.isEmpty() ? null : ((Map<String, Object>) Json.parse(json)).get("choices");
        if (list != null) {
            for (Object item : (List<Object>) list) {
                Map<String, Object> choice = (Map<String, Object>) item;
                choose(me.id, number(String.valueOf(choice.get("profileUserID"))), String.valueOf(choice.get("choice")));
            }
        }
        return Json.object("status", true, "message", "Choices saved");
    }

    /** Records a like ("1") or dislike ("0"); two likes make a match, pushed to both. */
    void choose(int me, int other, String choice) {
        if (!users.containsKey(other) || other == me) return;
        choices.put(me + ":" + other, choice);
        if ("1".equals(choice) && "1".equals(choices.get(other + ":" + me)) && !isMatch(me, other)) {
            matches.add(pair(me, other));
            push(me, "New Match", "#" + other + " You matched with " + users.get(other).name);
            push(other, "New Match", "#" + me + " You matched with " + users.get(me).name);
        }
    }

    private Map<String, Object> getBio(User me, Map<String, String> form) {
        User user = users.get(number(form.get("user_id")));
        if (user == null) return fail("User not found");
        List<Object> album = new ArrayList<>();
        for (String photo : user.album) album.add(Json.object("photo", photoBase + photo));
        List<Object> distance = new ArrayList<>();
        if (me.lat != null && user.lat != null && user != me) {
            distance.add(Json.object("distance", (int) Math.round(kilometres(me.lat, me.lng, user.lat, user.lng))));
        }
        List<Object> wants = new ArrayList<>();
        for (String choice : user.wants) wants.add(Json.object("wants", INTERESTS[Integer.parseInt(choice) - 1]));
        String prefers = user.prefers.matches("[123]") ? PREFERS[Integer.parseInt(user.prefers)] : "";
        return Json.object("status", true, "0", Json.object("username", user.name, "age", age(user.dob), "locality", user.locality,
                "prof_pic", picture(user), "bio", user.bio, "prefers", prefers, "wants", wants, "album", album, "distance", distance));
    }

    static double kilometres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private Map<String, Object> getMatches(User me) {
        List<Object> list = new ArrayList<>();
        for (String match : matches) {
            int first = Integer.parseInt(match.split(":")[0]), second = Integer.parseInt(match.split(":")[1]);
            if (first != me.id && second != me.id) continue;
            User other = users.get(first == me.id ? second : first);
            ContactRequest request = request(me.id, other.id);
            Map<String, Object> requests;
            if (request == null) {
                requests = Json.object("status", false, "request_status", 0, "requestedBy", 0, "message", "No request");
            } else {
                String message = request.status == 0 ? "Pending" : request.status == 2 ? "Declined"
                        : request.from == me.id ? other.phone.replaceFirst("^\\+", "") : "Accepted";
                requests = Json.object("status", true, "request_status", request.status, "requestedBy", request.from, "message", message);
            }
            list.add(Json.object("user_id", other.id, "username", other.name, "age", age(other.dob), "locality", other.locality,
                    "prof_pic", picture(other), "requests", requests));
        }
        return Json.object("status", true, "matches", list);
    }

    private Map<String, Object> requestNumber(User me, Map<String, String> form) {
        int other = number(form.get("profileUserID"));
        if (!isMatch(me.id, other)) return fail("You can only ask a Match for their Phone Number");
        if (request(me.id, other) != null) return fail("A request already exists");
        ContactRequest request = new ContactRequest();
        request.from = me.id;
        request.to = other;
        requests.add(request);
        push(other, "Contact Request", "#" + me.id + " " + me.name + " asked for your Phone Number");
        return Json.object("status", true, "message", "Request sent");
    }

    private Map<String, Object> answerRequest(User me, Map<String, String> form, int status) {
        int other = number(form.get("profileUserID"));
        ContactRequest request = request(me.id, other);
        if (request == null || request.to != me.id) return fail("No request from this user");
        if (request.status != 0) return fail(request.status == 1 ? "Already Accepted" : "Already Declined");
        request.status = status;
        if (status == 1) push(other, "Contact Request Accepted", "#" + me.id + " " + me.name + " shared their Phone Number");
        return Json.object("status", true, "message", status == 1 ? "Accepted" : "Declined");
    }

    private Map<String, Object> unMatch(User me, Map<String, String> form) {
        int other = number(form.get("profileUserID"));
        if (!matches.remove(pair(me.id, other))) return fail("You are not matched with this user");
        requests.removeIf(r -> (r.from == me.id && r.to == other) || (r.from == other && r.to == me.id));
        return Json.object("status", true, "message", "User Unmatched");
    }

    private Map<String, Object> reportUser(User me, Map<String, String> form) {
        int other = number(form.get("profileUserID"));
        if (!users.containsKey(other)) return fail("User not found");
        reports.add(new int[]{me.id, other});
        return Json.object("status", true, "message", "User reported");
    }

    // ---- super likes ----

    private Map<String, Object> sendSuperLike(User me, Map<String, String> form) {
        int other = number(form.get("profileUserID"));
        if (!users.containsKey(other) || other == me.id) return fail("User not found");
        String today = LocalDate.now().toString();
        if (today.equals(me.freeSuperLikeDay)) {
            if (balance(me) < SUPER_LIKE_CREDITS) return fail("Insufficient Credits");
            spending.add(new Object[]{me.id, "Super Like for " + users.get(other).name, SUPER_LIKE_CREDITS, new Date()});
        } else {
            me.freeSuperLikeDay = today;
        }
        SuperLike superLike = new SuperLike();
        superLike.id = superLikes.size() + 1;
        superLike.from = me.id;
        superLike.to = other;
        superLikes.add(superLike);
        push(other, "You have received a SuperLike", me.name + " Super Liked you");
        return Json.object("status", true, "message", "Super Like sent");
    }

    private Map<String, Object> mySuperLikes(User me) {
        List<Object> list = new ArrayList<>();
        for (SuperLike superLike : superLikes) {
            if (superLike.to != me.id || superLike.state != 0) continue;
            User from = users.get(superLike.from);
            list.add(Json.object("id", superLike.id, "user_id", from.id, "username", from.name, "age", age(from.dob), "locality", from.locality, "prof_pic", picture(from)));
        }
        return Json.object("status", true, "superlikes", list);
    }

    private Map<String, Object> handleSuperLike(User me, Map<String, String> form) {
        int id = number(form.get("id"));
        SuperLike superLike = id >= 1 && id <= superLikes.size() ? superLikes.get(id - 1) : null;
        if (superLike == null || superLike.to != me.id || superLike.state != 0) return fail("No such Super Like");
        superLike.state = "1".equals(form.get("action")) ? 1 : 2;
        if (superLike.state == 1) {
            choices.put(superLike.from + ":" + me.id, "1");
            choose(me.id, superLike.from, "1");
        }
        return Json.object("status", true, "message", "Choice Added");
    }

    // ---- credits, gifts and payments ----

    /** Credits bought with paid payments, less those spent. */
    public int balance(User me) {
        int credits = 0;
        for (Payment payment : payments) if (payment.paid && payment.user == me.id && payment.kind.equals("credits")) credits += payment.credits;
        for (Object[] spent : spending) if ((int) spent[0] == me.id) credits -= (int) spent[2];
        return credits;
    }

    private Payment payment(User me, String kind, int amount) {
        Payment payment = new Payment();
        payment.account = "TIA" + me.id + "-" + (payments.size() + 1);
        payment.kind = kind;
        payment.user = me.id;
        payment.amount = amount;
        payments.add(payment);
        return payment;
    }

    private Map<String, Object> purchaseCredits(User me, Map<String, String> form) {
        int credits = number(form.get("credits"));
        if (credits <= 0) return fail("Enter the number of Credits");
        Payment payment = payment(me, "credits", credits * CREDIT_RATE);
        payment.credits = credits;
        return Json.object("status", true, "message", "Pay to complete", "PayBill", PAY_BILL, "Account", payment.account, "Amount", payment.amount);
    }

    private List<Object> creditsUsageLog(User me) {
        SimpleDateFormat format = new SimpleDateFormat("d MMM yyyy");
        List<Object[]> entries = new ArrayList<>();
        for (Payment payment : payments) {
            if (payment.paid && payment.user == me.id && payment.kind.equals("credits")) {
                entries.add(new Object[]{"Bought Credits", payment.credits, payment.date});
            }
        }
        for (Object[] spent : spending) if ((int) spent[0] == me.id) entries.add(new Object[]{spent[1], -(int) spent[2], spent[3]});
        entries.sort((a, b) -> ((Date) b[2]).compareTo((Date) a[2]));
        List<Object> log = new ArrayList<>();
        for (Object[] entry : entries) log.add(Json.object("description", entry[0], "credits", entry[1], "date", format.format((Date) entry[2])));
        return log;
    }

    private List<Object> giftCatalogue() {
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> gift : gifts) {
            Map<String, Object> copy = new LinkedHashMap<>(gift);
            copy.put("image", photoBase + gift.get("image"));
            list.add(copy);
        }
        return list;
    }

    private Map<String, Object> purchaseGift(User me, Map<String, String> form) {
        int giftId = number(form.get("gift_id"));
        int to = number(form.get("profileUserID"));
        if (giftId < 1 || giftId > gifts.size()) return fail("No such Gift");
        if (!users.containsKey(to) || to == me.id) return fail("User not found");
        Payment payment = payment(me, "gift", (int) gifts.get(giftId - 1).get("price"));
        payment.giftId = giftId;
        payment.to = to;
        return Json.object("status", true, "message", "Pay to send the Gift", "PayBill", PAY_BILL, "Account", payment.account, "Amount", payment.amount);
    }

    private Map<String, Object> myGifts(User me) {
        List<Object> list = new ArrayList<>();
        for (Payment payment : payments) {
            // Gift payments are left unpaid like the others, so a bought gift reaches the
            // receiver's list only once paid is set on its Payment from outside this class.
            if (!payment.paid || !payment.kind.equals("gift") || payment.to != me.id) continue;
            Map<String, Object> gift = gifts.get(payment.giftId - 1);
            User sender = users.get(payment.user);
            list.add(Json.object("name", gift.get("name"), "image", photoBase + gift.get("image"), "price", gift.get("price"),
                    "sender", sender.name, "user_id", sender.id));
        }
        return Json.object("status", true, "gifts", list);
    }

    private Map<String, Object> getNotice(Map<String, String> form) {
        for (Map<String, Object> notice : notices) {
            if (String.valueOf(notice.get("id")).equals(form.get("notice_id"))) {
                return Json.object("status", true, "title", notice.get("title"), "text", notice.get("text"), "image", photoBase + notice.get("image"));
            }
        }
        return fail("No such Notice");
    }

    // ---- helpers ----

    private static Map<String, Object> fail(String message) {
        return Json.object("status", false, "message", message);
    }

    private static String required(Map<String, String> form, String field) {
        String value = form.get(field);
        if (value == null || value.trim().isEmpty()) throw new IllegalArgumentException(field + " is required");
        return value;
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    /** Whole years since a "d/M/yyyy" date of birth. */
    public static int age(String dob) {
        String[] parts = dob.split("/");
        return Period.between(LocalDate.of(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]), Integer.parseInt(parts[0])), LocalDate.now()).getYears();
    }

    @SuppressWarnings("unchecked")
    private static List<String> choiceCodes(String json, String key) {
        List<String> codes = new ArrayList<>();
        for (Object item : (List<Object>) ((Map<String, Object>) Json.parse(json)).get(key)) {
            String code = String.valueOf(((Map<String, Object>) item).get("choice"));
            if (code.matches("[1-4]") && !codes.contains(code)) codes.add(code);
        }
        return codes;
    }

    private User byPhone(String phone) {
        for (User user : users.values()) if (phone.trim().equals(user.phone)) return user;
        return null;
    }

    private String picture(User user) {
        return photoBase + (user.profPic == null ? "default.png" : user.profPic);
    }

    private static String pair(int a, int b) {
        return Math.min(a, b) + ":" + Math.max(a, b);
    }

    public boolean isMatch(int a, int b) {
        return matches.contains(pair(a, b));
    }

    private ContactRequest request(int a, int b) {
        for (ContactRequest r : requests) if ((r.from == a && r.to == b) || (r.from == b && r.to == a)) return r;
        return null;
    }

    private String code(int digits) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < digits; i++) code.append(random.nextInt(10));
        return code.toString();
    }

    private void sendSms(String phone, String text) {
        sms.add(new String[]{phone, text});
        System.out.println("[SMS to " + phone + "] " + text);
    }

    private void push(int user, String title, String body) {
        pushes.add(new String[]{Integer.toString(user), title, body});
        System.out.println("[Push to user " + user + "] " + title + ": " + body);
    }
}
