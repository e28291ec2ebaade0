// Stand-in for the app's own REST server: accounts, OTPs and passwords, profiles, family accounts, doctors, dictionaries, tokens.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.SecureRandom;
import java.util.Map;

import static stubserver.Store.i;
import static stubserver.Store.obj;
import static stubserver.Store.s;

final class Accounts {
    /** The UserResponse fields that updateProfile takes from the app. */
    private static final String[] EDITABLE = {"Fullname", "Mobile", "GenderId", "Birthday", "Height", "Weight", "Email",
            "Address", "MedicineHistory", "DiseasesHistory", "AllergyHistory", "SoftSaler", "HolterSaler", "SectorId"};
    private static final String NO_USER = "Không tìm thấy tài khoản";

    private final Store st;
    private final SecureRandom random = new SecureRandom();

    Accounts(Store st) {
        this.st = st;
    }

    void register(Map<String, ApiServer.Handler> m) {
        m.put("registByMobile", (d, r) -> {
            JsonObject q = obj(d);
            String mobile = s(q, "Mobile").trim();
            JsonObject u = st.patientByMobile(mobile);
            if (mobile.isEmpty()) {
                r.fail("Số điện thoại không hợp lệ");
            } else if (u != null && st.passwords.containsKey(i(u, "UserId"))) {
                r.fail("Số điện thoại đã được đăng ký");
            } else {
                r.Message = otp(0, mobile, s(q, "Fullname").trim());
                r.Data = candidate(u, mobile, s(q, "Fullname").trim());
            }
        });
        m.put("verifyAddAccount", this::verify);
        m.put("initPass", (d, r) -> {
            JsonObject q = obj(d);
            JsonObject u = st.users.get(i(q, "UserId"));
            if (u == null || st.doctors.contains(i(q, "UserId"))) r.fail(NO_USER);
            else if (st.passwords.containsKey(i(u, "UserId"))) r.fail("Tài khoản đã có mật khẩu");
            else setPass(u, s(q, "NewPass"), r, "Đặt mật khẩu thành công");
        });
        m.put("changePassVerified", (d, r) -> {
            JsonObject q = obj(d);
            JsonObject u = i(q, "UserId") > 0 ? st.users.get(i(q, "UserId")) : st.patientByMobile(s(q, "Mobile").trim());
            if (u == null || st.doctors.contains(i(u, "UserId"))) r.fail(NO_USER);
            else setPass(u, s(q, "Password"), r, "Đặt lại mật khẩu thành công");
        });
        m.put("changePass", (d, r) -> {
            JsonObject q = obj(d);
            JsonObject u = st.users.get(i(q, "UserId"));
            if (u == null) r.fail(NO_USER);
            else if (!s(q, "CurrentPass").equals(st.passwords.get(i(u, "UserId")))) r.fail("Mật khẩu hiện tại không đúng");
            else setPass(u, s(q, "NewPass"), r, "Đổi mật khẩu thành công");
        });
        m.put("patientLogin", (d, r) -> {
            JsonObject q = obj(d);
            JsonObject u = st.patientByMobile(s(q, "Mobile").trim());
            if (u == null || !s(q, "Password").equals(st.passwords.get(i(u, "UserId")))) {
                r.fail("Số điện thoại hoặc mật khẩu không đúng");
            } else {
                r.Data = st.profile(u);
            }
        });
        m.put("checkPatientByMobile", (d, r) -> {
            JsonObject u = st.patientByMobile(s(obj(d), "Mobile").trim());
            if (u == null) {
                r.fail("Số điện thoại chưa đăng ký tài khoản");
            } else {
                r.Status = -1;
                r.Message = "Số điện thoại đã có tài khoản";
                r.Data = st.profile(u);
            }
        });
        m.put("profile", (d, r) -> {
            JsonObject u = st.users.get(i(obj(d), "UserId"));
            if (u == null) r.fail(NO_USER);
            else r.Data = st.profile(u);
        });
        m.put("updateProfile", this::updateProfile);
        m.put("updateFCMDeviceToken", (d, r) -> {
            JsonObject q = obj(d);
            JsonObject u = st.users.get(i(q, "UserId"));
            if (u == null) {
                r.fail(NO_USER);
            } else {
                u.addProperty("FCMDeviceToken", s(q, "FCMDeviceToken"));
                r.Data = st.profile(u);
            }
        });
        m.put("getStringeeAccessToken", (d, r) -> {
            int id = i(obj(d), "UserId");
            if (!st.users.containsKey(id)) r.fail(NO_USER);
            else r.Data = new JsonPrimitive(token(id));
        });
        m.put("getSubUsers", (d, r) -> {
            JsonArray a = new JsonArray();
            for (int id : st.familyOf(i(obj(d), "UserId"))) a.add(st.profile(st.users.get(id)));
            r.Data = a;
            r.RowsCounter = a.size();
        });
        m.put("removeSubUser", (d, r) -> {
            JsonObject q = obj(d);
            if (!st.familyOf(i(q, "UserId")).remove(i(q, "SubUserId"))) {
                r.fail("Tài khoản không thuộc gia đình của bạn");
            } else {
                r.Message = "Đã xóa tài khoản khỏi gia đình";
                r.Data = st.profile(st.users.get(i(q, "SubUserId")));
            }
        });
        m.put("addAccountForDeviceByMobile", (d, r) -> {
            JsonObject q = obj(d);
            JsonObject parent = st.users.get(i(q, "UserId"));
            String mobile = s(q, "Mobile").trim();
            JsonObject u = st.patientByMobile(mobile);
            if (parent == null) r.fail(NO_USER);
            else if (mobile.isEmpty()) r.fail("Số điện thoại không hợp lệ");
            else if (mobile.equals(s(parent, "Mobile"))) r.fail("Đây là số điện thoại của chính bạn");
            else if (u != null && st.familyOf(i(parent, "UserId")).contains(i(u, "UserId"))) r.fail("Tài khoản đã có trong gia đình");
            else {
                r.Message = otp(i(parent, "UserId"), mobile, u == null ? "" : s(u, "Fullname"));
                r.Data = candidate(u, mobile, "");
            }
        });
        m.put("getMyDoctor", (d, r) -> {
            JsonArray a = new JsonArray();
            for (JsonObject l : st.linksOf(i(obj(d), "PatientUserId"))) a.add(st.myDoctor(l));
            r.Data = a;
            r.RowsCounter = a.size();
        });
        m.put("getDictionaries", (d, r) -> {
            JsonObject dic = new JsonObject();
            dic.add("Sectors", st.sectors.deepCopy());
            dic.addProperty("LastUpdateTime", st.dictionaryTime);
            r.Data = dic;
        });
    }

