/*
 * Holds one account and its profile as a mutable, Serializable bean, and nests the patient's two
 * doctors as MyDoctor objects. Most String fields start empty and their setters turn null into an
 * empty string. Height and Weight are the exceptions: they have no default and keep whatever is
 * set, including null. The int fields start at 0, and MainDoctor and ContactDoctor start as null
 * and are stored as given. The same class carries patient fields, such as the three histories, and
 * doctor fields, such as Degree, so which ones are filled depends on the account.
 */
package com.evbetor.suckhoe24lib.objects.apiobjects;

import java.io.Serializable;

/**
 * An account and its profile. MainDoctor and ContactDoctor are the patient's doctors; Degree,
 * Comments and CollaborateHistory are filled for doctors.
 */
public class UserResponse implements Serializable {
    private int UserId;
    private String Mobile = "";
    private String Password = "";
    private String Fullname = "";
    private int GenderId;
    /**
     * Kept as text; nothing here parses it or checks its format.
     */
    private String Birthday = "";
    /**
     * Height and Weight are text, not numbers, so any arithmetic on them needs a conversion that
     * must also handle the null they may hold.
     */
    private String Height;
    private String Weight;
    private String Email = "";
    private String Address = "";
    /**
     * Refers to a Sector entry; the sector's name lives in Sector, so showing it needs a lookup by
     * this value.
     */
    private int SectorId;
    private String DiseasesHistory = "";
    private String AllergyHistory = "";
    private String MedicineHistory = "";
    private String HolterSaler = "";
    private String SoftSaler = "";
    private String Degree = "";
    private String Comments = "";
    private String CollaborateHistory = "";
    /**
     * FCMDeviceToken and the two Stringee fields are only stored as text; nothing here checks or
     * refreshes them.
     */
    private String FCMDeviceToken = "";
    private String StringeeAccessToken = "";
    /**
     * A time kept as text beside StringeeAccessToken; this class does not update it when the token
     * changes, so both setters must be called together.
     */
    private String StringeeAccessTokenUpdateTime = "";
    /**
     * Both MyDoctor references are null until set, and their setters store null as is, so callers
     * must check them before reading a doctor's fields.
     */
    private MyDoctor MainDoctor;
    private MyDoctor ContactDoctor;

    public int getUserId() {
        return UserId;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = (mobile == null) ? "" : mobile;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = (password == null) ? "" : password;
    }

    public String getFullname() {
        return Fullname;
    }

    public void setFullname(String fullname) {
        Fullname = (fullname == null) ? "" : fullname;
    }

    public int getGenderId() {
        return GenderId;
    }

    public void setGenderId(int genderId) {
        GenderId = genderId;
    }

    public String getBirthday() {
        return Birthday;
    }

    public void setBirthday(String birthday) {
        Birthday = (birthday == null) ? "" : birthday;
    }

    public String getHeight() {
        return Height;
    }

    public void setHeight(String height) {
        Height = height;
    }

    public String getWeight() {
        return Weight;
    }

    public void setWeight(String weight) {
        Weight = weight;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = (email == null) ? "" : email;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = (address == null) ? "" : address;
    }

    public int getSectorId() {
        return SectorId;
    }

    public void setSectorId(int sectorId) {
        SectorId = sectorId;
    }

    public String getDiseasesHistory() {
        return DiseasesHistory;
    }

    public void setDiseasesHistory(String diseasesHistory) {
        DiseasesHistory = (diseasesHistory == null) ? "" : diseasesHistory;
    }

    public String getAllergyHistory() {
        return AllergyHistory;
    }

    public void setAllergyHistory(String allergyHistory) {
        AllergyHistory = (allergyHistory == null) ? "" : allergyHistory;
    }

    public String getMedicineHistory() {
        return MedicineHistory;
    }

    public void setMedicineHistory(String medicineHistory) {
        MedicineHistory = (medicineHistory == null) ? "" : medicineHistory;
    }

    public String getHolterSaler() {
        return HolterSaler;
    }

    public void setHolterSaler(String holterSaler) {
        HolterSaler = (holterSaler == null) ? "" : holterSaler;
    }

    public String getSoftSaler() {
        return SoftSaler;
    }

    public void setSoftSaler(String softSaler) {
        SoftSaler = (softSaler == null) ? "" : softSaler;
    }

    public String getDegree() {
        return Degree;
    }

    public void setDegree(String degree) {
        Degree = (degree == null) ? "" : degree;
    }

    public String getComments() {
        return Comments;
    }

    public void setComments(String comments) {
        Comments = (comments == null) ? "" : comments;
    }

    public String getCollaborateHistory() {
        return CollaborateHistory;
    }

    public void setCollaborateHistory(String collaborateHistory) {
        CollaborateHistory = (collaborateHistory == null) ? "" : collaborateHistory;
    }

    public String getFCMDeviceToken() {
        return FCMDeviceToken;
    }

    public void setFCMDeviceToken(String FCMDeviceToken) {
        this.FCMDeviceToken = (FCMDeviceToken == null) ? "" : FCMDeviceToken;
    }

    public String getStringeeAccessToken() {
        return StringeeAccessToken;
    }

    public void setStringeeAccessToken(String stringeeAccessToken) {
        StringeeAccessToken = (stringeeAccessToken == null) ? "" : stringeeAccessToken;
    }

    public String getStringeeAccessTokenUpdateTime() {
        return StringeeAccessTokenUpdateTime;
    }

    public void setStringeeAccessTokenUpdateTime(String stringeeAccessTokenUpdateTime) {
        StringeeAccessTokenUpdateTime = (stringeeAccessTokenUpdateTime == null) ? "" : stringeeAccessTokenUpdateTime;
    }

    public MyDoctor getMainDoctor() {
        return MainDoctor;
    }

    public void setMainDoctor(MyDoctor mainDoctor) {
        MainDoctor = mainDoctor;
    }

    public MyDoctor getContactDoctor() {
        return ContactDoctor;
    }

    public void setContactDoctor(MyDoctor contactDoctor) {
        ContactDoctor = contactDoctor;
    }
}
