/*
 * Holds a user's profile as eleven String fields, each with a plain getter and setter. No field is
 * validated or converted, so values such as height and weight stay text.
 */
package com.evbemex.pc.entity;

/**
 * 用户信息..
 */
public class User {

	/**
	 * Every field starts as "" rather than null, so a new User returns empty strings from all
	 * getters until they are set. A setter given null stores null.
	 */
	private String id = "";
	private String name = "";
	private String password = "";
	private String city = "";
	private String sex = "";
	private String avatarurl = "";
	private String birthday = "";
	private String height = "";
	private String phone = "";
	private String weight = "";
	private String beennum = "";

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getAvatarurl() {
		return avatarurl;
	}

	public void setAvatarurl(String avatarurl) {
		this.avatarurl = avatarurl;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getWeight() {
		return weight;
	}

	public void setWeight(String weight) {
		this.weight = weight;
	}

	public String getBeennum() {
		return beennum;
	}

	public void setBeennum(String beennum) {
		this.beennum = beennum;
	}
}
