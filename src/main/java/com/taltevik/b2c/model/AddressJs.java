/*
 * Response model for address reference data: a data version plus a DataEntry holding the address
 * tree as nested maps and a map of level names. toString adds the base error code and message so a
 * logged instance shows the whole response.
 */
package com.taltevik.b2c.model;

import java.io.Serializable;
import java.util.Map;

public class AddressJs extends BaseResult {

    //数据版本
    private int version;
    //数据
    private DataEntry data;

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public DataEntry getData() {
        return data;
    }

    public void setData(DataEntry data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "AddressJs{errno=" + getErrorCode() + ", errmsg='" + getMessage() + '\'' + ", version=" + version + ", data=" + data + '}';
    }

    /**
     * A non-static inner class, so each DataEntry carries a hidden reference to its enclosing
     * AddressJs and can only be created through one.
     */
    public class DataEntry implements Serializable {
        //地址的树状结构
        private Map<String, Map<String, Object>> addressStructure;
        //地址三层结构对应的二层表名
        private Map<String, String> addressName;

        public Map<String, Map<String, Object>> getAddressStructure() {
            return addressStructure;
        }

        public void setAddressStructure(Map<String, Map<String, Object>> addressStructure) {
            this.addressStructure = addressStructure;
        }

        public Map<String, String> getAddressName() {
            return addressName;
        }

        public void setAddressName(Map<String, String> addressName) {
            this.addressName = addressName;
        }

        @Override
        public String toString() {
            return "DataEntry{" +
                    "addressStructure=" + addressStructure +
                    ", addressName=" + addressName +
                    '}';
        }
    }
}