    /** Checks the OTP of a registration (UserId 0) or of a family account (UserId = the login account). */
    private void verify(JsonElement d, ApiServer.Reply r) {
        JsonObject q = obj(d);
        int parentId = i(q, "UserId");
        String mobile = s(q, "Mobile").trim();
        String[] pending = st.otps.get(parentId + "|" + mobile);
        if (pending == null || !pending[0].equals(s(q, "VerifyCode").trim())) {
            r.fail("Mã xác thực không đúng");
            return;
        }
        if (parentId > 0 && !st.users.containsKey(parentId)) {
            r.fail(NO_USER);
            return;
        }
        st.otps.remove(parentId + "|" + mobile);
        JsonObject u = st.patientByMobile(mobile);
        if (u == null) u = st.newUser(mobile, pending[1]);
        else if (s(u, "Fullname").isEmpty()) u.addProperty("Fullname", pending[1]);
        if (parentId > 0) {
            st.familyOf(parentId).add(i(u, "UserId"));
            r.Message = "Thêm tài khoản thành công";
        } else {
            r.Message = "Xác thực thành công";
        }
        r.Data = st.profile(u);
    }

    private void updateProfile(JsonElement d, ApiServer.Reply r) {
        JsonObject q = obj(d);
        JsonObject u = st.users.get(i(q, "UserId"));
        JsonObject other = st.patientByMobile(s(q, "Mobile").trim());
        if (u == null) {
            r.fail(NO_USER);
        } else if (q.has("Mobile") && (s(q, "Mobile").trim().isEmpty() || other != null && other != u)) {
            r.fail("Số điện thoại không hợp lệ hoặc đã được dùng");
        } else {
            for (String k : EDITABLE) {
                if (q.has(k) && q.get(k).isJsonPrimitive()) u.add(k, q.get(k));
            }
            r.Message = "Cập nhật thành công";
            r.Data = st.profile(u);
        }
    }

    private void setPass(JsonObject u, String pass, ApiServer.Reply r, String message) {
        if (pass.trim().isEmpty()) {
            r.fail("Mật khẩu không được để trống");
            return;
        }
        st.passwords.put(i(u, "UserId"), pass);
        r.Message = message;
        r.Data = st.profile(u);
    }

    /** Stores a new 4-digit code for this (parent, mobile) pair and returns it. */
    private String otp(int parentId, String mobile, String fullname) {
        String code = String.format("%04d", random.nextInt(10000));
        st.otps.put(parentId + "|" + mobile, new String[]{code, fullname});
        return code;
    }

    /** The account a code was sent for: the existing one, or a not yet created one (UserId 0). */
    private JsonObject candidate(JsonObject u, String mobile, String fullname) {
        if (u != null) return st.profile(u);
        JsonObject c = new JsonObject();
        c.addProperty("UserId", 0);
        c.addProperty("Fullname", fullname);
        c.addProperty("Mobile", mobile);
        return c;
    }

    /** The Stringee access token of a user, in the form the Stringee stand-in reads: "stringee:<userId>". */
    private String token(int userId) {
        return "stringee:" + userId;
    }
}
