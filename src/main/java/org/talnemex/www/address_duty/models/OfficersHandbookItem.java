/*
 * Holds one row of data for several kinds of list entry in a single class. The int type tells the
 * kinds apart, and each constructor other than the type-only one fills its own subset of fields.
 * Every field it skips stays null, or 0 for cnt. Getters and setters read and write the same
 * package-private fields, which code in this package may also touch directly. Fields such as name,
 * churchname, address and chId are filled by more than one constructor, so what they mean depends
 * on which constructor built the item.
 */
package org.talnemex.www.address_duty.models;

import android.graphics.drawable.Drawable;

public class OfficersHandbookItem {
    int type;
    String category;
    String chId;
    int cnt;
    String mid;
    String id;
    String churchname;
    String duty_level;
    String duty;
    String groupname;
    String dtitle;
    String address;
    Drawable img;
    String name;
    String duty_title;
    String nacode;
    String zipcode;
    String homepage;
    String partname;
    String tel1, tel2, fax;
    String lat;
    String lng;
    /**
     * Boxed, so it is null unless set by the church or preacher constructor or by setLast. Unboxing
     * it to boolean then throws NullPointerException.
     */
    Boolean last;

    /**
     * Sets only type; every other field stays null or 0 until a setter fills it, and last stays
     * null.
     */
    public OfficersHandbookItem(int type) {
        this.type = type;
    }

    /**
     * Fills category and cnt only; all text, image and location fields stay null.
     */
    public OfficersHandbookItem(int type, String category, int cnt) {
        this.type = type;
        this.category = category;
        this.cnt      = cnt;
    }

    /**
     * Differs from the five-argument constructor further down only in its final parameter, so a
     * boolean there selects this one and a String selects that one.
     */
    public OfficersHandbookItem(int type, String churchname, String address, String chId, boolean last) {
        this.type = type;
        this.churchname = churchname;
        this.address = address;
        this.chId = chId;
        this.last = last;
    }

    /**
     * Sets mid rather than id. The next constructor has the same argument count, and only the type
     * of the final argument (boolean here, String there) decides which one runs.
     */
    public OfficersHandbookItem(int type, String mid , Drawable img, String name, String duty_title, String duty_level, String churchname, boolean last) {
        this.type = type;
        this.mid = mid;
        this.img = img;
        this.name = name;
        this.duty_title = duty_title;
        this.duty_level = duty_level;
        this.churchname = churchname;
        this.last = last;
    }

    /**
     * Sets id, not mid, so getMid() returns null for items built here, and last stays null.
     */
    public OfficersHandbookItem(int type, String id, Drawable img, String name, String duty, String groupname, String dtitle, String churchname) {
        this.type = type;
        this.id = id;
        this.img = img;
        this.name = name;
        this.duty = duty;
        this.groupname = groupname;
        this.dtitle = dtitle;
        this.churchname = churchname;
    }

    /**
     * lat and lng are stored as strings exactly as given; nothing here parses or range-checks
     * them, so a reader must convert them before using them as coordinates.
     */
    public OfficersHandbookItem(int type, String nacode, String name, String zipcode, String address, String homepage, String lat, String lng, String chId) {
        this.type = type;
        this.nacode = nacode;
        this.name = name;
        this.zipcode = zipcode;
        this.address = address;
        this.homepage = homepage;
        this.lat = lat;
        this.lng = lng;
        this.chId = chId;
    }

    /**
     * Stores tel1, tel2 and fax without any check, so any of them may come back null or empty.
     */
    public OfficersHandbookItem(int type, String partname, String tel1, String tel2, String fax) {
        this.type = type;
        this.partname = partname;
        this.tel1 = tel1;
        this.tel2 = tel2;
        this.fax = fax;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getChId() {
        return chId;
    }

    public void setChId(String chId) {
        this.chId = chId;
    }

    /**
     * Returns 0 for items not built by the category constructor unless setCnt was called.
     */
    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public String getChurchname() {
        return churchname;
    }

    public void setChurchname(String churchname) {
        this.churchname = churchname;
    }

    public String getDuty_level() {
        return duty_level;
    }

    public void setDuty_level(String duty_level) {
        this.duty_level = duty_level;
    }

    public String getDuty() {
        return duty;
    }

    public void setDuty(String duty) {
        this.duty = duty;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getDtitle() {
        return dtitle;
    }

    public void setDtitle(String dtitle) {
        this.dtitle = dtitle;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the same Drawable reference stored at construction or by setImg, so a change made
     * through it is seen by every holder of that reference.
     */
    public Drawable getImg() {
        return img;
    }

    public void setImg(Drawable img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDuty_title() {
        return duty_title;
    }

    public void setDuty_title(String duty_title) {
        this.duty_title = duty_title;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getHomepage() {
        return homepage;
    }

    public void setHomepage(String homepage) {
        this.homepage = homepage;
    }

    public String getPartname() {
        return partname;
    }

    public void setPartname(String partname) {
        this.partname = partname;
    }

    public String getTel1() {
        return tel1;
    }

    public void setTel1(String tel1) {
        this.tel1 = tel1;
    }

    public String getTel2() {
        return tel2;
    }

    public void setTel2(String tel2) {
        this.tel2 = tel2;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    /**
     * Returns the boxed value as stored, so a caller must check for null or compare with
     * Boolean.TRUE.equals rather than unboxing.
     */
    public Boolean getLast() {
        return last;
    }

    public void setLast(Boolean last) {
        this.last = last;
    }

    public String getNacode() {
        return nacode;
    }

    public void setNacode(String nacode) {
        this.nacode = nacode;
    }
}
