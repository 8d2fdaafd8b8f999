/*
 * Holds one delivery address, built from a JSON object or read back from a Parcel. Region codes
 * are ints and region names strings; the type field records which of the two the address carries.
 * writeToParcel and the Parcel constructor use the same field order, so they must change together;
 * shopId, tenantId and userId are not parcelled, and the JSON constructor fills neither the four
 * name fields nor selected.
 */
package com.taltevik.b2c.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.taltevik.b2c.util.AppUtil;

import org.json.JSONObject;

public class Address extends BaseResult implements Parcelable {

    public String id;

    public static final int ADDRESS_TYPE_CODE = 0;
    public static final int ADDRESS_TYPE_STRING = 1;

    // 默认的类型是表示地址携带的是id(0),携带文本描述时为type(1)
    public int type = ADDRESS_TYPE_CODE;

    public String shopId;
    public String tenantId;
    public String userId;
    public String userName;
    public String mobile;
    public String post;

    public int provinceCode;
    public int cityCode;
    public int districtCode;
    public int streetCode;

    public String provinceName;
    public String cityName;
    public String districtName;
    public String streetName;

    public String fullAddress;
    public String detailAddress;

    public boolean defaultAddress;

    public boolean selected;

    public Address() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; booleans travel as ints, with 1
     * meaning true.
     */
    public Address(Parcel parcel) {
        this.id = parcel.readString();
        this.type = parcel.readInt();
        this.userName = parcel.readString();
        this.mobile = parcel.readString();
        this.post = parcel.readString();
        this.provinceCode = parcel.readInt();
        this.cityCode = parcel.readInt();
        this.districtCode = parcel.readInt();
        this.streetCode = parcel.readInt();
        this.fullAddress = parcel.readString();
        this.detailAddress = parcel.readString();
        this.provinceName = parcel.readString();
        this.cityName = parcel.readString();
        this.districtName = parcel.readString();
        this.streetName = parcel.readString();
        this.defaultAddress = parcel.readInt() == 1;
        this.selected = parcel.readInt() == 1;
    }

    public Address(JSONObject d) {
        this.id = d.optString("id");
        // optInt yields 0 when the key is missing, so such an address falls back to
        // ADDRESS_TYPE_CODE.
        this.type = d.optInt("type");
        this.userName = d.optString("userName");
        this.provinceCode = d.optInt("provinceCode");
        this.cityCode = d.optInt("cityCode");
        this.districtCode = d.optInt("districtCode");
        this.streetCode = d.optInt("streetCode");
        this.detailAddress = d.optString("detailAddress");
        this.fullAddress = d.optString("fullAddress");
        this.post = AppUtil.getJsonString(d, "post");
        this.mobile = d.optString("mobile");
        // A missing key gives false, so the address is then not the default.
        this.defaultAddress = d.optBoolean("defaultAddress");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeInt(this.type);
        dest.writeString(this.userName);
        dest.writeString(this.mobile);
        dest.writeString(this.post);
        dest.writeInt(this.provinceCode);
        dest.writeInt(this.cityCode);
        dest.writeInt(this.districtCode);
        dest.writeInt(this.streetCode);
        dest.writeString(this.fullAddress);
        dest.writeString(this.detailAddress);
        dest.writeString(this.provinceName);
        dest.writeString(this.cityName);
        dest.writeString(this.districtName);
        dest.writeString(this.streetName);
        // Booleans are written as 1 or 0 to match the == 1 checks on read.
        dest.writeInt(this.defaultAddress ? 1 : 0);
        dest.writeInt(this.selected ? 1 : 0);
    }

    /**
     * Required by Parcelable; createFromParcel delegates to the Parcel constructor and newArray
     * only allocates.
     */
    public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel source) {
            return new Address(source);
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
