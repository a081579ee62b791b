/*
 * Wraps one JSON object and reads fields from it leniently. Missing keys, wrong types and parse
 * errors are logged or printed, and a default is returned instead of an exception. Scalar readers
 * default to null or -1, strings equal to "null" come back as null, and numbers stored as strings
 * are parsed. One group of readers digs into visible_sortorder and uses the first element when the
 * value is an array. The disc list is parsed from a comma-separated string. setJsonObject swaps
 * the wrapped object, so one wrapper can read several records in turn.
 */
package com.bratevo.tcandroid.module.unified.protocol;

import android.text.TextUtils;
import android.util.Log;

import com.bratevo.tcandroid.module.unified.lighting.data.DiscItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONWrapper {

    private static final String TAG = "JSONWrapper";

    /**
     * getString, getJSONArray, getInt, getFloat and getBoolean dereference this object without a
     * check and need it to be non-null. The visible_sortorder readers, getDiscList, getKeys and
     * getJsonObject check it for null first.
     */
    private JSONObject mJSONObject;

    public JSONWrapper(JSONObject jo) {
        mJSONObject = jo;
    }


    public String getString(String key) {
        String value = null;
        try {
            if(mJSONObject.has(key)) {
                // org.json getString turns numbers and booleans into text. A JSON null arrives as
                // the text "null" and is therefore returned as null.
                value = mJSONObject.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "null".equals(value) ? null : value;
    }

    public JSONArray getJSONArray(String key) {
        // A missing key gives null. A value that is present but not an array makes getJSONArray
        // throw, so the initial empty array is returned. A real array is returned as it is.
        JSONArray ja = new JSONArray();
        try {
            ja = mJSONObject.has(key) ? mJSONObject.getJSONArray(key) : null;
        } catch (JSONException e) {
            Log.w(TAG, "getJSONArray, exceptioon : "+e.getMessage());
        }
        return ja;
    }

    public int getInt(String key) {
        int i = -1;
        try {
            Object o = null;
            if(mJSONObject.has(key)) {
                o = mJSONObject.get(key);
            }
            if(o != null){
                // Only Integer and String values are read; Long, Double or JSON null values leave
                // -1. For example, "42" gives 42, while "4x" or "" give -1.
                if(o instanceof Integer) {
                    i = mJSONObject.getInt(key);
                } else if(o instanceof String){
                    String value = (String)o;
                    if(!TextUtils.isEmpty(value)) {
                        try {
                            i = Integer.parseInt(value, 10);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return i;
    }

    public float getFloat(String key) {
        float f = -1;
        try {
            Object o = null;
            if(mJSONObject.has(key)) {
                o = mJSONObject.get(key);
            }
            if(o != null){
                // A Double goes through BigDecimal.valueOf, which uses its decimal text, before
                // narrowing to float.
                if(o instanceof Float || o instanceof Double) {
                    double temp = mJSONObject.getDouble(key);
                    BigDecimal bigDecimal = BigDecimal.valueOf(temp);
                    f = bigDecimal.floatValue();
                } else if(o instanceof Integer) {
                    f = mJSONObject.getInt(key);
                } else if(!JSONObject.NULL.equals(o) && o instanceof String){
                    String value = (String)o;
                    if(!TextUtils.isEmpty(value)) {
                        try {
                            // Integer parsing is tried first and float parsing second. For
                            // example, "2" gives 2.0, "2.5" fails as an integer and then gives
                            // 2.5, and "abc" gives -1.
                            f = Integer.parseInt(value, 10);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            try {
                                f = Float.parseFloat(value);
                            } catch (NumberFormatException ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return f;
    }


    public Boolean getBoolean(String key) {
        Boolean value = null;
        try {
            if(mJSONObject.has(key)) {
                // org.json also accepts the strings "true" and "false" here. Any other value
                // throws, and the result stays null.
                value = mJSONObject.getBoolean(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * The raw value, which may be an array, an object or anything else, is returned for
     * VisibleSortOrder.getVisibleSortOrder to interpret. The result is null when the key is
     * absent.
     */
    public Object getVisibleSortOrder() {
        Object value = null;
        try {
            if(mJSONObject != null && mJSONObject.has("visible_sortorder")) {
                value = mJSONObject.get("visible_sortorder");
            } else {
                Log.d(TAG, "getVisibleSortOrder: fail to get visible sort order data, mJSONObject : "+mJSONObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
        return value;
    }

    public int getOrderIndex() {
        int sortorder = -1;
        try {

            if(mJSONObject != null && mJSONObject.has("visible_sortorder")) {
                Object o = mJSONObject.get("visible_sortorder");
                if(o != null){
                    // An array is reduced to its first element. An empty array stays a JSONArray,
                    // fails the object test below, and leaves -1. For example,
                    // [{"sortorder":3},{"sortorder":5}] gives 3.
                    if(o instanceof JSONArray) {
                        JSONArray ja = (JSONArray)o;
                        if(ja.length() > 0) {
                            o = ja.get(0);
                        } else {
                            Log.d(TAG, "getOrderIndex: fail to get visible data, ja has no data");
                        }
                    }
                    if (o instanceof JSONObject) {
                        JSONObject jo = (JSONObject)o;
                        if (jo.has("sortorder")) {
                            sortorder = jo.getInt("sortorder") ;
                        } else {
                            Log.d(TAG, "getVisible: fail to get index data, jo : " + jo);
                        }
                    } else {
                        Log.d(TAG, "getVisible: fail to get index sort order data., o : "+o);
                    }
                } else {
                    Log.d(TAG, "getVisible: fail to get index sort order data. o is null");
                }
            } else {
                Log.d(TAG, "getOrderIndex: fail to get index sort order data, mJSONObject : "+mJSONObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }catch(Exception e) {
            e.printStackTrace();
        }
        return sortorder;
    }

    public boolean getVisible() {
        // The result defaults to visible. Only a visible value of 1 gives true and any other
        // integer gives false. A non-numeric visible value makes getInt throw, and the exception
        // is caught, so the result stays true.
        boolean visible = true;
        try {

            if(mJSONObject != null && mJSONObject.has("visible_sortorder")) {
                Object o = mJSONObject.get("visible_sortorder");
                Log.d(TAG, "getVisible: o : "+o);
                if(o != null){
                    if(o instanceof JSONArray) {
                        JSONArray ja = (JSONArray)o;
                        if(ja.length() > 0) {
                            o = ja.get(0);
                        } else {
                            Log.d(TAG, "getVisible: fail to get visible data, ja has no data");
                        }
                    }
                    if (o instanceof JSONObject) {
                        JSONObject jo = (JSONObject)o;
                        if (jo.has("visible")) {
                            visible = jo.getInt("visible") == 1 ? true : false;
                        } else {
                            Log.d(TAG, "getVisible: fail to get visible data, jo : " + jo);
                        }
                    } else {
                        Log.d(TAG, "getVisible: fail to get visible data., o : "+o);
                    }
                } else {
                    Log.d(TAG, "getVisible: fail to get visible data. o is null");
                }
            } else {
                Log.d(TAG, "getVisible: fail to get visible data, mJSONObject : "+mJSONObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return visible;
    }

    public String getTCRoomId() {
        String tcroomid = null;
        try {
            if(mJSONObject != null && mJSONObject.has("visible_sortorder")) {
                Object o = mJSONObject.get("visible_sortorder");
                if(o != null){
                    // As in getOrderIndex, only the first array element is consulted. A missing
                    // tcroomid leaves null.
                    if(o instanceof JSONArray) {
                        JSONArray ja = (JSONArray)o;
                        if(ja.length() > 0) {
                            o = ja.get(0);
                        } else {
                            Log.d(TAG, "getTCRoomId: fail to get data, ja has no data");
                        }
                    }
                    if (o instanceof JSONObject) {
                        JSONObject jo = (JSONObject)o;
                        if (jo.has("tcroomid")) {
                            tcroomid = jo.getString("tcroomid");
                        } else {
                            Log.d(TAG, "getTCRoomId: fail to get data, jo : " + jo);
                        }
                    } else {
                        Log.d(TAG, "getTCRoomId: fail to get data., o : "+o);
                    }
                } else {
                    Log.d(TAG, "getTCRoomId: fail to get data. o is null");
                }
            } else {
                Log.d(TAG, "getTCRoomId: fail to get data, mJSONObject : "+mJSONObject);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tcroomid;
    }

    public void setJsonObject(JSONObject jo) {
        mJSONObject = jo;
    }

    public static ArrayList<DiscItem> parseDiscList(String discList) throws JSONException{
        ArrayList<DiscItem> discItemList = null;
        // Empty or null text gives null. Otherwise the text is split on commas, and braces,
        // brackets, quotes, backslashes and spaces are stripped from each piece. For example, ["a
        // b","c"] gives the names "ab" and "c", and [] gives one item with an empty name.
        if(discList != null &&  !TextUtils.isEmpty(discList)) {
            discItemList = new ArrayList<>();
            String[] split = discList.split(",");
            if(split != null && split.length > 0) {
                discItemList = new ArrayList<>();
                for (String item : split) {
                    String name = item.replaceAll("[{}\"\\\\\\[\\] ]", "");
                    DiscItem di = new DiscItem(name,null);
                    discItemList.add(di);
                }
            }
        }
        return discItemList;
    }

    public ArrayList<DiscItem> getDiscList( ) {
        ArrayList<DiscItem> discItemList = null;
        Object discListObject = null;
            try {
                if(mJSONObject != null && mJSONObject.has("disclist")) {
                    discListObject = mJSONObject.get("disclist");
                    if(discListObject != null) {
                        // Only a string value is parsed. A real JSON array under disclist leaves
                        // the result null.
                        if (discListObject instanceof String) {
                            String discList = String.valueOf(discListObject);
                            discItemList = parseDiscList(discList);
                        }
                    }
                }
            }catch(Exception e){
                Log.d(TAG, "getDiscList: fail to getDiscList, exception : "+e.getMessage()+", o : "+discListObject);
            }
        return discItemList;
    }

    public Iterator<String> getKeys() {
        return mJSONObject == null ? null : mJSONObject.keys();
    }

    public JSONObject getJsonObject(String key) throws JSONException {
        // Unlike the other readers, this one lets JSONException escape when the key is missing or
        // its value is not an object.
        return mJSONObject == null ? null : mJSONObject.getJSONObject(key);
    }
}
