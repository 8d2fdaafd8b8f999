/*
 * Loads a bundled JSON address hierarchy from a raw resource and keeps it in memory as two maps:
 * one from code to name, and one from code to child codes. It then turns these maps into sorted
 * AddressVo lists. A lazily created singleton runs loadAddresses in its constructor. getAddresses
 * returns top-level entries built from the keys of the structure map. getChildAddresses looks up
 * one code's child map and names each child through the name map. A reload replaces both maps and
 * rebuilds the shared top-level list.
 */
package com.taltevik.b2c.address;

import android.content.Context;
import android.support.annotation.RawRes;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.taltevik.b2c.R;
import com.taltevik.b2c.application.B2CApplication;
import com.taltevik.b2c.model.AddressJs;
import com.taltevik.b2c.model.AddressVo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 负责地址数据的获取与加载
 */
public class AddressManager {
    /**
     * Created on the first getInstance call with the application context, so the loaded data lives
     * as long as the process.
     */
    private static AddressManager instance = null;
    private Context context;

    //索引----地址名称映射表
    Map<String, String> addressNames = new HashMap<>();

    //地址详细信息表
    Map<String, Map<String, Object>> addressStructure = new HashMap<>();

    //地址信息列表
    List<AddressVo> addresses = new ArrayList<>();

    private AddressManager(Context context) {
        this.context = context;
        loadAddresses();
    }

    /**
     * synchronized so that two threads calling at once cannot each build an instance and parse the
     * resource twice.
     */
    public synchronized static AddressManager getInstance() {
        if (instance == null) {
            instance = new AddressManager(B2CApplication.getInstance());
        }
        return instance;
    }

    /**
     * Reads line by line and appends "\n" after every line, so any non-empty result ends with a
     * newline. An IOException part-way returns the text read so far, and an empty resource gives
     * "". The platform default charset is used.
     */
    public static String readRawResource(Context ctx, @RawRes int resourceId) {
        InputStream inputStream = ctx.getResources().openRawResource(resourceId);
        BufferedReader bufreader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        StringBuilder builder = new StringBuilder();
        try {
            while ((line = bufreader.readLine()) != null) {
                builder.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return builder.toString();
    }


    //加载地址信息到内存
    private void loadAddresses() {
        // An empty resource leaves every field untouched.
        String tmp = readRawResource(context, R.raw.address);
        if (!TextUtils.isEmpty(tmp)) {
            Gson gson = new Gson();
            AddressJs addressJs = gson.fromJson(tmp, AddressJs.class);
            AddressJs.DataEntry dataEntry = addressJs.getData();
            if (dataEntry != null) {
                // Replaces the initial empty maps with the parsed ones, which may be null if the
                // JSON lacks them; the list is rebuilt only when both maps are present.
                addressNames = dataEntry.getAddressName();
                addressStructure = dataEntry.getAddressStructure();
                if (addressNames != null && addressStructure != null) {
                    addresses.clear();
                    Iterator<Map.Entry<String, Map<String, Object>>> it = addressStructure.entrySet().iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, Map<String, Object>> entry = it.next();
                        String code = entry.getKey();
                        String name = addressNames.get(code);
                        AddressVo vo = new AddressVo();
                        // Keys must be numeric strings, e.g. "110000" becomes 110000; a
                        // non-numeric key throws NumberFormatException.
                        vo.code = Integer.parseInt(code);
                        vo.name = name;
                        vo.hasChild = true;
                        vo.level = 1;
                        addresses.add(vo);
                    }
                    // The order comes from AddressVo's own comparison.
                    Collections.sort(addresses);
                }
            }
        }
    }


    /**
     * Returns the shared list itself, not a copy; an empty list triggers one more parse attempt
     * first.
     */
    public List<AddressVo> getAddresses() {
        if (addresses.size() > 0) {
            return addresses;
        }
        loadAddresses();
        return addresses;
    }

    /**
     * 根据一级ID获取当前ID的子选项。该方法不保证返回的是省，可以获取地级市列表或区县列表.
     */
    public List<AddressVo> getChildAddresses(int id) {
        // A new list is built on every call, so callers may change it without touching the cached
        // data.
        List<AddressVo> children = new ArrayList<>();
        if (addressNames == null || addressStructure == null) {
            loadAddresses();
        }
        // The structure map is keyed by text, so the int id is turned into a string; e.g. id
        // 110000 looks up "110000". An unknown id yields an empty list.
        Map<String, Object> child = addressStructure.get("" + id);
        if (child != null) {
            Iterator<Map.Entry<String, Object>> it = child.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();
                String code = entry.getKey();
                String name = addressNames.get(code);
                AddressVo vo = new AddressVo();
                vo.code = Integer.parseInt(code);
                vo.name = name;
                vo.hasChild = true;
                vo.parentCode = id;
                // Every child is marked level 2 and hasChild true whatever its real depth, so
                // these fields cannot be used to find leaf entries.
                vo.level = 2;
                children.add(vo);
            }
        }
        Collections.sort(children);
        return children;
    }

}
