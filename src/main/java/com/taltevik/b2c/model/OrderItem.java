package com.taltevik.b2c.model;

import com.taltevik.b2c.util.ListUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 订单列表项
 */
public class OrderItem extends BaseResult {

	public static final int STATUS_TO_PAY = 1; //待付款
	public static final int STATUS_TO_RECEIVE = 5;//待收货
	public static final int STATUS_COMPLETE = 8;//已完成
	public static final int STATUS_TO_EVALUATE = -10;//待评价
	public static final int STATUS_ALL = -1;
	
	public static final int TO_DO_COMMENT = 3;
	public static final int ORDER_STATUS_HAS_PAY = 1;
	
	//动作编号：
	//1：去支付，2：不可取消，3：去评价，4：仅不同意退货，5：可取消订单
	public static final int TO_DO_PAY =1;
	public String orderId; //订单号
	public  String totalPrice;//商品总价
	public  int state;//订单总状态
	public String stateTxt;//	当前状态文字描述
	public  String stateTxtColor;//	当前状态描述颜色(十六进制)
	
	public boolean hideTotalPrice;//是否不显示总价
	
	public String imageUrl;//图片地址
	public List<Sku> skuList ;//商品列表
	public List<ToDo> todoList;//操作列表：去支付、去评价、查看详情
	
	
	public OrderItem(JSONObject json) {
		orderId = json.optString("orderId");
		totalPrice = json.optString("totalPrice");
		state = json.optInt("state");
		stateTxt = json.optString("stateTxt");
		stateTxtColor = json.optString("stateTxtColor");
		hideTotalPrice = json.optBoolean("hideTotalPrice");
		imageUrl = json.optString("imageUrl");
		JSONArray skuListJson = json.optJSONArray("skuList");
		// Both lists stay null, not empty, when the key is missing or ListUtils reports the array
		// empty, so readers must check for null.
		if(ListUtils.isNotEmpty(skuListJson)){
			skuList = new ArrayList<>();
			for(int i= 0;i<skuListJson.length();i++){
				// Each element goes straight to the Sku constructor, which reads its two fields
				// with optString.
				JSONObject item = skuListJson.optJSONObject(i);
				Sku sku = new Sku(item);
				skuList.add(sku);
				
			}
		}
		JSONArray todoListJson = json.optJSONArray("todoList");
		if(ListUtils.isNotEmpty(todoListJson)){
			todoList = new ArrayList<>();
			for(int i= 0;i<todoListJson.length();i++){
				JSONObject item = todoListJson.optJSONObject(i);
				ToDo todo = new ToDo(item);
				todoList.add(todo);
				
			}
		}
	}
	
	
	
	/**
	 * A non-static inner class, so each instance is tied to the OrderItem whose constructor
	 * creates it.
	 */
	public class Sku implements Serializable{
		public String skuName;//	产品名称
		public String imageUrl;//	图片地址
		public Sku(JSONObject json) {
			skuName = json.optString("skuName");
			imageUrl = json.optString("imageUrl");
		}
		
	}
	public class ToDo implements Serializable{
		public  int todo;//	1：去支付、2：不可取消、3：去评价、4：仅不同意退货、5：可取消订单
		public  String msg;
		public  int color;
		
		public ToDo(JSONObject json) {
			// The action code comes from the "action" key and the text from "message", not from
			// keys matching the field names. Missing keys give 0 and an empty string.
			todo = json.optInt("action");
			msg = json.optString("message");
			color = json.optInt("color");
		}
		
	}
	
	
}
